/*
 * Lets the user browse storage folders and pick a file, returning its path to the calling
 * activity. Each opened folder is a FileListFragment put into the container and pushed on the
 * fragment back stack. currentPath names the folder on top, and startPath marks where going back
 * stops. onCreate reads the filter and paths from the intent or saved state, pushes the ancestors
 * of currentPath, then pushes currentPath itself. Taps from FileListFragment and from the storage
 * dialog both go through onFileSelected, which either opens the folder or finishes with the
 * result.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.regex.Pattern;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.filepicker.filter.FileFilterList;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.filepicker.filter.PatternFileFilter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.filepicker.utils.PathUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.fragment.FileListFragment;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.fragment.FileListFragment.FileSelectionListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

public class SoundPickerActivity extends AppCompatActivity implements FileSelectionListener
{
    /**
     * Stays null unless the intent carries "arg_filter"; it is handed to every FileListFragment
     * this activity creates.
     */
    private FileFilterList fileFilter;
    /**
     * Lowest folder that back and the rebuilt breadcrumbs reach. It defaults to external storage
     * and may be replaced by the intent, by saved state, or by opening a volume outside it.
     */
    private String startPath;
    private CharSequence title;
    private TextView subtitleView;
    /**
     * Must stay in step with the back stack: onFileSelected pushes a fragment and sets it, and
     * onBackPressed pops one and moves it to the parent.
     */
    private String currentPath;
    private ImageView backButton, cancelButton, storageSettingButton;
    NativeBannerAd adBanner;

    public SoundPickerActivity() {
        this.startPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        this.currentPath = this.startPath;
    }

    /**
     * Each call pushes one fragment, so one popBackStack in onBackPressed uncovers the previous
     * folder. commitAllowingStateLoss lets this run from the delayed Runnable even after state has
     * been saved.
     */
    private void loadDirectory(final String path) {
        this.getFragmentManager().beginTransaction().replace(R.id.container, FileListFragment.newInstance(path, this.fileFilter)).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Collects every result of getParentPath from currentPath up to startPath, then loads them
     * outermost first. For startPath /sdcard and currentPath /sdcard/Music/Rock, the list
     * [/sdcard/Music, /sdcard] is reversed and loaded, and onCreate then pushes /sdcard/Music/Rock
     * on top. The loop ends only when a parent equals startPath exactly.
     */
    private void buildBreadcrumbs() {
        String currentPath = this.currentPath;
        final ArrayList<String> list = new ArrayList<>();
        while (!currentPath.equals(this.startPath)) {
            currentPath = PathUtils.getParentPath(currentPath);
            list.add(currentPath);
        }
        Collections.reverse(list);
        final Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            this.loadDirectory(iterator.next());
        }
    }

    /**
     * An empty currentPath is shown as "/". The view check covers calls made before onCreate has
     * looked the view up.
     */
    private void updateSubtitle() {
        String currentPath = this.currentPath;
        if (currentPath.isEmpty()) {
            currentPath = "/";
        }
        if (this.subtitleView != null) {
            if (TextUtils.isEmpty(this.title)) {
                this.subtitleView.setText(currentPath);
            } else {
                this.subtitleView.setText(currentPath);
            }
        }
    }

    /**
     * Opens a selected folder, or returns a selected file as the result, after a short delay.
     */
    @Override
    public final void onFileSelected(final File file) {
        // The choice is acted on 150 ms later on the thread that created this Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (file.isDirectory()) {
                    currentPath = file.getPath();
                    // The "/storage/emulated" entry, which the storage dialog's /storage listing
                    // can offer, is replaced by the external storage directory.
                    if (currentPath.equals("/storage/emulated")) {
                        currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    }
                    // A volume outside startPath, chosen in the storage dialog, becomes the new
                    // start, so back and the rebuilt breadcrumbs stop there.
                    if (!PathUtils.isInside(currentPath, startPath)) {
                        startPath = currentPath;
                    }
                    loadDirectory(currentPath);
                    updateSubtitle();
                }
                else {
                    final Intent intent = new Intent();
                    // Callers read the chosen path from the "result_file_path" extra, with
                    // RESULT_OK.
                    intent.putExtra("result_file_path", file.getPath());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }, 150);
    }

    @Override
    public void onBackPressed() {
        // Each pop must be matched by one getParentPath step, or the subtitle and the folder on
        // screen drift apart.
        final FragmentManager fragmentManager = this.getFragmentManager();
        // Above startPath, back goes up one level. At startPath it finishes with RESULT_CANCELED.
        if (!this.currentPath.equals(this.startPath)) {
            fragmentManager.popBackStack();
            this.currentPath = PathUtils.getParentPath(this.currentPath);
            this.updateSubtitle();
        }
        else {
            this.setResult(RESULT_CANCELED);
            this.finish();
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_file_picker);
        backButton = this.findViewById(R.id.ToolbarBackImageView);
        subtitleView = this.findViewById(R.id.subtitleTextView);
        cancelButton = this.findViewById(R.id.CancelImageView);
        storageSettingButton = this.findViewById(R.id.storageSettingImageView);
        // The storage button shows only when MusicUtils reports at least one storage path.
        storageSettingButton.setVisibility(MusicUtils.getStoragePaths().size() > 0 ? View.VISIBLE : View.GONE);
        // No ad is requested while offline, and AdHelper may return null, in which case nothing is
        // loaded.
        if (MusicUtils.isNetworkAvailable(SoundPickerActivity.this)) {
            adBanner = AdHelper.createNativeBannerAd(SoundPickerActivity.this);
            if (adBanner != null) {
                adBanner.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Ignores a callback for any ad but the current one, including one that
                        // arrives after onDestroy has cleared adBanner.
                        if (SoundPickerActivity.this.adBanner == null || SoundPickerActivity.this.adBanner != ad) {
                            return;
                        }

                        // Render the native banner ad into its container
                        View adView = NativeBannerAdView.render(SoundPickerActivity.this, adBanner, AdHelper.nativeBannerViewType);
                        LinearLayout adContainer = (LinearLayout) findViewById(R.id.native_banner_ad_container);
                        adContainer.setVisibility(View.VISIBLE);
                        adContainer.addView(adView);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });

                // Request an ad
                adBanner.loadAd();
            }
        }
        storageSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(SoundPickerActivity.this, R.style.Mp3EditorDialog);
                dialog.setContentView(R.layout.change_storage_dialog);
                final TextView internalStorageTextView, cancelTextView, defaultStorageTextView;
                internalStorageTextView = (TextView) dialog.findViewById(R.id.InternalStorageTextView);
                defaultStorageTextView = dialog.findViewById(R.id.DefaultStorageTextView);
                cancelTextView = (TextView) dialog.findViewById(R.id.CancelTextView);
                final LinearLayout externalContainerLayout = dialog.findViewById(R.id.ExternalContainerLayout);
                // Offers every readable entry directly under /storage as a volume row.
                final File[] list = new File("/storage").listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.canRead();
                    }
                });
                final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // listFiles gives null when /storage cannot be listed; then no volume is offered.
                for (int i = 0; list != null && i < list.length; ++i) {
                    final File file = list[i];
                    View storageRow = layoutInflater.inflate(R.layout.storage_layout, null);
                    ((TextView) storageRow.findViewById(R.id.ExternalStorageTextView)).setText(file.getName());
                    ((TextView) storageRow.findViewById(R.id.ExternalStorageTextView)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            onFileSelected(file);
                        }
                    });
                    externalContainerLayout.addView(storageRow);
                }
                cancelTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                internalStorageTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The internal and default options both open the external storage
                        // directory, through the same path as a folder tap.
                        onFileSelected(Environment.getExternalStorageDirectory());
                    }
                });
                defaultStorageTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        onFileSelected(Environment.getExternalStorageDirectory());
                    }
                });
                dialog.show();

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without setResult, so the caller gets the default RESULT_CANCELED.
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (this.getIntent().hasExtra("arg_filter")) {
            final Serializable serializableExtra = this.getIntent().getSerializableExtra("arg_filter");
            // A bare Pattern is wrapped as the only filter, a PatternFileFilter built with false.
            // Any other extra is cast to FileFilterList, and a different type throws
            // ClassCastException.
            if (serializableExtra instanceof Pattern) {
                final ArrayList<FileFilter> filters = new ArrayList<FileFilter>();
                filters.add(new PatternFileFilter((Pattern) serializableExtra, false));
                this.fileFilter = new FileFilterList(filters);
            }
            else {
                this.fileFilter = (FileFilterList) serializableExtra;
            }
        }
        // Saved paths take precedence, and the intent's path extras are not read on recreation.
        if (bundle != null) {
            this.startPath = bundle.getString("state_start_path");
            this.currentPath = bundle.getString("state_current_path");
            this.updateSubtitle();
        }
        else {
            if (this.getIntent().hasExtra("arg_start_path")) {
                this.startPath = this.getIntent().getStringExtra("arg_start_path");
                this.currentPath = this.startPath;
            }
            if (this.getIntent().hasExtra("arg_current_path")) {
                final String stringExtra = this.getIntent().getStringExtra("arg_current_path");
                // arg_current_path is used only when it lies inside startPath, which lets
                // buildBreadcrumbs walk up to startPath.
                if (PathUtils.isInside(stringExtra, this.startPath)) {
                    this.currentPath = stringExtra;
                }
            }
        }
        if (this.getIntent().hasExtra("arg_title")) {
            this.title = this.getIntent().getCharSequenceExtra("arg_title");
        }
        this.updateSubtitle();
        // The ancestors must be pushed before currentPath so that currentPath ends up on top and
        // each back press pops one level.
        this.buildBreadcrumbs();
        this.getFragmentManager().beginTransaction().replace(R.id.container, FileListFragment.newInstance(this.currentPath, this.fileFilter)).addToBackStack(null).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field also makes the guard in onAdLoaded drop a late callback.
        if (adBanner != null) {
            // Unregister last ad
            adBanner.unregisterView();
            adBanner = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // The toolbar home item behaves like back: up one level, or cancel at startPath.
        if (menuItem.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Read back at the start of onCreate, so browsing resumes at the same folder and root.
        bundle.putString("state_current_path", this.currentPath);
        bundle.putString("state_start_path", this.startPath);
    }
}
