// Stand-in for ExoPlayer's DefaultExtractorsFactory (obfuscated as c_2); MediaPlayer reads the formats itself.
package com.google.android.exoplayer2.c;

public class c_2 {
}
