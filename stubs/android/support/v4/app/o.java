// Stand-in for the support library's FragmentTransaction under its shrunk name `o`.
package android.support.v4.app;

public class o extends FragmentTransaction {

    o(android.app.FragmentTransaction t) {
        super(t);
    }

    @Override
    public o a(int containerId, Fragment fragment) {
        super.a(containerId, fragment);
        return this;
    }
}
