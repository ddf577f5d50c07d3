// Stand-in for androidx.recyclerview.widget.DividerItemDecoration: a line under each row of a vertical list.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private final Paint paint = new Paint();

    /** The lists here are vertical, the only orientation drawn. */
    public DividerItemDecoration(Context context, int orientation) {
        // The orientation argument is ignored and a fixed light gray line one dp wide is drawn,
        // where androidx draws the theme's list divider drawable.
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent) {
        for (int i = 0; i < parent.getItemViewCount(); i++) {
            View item = parent.findViewHolderForAdapterPosition(i).itemView;
            View row = (View) item.getParent();
            float y = row.getTop() + item.getBottom();
            canvas.drawLine(row.getLeft(), y, row.getRight(), y, paint);
        }
    }
}
