// Stand-in for androidx.recyclerview.widget.GridLayoutManager: a grid of three columns.
package androidx.recyclerview.widget;

public class GridLayoutManager extends RecyclerView.LayoutManager {
    @Override
    int spanCount() {
        // Always three columns; androidx takes the span count as a constructor argument.
        return 3;
    }
}
