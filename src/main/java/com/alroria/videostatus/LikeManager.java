package com.alroria.videostatus;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import cz.msebera.android.httpclient.Header;
import com.a.a.a.a_2;
import com.a.a.a.c_2;
import com.a.a.a.p;
import com.alroria.videostatus.model.VideoItem;

/**
 * Posts like and unlike actions for a video to the server whose base URL is stored under
 * "v_catpre" in the "MyPref" preferences.
 */
public class LikeManager {

    private final SharedPreferences prefs;
    private Context context;
    public static int adOffset;
    public static int adInterval;
    public static int adCounter;
    public static int adLimit;
    public static int adStep;
    public static int adFlag;
    public LikeManager(Context context) {

        this.context = context;
        prefs = this.context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    }

    public void likeVideo(final VideoItem item, final View view) {

        a_2 client = new a_2();
        final p params = new p();
        params.a("vimageID", item.getId());
        // Like and unlike share one endpoint. The parameter name ("likes" or "unlikes") picks the
        // action, and its value is always "1".
        params.a("likes", "1");
        // If "v_catpre" is missing, this becomes the bare path "/api/Views_Likes_post.php".
        String api_url = prefs.getString("v_catpre", "") + "/api/Views_Likes_post.php";
        client.b(context, api_url, params, new c_2() {

            @Override
            public void c() {
                super.c();
            }

            @Override
            public void a(int statusCode,  Header[] headers, byte[] responseBody) {
                // The duration 0 is Snackbar.LENGTH_LONG. Only the success callback shows anything
                // to the user.
                Snackbar.make(view, "Video Liked Successfully", 0).d();
                // Concatenating the byte array logs its identity string, not the response text.
                Log.i("Success Like", "" + responseBody);
            }

            @Override
            public void a(int statusCode,  Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void d() {
                super.d();
            }
        });

    }

    public void unlikeVideo(final VideoItem item, final View view) {

        a_2 client = new a_2();
        final p params = new p();
        params.a("vimageID", item.getId());
        params.a("unlikes", "1");
        String api_url = prefs.getString("v_catpre", "") + "/api/Views_Likes_post.php";
        client.b(context, api_url, params, new c_2() {

            @Override
            public void c() {
                super.c();
            }

            @Override
            public void a(int statusCode,  Header[] headers, byte[] responseBody) {
                Snackbar.make(view, "Video UnLiked Successfully", 0).d();
                Log.i("Success Unlike", "" + responseBody);
            }

            @Override
            public void a(int statusCode,  Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void d() {
                super.d();
            }
        });

    }
}
