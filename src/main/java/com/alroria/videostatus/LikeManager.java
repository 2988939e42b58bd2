/*
 * Sends like and unlike votes for a video to the server as asynchronous HTTP POSTs and shows a
 * Snackbar on the given view when a reply reports success. The server base address is read from
 * the "MyPref" preferences on every call. The static counters are process-wide fields shared by
 * all instances.
 */
package com.alroria.videostatus;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alroria.videostatus.model.VideoItem;

public class LikeManager {

    private final SharedPreferences prefs;
    private Context context;
    /**
     * Static, so each starts at 0 and holds a single value for the whole process, whichever
     * instance or class changes it.
     */
    public static int currentPage;
    public static int tapCount;
    public static int adCounter;
    public static int relatedTapCount;
    public static int recordsPerPage;
    public static int totalRecords;
    public LikeManager(Context context) {

        this.context = context;
        prefs = this.context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    }

    /**
     * Posts vimageID plus likes=1; the method returns at once and the reply arrives later through
     * the handler below.
     */
    public void likeVideo(final VideoItem item, final View view) {

        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("vimageID", item.getId());
        params.put("likes", "1");
        // With no stored v_catpre, the URL is only the path, with no host.
        String api_url = prefs.getString("v_catpre", "") + "/api/Views_Likes_post.php";
        client.post(context, api_url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode,  Header[] headers, byte[] responseBody) {
                // Only the success callback shows anything to the user.
                Snackbar.make(view, "Video Liked Successfully", Snackbar.LENGTH_LONG).show();
                Log.i("Success Like", "" + responseBody);
            }

            @Override
            public void onFailure(int statusCode,  Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    /**
     * Mirrors likeVideo with unlikes=1 in place of likes=1, sent to the same endpoint. No local
     * state records whether the video was liked, so each call sends a request.
     */
    public void unlikeVideo(final VideoItem item, final View view) {

        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("vimageID", item.getId());
        params.put("unlikes", "1");
        String api_url = prefs.getString("v_catpre", "") + "/api/Views_Likes_post.php";
        client.post(context, api_url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode,  Header[] headers, byte[] responseBody) {
                // Runs only for a successful reply; the view passed in anchors the Snackbar.
                Snackbar.make(view, "Video UnLiked Successfully", Snackbar.LENGTH_LONG).show();
                Log.i("Success Unlike", "" + responseBody);
            }

            @Override
            public void onFailure(int statusCode,  Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }
}
