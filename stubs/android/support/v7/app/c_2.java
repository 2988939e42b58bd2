// Stand-in for AppCompat's AppCompatActivity under its shrunk name `c`: a FragmentActivity whose
// f() is getSupportFragmentManager.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class c_2 extends FragmentActivity {

    public FragmentManager f() {
        return getSupportFragmentManager();
    }
}
