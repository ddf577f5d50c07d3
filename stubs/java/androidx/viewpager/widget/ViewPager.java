// Stand-in for androidx.viewpager.widget.ViewPager: shows one fragment page of its adapter at a time; each page's
// fragment is added through the platform fragment manager into a container of its own.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    public interface OnAdapterChangeListener {
        void onAdapterChanged(ViewPager pager);
    }

    private final List<OnAdapterChangeListener> adapterListeners = new ArrayList<>();
    private final List<FrameLayout> pages = new ArrayList<>();
    private FragmentPagerAdapter adapter;
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnAdapterChangeListener(OnAdapterChangeListener listener) {
        adapterListeners.add(listener);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        pages.clear();
        // Every page's fragment is added in one transaction when the adapter is set, and there is
        // no swiping; androidx creates fragments only near the current page and lets the user
        // swipe.
        android.app.FragmentTransaction transaction = adapter.getFragmentManager().beginTransaction();
        for (int i = 0; i < adapter.getCount(); i++) {
            FrameLayout page = new FrameLayout(getContext());
            page.setId(View.generateViewId());
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pages.add(page);
            transaction.add(page.getId(), adapter.getItem(i));
        }
        transaction.commitAllowingStateLoss();
        setCurrentItem(0);
        for (OnAdapterChangeListener listener : adapterListeners) {
            listener.onAdapterChanged(this);
        }
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        // Pages switch by visibility alone, with no animation or page change callbacks.
        currentItem = item;
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == item ? View.VISIBLE : View.GONE);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Every page stays attached here, so any limit is met. */
    public void setOffscreenPageLimit(int limit) {
    }
}
