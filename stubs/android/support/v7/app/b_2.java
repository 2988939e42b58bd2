// Stand-in for AppCompat's AlertDialog under its shrunk name `b`: a_2 is its Builder (a(text) =
// setTitle, b(text) = setMessage, a(text, l) = setPositiveButton, b(text, l) =
// setNegativeButton, c = show), handed on to android.app.AlertDialog.Builder.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class b_2 {

    /** Only a result type: the dialog shown is the framework one. */
    private b_2() {
    }

    public static class a_2 {
        private final android.app.AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public a_2 a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public a_2 b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public b_2 c() {
            builder.show();
            return new b_2();
        }
    }
}
