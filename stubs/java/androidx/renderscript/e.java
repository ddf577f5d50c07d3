// Stand-in for androidx.renderscript.RSIllegalArgumentException (obfuscated as e).
package androidx.renderscript;

public class e extends RuntimeException {
    public e(String message) {
        super(message);
    }
}
