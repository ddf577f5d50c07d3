/*
 * Drives two of the app's custom views under Robolectric as a user would. The range bar gets raw
 * touch events, and the test checks which thumb moves, how far it may go and when its listener is
 * called. The save dialog gets clicks, and the test checks its error text and the Message it sends
 * to a main-looper handler. The touch helper dispatches one event at a time at height 10, so each
 * action is a separate dispatch.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * A resumed plain activity, which gives the views their resources and the dialog a window.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void touch(View view, int action, float x) {
        // The down time and event time are both now, y is fixed at 10 and no meta state is set;
        // recycle returns the event to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void rangeBarDragMovesOnlyTheNearerThumbWithinTheRange() {
        BMPEProgressBar bar = new BMPEProgressBar(activity, null);
        // Laid out 1020 px wide so that a touch's x can be mapped to a value.
        bar.layout(0, 0, 1020, 60);
        final List<String> heard = new ArrayList<>();
        bar.setOnRangeSeekBarChangeListener((left, right) -> heard.add(left + ".." + right));
        bar.setRangeValues(0, 1000);
        bar.setSelectedRightValue(800);
        // Setting the range and values in code calls no listener.
        assertTrue(heard.isEmpty());

        bar.setNotifyWhileDragging(true);
        // thumb is 10 dp in px, the margin the test assumes at each end. perValue spreads the 1000
        // values over the width between those margins: at density 1, thumb is 10 and perValue is
        // (1020 - 20) / 1000 = 1.0, so value 790 sits at x 800.
        float thumb = 10 * activity.getResources().getDisplayMetrics().density;
        float perValue = (1020 - 2 * thumb) / 1000f;
        // Down at value 790 is nearer the right thumb at 800 than the left thumb at 0, so the
        // right one moves: first to 500, then past the left edge, where it stops on the left value
        // and gives 0..0.
        touch(bar, MotionEvent.ACTION_DOWN, thumb + 790 * perValue);
        touch(bar, MotionEvent.ACTION_MOVE, thumb + 500 * perValue);
        touch(bar, MotionEvent.ACTION_MOVE, -50);
        touch(bar, MotionEvent.ACTION_UP, -50);
        assertTrue(heard.toString(), heard.contains("0..500"));
        assertEquals("0..0", heard.get(heard.size() - 1));
        assertEquals("0", String.valueOf(bar.getSelectedLeftValue()));

        heard.clear();
        bar.setNotifyWhileDragging(false);
        // New range values reset the selection to 50..200, as the final report shows.
        bar.setRangeValues(50, 200);
        // Down at the far right picks the right thumb; with notify-while-dragging off, the
        // listener hears nothing during the move.
        touch(bar, MotionEvent.ACTION_DOWN, 1020);
        touch(bar, MotionEvent.ACTION_MOVE, thumb + 500 * perValue);
        assertTrue(heard.isEmpty());
        // Up far past the end clamps the right value at its maximum, 200, and only now is the
        // listener called, once.
        touch(bar, MotionEvent.ACTION_UP, 2000);
        assertEquals("[50..200]", heard.toString());
    }

    @Test
    public void saveDialogRepliesWithTheNameAndTypeAndNeedsAName() {
        final Message[] reply = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // A copy is kept because the Looper recycles the message once handleMessage
                // returns.
                reply[0] = Message.obtain(message);
            }
        };
        // The empty starting name is what makes the first Save fail.
        SaveDialog dialog = new SaveDialog(activity, activity.getResources(), "", Message.obtain(handler));
        dialog.show();
        dialog.findViewById(R.id.save).performClick();
        // An empty name shows the required-field error and leaves the dialog open.
        assertEquals("* required field", ((TextView) dialog.findViewById(R.id.mp3CutnameError)).getText().toString());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.filename)).setText("My cut");
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(3);
        dialog.findViewById(R.id.save).performClick();
        // Idling the main looper delivers the reply Message to the handler.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("My cut", reply[0].obj.toString());
        // The name arrives in obj and the position of the chosen type, 3, in arg1, after which the
        // dialog closes.
        assertEquals(3, reply[0].arg1);
        assertFalse(dialog.isShowing());
    }
}
