/*
 * Lists watched videos from VideoDatabase in a RecyclerView and shows a message when there are
 * none. loadHistory empties the items list, reads getWatched() on a background AsyncTask and
 * appends the result on the main thread before notifying the adapter. Removing an entry asks for
 * confirmation, deletes it by id and then reloads the whole list from the database.
 */
package com.alroria.videostatus.Activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import com.alroria.videostatus.R;
import com.alroria.videostatus.VideoDatabase;
import com.alroria.videostatus.adapter.WatchVideoAdapter;
import com.alroria.videostatus.model.VideoItem;

import java.util.ArrayList;

public class WatchHistoryActivity extends AppCompatActivity {

    private VideoDatabase historyStore;
    private TextView emptyMessage;
    private RecyclerView recyclerView;
    private WatchVideoAdapter adapter;
    /**
     * Handed to the adapter once and afterwards only cleared and refilled in place, never
     * reassigned.
     */
    private ArrayList<VideoItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_history);
        historyStore = new VideoDatabase(WatchHistoryActivity.this);
        findViewById(R.id.back).setOnClickListener(view -> closeActivity(view));
        findViewById(R.id.home).setOnClickListener(view -> openHome(view));
        emptyMessage = findViewById(R.id.txtMessageFragmentDownload);
        recyclerView = findViewById(R.id.recyclerViewVideo);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(WatchHistoryActivity.this);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 0);
        adapter = new WatchVideoAdapter(WatchHistoryActivity.this, items);
        // loadHistory calls adapter.notifyDataSetChanged, so the adapter from the line above must
        // already exist; the rows arrive asynchronously, after setAdapter has run.
        loadHistory();
        recyclerView.setAdapter(adapter);
        adapter.setDeleteListener((item, relativeLayout) -> showRemoveDialog(item, relativeLayout));

    }

    private void closeActivity(View view) {
        super.onBackPressed();
    }
    /**
     * Starts SplashActivity on top of this screen without finishing it.
     */
    private void openHome(View view) {
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        startActivity(intent);
    }

    private void showRemoveDialog(final VideoItem video, final LinearLayout deleteLayout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(WatchHistoryActivity.this);
        builder.setTitle("Remove");
        builder.setMessage(getResources().getString(R.string.are_you_sure_to_remove_from_watch));

        builder.setPositiveButton("YES", (dialog, which) -> removeItem(video, dialog, which))
                .setNegativeButton("NO", (dialog, which) -> dismissDialog(dialog, which));
        builder.show();
    }

    /**
     * The empty checks here still see the list from before the delete. For example, removing the
     * only entry leaves size 1 with no null, so no message appears yet; loadHistory then reads an
     * empty result and onPostExecute shows the message.
     */
    private void removeItem(VideoItem video, DialogInterface dialog, int which) {
        dialog.dismiss();
        historyStore.deleteWatched(video.getId());
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
        if (items.isEmpty()) {
            emptyMessage.setVisibility(View.VISIBLE);
            emptyMessage.setText(getResources().getString(R.string.You_have_not_watched_any_video));
        } else if (items.size() <= 1 && items.contains(null)) {
            emptyMessage.setVisibility(View.VISIBLE);
            emptyMessage.setText(getResources().getString(R.string.You_have_not_watched_any_video));
        }
        loadHistory();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("WrongConstant")
    private void loadHistory() {
        // Hides the message and empties the list at once, so the screen stays blank until the
        // background read returns.
        emptyMessage.setVisibility(View.GONE);
        items.clear();
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // Only the read runs here; the shown list changes on the main thread below.
                return historyStore.getWatched();
            }

            @SuppressLint("WrongConstant")
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // The result is appended after the clear at the start of loadHistory, so after one
                // load the list holds exactly the rows that read returned.
                items.addAll((ArrayList<VideoItem>) o);
                refreshList();
                if (items.isEmpty()) {
                    emptyMessage.setVisibility(View.VISIBLE);
                    emptyMessage.setText("You have not watched any video");
                } else if (items.size() <= 1 && items.contains(null)) {
                    emptyMessage.setVisibility(View.VISIBLE);
                    emptyMessage.setText("You have not watched any video");
                }
            }
        }.execute();
    }

    /**
     * Dropping the recycled view pool keeps cached holders from earlier rows out of reuse; a full
     * notify then rebinds every visible row.
     */
    private void refreshList() {

        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
    }
}
