// Stand-in for androidx.renderscript.Element (obfuscated as c): the data type, kind and size of one pixel.
package androidx.renderscript;

public class c {
    public enum b {
        UNSIGNED_8(1);
        public final int x;

        b(int x) {
            this.x = x;
        }
    }

    public enum a {
        USER(0), PIXEL_A(8), PIXEL_RGB(9), PIXEL_RGBA(10);
        public final int i;

        a(int i) {
            this.i = i;
        }
    }

    public final c.a c_3;
    public final c.b b_3;
    public final int a_5;
    private final long id;

    public c(long id, RenderScript rs, c.b type, c.a kind, boolean normalized, int vectorSize) {
        this.id = id;
        this.b_3 = type;
        this.c_3 = kind;
        this.a_5 = vectorSize;
    }

    /** The RGBA_8888 element. */
    public static c c(RenderScript rs) {
        return new c(rs.newId(), rs, b.UNSIGNED_8, a.PIXEL_RGBA, true, 4);
    }

    /** Whether the two elements describe the same pixels. */
    public boolean a(c other) {
        return other != null && other.b_3 == b_3 && other.c_3 == c_3 && other.a_5 == a_5;
    }

    public long a(RenderScript rs) {
        return id;
    }
}
