// Stand-in for Material's TabLayout: a scrolling strip with one tab view (holding a TextView) per page of a ViewPager.
package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

public class TabLayout extends HorizontalScrollView {
    private final LinearLayout strip;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        addView(strip);
    }

    public void setupWithViewPager(final ViewPager pager) {
        // Unlike Material's TabLayout, no page change listener is added, so swiping the pager
        // leaves the selected tab as it was; only adapter swaps rebuild the strip.
        pager.addOnAdapterChangeListener(this::populate);
        if (pager.getAdapter() != null) {
            populate(pager);
        }
    }

    private void populate(final ViewPager pager) {
        strip.removeAllViews();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            TextView title = new TextView(getContext());
            title.setText(pager.getAdapter().getPageTitle(i));
            tab.addView(title);
            tab.setOnClickListener(v -> select(pager, position));
            strip.addView(tab);
        }
        select(pager, pager.getCurrentItem());
    }

    private void select(ViewPager pager, int position) {
        pager.setCurrentItem(position);
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(i == position);
        }
    }
}
