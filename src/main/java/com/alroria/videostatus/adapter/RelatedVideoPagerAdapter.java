/*
 * Pages through thumbnails of related videos, one image per page, and opens the related-video
 * screen when a thumbnail is tapped. Each page's view is added to the container and also returned
 * as its key. isViewFromObject and destroyItem both depend on that key being the view.
 */
package com.alroria.videostatus.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alroria.videostatus.Activity.RelatedVideoLoadActivity;
import com.alroria.videostatus.R;
import com.alroria.videostatus.model.VideoItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RelatedVideoPagerAdapter extends PagerAdapter {

    private ArrayList<VideoItem> items;
    final Context context;
    private String seeMoreUrl;


    public RelatedVideoPagerAdapter(Context context, ArrayList<VideoItem> items, String seeMoreUrl){
        this.context = context;
        this.items = items;
        this.seeMoreUrl = seeMoreUrl;
    }

    @Override
    public boolean isViewFromObject(View view, Object object){
        // The key returned by instantiateItem is the page view itself, so comparing identities is
        // enough.
        return view == object;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {


        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.dot_indicator_item, container, false);
        ImageView imageView = view.findViewById(R.id.img_thumb);

        // Spaces in the id become %20 so the URL stays usable, e.g. id "my clip" loads the
        // "t_prelink" prefix + "my%20clip.webp".
        String encodedId = items.get(position).getId().replace(" ", "%20");

        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String thumbUrlPrefix = prefs.getString("t_prelink", "");

        Picasso.get()
                .load(thumbUrlPrefix + encodedId + ".webp")
                .into(imageView);

        imageView.setOnClickListener(v -> openRelatedVideo(position, v));

        container.addView(view);
        return view;
    }

    private void openRelatedVideo(int position, View v) {
        Intent intent = new Intent(context, RelatedVideoLoadActivity.class);
        // The item and the whole list are put into the intent as extras, so VideoItem must be
        // serializable or parcelable for these calls to succeed.
        intent.putExtra("array", items.get(position));
        intent.putExtra("modelarray", items);
        intent.putExtra("seemoreurl", seeMoreUrl);
        context.startActivity(intent);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned as the key.
        container.removeView((View) object);
    }
}
