// Stand-in for the support library's FragmentTransaction: wraps android.app.FragmentTransaction.
package android.support.v4.app;

/**
 * Offers only add and commit, unlike the support library's FragmentTransaction, which also has
 * replace, remove and more.
 */
public class FragmentTransaction {

    final android.app.FragmentTransaction t;

    FragmentTransaction(android.app.FragmentTransaction t) {
        this.t = t;
    }

    public FragmentTransaction add(int containerId, Fragment fragment) {
        t.add(containerId, fragment);
        return this;
    }

    public int commit() {
        return t.commit();
    }
}
