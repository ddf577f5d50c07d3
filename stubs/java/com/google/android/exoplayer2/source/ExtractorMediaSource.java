// Stand-in for ExoPlayer's ExtractorMediaSource: the uri to play.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public class ExtractorMediaSource {
    public final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory) {
        // Keeps only the uri, ignoring both factories.
        this.uri = uri;
    }
}
