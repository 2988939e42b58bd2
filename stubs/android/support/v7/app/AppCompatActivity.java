// Stand-in for AppCompat's AppCompatActivity: a FragmentActivity, as in the support library, with
// nothing else of its own.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
