// Stand-in for androidx.recyclerview.widget.LinearLayoutManager: a vertical list.
package androidx.recyclerview.widget;

/**
 * Takes no Context and has no horizontal option, unlike androidx.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
}
