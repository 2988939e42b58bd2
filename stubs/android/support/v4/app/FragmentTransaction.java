// Stand-in for the support library's FragmentTransaction: wraps android.app.FragmentTransaction
// (a = add(containerId, fragment), c = commit).
package android.support.v4.app;

public class FragmentTransaction {

    final android.app.FragmentTransaction t;

    FragmentTransaction(android.app.FragmentTransaction t) {
        this.t = t;
    }

    public FragmentTransaction a(int containerId, Fragment fragment) {
        t.add(containerId, fragment);
        return this;
    }

    public int c() {
        return t.commit();
    }
}
