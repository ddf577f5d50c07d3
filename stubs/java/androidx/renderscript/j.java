// Stand-in for androidx.renderscript.ScriptIntrinsicBlur (obfuscated as j): its radius and input, run by RenderScript.
package androidx.renderscript;

public class j {
    /** Whether the full script is used. */
    public boolean a;
    /** The input allocation. */
    public a b;
    public final RenderScript s;
    float radius = 5f;
    private final long id;

    public j(long id, RenderScript rs) {
        this.id = id;
        this.s = rs;
        rs.scripts.put(id, this);
    }

    /** Sets the blur radius. */
    public void a(float radius) {
        this.radius = radius;
    }

    /** The id of an allocation, 0 for none. */
    public long a(a allocation) {
        return allocation == null ? 0 : allocation.a(s);
    }

    public long a(RenderScript rs) {
        return id;
    }
}
