/*
 * Gives the dashboard header a parallax effect by translating it on every scroll change. The
 * translation is recomputed from the absolute scroll position each time, so it never accumulates.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * The dashboard's scroll view: its first child's first view scrolls at half speed behind the rest.
 */
public class ParallaxScrollView extends ScrollView {
    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        // If there is no child, the child is not a ViewGroup, or it is empty, nothing moves.
        if (getChildCount() > 0 && getChildAt(0) instanceof android.view.ViewGroup) {
            android.view.ViewGroup content = (android.view.ViewGroup) getChildAt(0);
            if (content.getChildCount() > 0) {
                View header = content.getChildAt(0);
                // When scrolled by 200 px, the header is moved 100 px down, so on screen it has
                // risen only 100 px.
                header.setTranslationY(top / 2f);
            }
        }
    }
}
