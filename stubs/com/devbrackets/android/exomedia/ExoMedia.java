// Stand-in for ExoMedia's ExoMedia settings class: keeps the data source factory provider (the
// VideoView stand-in plays through the framework VideoView and does not use it).
package com.devbrackets.android.exomedia;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

public class ExoMedia {

    private static DataSourceFactoryProvider provider;

    public static void setDataSourceFactoryProvider(DataSourceFactoryProvider provider) {
        ExoMedia.provider = provider;
    }

    public interface DataSourceFactoryProvider {

        DataSource.Factory provide(String userAgent, TransferListener listener);
    }
}
