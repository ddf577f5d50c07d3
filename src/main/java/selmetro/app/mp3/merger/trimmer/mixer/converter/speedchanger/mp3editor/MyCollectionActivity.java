/*
 * Shows a tabbed collection screen with eleven pages, one per editing operation, each a fragment
 * made by FragmentFactory. onCreate first checks the storage permissions. If they are held, or
 * below Android 6.0, initViews builds the toolbar, the pager and its tabs, and then a native
 * banner ad is requested if the network is available. Otherwise it asks for the permissions and
 * returns early, so no ad is loaded and onRequestPermissionsResult builds the views instead.
 * TabPagerAdapter keeps the fragments and the tab titles in two parallel lists.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.material.tabs.TabLayout;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.fragment.FragmentFactory;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppConstants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.ClickCounter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity
        extends AppCompatActivity {

    private ViewPager viewPager;
    private ImageView backImageView;
    /**
     * Kept in a field so onAdLoaded can tell its own ad apart from others, and so onDestroy can
     * release it.
     */
    private NativeBannerAd nativeBannerAd;
    private TextView titleView;

    // Applies the bundled font to every tab title.
    private void applyTabTypeface(TabLayout tabLayout) {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(getAssets(), "Regular.ttf"));
                }
            }
        }
    }

    /**
     * Tab order follows the addFragment calls: page 0 is cut, page 1 is mix, and so on through
     * volume at page 10.
     */
    private void setupViewPager(ViewPager pager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(FragmentFactory.createFragment(AppConstants.CUT), getResources().getString(R.string.cut_text));
        adapter.addFragment(FragmentFactory.createFragment(AppConstants.MIX), getResources().getString(R.string.mix_text));
        adapter.addFragment(FragmentFactory.createFragment(AppConstants.MERGE), getResources().getString(R.string.merge_text));
        adapter.addFragment(FragmentFactory.createFragment(AppConstants.CONVERT), getResources().getString(R.string.convert_text));
        adapter.addFragment(FragmentFactory.createFragment(AppConstants.MUTE), getResources().getString(R.string.mute_text));
        adapter.addFragment(FragmentFactory.createFragment(AppConstants.SPLIT), getResources().getString(R.string.split_text));
        adapter.addFragment(FragmentFactory.createFragment(AppConstants.REVERSE), getResources().getString(R.string.reverse_text));
        adapter.addFragment(FragmentFactory.createFragment(AppConstants.SPEED), getResources().getString(R.string.speed_text));
        adapter.addFragment(FragmentFactory.createFragment(AppConstants.VIDEO_AUDIO), getResources().getString(R.string.video_audio));
        adapter.addFragment(FragmentFactory.createFragment(AppConstants.BITRATE), getResources().getString(R.string.bitrate_text));
        adapter.addFragment(FragmentFactory.createFragment(AppConstants.VOLUME), getResources().getString(R.string.volume_text));

        pager.setAdapter(adapter);
    }

    private void initViews() {

        // The interstitial check runs here, so on the permission-request path it is reached only
        // from onRequestPermissionsResult.
        if (ClickCounter.shouldShowInterstitial()) {
            AdHelper.showInterstitial(MyCollectionActivity.this);
        }
        titleView = (TextView) findViewById(R.id.ActivityTitleTextview);
        titleView.setText(getResources().getString(R.string.collection_text));
        backImageView = (ImageView) findViewById(R.id.ToolbarBackImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.CollectionViewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.CollectionTabLayout);
        // Linking the tabs to the pager makes them take their titles from the adapter's
        // getPageTitle once setupViewPager sets the adapter.
        tabLayout.setupWithViewPager(viewPager);
        if (viewPager != null) {
            setupViewPager(viewPager);
            // Keeps up to two pages on each side of the current one alive, so with eleven pages,
            // at most five are held at once.
            viewPager.setOffscreenPageLimit(2);
        }
        // Runs last, when the tabs built from the adapter exist.
        applyTabTypeface(tabLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLocale(this);
        setContentView(R.layout.activity_my_collection);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                    (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                initViews();

            } else {
                ActivityCompat.requestPermissions(MyCollectionActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
                return;
            }
        } else {
            initViews();
        }

        // The ad is requested only after the views exist, and only when a network is available.
        if (MusicUtils.isNetworkAvailable(MyCollectionActivity.this)) {
            nativeBannerAd = AdHelper.createNativeBannerAd(MyCollectionActivity.this);
            if (nativeBannerAd != null) {
                nativeBannerAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public final void onAdLoaded(Ad ad) {

                        // Ignores callbacks for any other ad object, and ones that arrive after
                        // onDestroy has set the field to null.
                        if (nativeBannerAd == null || nativeBannerAd != ad) {
                            return;
                        }

                        // The ad is rendered as a view and added to the container, which is made
                        // visible at the same moment.
                        View adView = NativeBannerAdView.render(MyCollectionActivity.this, nativeBannerAd, AdHelper.nativeBannerViewType);

                        LinearLayout nativeBannerAdContainer = (LinearLayout) findViewById(R.id.native_banner_ad_container);

                        nativeBannerAdContainer.setVisibility(View.VISIBLE);

                        nativeBannerAdContainer.addView(adView);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                nativeBannerAd.loadAd();
            }
        }

    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Builds the views for request 101 whatever the user answered. Unlike the path through
        // onCreate, no banner ad is requested here.
        if (requestCode == 101) {
            initViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the ad and nulls the field, so a late onAdLoaded returns early instead of
        // adding a view.
        if (nativeBannerAd != null) {
            nativeBannerAd.unregisterView();
            nativeBannerAd = null;
        }
    }

    /**
     * Keeps fragments and titles in two lists of equal length, because addFragment is their only
     * writer and always adds to both. Position n gives fragments[n] and titles[n], and getCount
     * equals the number of addFragment calls.
     */
    final static class TabPagerAdapter
            extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        @Override
        public final int getCount() {
            return this.fragments.size();
        }

        @Override
        public final Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        public final void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
    }
}
