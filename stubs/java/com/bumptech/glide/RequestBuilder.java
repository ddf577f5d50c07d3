// Stand-in for Glide's RequestBuilder: decodes the source (an image uri or file, or a frame of a video when a video
// decoder is set) on the calling thread and hands the bitmap to an ImageView or a target, showing the placeholder
// first and the error drawable when nothing can be read.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.request.target.SimpleTarget;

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
    public RequestBuilder asBitmap() {
        return this;
    }

    public RequestBuilder placeholder(Drawable drawable) {
        placeholder = drawable;
        return this;
    }

    public RequestBuilder error(Drawable drawable) {
        error = drawable;
        return this;
    }

    /** Decodes a frame of a video. */
    public RequestBuilder videoDecoder(FileDescriptorBitmapDecoder decoder) {
        videoFrame = true;
        return this;
    }

    Bitmap decode() {
        if (source == null) {
            return null;
        }
        try {
            // No sizing, caching or transformation is done; the full image is decoded again on
            // each request.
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

    /**
     * Returns nothing here, where Glide returns the view target.
     */
    public void into(ImageView view) {
        view.setImageDrawable(placeholder);
        Bitmap bitmap = decode();
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (error != null) {
            view.setImageDrawable(error);
        }
    }

    /** Into a target, which gets only a decoded bitmap. */
    public void into(SimpleTarget<Bitmap> target) {
        // A failed decode calls nothing on the target, while Glide would call its onLoadFailed.
        Bitmap bitmap = decode();
        if (bitmap != null) {
            target.onResourceReady(bitmap, null);
        }
    }
}
