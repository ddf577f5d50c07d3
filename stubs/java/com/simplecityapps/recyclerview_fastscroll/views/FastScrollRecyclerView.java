// Stand-in for the fast-scroll RecyclerView library: only its SectionedAdapter interface is used.
package com.simplecityapps.recyclerview_fastscroll.views;

public class FastScrollRecyclerView {
    public interface SectionedAdapter {
        String getSectionName(int position);
    }
}
