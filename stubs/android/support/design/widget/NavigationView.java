// Stand-in for the design library's NavigationView: a scrolling column with the header layout
// (app:headerLayout) on top and one row per item of its menu (app:menu) below. A tapped row
// performs the menu item, which reaches the OnNavigationItemSelectedListener (so does
// getMenu().performIdentifierAction). Rows follow the items' visibility, title and icon when
// the view is measured.
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends FrameLayout {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final Menu menu;
    private final LinearLayout column;
    private final List<View> headers = new ArrayList<>();
    private final List<MenuItem> rowItems = new ArrayList<>();
    private final List<TextView> rows = new ArrayList<>();
    private OnNavigationItemSelectedListener listener;
    /**
     * This stays null until setItemIconTintList is called, so icons keep their own colours; the
     * design library instead tints them by default with the theme's secondary text colour.
     */
    private ColorStateList iconTint;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        PopupMenu holder = new PopupMenu(context, this);
        holder.setOnMenuItemClickListener(item -> listener != null && listener.onNavigationItemSelected(item));
        menu = holder.getMenu();
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int header = attrs == null ? 0 : attrs.getAttributeResourceValue(APP_NS, "headerLayout", 0);
        if (header != 0) {
            View view = LayoutInflater.from(context).inflate(header, column, false);
            column.addView(view);
            headers.add(view);
        }
        int menuRes = attrs == null ? 0 : attrs.getAttributeResourceValue(APP_NS, "menu", 0);
        if (menuRes != 0) {
            holder.getMenuInflater().inflate(menuRes, menu);
            addRows(menu);
        }
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    private void addRows(Menu items) {
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = items.getItem(i);
            TextView row = new TextView(getContext());
            row.setMinHeight(dp(48));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(16), 0, dp(16), 0);
            row.setCompoundDrawablePadding(dp(32));
            if (item.hasSubMenu()) {
                row.setTextColor(Color.GRAY);
            } else {
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // A tapped row only performs the item. The design library also marks a checkable
                // item checked when the listener returns true, which this stub never does.
                row.setOnClickListener(v -> menu.performIdentifierAction(item.getItemId(), 0));
            }
            column.addView(row);
            rowItems.add(item);
            rows.add(row);
            if (item.hasSubMenu()) {
                addRows(item.getSubMenu());
            }
        }
        syncRows();
    }

    private void syncRows() {
        for (int i = 0; i < rows.size(); i++) {
            MenuItem item = rowItems.get(i);
            TextView row = rows.get(i);
            int visibility = item.isVisible() ? VISIBLE : GONE;
            if (row.getVisibility() != visibility) {
                row.setVisibility(visibility);
            }
            if (!TextUtils.equals(item.getTitle(), row.getText())) {
                row.setText(item.getTitle());
            }
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon.setBounds(0, 0, dp(24), dp(24));
                if (iconTint != null) {
                    icon.mutate().setTintList(iconTint);
                }
            }
            if (row.getCompoundDrawablesRelative()[0] != icon) {
                row.setCompoundDrawablesRelative(icon, null, null, null);
            }
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        syncRows();
        super.onMeasure(widthSpec, heightSpec);
    }

    public Menu getMenu() {
        return menu;
    }

    public View getHeaderView(int index) {
        return index < headers.size() ? headers.get(index) : null;
    }

    public void setItemIconTintList(ColorStateList tint) {
        iconTint = tint;
        syncRows();
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener l) {
        listener = l;
    }
}
