/*
 * Lists video titles as text rows, and null entries in the list stand in for a progress row.
 * getItemViewType maps each position to 0 or 1, createItemView inflates the matching layout, and
 * bindItem fills only type-1 rows with a font and a click listener. Clicking a title opens the
 * video screen with the item, the whole list, its title and a search marker.
 */
package com.alroria.videostatus.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alroria.videostatus.Activity.VideoLoadActivity;
import com.alroria.videostatus.R;
import com.alroria.videostatus.model.VideoItem;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter {
    private final ArrayList<VideoItem> videos;
    private final Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    public VideoAdapter(Context context, ArrayList<VideoItem> list) {
        this.context = context;
        this.videos = list;
    }

    /**
     * Progress rows need no binding, so only view type 1 is filled. The typeface is loaded from
     * assets again on every bind.
     */
    public void bindItem(BaseViewHolder baseViewHolder, @SuppressLint("RecyclerView") int i) {
        if (baseViewHolder.getItemViewType() == 1) {
            VideoItem videoItem = videos.get(i);
            VideoViewHolder videoViewHolder = (VideoViewHolder) baseViewHolder;
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Gotham Medium Regular.ttf");
            videoViewHolder.titleText.setTypeface(typeface);
            videoViewHolder.titleText.setText(videoItem.getTitle());
            // The listener captures the position i that was bound, rather than reading the adapter
            // position when clicked.
            videoViewHolder.titleText.setOnClickListener(view -> openVideo(i, view));
        }
    }

    private void openVideo(@SuppressLint("RecyclerView") int i, View ignoredView) {
        try {
            Intent intent = new Intent(context, VideoLoadActivity.class);
            // When the list is empty, the method returns without launching anything, even though
            // the Intent has already been built.
            if (videos == null || videos.size() == 0) return;
            intent.putExtra("array", videos.get(i));
            intent.putExtra("modelarray", videos);
            intent.putExtra("textname", videos.get(i).getTitle());
            intent.putExtra("search", "search");
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the adapter is given a Context
            // that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("exception", "", e);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int i) {
        // null entries stand for the loading row
        return videos.get(i) != null ? 1 : 0;
    }

    /**
     * Only types 0 and 1 are ever produced by getItemViewType, so the null default is never
     * reached through it.
     */
    public BaseViewHolder createItemView(ViewGroup viewGroup, int i) {
        switch (i) {
            case 0:
                return new ProgressViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.spical_screen_progress, viewGroup, false));
            case 1:
                return new VideoAdapter.VideoViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.list_item, viewGroup, false));
            default:
                return null;
        }
    }

    class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }


    public class VideoViewHolder extends BaseViewHolder {

        final TextView titleText;

        VideoViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.product_name);
        }
    }

    public class ProgressViewHolder extends BaseViewHolder {
        final ProgressBar progressBar;

        ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
