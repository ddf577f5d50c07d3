// Stand-in for Glide's DecodeFormat (obfuscated as a_2).
package com.a.a.d;

public enum a_2 {
    PREFER_ARGB_8888, PREFER_RGB_565
}
