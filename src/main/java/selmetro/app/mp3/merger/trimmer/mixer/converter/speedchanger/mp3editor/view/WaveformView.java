/*
 * Draws a zoomable waveform of a SoundFile and converts between pixels, frames, seconds and
 * milliseconds at the current zoom. The hosting screen writes selectionStart, selectionEnd and
 * offset and reads them back; the view only draws them. setSoundFile must run before the
 * conversion methods, which divide by the file's sample rate and frame size. Zoom changes go
 * through rescale, so every stored pixel position is multiplied by the same factor.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.soundfile.SoundFile;

/**
 * The trimmer's waveform: one vertical line per pixel, scaled from the sound file's frame levels
 * at one of ZOOM_LEVELS pixels per frame. Positions are pixels at the current zoom from the start
 * of the file; offset is the pixel at the left edge. It reports touches and flings, and calls
 * waveformDraw() at the end of every draw.
 */
public class WaveformView extends View {
    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();
    }

    /** Pixels per frame of each zoom level. */
    private static final float[] ZOOM_LEVELS = {0.25f, 0.5f, 1f, 2f, 4f};
    /**
     * Index 2 of ZOOM_LEVELS, which is 1 pixel per frame; setSoundFile returns to it.
     */
    private static final int DEFAULT_ZOOM = 2;

    /**
     * Set by setSoundFile; nothing in this class clears it.
     */
    public boolean initialized;
    /**
     * Pixel positions at the current zoom. The selection is drawn as the half-open range start <=
     * pos < end.
     */
    public int selectionStart, selectionEnd, offset;
    /**
     * -1 means no playback line, and rescale leaves a negative value as it is.
     */
    private int playbackPos = -1;
    private int zoomLevel = DEFAULT_ZOOM;
    private SoundFile soundFile;
    /** Frame levels scaled to 0..1. */
    private float[] levels = new float[0];
    private WaveformListener listener;
    /**
     * Used only to keep a margin of 2 dp above and below the tallest line; it stays 1 until
     * applyDensity runs.
     */
    private float density = 1f;
    private final GestureDetector gestureDetector;
    private final Paint selectedPaint = new Paint(), unselectedPaint = new Paint(), playbackPaint = new Paint(), borderPaint = new Paint();

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        selectedPaint.setColor(0xFF1565C0);
        unselectedPaint.setColor(0xFF90A4AE);
        playbackPaint.setColor(0xFFE65100);
        borderPaint.setColor(0xFF2E7D32);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (listener != null) {
                    listener.waveformFling(vx);
                }
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        int[] gains = soundFile.getFrameGains();
        // Levels are scaled to 0..1 by their minimum and maximum, so gains of 10, 30 and 50 become
        // 0, 0.5 and 1.
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int gain : gains) {
            min = Math.min(min, gain);
            max = Math.max(max, gain);
        }
        levels = new float[gains.length];
        for (int i = 0; i < gains.length; i++) {
            // When every gain is equal, each line is drawn at half height, which avoids dividing
            // by zero.
            levels[i] = max == min ? 0.5f : (gains[i] - min) / (float) (max - min);
        }
        // The zoom is reset directly, without rescale, so selection and offset keep their old
        // numbers and are read at the default zoom from here on.
        zoomLevel = DEFAULT_ZOOM;
        initialized = true;
        invalidate();
    }

    public void applyDensity(float density) {
        this.density = density;
        invalidate();
    }

    private float pixelsPerFrame() {
        return ZOOM_LEVELS[zoomLevel];
    }

    private double framesPerSecond() {
        // With 44100 Hz and 1152 samples per frame, this gives about 38.28 frames per second.
        return soundFile.getSampleRate() / (double) soundFile.getSamplesPerFrame();
    }

    /** The width of the whole file in pixels. */
    public int maxPos() {
        // At the default zoom, 1000 frames give 1000 px; at the 4 px level they give 4000 px.
        return soundFile == null ? 0 : (int) (soundFile.getNumFrames() * pixelsPerFrame());
    }

    public int secondsToPixels(double seconds) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 2 s at 38.28 fps and 1 px per
        // frame is 76.56, which becomes 77.
        return (int) (seconds * framesPerSecond() * pixelsPerFrame() + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        // The inverse of secondsToPixels without rounding.
        return pixels / (pixelsPerFrame() * framesPerSecond());
    }

    public int secondsToFrames(double seconds) {
        // Independent of zoom; the result is a frame index into the sound file.
        return (int) (seconds * framesPerSecond() + 0.5);
    }

    public int millisecsToPixels(int msecs) {
        return (int) (msecs / 1000.0 * framesPerSecond() * pixelsPerFrame() + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        // At 38.28 fps and 1 px per frame, 77 px gives 2011 ms.
        return (int) (pixels * 1000.0 / (pixelsPerFrame() * framesPerSecond()) + 0.5);
    }

    public void setPlayback(int pos) {
        playbackPos = pos;
        invalidate();
    }

    public boolean canZoomIn() {
        // Zoom is limited to levels 0 to 4 of the table, so zoomIn at the top level and zoomOut at
        // level 0 do nothing.
        return zoomLevel < ZOOM_LEVELS.length - 1;
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            rescale(zoomLevel + 1);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            rescale(zoomLevel - 1);
        }
    }

    /** Moves to another zoom level, keeping the selection and the centre of the view in place. */
    private void rescale(int level) {
        // The ratio of new to old pixels per frame; going from 1 to 2 px per frame doubles every
        // stored position.
        float factor = ZOOM_LEVELS[level] / ZOOM_LEVELS[zoomLevel];
        // This uses the measured width, so before layout half is 0 and the left edge stays fixed
        // instead of the centre.
        int half = getMeasuredWidth() / 2;
        selectionStart = (int) (selectionStart * factor);
        selectionEnd = (int) (selectionEnd * factor);
        // Keeps the pixel at the centre of the view in place: with half width 200, offset 100 and
        // factor 2, centre pixel 300 becomes 600, so offset becomes 400. The result is clamped at
        // 0 when zooming out near the start.
        offset = Math.max(0, (int) ((offset + half) * factor) - half);
        if (playbackPos >= 0) {
            playbackPos = (int) (playbackPos * factor);
        }
        zoomLevel = level;
        invalidate();
    }

    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    public int getOffset() {
        return offset;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int level) {
        // Out-of-range levels and the current level are ignored, so restoring a saved zoom that
        // already matches changes nothing.
        if (level >= 0 && level < ZOOM_LEVELS.length && level != zoomLevel) {
            rescale(level);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event first; with the listener above, a fling is what
        // consumes an event here.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Coordinates here are relative to the view, unlike MarkerView's raw x.
                listener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.waveformTouchEnd();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile != null) {
            int height = getMeasuredHeight(), centre = height / 2, max = maxPos();
            // Draws one column per visible pixel and stops at the view's right edge or the end of
            // the file, whichever comes first.
            for (int x = 0; x < getMeasuredWidth() && offset + x < max; x++) {
                int pos = offset + x;
                // Maps a pixel to a frame: at 0.25 px per frame, pixel 10 reads frame 40; at 4 px
                // per frame, pixels 40 to 43 all read frame 10. The clamp keeps the last pixel
                // within the levels array.
                int frame = Math.min(levels.length - 1, (int) (pos / pixelsPerFrame()));
                // Half the line height scales to the space between the centre and a 2-density
                // margin. With height 200 and density 2, level 0.5 gives 48. The minimum of 1 px
                // keeps a line visible for silent frames.
                float half = Math.max(1f, levels[frame] * (centre - 2 * density));
                // At the pixel equal to selectionEnd the line is already drawn unselected.
                Paint paint = pos >= selectionStart && pos < selectionEnd ? selectedPaint : unselectedPaint;
                canvas.drawLine(x, centre - half, x, centre + half, paint);
                if (pos == playbackPos) {
                    canvas.drawLine(x, 0, x, height, playbackPaint);
                }
            }
            // The borders are drawn after the columns, so they sit on top of the waveform.
            canvas.drawLine(selectionStart - offset + 0.5f, 0, selectionStart - offset + 0.5f, height, borderPaint);
            canvas.drawLine(selectionEnd - offset + 0.5f, 0, selectionEnd - offset + 0.5f, height, borderPaint);
        }
        if (listener != null) {
            listener.waveformDraw();
        }
    }
}
