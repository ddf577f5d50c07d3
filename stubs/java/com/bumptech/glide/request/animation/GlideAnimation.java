// Stand-in for Glide's GlideAnimation.
package com.bumptech.glide.request.animation;

public interface GlideAnimation<R> {
}
