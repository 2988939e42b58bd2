// Stand-in for ExoMedia's ExoMedia settings class: keeps the data source factory provider (the
// VideoView stand-in plays through the framework VideoView and does not use it).
package com.devbrackets.android.exomedia;

import com.google.android.exoplayer2.i.ad;
import com.google.android.exoplayer2.i.i;

public class a_2 {

    private static b_2 provider;

    public static void a(b_2 provider) {
        a_2.provider = provider;
    }

    public interface b_2 {

        i.a_2 a(String userAgent, ad listener);
    }
}
