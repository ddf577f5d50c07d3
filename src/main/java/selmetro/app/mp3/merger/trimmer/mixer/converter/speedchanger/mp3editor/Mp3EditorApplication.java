/*
 * Runs once per process to start the ad SDKs, ClickCounter and AdHelper, to make sure a usable
 * FfmpegExecutor exists, and to apply the saved language. Its static helpers give screens the
 * default preferences, named string lookups from SecureEnvironment, and locale switching. MergeMp3
 * uses applyLocale before setting its layout and getSecureKey to build its command.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.dfp;
import com.google.android.gms.internal.ads.dfu;
import com.google.android.gms.internal.ads.dhb;
import com.google.android.gms.internal.ads.dhy;
import com.google.android.gms.internal.ads.dib;
import com.google.android.gms.internal.ads.djj;
import com.google.android.gms.internal.ads.hm;
import com.google.android.gms.internal.ads.hw;
import com.google.android.gms.internal.ads.ue;
import com.google.android.gms.internal.ads.zzxw;
import com.u.securekeys.SecureEnvironment;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdInitializer;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.FfmpegExecutor;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.ClickCounter;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class Mp3EditorApplication extends Application {

  private static Mp3EditorApplication instance;

  /**
   * Holds FfmpegExecutor.instance after onCreate. It is not updated if creating the executor
   * throws.
   */
  public static FfmpegExecutor editorCache;
  public static boolean adsReady = false;

  public static SharedPreferences getPrefs(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * Returns the string stored under keyName. MergeMp3 builds its command option names this way.
   */
  public static String getSecureKey(String keyName) {
    return SecureEnvironment.getString(keyName);
  }

  /////Language /////////////////////////////////////

  public static void applyLocale(Context context) {

    // ClickCounter is initialised first because the saved language is read from it. An empty value
    // keeps the device locale, otherwise both the default locale and the resources configuration
    // are switched.
    ClickCounter.init(context);
    String lang = ClickCounter.getSavedLanguage();
    if (!lang.isEmpty()) {
      Locale locale = new Locale(lang);
      Locale.setDefault(locale);
      Configuration config = new Configuration();
      config.locale = locale;
      context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    String adMobAppId = SecureEnvironment.getString("app_id");
    dhy sharedInstance = dhy.a();
    // Under a lock on dhy.a, the setup runs only while sharedInstance.b is still null, so a
    // repeated call skips it.
    synchronized (dhy.a) {
      if (sharedInstance.b == null) {
        try {
          hm.a().a(this, adMobAppId);
          sharedInstance.b = (dhb) (new dfp(dfu.b(), this)).a(this, false);
          sharedInstance.b.a(new hw());
          sharedInstance.b.a();
          sharedInstance.b.a(adMobAppId, ObjectWrapper.wrap((Runnable) () -> sharedInstance.a(this)));
          // The request configuration is passed on only when one of its two tags differs from -1.
          if (sharedInstance.c.getTagForChildDirectedTreatment() != -1 || sharedInstance.c.getTagForUnderAgeOfConsent() != -1) {
            RequestConfiguration requestConfiguration = sharedInstance.c;
            try {
              sharedInstance.b.a(new zzxw(requestConfiguration));
            } catch (RemoteException e) {
              ue.c("Unable to set request configuration parcel.", e);
            }
          }
          djj.a(this);
          boolean initializationSkipped = !dfu.e().a(djj.cT) && dfu.e().a(djj.cU);
          if (!initializationSkipped && !sharedInstance.b()) {
            ue.c("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
            sharedInstance.d = new dib(sharedInstance);
          }
        } catch (RemoteException e) {
          // A RemoteException anywhere in the block is logged, and the setup that follows the
          // block still runs.
          ue.d("MobileAdsSettingManager initialization failed", e);
        }
      }
    }
    new AdInitializer(getApplicationContext());
    AdSettings.setMultiprocessSupportMode(AdSettings.MultiprocessSupportMode.MULTIPROCESS_SUPPORT_MODE_OFF);

    new ClickCounter(getApplicationContext());
    AudienceNetworkAds.initialize(this);
    // Recreate the executor when it is missing or its binary path no longer exists
    try {
      if (FfmpegExecutor.instance == null || FfmpegExecutor.instance.binaryPath == null || !new File(FfmpegExecutor.instance.binaryPath).exists()) {
        // Construction can throw IOException. It is printed, and editorCache is then left as it
        // was.
        FfmpegExecutor.instance = new FfmpegExecutor(instance);
      }
      editorCache = FfmpegExecutor.instance;
    } catch (IOException e) {
      e.printStackTrace();
    }

    new AdHelper(Mp3EditorApplication.instance);
    // The application context is used, so later resource lookups through it follow the saved
    // language.
    applyLocale(getApplicationContext());
  }

}
