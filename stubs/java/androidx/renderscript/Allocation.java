// Stand-in for androidx.renderscript.Allocation: a 2D array of ARGB pixels.
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    public final Type mType;
    public final int mCurrentDimX, mCurrentDimY;
    public final RenderScript mRS;
    final int[] pixels;
    private long id;

    private Allocation(RenderScript rs, Type type) {
        mRS = rs;
        mType = type;
        mCurrentDimX = type.mDimX;
        mCurrentDimY = type.mDimY;
        pixels = new int[mCurrentDimX * mCurrentDimY];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        // Every bitmap gets an RGBA_8888 element here, whatever its config, while RenderScript
        // derives the element from the bitmap's config.
        Allocation allocation = new Allocation(rs, new Type(bitmap.getWidth(), bitmap.getHeight(), Element.U8_4(rs)));
        bitmap.getPixels(allocation.pixels, 0, allocation.mCurrentDimX, 0, 0, allocation.mCurrentDimX, allocation.mCurrentDimY);
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(rs, type);
    }

    /** This allocation's id in the context. */
    public long getID(RenderScript rs) {
        if (id == 0) {
            id = rs.newId();
            rs.allocations.put(id, this);
        }
        return id;
    }
}
