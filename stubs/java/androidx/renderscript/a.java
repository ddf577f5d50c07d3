// Stand-in for androidx.renderscript.Allocation (obfuscated as a): a 2D array of ARGB pixels.
package androidx.renderscript;

import android.graphics.Bitmap;

public class a {
    /** The allocation's type. */
    public final Type a_5;
    public final int k_2, l;
    public final RenderScript s;
    final int[] pixels;
    private long id;

    private a(RenderScript rs, Type type) {
        s = rs;
        a_5 = type;
        k_2 = type.x;
        l = type.b;
        pixels = new int[k_2 * l];
    }

    public static a a(RenderScript rs, Bitmap bitmap) {
        a allocation = new a(rs, new Type(bitmap.getWidth(), bitmap.getHeight(), c.c(rs)));
        bitmap.getPixels(allocation.pixels, 0, allocation.k_2, 0, 0, allocation.k_2, allocation.l);
        return allocation;
    }

    public static a a(RenderScript rs, Type type) {
        return new a(rs, type);
    }

    /** This allocation's id in the context. */
    public long a(RenderScript rs) {
        if (id == 0) {
            id = rs.newId();
            rs.allocations.put(id, this);
        }
        return id;
    }

    /** An allocation's shape: x and y size and element. */
    public static class Type {
        final int x;
        public final int b;
        public final c h;

        Type(int x, int y, c element) {
            this.x = x;
            this.b = y;
            this.h = element;
        }
    }
}
