// Stand-in for androidx.renderscript.ScriptIntrinsicBlur: its radius and input, run by RenderScript.
package androidx.renderscript;

public class ScriptIntrinsicBlur {
    /** Whether the full (non-intrinsic) script is used. */
    public boolean mUseIncSupp;
    public Allocation mInput;
    public final RenderScript mRS;
    float radius = 5f;
    private final long id;

    public ScriptIntrinsicBlur(long id, RenderScript rs) {
        this.id = id;
        this.mRS = rs;
        rs.scripts.put(id, this);
    }

    public void setRadius(float radius) {
        // Any radius is kept here; RenderScript throws RSIllegalArgumentException unless it is
        // above 0 and at most 25.
        this.radius = radius;
    }

    /** The id of an allocation, 0 for none. */
    public long getDummyAlloc(Allocation allocation) {
        return allocation == null ? 0 : allocation.getID(mRS);
    }

    public long getID(RenderScript rs) {
        return id;
    }
}
