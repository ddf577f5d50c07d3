// Stand-in for Glide's Transition (obfuscated as c).
package com.a.a.h.a;

public interface c<R> {
}
