// Stand-in for Glide's SimpleTarget (obfuscated as g): receives the loaded resource.
package com.a.a.h.b;

import com.a.a.h.a.c;

public abstract class g<R> {
    public abstract void a(R resource, c<? super R> transition);
}
