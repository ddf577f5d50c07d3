// Stand-in for Glide's RequestBuilder: decodes the source (an image uri or file, or a frame of a video when a video
// decoder is set) on the calling thread and hands the bitmap to an ImageView or a target, showing the placeholder
// first and the error drawable when nothing can be read.
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.ImageView;

import com.a.a.d.d.a.h;
import com.a.a.h.b.g;

import java.io.InputStream;

public class RequestBuilder {
    private final Context context;
    private final String source;
    private Drawable placeholder, error;
    private boolean videoFrame;

    RequestBuilder(Context context, String source) {
        this.context = context;
        this.source = source;
    }

    /** As a bitmap. */
    public RequestBuilder a() {
        return this;
    }

    /** The placeholder. */
    public RequestBuilder a(Drawable drawable) {
        placeholder = drawable;
        return this;
    }

    /** The error drawable. */
    public RequestBuilder b(Drawable drawable) {
        error = drawable;
        return this;
    }

    /** Decodes a frame of a video. */
    public RequestBuilder a(h decoder) {
        videoFrame = true;
        return this;
    }

    Bitmap decode() {
        if (source == null) {
            return null;
        }
        try {
            Uri uri = Uri.parse(source);
            if (videoFrame) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    if (uri.getScheme() == null) {
                        retriever.setDataSource(source);
                    } else {
                        retriever.setDataSource(context, uri);
                    }
                    return retriever.getFrameAtTime();
                } finally {
                    retriever.release();
                }
            }
            if (uri.getScheme() == null) {
                return BitmapFactory.decodeFile(source);
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return in == null ? null : BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Into an ImageView. */
    public void a(ImageView view) {
        view.setImageDrawable(placeholder);
        Bitmap bitmap = decode();
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (error != null) {
            view.setImageDrawable(error);
        }
    }

    /** Into a target, which gets only a decoded bitmap. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void a(g target) {
        Bitmap bitmap = decode();
        if (bitmap != null) {
            target.a(bitmap, null);
        }
    }
}
