// Stand-in for androidx's FragmentPagerAdapter: the pages and titles of a ViewPager.
package androidx.fragment.app;

/**
 * Unlike androidx, this is no PagerAdapter and makes no fragments itself; ViewPager calls getItem
 * once per page when the adapter is set.
 */
public abstract class FragmentPagerAdapter {
    final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** The number of pages. */
    public abstract int getCount();

    /** The fragment of a page. */
    public abstract Fragment getItem(int position);

    /** The title of a page. */
    public CharSequence getPageTitle(int position) {
        return null;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }
}
