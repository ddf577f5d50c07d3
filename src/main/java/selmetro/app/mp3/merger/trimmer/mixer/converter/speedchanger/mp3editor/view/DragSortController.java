/*
 * Gives a RecyclerView drag-to-reorder by intercepting its touches. onInterceptTouchEvent starts a
 * drag only when a down lands inside a row's handle view, and records the row, its adapter
 * position and the starting y. onTouchEvent then slides that row with translationY, and on release
 * works out the drop position and calls moveListener. The controller never changes the adapter:
 * the listener must move the data and refresh the list.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the user drag a row of a list by its handle (the view with viewHandleId) and reports where
 * it was dropped through moveListener.
 */
public class DragSortController extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    public interface OnItemMoveListener {
        void onItemMoved(int from, int to);
    }

    /**
     * moveListener may be null, in which case drops do nothing.
     */
    public int viewHandleId;
    public OnItemMoveListener moveListener;
    private View draggedView;
    private int fromPosition = RecyclerView.NO_POSITION;
    private float downY;

    /** The bounds of a view in the list's coordinates. */
    private static Rect boundsIn(View view, RecyclerView list) {
        int left = 0, top = 0;
        // Adds each ancestor's offset up to the list and subtracts the list's scroll at its direct
        // child; view translations are not counted.
        for (View v = view; v != list && v != null; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
            if (v.getParent() == list) {
                left -= list.getScrollX();
                top -= list.getScrollY();
            }
        }
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView list, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // Once a drag has begun, the rest of the gesture keeps going to onTouchEvent.
            return draggedView != null;
        }
        View row = list.findChildViewUnder(event.getX(), event.getY());
        View handle = row == null ? null : row.findViewById(viewHandleId);
        // A touch outside the handle passes through, so the rest of the row still scrolls and
        // takes clicks as usual.
        if (handle == null || !boundsIn(handle, list).contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        draggedView = row;
        fromPosition = list.getChildAdapterPosition(row);
        downY = event.getY();
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView list, MotionEvent event) {
        if (draggedView == null) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                draggedView.setTranslationY(event.getY() - downY);
                list.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                draggedView.setTranslationY(0);
                View target = list.findChildViewUnder(event.getX(), event.getY());
                // A drop where no row is counts as position 0 when above the start point, and as
                // the last position otherwise.
                int to = target == null
                        ? (event.getY() < downY ? 0 : list.getItemViewCount() - 1)
                        : list.getChildAdapterPosition(target);
                int from = fromPosition;
                draggedView = null;
                // A drop on the row's own position, or on a row without an adapter position,
                // reports nothing.
                if (from != RecyclerView.NO_POSITION && to != RecyclerView.NO_POSITION && from != to && moveListener != null) {
                    moveListener.onItemMoved(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel puts the row back without calling the listener.
                draggedView.setTranslationY(0);
                draggedView = null;
                break;
            default:
                break;
        }
    }
}
