// Stand-in for Glide's video frame option (obfuscated as s).
package com.a.a.d.d.a;

public class s {
    public s(byte unused) {
    }
}
