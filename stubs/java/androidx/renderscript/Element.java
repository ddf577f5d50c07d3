// Stand-in for androidx.renderscript.Element: the data type, kind and size of one pixel.
package androidx.renderscript;

public class Element {
    public enum DataType {
        UNSIGNED_8(1);
        public final int mID;

        DataType(int id) {
            mID = id;
        }
    }

    public enum DataKind {
        USER(0), PIXEL_A(8), PIXEL_RGB(9), PIXEL_RGBA(10);
        public final int mID;

        DataKind(int id) {
            mID = id;
        }
    }

    public final DataKind mKind;
    public final DataType mType;
    public final int mSize;
    private final long id;

    public Element(long id, RenderScript rs, DataType type, DataKind kind, boolean normalized, int size) {
        this.id = id;
        this.mType = type;
        this.mKind = kind;
        this.mSize = size;
    }

    /** The RGBA_8888 element. */
    public static Element U8_4(RenderScript rs) {
        return new Element(rs.newId(), rs, DataType.UNSIGNED_8, DataKind.PIXEL_RGBA, true, 4);
    }

    /** Whether the two elements describe the same pixels. */
    public boolean isCompatible(Element other) {
        // Unlike RenderScript, which ignores the kind when comparing, this also requires the same
        // kind, so a USER and a PIXEL_RGBA element of four bytes do not match.
        return other != null && other.mType == mType && other.mKind == mKind && other.mSize == mSize;
    }

    public long getID(RenderScript rs) {
        return id;
    }
}
