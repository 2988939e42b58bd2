// Stand-in for the design library's Snackbar: show() puts a dark bar with the text (and the
// action, if set) at the bottom of the anchor's window content (the nearest FrameLayout with
// id android.R.id.content, else the outermost attached FrameLayout above the anchor) and removes it
// after the duration; a new bar replaces the one shown. With no such parent the text goes to
// a Toast.
package android.support.design.widget;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Snackbar {

    public static final int LENGTH_LONG = 0;

    private static View shown;

    private final View anchor;
    private final CharSequence text;
    private final int duration;
    private CharSequence actionText;
    private View.OnClickListener action;

    private Snackbar(View anchor, CharSequence text, int duration) {
        this.anchor = anchor;
        this.text = text;
        this.duration = duration;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    public Snackbar setAction(CharSequence text, View.OnClickListener listener) {
        actionText = text;
        action = listener;
        return this;
    }

    public void show() {
        FrameLayout parent = findParent();
        // With no parent this stub shows a Toast, whereas the design library's make() already
        // fails when it finds no suitable parent.
        if (parent == null) {
            Toast.makeText(anchor.getContext(), text, Toast.LENGTH_LONG).show();
            return;
        }
        if (shown != null && shown.getParent() instanceof ViewGroup) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                anchor.getResources().getDisplayMetrics()));
        LinearLayout bar = new LinearLayout(anchor.getContext());
        bar.setBackgroundColor(0xFF323232);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        bar.setClickable(true);
        TextView message = new TextView(anchor.getContext());
        message.setTextColor(Color.WHITE);
        message.setText(text);
        bar.addView(message, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        if (actionText != null) {
            TextView button = new TextView(anchor.getContext());
            button.setTextColor(0xFFFFC107);
            button.setText(actionText);
            button.setPadding(pad, 0, 0, 0);
            button.setOnClickListener(v -> {
                parent.removeView(bar);
                if (action != null) {
                    action.onClick(v);
                }
            });
            bar.addView(button);
        }
        parent.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        shown = bar;
        bar.postDelayed(() -> parent.removeView(bar), duration > 0 ? duration : 2750);
    }

    private FrameLayout findParent() {
        FrameLayout outer = null;
        View view = anchor;
        while (view != null) {
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (FrameLayout) view;
                }
                outer = (FrameLayout) view;
            }
            ViewParent p = view.getParent();
            view = p instanceof View ? (View) p : null;
        }
        return outer != null && outer.isAttachedToWindow() ? outer : null;
    }
}
