/*
 * Builds a settings screen that applies the saved locale, then inflates the layout and wires a
 * back arrow plus four rows: rate, feedback, homepage and language picker. A native banner ad is
 * requested only when the network is up, and its load callback adds the rendered view to a
 * container that it reveals. The current language label comes from a saved code, falling back to
 * the device language. The banner ad lives in a field so the load callback can match it and
 * onDestroy can release it.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.ClickCounter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

import java.util.Locale;

public class AppSettingActivity extends AppCompatActivity {
    private LinearLayout changeLanguageLayout;
    private TextView currentLangTextView;
    private String languageCode = "";
    private LinearLayout privacyPolicyLayout;
    private LinearLayout rateUsLayout;
    private LinearLayout sendFeedbackLayout;
    private TextView activityTitleTextView;
    /**
     * Stays null when offline or when AdHelper returns no ad, so every use of it is null-checked.
     */
    private NativeBannerAd nativeBannerAd;
    private ImageView toolbarBackImageView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs before setContentView so the inflated layout and the strings read below resolve in
        // the applied locale.
        Mp3EditorApplication.applyLocale(this);
        setContentView(R.layout.activity_app_setting);
        this.changeLanguageLayout = (LinearLayout) findViewById(R.id.ChangeLanguageLayout);
        this.privacyPolicyLayout = (LinearLayout) findViewById(R.id.privacyPolicyLayout);
        this.rateUsLayout = (LinearLayout) findViewById(R.id.RateUsLayout);
        this.sendFeedbackLayout = (LinearLayout) findViewById(R.id.SendfeedbackLayout);
        this.activityTitleTextView = (TextView) findViewById(R.id.ActivityTitleTextview);
        this.currentLangTextView = (TextView) findViewById(R.id.CurrentLangTextView);

        this.toolbarBackImageView = (ImageView) findViewById(R.id.ToolbarBackImageView);
        // The back arrow only finishes this activity, returning to whatever screen started it.
        this.toolbarBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppSettingActivity.this.finish();
            }
        });
        this.activityTitleTextView.setText(getResources().getString(R.string.general_setting));
        // With no network no ad is created, so the callback never runs and the ad container is
        // never made visible by this code.
        if (MusicUtils.isNetworkAvailable(this)) {
            this.nativeBannerAd = AdHelper.createNativeBannerAd(this);
            // AdHelper may return null, in which case no listener is set and nothing is loaded.
            if (this.nativeBannerAd != null) {
                this.nativeBannerAd.setAdListener(new NativeAdListener() {
                    @Override
                    public final void onAdClicked(Ad ad) {
                    }

                    @Override
                    public final void onAdLoaded(Ad ad) {
                        // The identity check ties the callback to the ad held in the field; after
                        // onDestroy clears the field, a late load is ignored instead of rendering
                        // into a closed screen.
                        if (AppSettingActivity.this.nativeBannerAd != null && AppSettingActivity.this.nativeBannerAd == ad) {
                            View adView = NativeBannerAdView.render(AppSettingActivity.this, AppSettingActivity.this.nativeBannerAd, AdHelper.nativeBannerViewType);
                            LinearLayout adContainer = (LinearLayout) AppSettingActivity.this.findViewById(R.id.native_banner_ad_container);
                            // The container is shown only once an ad view is ready to add.
                            adContainer.setVisibility(View.VISIBLE);
                            adContainer.addView(adView);
                        }
                    }

                    @Override
                    public final void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public final void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public final void onMediaDownloaded(Ad ad) {
                    }
                });
                // The listener is attached before loading so the load result reaches onAdLoaded.
                this.nativeBannerAd.loadAd();
            }
        }
        // The instance is not kept; it is constructed right before the static read of the saved
        // language, and that order is kept here.
        new ClickCounter(this);
        this.languageCode = ClickCounter.getSavedLanguage();
        // An empty saved value means no choice was stored, so the device language is used, e.g. a
        // device set to German yields "de".
        if (this.languageCode.isEmpty()) {
            this.languageCode = Locale.getDefault().getLanguage();
        }
        // Only the listed codes set the label; any other code, such as "pt", leaves the text view
        // showing whatever the layout gave it.
        if (this.languageCode.contentEquals("en")) {
            this.currentLangTextView.setText(getResources().getString(R.string.english_txt));
        } else if (this.languageCode.contentEquals("cs")) {
            this.currentLangTextView.setText(getResources().getString(R.string.czech_txt));
        } else if (this.languageCode.contentEquals("da")) {
            this.currentLangTextView.setText(getResources().getString(R.string.danish_txt));
        } else if (this.languageCode.contentEquals("de")) {
            this.currentLangTextView.setText(getResources().getString(R.string.german_txt));
        } else if (this.languageCode.contentEquals("el")) {
            this.currentLangTextView.setText(getResources().getString(R.string.greek_txt));
        } else if (this.languageCode.contentEquals("es")) {
            this.currentLangTextView.setText(getResources().getString(R.string.spanish_txt));
        } else if (this.languageCode.contentEquals("fr")) {
            this.currentLangTextView.setText(getResources().getString(R.string.french_txt));
        } else if (this.languageCode.contentEquals("hu")) {
            this.currentLangTextView.setText(getResources().getString(R.string.hungarian_txt));
        } else if (this.languageCode.contentEquals("it")) {
            this.currentLangTextView.setText(getResources().getString(R.string.italian_txt));
        } else if (this.languageCode.contentEquals("ja")) {
            this.currentLangTextView.setText(getResources().getString(R.string.japanses_txt));
        } else if (this.languageCode.contentEquals("ko")) {
            this.currentLangTextView.setText(getResources().getString(R.string.korean_txt));
        } else if (this.languageCode.contentEquals("nl")) {
            this.currentLangTextView.setText(getResources().getString(R.string.dutch_txt));
        } else if (this.languageCode.contentEquals("ru")) {
            this.currentLangTextView.setText(getResources().getString(R.string.russian_txt));
        } else if (this.languageCode.contentEquals("tr")) {
            this.currentLangTextView.setText(getResources().getString(R.string.turkish_txt));
        }
        // Rating, feedback and homepage rows each hand this activity to a MusicUtils helper that
        // does the actual work.
        this.rateUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MusicUtils.rateApp(AppSettingActivity.this);
            }
        });
        this.sendFeedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MusicUtils.sendFeedbackEmail(AppSettingActivity.this);
            }
        });
        this.privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MusicUtils.openHomepage(AppSettingActivity.this);
            }
        });
        this.changeLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Opens the language picker on top of this screen; the label here is computed only
                // in onCreate, so it reflects a new choice only when this activity is created
                // again.
                AppSettingActivity.this.startActivity(new Intent(AppSettingActivity.this, LanguageActivity.class));
                // Passing zero for both animations makes the switch to the language screen happen
                // without a transition.
                AppSettingActivity.this.overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering, destroying and nulling the ad releases it and makes any later load
        // callback fail the identity check.
        if (this.nativeBannerAd != null) {
            this.nativeBannerAd.unregisterView();
            this.nativeBannerAd.destroy();
            this.nativeBannerAd = null;
        }
    }
}
