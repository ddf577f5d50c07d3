// Stand-in for Glide's FileDescriptorBitmapDecoder: asks for a frame of a video.
package com.bumptech.glide.load.resource.bitmap;

import com.bumptech.glide.load.DecodeFormat;

public class FileDescriptorBitmapDecoder {
    /**
     * All three arguments are ignored; passing this decoder to videoDecoder only switches the
     * request to a video frame.
     */
    public FileDescriptorBitmapDecoder(VideoBitmapDecoder videoDecoder, Object bitmapPool, DecodeFormat format) {
    }
}
