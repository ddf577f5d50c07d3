// Stand-in for ExoPlayer's DefaultDataSourceFactory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {
    /**
     * Ignores its arguments, unlike ExoPlayer's.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
    }
}
