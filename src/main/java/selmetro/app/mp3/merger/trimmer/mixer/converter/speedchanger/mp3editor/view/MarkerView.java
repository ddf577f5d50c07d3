/*
 * Turns touches, focus and left or right key presses on a marker image into MarkerListener calls.
 * The view never moves itself; the listener decides where the marker goes. With no listener set,
 * every event falls through to the ImageView's own handling. Most callbacks pass the marker
 * itself, so one listener can serve both markers.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A start or end marker of the trimmer. Touches are reported in raw screen x, so the marker may
 * move while it is dragged; the left and right keys report a step in pixels that grows while the
 * key is held.
 */
public class MarkerView extends ImageView {
    /**
     * markerTouchStart carries no marker, so a listener learns which marker is being dragged from
     * the move and end calls that follow.
     */
    public interface MarkerListener {
        void markerTouchStart(float x);

        void markerTouchMove(MarkerView marker, float x);

        void markerTouchEnd(MarkerView marker);

        void markerFocus(MarkerView marker);

        void markerLeft(MarkerView marker, int step);

        void markerRight(MarkerView marker, int step);

        void markerKeyUp();
    }

    private MarkerListener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable so the D-pad can reach the marker and its key handlers receive events.
        setFocusable(true);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Asks for focus so later arrow keys go to this marker; if focus is granted,
                // onFocusChanged reports markerFocus.
                requestFocus();
                listener.markerTouchStart(event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.markerTouchMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture ends the drag like a lift does, so the listener always gets an
            // end after a start.
            case MotionEvent.ACTION_CANCEL:
                listener.markerTouchEnd(this);
                break;
            default:
                break;
        }
        // Every touch is consumed while a listener is set, including actions that are not
        // forwarded, so the rest of the gesture keeps coming here.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus && listener != null) {
            listener.markerFocus(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (listener != null && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            // The step grows with the square root of the repeat count: the first press gives 1,
            // repeat 4 gives 3, and repeat 100 gives 11.
            int step = 1 + (int) Math.sqrt(event.getRepeatCount());
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.markerLeft(this, step);
            } else {
                listener.markerRight(this, step);
            }
            // Consumed here, so the default D-pad handling does not also act on this key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (listener != null && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            // Fires on the release of either arrow key, letting the listener finish a key-driven
            // move.
            listener.markerKeyUp();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
