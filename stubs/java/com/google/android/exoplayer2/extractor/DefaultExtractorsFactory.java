// Stand-in for ExoPlayer's DefaultExtractorsFactory; MediaPlayer reads the formats itself.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
