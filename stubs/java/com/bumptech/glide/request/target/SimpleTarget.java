// Stand-in for Glide's SimpleTarget: receives the loaded resource.
package com.bumptech.glide.request.target;

import com.bumptech.glide.request.animation.GlideAnimation;

public abstract class SimpleTarget<R> {
    public abstract void onResourceReady(R resource, GlideAnimation<? super R> glideAnimation);
}
