// Stand-in for androidx's FragmentPagerAdapter (obfuscated as j): the pages and titles of a ViewPager.
package androidx.fragment.app;

public abstract class j {
    final FragmentManager fragmentManager;

    public j(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** The number of pages. */
    public abstract int b();

    /** The fragment of a page. */
    public abstract Fragment a(int position);

    /** The title of a page. */
    public CharSequence b(int position) {
        return null;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }
}
