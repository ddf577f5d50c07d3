// Stand-in for Glide's VideoBitmapDecoder: the frame of a video that is read.
package com.bumptech.glide.load.resource.bitmap;

public class VideoBitmapDecoder {
}
