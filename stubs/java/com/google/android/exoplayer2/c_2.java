// Stand-in for ExoPlayer's DefaultLoadControl (obfuscated as c_2).
package com.google.android.exoplayer2;

public class c_2 {
}
