// Stand-in for the support library's FragmentManager: wraps android.app.FragmentManager
// (a = beginTransaction under the shrunk name).
package android.support.v4.app;

public class FragmentManager {

    final android.app.FragmentManager fm;

    FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    public o a() {
        return new o(fm.beginTransaction());
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fm.beginTransaction());
    }
}
