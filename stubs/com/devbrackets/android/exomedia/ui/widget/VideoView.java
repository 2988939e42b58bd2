// Stand-in for ExoMedia's VideoView: a FrameLayout holding a framework android.widget.VideoView,
// which plays the URI, plus a controls bar (play/pause and screen-change buttons). The framework
// player's prepared/error/completion events are handed on to the listeners set here.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;

public class VideoView extends FrameLayout {

    private final android.widget.VideoView video;
    private final VideoControls controls;
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        video = new android.widget.VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controls = new VideoControls(context);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        video.setOnPreparedListener(mp -> {
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        });
        video.setOnErrorListener((mp, what, extra) -> {
            controls.update();
            if (errorListener != null) {
                // ExoMedia hands on the player's own exception; here a plain Exception carries
                // only the framework player's what and extra codes.
                errorListener.onError(new Exception("Playback error " + what + ", " + extra));
            }
            // The boolean the app's listener returns is ignored; returning true keeps the
            // framework player from also calling the completion listener after an error.
            return true;
        });
        video.setOnCompletionListener(mp -> {
            controls.update();
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        });
    }

    public void setVideoURI(Uri uri) {
        video.setVideoURI(uri);
    }

    /** The framework VideoView always keeps the video's aspect ratio. */
    public void setMeasureBasedOnAspectRatioEnabled(boolean enabled) {
    }

    /** FIT_CENTER, the only type used, is how the framework VideoView draws anyway. */
    public void setScaleType(ScaleType scaleType) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public VideoControls getVideoControls() {
        return controls;
    }

    /** Stops playback and frees the player. */
    public void release() {
        video.stopPlayback();
        controls.update();
    }

    /** Stops playback before a new URI. */
    public void reset() {
        video.stopPlayback();
        controls.update();
    }

    public boolean isPlaying() {
        return video.isPlaying();
    }

    public void start() {
        video.start();
        controls.update();
    }

    public void pause() {
        video.pause();
        controls.update();
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnErrorListener {
        boolean onError(Exception e);
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    /** Controls bar: a play/pause button and a screen-change button that calls its listener. */
    public class VideoControls extends LinearLayout {

        private final ImageButton playPause;
        private OnClickListener screenChangeListener;

        VideoControls(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            playPause = new ImageButton(context);
            playPause.setOnClickListener(v -> {
                if (VideoView.this.isPlaying()) {
                    VideoView.this.pause();
                } else {
                    VideoView.this.start();
                }
            });
            addView(playPause);
            View spacer = new View(context);
            addView(spacer, new LayoutParams(0, 0, 1));
            ImageButton screenChange = new ImageButton(context);
            screenChange.setImageResource(android.R.drawable.ic_menu_always_landscape_portrait);
            screenChange.setContentDescription("Full screen");
            screenChange.setOnClickListener(v -> {
                if (screenChangeListener != null) {
                    screenChangeListener.onClick(v);
                }
            });
            addView(screenChange);
            update();
        }

        public void setOnScreenChangeClickListener(OnClickListener listener) {
            screenChangeListener = listener;
        }

        public void show() {
            setVisibility(VISIBLE);
        }

        void update() {
            boolean playing = VideoView.this.isPlaying();
            playPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            playPause.setContentDescription(playing ? "Pause" : "Play");
        }
    }
}
