// Stand-in for the MultiDex library's application class (shrunk android.support.f.b): a plain
// android.app.Application, since nothing multidex-specific is needed here.
package android.support.f;

import android.app.Application;

public class b_2 extends Application {
}
