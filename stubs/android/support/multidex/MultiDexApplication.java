// Stand-in for the MultiDex library's application class: a plain android.app.Application, since
// nothing multidex-specific is needed here.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
