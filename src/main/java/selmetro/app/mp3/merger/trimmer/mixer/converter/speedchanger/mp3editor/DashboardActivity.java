/*
 * Runs the app's main dashboard screen: a grid of audio tools, shortcut rows for feedback,
 * sharing, rating, settings and the premium purchase, plus an in-app billing session. onCreate
 * fills the grid with tool entries whose integer ids toolSelectedListener later routes to the
 * matching screen, then binds the billing service. Once setup succeeds, it registers a
 * purchase-update receiver and queries the inventory. The state shared across these paths is
 * billingHelper, the cached inventory and the "IsPreminumVersion" preference; the inventory,
 * purchase and restore paths all set that preference to true when sku is owned. launchPurchaseFlow
 * needs setup to be done first, and its outcome returns through onActivityResult into the helper
 * and then to purchaseListener.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter.ModuleAdapter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing.BillingHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing.BillingResult;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing.BillingServiceConnection;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing.Inventory;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing.PurchaseReceiver;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.ModuleClickListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.ModuleModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.ClickCounter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.ParallaxScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PurchaseUpdateListener so the PurchaseReceiver created after billing setup can call
 * back into onPurchasesUpdated on this activity.
 */
public class DashboardActivity extends AppCompatActivity implements PurchaseReceiver.PurchaseUpdateListener {
    // constants
    public static int PURCHASE_REQUEST_CODE = 450;
    // tools GUI
    private LinearLayout rateLayout;
    /**
     * These view fields are bound once in onCreate from activity_main and are only used there to
     * wire listeners and set text.
     */
    private LinearLayout moreAppLayout;
    private LinearLayout shareAppLayout;
    private LinearLayout purchaseAppLayout;
    private ImageView settingImageView;
    private RecyclerView recyclerView;
    private TextView versionTextView;
    private ParallaxScrollView scrollView;
    //application classes
    private ModuleAdapter moduleAdapter;
    /**
     * Stays null until billing setup succeeds, and onDestroy relies on that to unregister only a
     * receiver that was actually registered.
     */
    private PurchaseReceiver purchaseReceiver;
    private BillingHelper billingHelper;
    // product id of the premium purchase
    private String sku = "best_mp3_editor_";
    /**
     * Null until the first successful inventory query; both restore branches show the "NO
     * BME_Inventory!!" dialog while it is still null.
     */
    private Inventory inventory;
    /**
     * Both listeners are assigned in onCreate before billing setup starts, because the setup
     * callback and launchPurchaseFlow read these fields rather than taking them as arguments.
     */
    public BillingHelper.InventoryListener inventoryListener;
    public BillingHelper.PurchaseListener purchaseListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the layout is inflated and before any string resources below are read.
        Mp3EditorApplication.applyLocale(this);
        setContentView(R.layout.activity_main);
        rateLayout = (LinearLayout) findViewById(R.id.RateLayout);
        moreAppLayout = (LinearLayout) findViewById(R.id.MoreAppLayout);
        shareAppLayout = (LinearLayout) findViewById(R.id.ShareAppLayout);
        purchaseAppLayout = (LinearLayout) findViewById(R.id.PurchaseAppLayout);
        settingImageView = (ImageView) findViewById(R.id.AppSettingImageView);
        recyclerView = (RecyclerView) findViewById(R.id.BestMp3RecyclerView);
        versionTextView = (TextView) findViewById(R.id.ActivityVersionTextview);
        scrollView = (ParallaxScrollView) findViewById(R.id.scrollView);

        // If the package lookup fails, the exception is only printed and the version label keeps
        // whatever text the layout gave it.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            versionTextView.setText("V " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Each entry's last argument is the tool id handed back by toolSelectedListener; an id
        // without a matching case there makes the tile do nothing when clicked.
        final ArrayList<ModuleModel> item = new ArrayList<>();
        item.add(new ModuleModel(getResources().getString(R.string.cut_text),
                getResources().getDrawable(R.drawable.ic_trimmer),
                111));
        item.add(new ModuleModel(getResources().getString(R.string.mix_text),
                getResources().getDrawable(R.drawable.ic_mixer),
                1212));
        item.add(new ModuleModel(getResources().getString(R.string.merge_text),
                getResources().getDrawable(R.drawable.ic_merger),
                222));
        item.add(new ModuleModel(getResources().getString(R.string.convert_text),
                getResources().getDrawable(R.drawable.ic_converter),
                6666));
        item.add(new ModuleModel(getResources().getString(R.string.mute_text),
                getResources().getDrawable(R.drawable.ic_muter),
                5554));
        item.add(new ModuleModel(getResources().getString(R.string.split_text),
                getResources().getDrawable(R.drawable.ic_splitter),
                7777));
        item.add(new ModuleModel(getResources().getString(R.string.speed_text),
                getResources().getDrawable(R.drawable.ic_speedup),
                4444));
        item.add(new ModuleModel(getResources().getString(R.string.reverse_text),
                getResources().getDrawable(R.drawable.ic_reverse_audio),
                8888));
        item.add(new ModuleModel(getResources().getString(R.string.video_audio),
                getResources().getDrawable(R.drawable.ic_vi_to_audio),
                1111));
        item.add(new ModuleModel(getResources().getString(R.string.bitrate_text),
                getResources().getDrawable(R.drawable.ic_bitrate),
                999));

        item.add(new ModuleModel(getResources().getString(R.string.volume_text),
                getResources().getDrawable(R.drawable.ic_volume),
                1010));
        item.add(new ModuleModel(getResources().getString(R.string.collection_text),
                getResources().getDrawable(R.drawable.ic_saved_creation),
                1313));

        // toolSelectedListener is a field initializer, so it is already non-null when onCreate
        // passes it to the adapter.
        moduleAdapter = new ModuleAdapter(this, item, toolSelectedListener);
        GridLayoutManager lManager = new GridLayoutManager();
        recyclerView.setLayoutManager(lManager);
        recyclerView.setAdapter(moduleAdapter);
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setScrollX(0);

        // Despite the layout's name, this row sends a feedback email rather than listing other
        // apps.
        moreAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicUtils.sendFeedbackEmail(DashboardActivity.this);
            }
        });
        shareAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicUtils.shareApp(DashboardActivity.this);
            }
        });
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicUtils.rateApp(DashboardActivity.this);
            }
        });
        // Without the premium preference, a click starts the purchase; with it, the click only
        // re-checks the cached inventory and reports the restore.
        purchaseAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default of false means a fresh install is treated as not premium until a
                // purchase or an inventory query sets the flag.
                if (Mp3EditorApplication.getPrefs(DashboardActivity.this).getBoolean("IsPreminumVersion", false) != true) {
                    try {
                        launchPurchaseFlow(PURCHASE_REQUEST_CODE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        MusicUtils.showWarningDialog(DashboardActivity.this, "Something went wrong please try again later!");
                    }
                } else {
                    if (inventory != null) {
                        if (inventory.getPurchase(sku) != null) {
                            Mp3EditorApplication.getPrefs(DashboardActivity.this).edit().putBoolean("IsPreminumVersion", true).apply();
                            MusicUtils.showWarningDialog(DashboardActivity.this, "Purchases Restored!");
                        } else
                            MusicUtils.showWarningDialog(DashboardActivity.this, "Purchases Restored!");
                    } else
                        MusicUtils.showWarningDialog(DashboardActivity.this, "NO BME_Inventory!!");
                }
            }
        });
        // Every navigation from this screen counts the click with ClickCounter and suppresses the
        // transition animation with overridePendingTransition(0, 0).
        settingImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickCounter.increment();
                Intent intent = new Intent(DashboardActivity.this, AppSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        // Runs after an inventory query started by the setup callback or by onPurchasesUpdated. It
        // caches the inventory and only ever sets the premium flag to true, never back to false,
        // so a flag set once survives later queries that no longer find the purchase.
        inventoryListener = new BillingHelper.InventoryListener() {
            @Override
            public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
                if (billingHelper == null) return;
                if (result.isFailure()) {
                    return;
                }
                inventory = inv;
                if (inventory != null) {
                    if (inventory.getPurchase(sku) != null) {
                        Mp3EditorApplication.getPrefs(DashboardActivity.this).edit().putBoolean("IsPreminumVersion", true).apply();
                    }
                }
            }
        };
        purchaseListener = new BillingHelper.PurchaseListener() {
            @Override
            public void onPurchaseFinished(BillingResult result) {
                // Per the comment below, response 7 means the item is already owned and takes the
                // restore branch. Any other failing response returns without changes, while a
                // non-failing one falls through and sets the premium flag. Example: a result with
                // response 0 is not 7 and not a failure, so the flag is written as true.
                if (result.response != 7) {
                    if (result.isFailure()) {
                        return;
                    }
                } else {
                    // the item is already owned
                    if (inventory != null) {
                        if (inventory.getPurchase(sku) != null) {
                            Mp3EditorApplication.getPrefs(DashboardActivity.this).edit().putBoolean("IsPreminumVersion", true).apply();
                            MusicUtils.showWarningDialog(DashboardActivity.this, "Purchases Restored!");
                        } else
                            MusicUtils.showWarningDialog(DashboardActivity.this, "Purchases Restored!");
                    } else
                        MusicUtils.showWarningDialog(DashboardActivity.this, "NO BME_Inventory!!");
                    return;
                }
                Mp3EditorApplication.getPrefs(DashboardActivity.this).edit().putBoolean("IsPreminumVersion", true).apply();
            }
        };
        // The helper is created with this activity as its context, and debug logging is turned off
        // before setup begins.
        billingHelper = new BillingHelper(this, "BASE64_LICENSE_KEY_PLACEHOLDER");
        billingHelper.checkNotDisposed();
        billingHelper.debugLog = false;
        // Invoked either by BillingServiceConnection once the service connects, or directly below
        // with a failure result when no billing service exists; a non-success result leaves the
        // receiver unregistered and the inventory null.
        BillingHelper.SetupListener setupListener = new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    return;
                }
                if (billingHelper == null) {
                    return;
                }
                // Registering here, only after successful setup, is what makes the null check in
                // onDestroy match the receiver's registration state.
                purchaseReceiver = new PurchaseReceiver(DashboardActivity.this);
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                DashboardActivity.this.registerReceiver(purchaseReceiver, filter);

                try {
                    // A BillingException from the query is swallowed, so the inventory stays null
                    // and the premium flag keeps its stored value.
                    billingHelper.queryInventoryAsync(inventoryListener);
                }
                catch (BillingHelper.BillingException e){
                }
            }
        };
        // Setup is done inline here; the guard throws if the helper has already been set up, so
        // this block must run only once per helper.
        billingHelper.checkNotDisposed();
        if (billingHelper.setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        billingHelper.logDebug("Starting in-app billing setup.");
        // The connection holds setupListener so that, once the service binds, it can report the
        // setup result through it.
        billingHelper.serviceConnection = new BillingServiceConnection(billingHelper, setupListener);
        // bind to the Play Store billing service if the device has it
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // The bind intent is first resolved against the installed packages; binding is only
        // attempted when at least one service answers it.
        List<ResolveInfo> services = billingHelper.context.getPackageManager().queryIntentServices(intent, 0);
        if (services != null && !services.isEmpty()) {
            billingHelper.context.bindService(intent, billingHelper.serviceConnection, 1);
            // Returning here skips the direct failure callback below, leaving the setup result to
            // arrive asynchronously through the service connection.
            return;
        }
        // With no billing service on the device, setup is reported as failed right away, so the
        // setup listener returns early and nothing further is registered or queried.
        setupListener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
    }

    /**
     * Opens the screen of the tool that was clicked
     */
    public ModuleClickListener toolSelectedListener = new ModuleClickListener() {
        @Override
        public void onModuleClick(int toolId) {
            // Most tools share SongSelector and are told apart by an "ACTION" extra equal to the
            // tool id; the mixer, merger, video and collection tools open their own activities
            // without an extra. Ids not listed here are ignored.
            switch (toolId) {
                case 111: {
                    ClickCounter.increment();
                    // Example: the trimmer tile carries id 111, so SongSelector starts with ACTION
                    // 111.
                    startActivity(new Intent(DashboardActivity.this, SongSelector.class).putExtra("ACTION", 111));
                    overridePendingTransition(0, 0);
                }
                break;

                case 1010: {
                    ClickCounter.increment();
                    startActivity(new Intent(DashboardActivity.this, SongSelector.class).putExtra("ACTION", 1010));
                    overridePendingTransition(0, 0);
                }
                break;

                case 1212: {
                    ClickCounter.increment();
                    startActivity(new Intent(DashboardActivity.this, Mp3Mixer.class));
                    overridePendingTransition(0, 0);
                }
                break;

                case 222: {
                    ClickCounter.increment();
                    startActivity(new Intent(DashboardActivity.this, MergeMp3.class));
                    overridePendingTransition(0, 0);
                }
                break;

                case 6666: {
                    ClickCounter.increment();
                    startActivity(new Intent(DashboardActivity.this, SongSelector.class).putExtra("ACTION", 6666));
                    overridePendingTransition(0, 0);
                }
                break;

                case 5554: {
                    ClickCounter.increment();
                    startActivity(new Intent(DashboardActivity.this, SongSelector.class).putExtra("ACTION", 5554));
                    overridePendingTransition(0, 0);
                }
                break;

                case 7777: {
                    ClickCounter.increment();
                    startActivity(new Intent(DashboardActivity.this, SongSelector.class).putExtra("ACTION", 7777));
                    overridePendingTransition(0, 0);
                }
                break;

                case 4444: {
                    ClickCounter.increment();
                    startActivity(new Intent(DashboardActivity.this, SongSelector.class).putExtra("ACTION", 4444));
                    overridePendingTransition(0, 0);
                }
                break;

                case 8888: {
                    ClickCounter.increment();
                    startActivity(new Intent(DashboardActivity.this, SongSelector.class).putExtra("ACTION", 8888));
                    overridePendingTransition(0, 0);
                }
                break;

                case 1111: {
                    ClickCounter.increment();
                    startActivity(new Intent(DashboardActivity.this, ChooseVideoActivity.class));
                    overridePendingTransition(0, 0);
                }
                break;

                case 999: {
                    ClickCounter.increment();
                    startActivity(new Intent(DashboardActivity.this, SongSelector.class).putExtra("ACTION", 999));
                    overridePendingTransition(0, 0);
                }
                break;

                case 1313: {
                    ClickCounter.increment();
                    startActivity(new Intent(DashboardActivity.this, MyCollectionActivity.class));
                    overridePendingTransition(0, 0);
                }
                break;

            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Copies the helper, product id and listener into locals, checks the helper is usable and set
     * up, and marks an async operation as started. It then asks the billing service for a buy
     * intent and launches it. Every failure path ends the async mark and reports a BillingResult
     * to the listener, while success leaves the rest to onActivityResult.
     */
    final void launchPurchaseFlow(int requestCode){
        try {
            BillingHelper helper = billingHelper;
            String sku = this.sku;
            BillingHelper.PurchaseListener listener = purchaseListener;
            helper.checkNotDisposed();
            helper.checkSetupDone("launchPurchaseFlow");
            // From here on, every early exit calls flagEndAsync to pair with this call; the
            // success path leaves it open until the activity result is handled.
            helper.flagStartAsync("launchPurchaseFlow");
            if ("inapp".equals("subs") && !helper.subscriptionsSupported) {
                BillingResult result = new BillingResult(-1009, "Subscriptions are not available.");
                helper.flagEndAsync();
                if (listener != null) {
                    listener.onPurchaseFinished(result);
                }
                return;
            }
            try {
                helper.logDebug("Constructing buy intent for " + sku + ", item type: inapp");
                // The arguments follow the billing service's getBuyIntent signature: API version
                // 3, this package, the product id, item type "inapp" and an empty developer
                // payload.
                Bundle buyIntentBundle = helper.service.getBuyIntent(3, helper.context.getPackageName(), sku, "inapp", "");
                int response = helper.getResponseCode(buyIntentBundle);
                // Any non-zero response is handed to purchaseListener unchanged, so a response of
                // 7 here reaches the already-owned restore branch without any purchase screen
                // being shown.
                if (response != 0) {
                    helper.logError("Unable to buy item, Error response: " + BillingHelper.getResponseDesc(response));
                    helper.flagEndAsync();
                    BillingResult result = new BillingResult(response, "Unable to buy item");
                    if (listener != null) {
                        listener.onPurchaseFinished(result);
                    }
                    return;
                }
                PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                helper.logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
                // Storing the request code and listener on the helper lets handleActivityResult
                // recognise the returning result and notify purchaseListener.
                helper.requestCode = requestCode;
                helper.purchaseListener = listener;
                helper.purchasingItemType = "inapp";
                // The same request code reaches onActivityResult, where
                // billingHelper.handleActivityResult receives it.
                startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
            }
            catch (IntentSender.SendIntentException e) {
                helper.logError("SendIntentException while launching purchase flow for sku ".concat(String.valueOf(sku)));
                e.printStackTrace();
                helper.flagEndAsync();
                // The listener receives this code; since it is not 7, the listener leaves the
                // premium flag untouched if the result counts as a failure.
                BillingResult result = new BillingResult(-1004, "Failed to send intent.");
                if (listener != null) {
                    listener.onPurchaseFinished(result);
                }
            }
            catch (RemoteException e) {
                helper.logError("RemoteException while launching purchase flow for sku ".concat(String.valueOf(sku)));
                e.printStackTrace();
                helper.flagEndAsync();
                BillingResult result = new BillingResult(-1001, "Remote exception while starting purchase flow");
                if (listener != null) {
                    listener.onPurchaseFinished(result);
                }
            }
        }
        catch (BillingHelper.BillingException e){
            MusicUtils.showWarningDialog(this, "Error launching purchase flow. Please Try Again or Try Restoring Purchase!");
            billingHelper.flagEndAsync();
        }

    }

    @Override
    public void onPurchasesUpdated() {
        try {
            billingHelper.queryInventoryAsync(inventoryListener);
        }catch (BillingHelper.BillingException e){
            e.printStackTrace();
        }
    }

    /**
     * billingHelper is always assigned in onCreate, so it is non-null here; results the helper
     * does not claim, such as other request codes, go to the default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Only the receiver is released here; it is unregistered only when billing setup succeeded
        // and registered it.
        super.onDestroy();
        if (purchaseReceiver != null) {
            unregisterReceiver(purchaseReceiver);
        }
    }
}
