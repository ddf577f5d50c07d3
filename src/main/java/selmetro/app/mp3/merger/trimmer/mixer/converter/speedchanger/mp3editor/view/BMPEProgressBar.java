/*
 * Draws a two-thumb range selector and turns touches into values. Values are longs kept in the
 * order min <= left <= right <= max, and both the setters and the drags clamp to keep that order.
 * valueToX and xToValue convert between values and pixels along a track inset by thumbRadius at
 * each end. onTouchEvent picks a thumb on down, and moveThumb moves it on each move and on
 * release.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar with two thumbs over whole values from min to max. Dragging moves the nearer thumb,
 * within the range and never past the other thumb. The listener hears the user's drags (while
 * dragging when asked to, and on release); the setters never call it.
 */
public class BMPEProgressBar extends View {
    public interface RangeChangeListener {
        void onRangeChanged(Number left, Number right);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    /**
     * Number arguments are truncated by longValue, and the getters return boxed Longs.
     */
    private long min = 0, max = 100, left = 0, right = 100;
    private boolean notifyWhileDragging;
    private RangeChangeListener listener;
    /** The thumb being dragged: 0 none, 1 left, 2 right. */
    private int dragging;

    public BMPEProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(4 * density);
        rangePaint.setColor(0xFFE65100);
        rangePaint.setStrokeWidth(4 * density);
        thumbPaint.setColor(0xFF1565C0);
    }

    /** Sets the range and puts the thumbs at its ends. */
    public void setRangeValues(Number min, Number max) {
        this.min = min.longValue();
        // A max below min becomes min, which gives an empty range with both thumbs at the left
        // edge.
        this.max = Math.max(this.min, max.longValue());
        left = this.min;
        right = this.max;
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notify) {
        notifyWhileDragging = notify;
    }

    public void setSelectedLeftValue(Number value) {
        // Clamped to the current right value, so the order of calls matters. With thumbs at 0 and
        // 10, setting left to 50 gives 10; to move both thumbs up, set right first.
        left = clamp(value.longValue(), min, right);
        invalidate();
    }

    public void setSelectedRightValue(Number value) {
        right = clamp(value.longValue(), left, max);
        invalidate();
    }

    public Number getSelectedLeftValue() {
        return left;
    }

    public Number getSelectedRightValue() {
        return right;
    }

    public void setOnRangeSeekBarChangeListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    private static long clamp(long value, long low, long high) {
        return Math.max(low, Math.min(high, value));
    }

    private float usableWidth() {
        // At least 1, so the value mapping never divides by zero before layout gives the view a
        // width.
        return Math.max(1f, getWidth() - 2 * thumbRadius);
    }

    private float valueToX(long value) {
        // Example: a width of 220 px with a 10 px radius leaves 200 px, so value 50 of 0 to 100
        // sits at x = 110.
        return max == min ? thumbRadius : thumbRadius + usableWidth() * (value - min) / (float) (max - min);
    }

    private long xToValue(float x) {
        // A touch outside the track clamps to its ends and the result is rounded: x = 110 in the
        // case above gives 50, and x = 5 gives min.
        return min + Math.round((max - min) * (double) clamp((long) (x - thumbRadius), 0, (long) usableWidth()) / usableWidth());
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Asks for a height of three thumb radii unless the parent fixes the height.
        int height = resolveSize((int) (thumbRadius * 3), heightSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, trackPaint);
        canvas.drawLine(valueToX(left), y, valueToX(right), y, rangePaint);
        canvas.drawCircle(valueToX(left), y, thumbRadius, thumbPaint);
        canvas.drawCircle(valueToX(right), y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - valueToX(left)), toRight = Math.abs(x - valueToX(right));
                // Picks the nearer thumb. On a tie, as when both thumbs sit at one value, a touch
                // left of them takes the left thumb and any other touch takes the right, so
                // stacked thumbs can still be pulled apart.
                dragging = toLeft < toRight || (toLeft == toRight && x < valueToX(left)) ? 1 : 2;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture once the drag begins.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The chosen thumb jumps to the touch point at once.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != 0) {
                    moveThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging != 0) {
                    moveThumb(x);
                    dragging = 0;
                    if (!notifyWhileDragging && listener != null) {
                        listener.onRangeChanged(left, right);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag leaves the thumb where it was last moved and doesn't call the
                // listener.
                dragging = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        long value = xToValue(x);
        if (dragging == 1) {
            // Each thumb is bounded by the other, so the two may meet but never cross.
            left = clamp(value, min, right);
        } else {
            right = clamp(value, left, max);
        }
        invalidate();
        if (notifyWhileDragging && listener != null) {
            listener.onRangeChanged(left, right);
        }
    }
}
