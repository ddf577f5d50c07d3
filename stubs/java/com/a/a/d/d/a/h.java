// Stand-in for Glide's VideoDecoder (obfuscated as h): asks for a frame of a video.
package com.a.a.d.d.a;

import com.a.a.d.a_2;

public class h {
    public h(s frameOption, Object bitmapPool, a_2 format) {
    }
}
