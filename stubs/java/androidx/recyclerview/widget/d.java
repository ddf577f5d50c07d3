// Stand-in for androidx.recyclerview.widget.DividerItemDecoration (obfuscated as d): a line under each list row.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class d extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public d(Context context) {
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
