/*
 * Draws the play or stop shape in code, centred in the drawable's bounds. showPlayIcon and
 * showStopIcon set a flag and the paint colour and request a redraw; draw() reads the flag each
 * time. The constructor starts in the play state.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The trimmer's play button: a green triangle to play, a red square to stop.
 */
public class PlayPauseDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean stop;

    public PlayPauseDrawable() {
        showPlayIcon();
    }

    public void showPlayIcon() {
        stop = false;
        paint.setColor(0xFF2E7D32);
        invalidateSelf();
    }

    public void showStopIcon() {
        stop = true;
        paint.setColor(0xFFC62828);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The shape's side is 60% of the shorter bound, so 48 x 48 bounds give a 28.8 px shape.
        float size = Math.min(b.width(), b.height()) * 0.6f;
        float cx = b.exactCenterX(), cy = b.exactCenterY();
        if (stop) {
            canvas.drawRect(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2, paint);
        } else {
            // The triangle points right: two corners at the top and bottom of the left edge, and
            // the tip at the middle of the right edge.
            Path path = new Path();
            path.moveTo(cx - size / 2, cy - size / 2);
            path.lineTo(cx + size / 2, cy);
            path.lineTo(cx - size / 2, cy + size / 2);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // A default size for views that size themselves to the drawable; draw() still scales to
        // whatever bounds it gets.
        return 48;
    }

    @Override
    public int getIntrinsicHeight() {
        return 48;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter act on the one paint, so they apply to both shapes.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because everything outside the shape is left unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
