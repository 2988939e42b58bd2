// Stand-in for AppCompat's PopupMenu: the framework android.widget.PopupMenu under this name
// (inflate, setGravity, setOnMenuItemClickListener and show are inherited).
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class PopupMenu extends android.widget.PopupMenu {

    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
