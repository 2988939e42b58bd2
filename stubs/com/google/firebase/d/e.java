// Stand-in for Firebase Remote Config's info object: hands back the current settings.
package com.google.firebase.d;

public interface e {

    f a();
}
