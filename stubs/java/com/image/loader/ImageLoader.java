// Stand-in for the image loader library: the same job as the Glide stand-in, under the loader's names.
package com.image.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.a.a.RequestBuilder;
import com.a.a.g_2;

public class ImageLoader {
    private final RequestBuilder request;

    private ImageLoader(RequestBuilder request) {
        this.request = request;
    }

    public static Loader with(Context context) {
        return new Loader(context);
    }

    public ImageLoader placeholder(Drawable drawable) {
        request.a(drawable);
        return this;
    }

    public ImageLoader error(Drawable drawable) {
        request.b(drawable);
        return this;
    }

    public void into(ImageView view) {
        request.a(view);
    }

    public static class Loader {
        private final Context context;

        Loader(Context context) {
            this.context = context;
        }

        public ImageLoader load(String source) {
            return new ImageLoader(g_2.b(context).a(source));
        }
    }
}
