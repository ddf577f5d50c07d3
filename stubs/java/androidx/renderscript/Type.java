// Stand-in for androidx.renderscript.Type: an allocation's shape, its x and y size and element.
package androidx.renderscript;

public class Type {
    final int mDimX;
    public final int mDimY;
    public final Element mElement;

    Type(int x, int y, Element element) {
        mDimX = x;
        mDimY = y;
        mElement = element;
    }
}
