// Stand-in for androidx.renderscript.RSIllegalArgumentException.
package androidx.renderscript;

/**
 * Extends RuntimeException directly here, not RSRuntimeException as in RenderScript.
 */
public class RSIllegalArgumentException extends RuntimeException {
    public RSIllegalArgumentException(String message) {
        super(message);
    }
}
