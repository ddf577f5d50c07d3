// Stand-in for androidx.renderscript.RenderScript: no renderer, a plain context in this process that keeps
// allocations and blur scripts by id and runs the blur as a box blur on their pixels.
package androidx.renderscript;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class RenderScript {
    private long nextId = 1;
    final Map<Long, Allocation> allocations = new HashMap<>();
    final Map<Long, ScriptIntrinsicBlur> scripts = new HashMap<>();
    /** The cached UNSIGNED_8 element. */
    public Element mElement_U8;

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Whether the full (non-intrinsic) script is to be used; never here. */
    public static boolean isUseNative() {
        return false;
    }

    long newId() {
        return nextId++;
    }

    /**
     * The arguments are ignored; an element id is just the next counter value.
     */
    public long nElementCreate(int dataType, int kind, boolean normalized, int vectorSize) {
        return newId();
    }

    /** Creates a blur script id for an element. */
    public long nScriptIntrinsicCreate(long element, boolean useIncSupp) {
        return newId();
    }

    /** Sets the script's input allocation. */
    public void nScriptSetVarObj(long script, long allocation, boolean useIncSupp) {
        scripts.get(script).mInput = allocations.get(allocation);
    }

    /** Runs the blur from the input (or the set input when 0) into the output allocation. */
    public void nScriptForEach(long script, long in, long out, boolean useIncSupp) {
        ScriptIntrinsicBlur blur = scripts.get(script);
        Allocation input = in == 0 ? blur.mInput : allocations.get(in);
        Allocation output = allocations.get(out);
        // The radius is rounded and raised to at least 1, and each output pixel is the plain
        // average of a (2r+1)-square window with edges clamped, where ScriptIntrinsicBlur applies
        // a Gaussian; radius 5 averages 121 pixels.
        int w = input.mCurrentDimX, h = input.mCurrentDimY, r = Math.max(1, Math.round(blur.radius));
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                long sa = 0, sr = 0, sg = 0, sb = 0;
                int count = 0;
                for (int dy = -r; dy <= r; dy++) {
                    for (int dx = -r; dx <= r; dx++) {
                        int px = Math.min(w - 1, Math.max(0, x + dx)), py = Math.min(h - 1, Math.max(0, y + dy));
                        int p = input.pixels[py * w + px];
                        sa += p >>> 24; sr += (p >> 16) & 0xff; sg += (p >> 8) & 0xff; sb += p & 0xff;
                        count++;
                    }
                }
                output.pixels[y * w + x] = (int) ((sa / count) << 24 | (sr / count) << 16 | (sg / count) << 8 | (sb / count));
            }
        }
    }

    /** Checks that the context is still usable; it always is here. */
    public void validate() {
    }

    /** Copies an allocation's pixels into a bitmap of the same size. */
    public void nAllocationCopyToBitmap(long allocation, Bitmap bitmap) {
        Allocation source = allocations.get(allocation);
        bitmap.setPixels(source.pixels, 0, source.mCurrentDimX, 0, 0, source.mCurrentDimX, source.mCurrentDimY);
    }
}
