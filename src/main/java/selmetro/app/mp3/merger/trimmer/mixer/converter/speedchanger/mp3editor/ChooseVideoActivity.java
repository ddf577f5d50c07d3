/*
 * Shows the device's videos in a searchable list and opens VideoToAudioActivity for the one the
 * user taps. onCreate checks the storage permissions and starts LoadVideosTask, either at once or
 * from onRequestPermissionsResult after the user grants access. The task queries MediaStore and
 * builds the list and adapter off the main thread, then attaches the adapter to the RecyclerView
 * in onPostExecute. The search box filters that list on each edit, and a native banner ad is
 * loaded when the network is available and destroyed in onDestroy.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter.VideoListAdapter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.SongActionListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AudioFile;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songs.VideoCursorParser;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.ClickCounter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

import java.util.ArrayList;

public class ChooseVideoActivity extends AppCompatActivity
        implements SongActionListener {
    /**
     * Stays null until LoadVideosTask has run its background step, which is why every use in the
     * search watcher checks for null first.
     */
    private VideoListAdapter adapter;
    private NativeBannerAd bannerAd;
    private ImageView backButton;
    /**
     * Reused for every search, being cleared before each round of matching rather than replaced.
     */
    private ArrayList<AudioFile> filteredVideos;
    private EditText searchEditText;
    private TextView titleTextView;
    private LinearLayout topBannerAdLayout;
    /**
     * Holds the full, unfiltered list, which is given back to the adapter whenever the search text
     * becomes empty.
     */
    private ArrayList<AudioFile> videos;
    private RecyclerView videoRecyclerView;

    /**
     * A raw AsyncTask whose argument is ignored; callers pass an empty string only to satisfy
     * execute.
     */
    final class LoadVideosTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            // Skip entries without a display name or title
            String selection = "_display_name != '' AND title != ''";
            System.gc();
            // Queries five columns sorted by title, and parseVideos turns the resulting cursor
            // into the list that replaces the empty one set in onCreate.
            ChooseVideoActivity.this.videos = VideoCursorParser
                    .parseVideos(ChooseVideoActivity.this.getContentResolver().query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            new String[]{"_id", "_data", "title", "_size", "duration"}, selection, null, "title"));
            // The activity is set as the adapter's listener, so taps on a row arrive in
            // onSongAction.
            ChooseVideoActivity.this.adapter = new VideoListAdapter(ChooseVideoActivity.this, ChooseVideoActivity.this.videos);
            ChooseVideoActivity.this.adapter.listener = ChooseVideoActivity.this;
            // onPostExecute does not read this value.
            return "Executed";
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the adapter built in the background is attached to the
            // view only here.
            ChooseVideoActivity.this.videoRecyclerView.setAdapter(ChooseVideoActivity.this.adapter);
            ChooseVideoActivity.this.videoRecyclerView.setLayoutManager(new LinearLayoutManager());
            ChooseVideoActivity.this.videoRecyclerView
                    .addItemDecoration(new DividerItemDecoration(ChooseVideoActivity.this, DividerItemDecoration.VERTICAL));
        }
    }

    @Override
    public final void onSongAction(AudioFile audioFile) {
        // The chosen item goes through a static field that is set before the activity starts,
        // rather than through Intent extras.
        VideoToAudioActivity.mediaItem = audioFile;
        startActivity(new Intent(this, VideoToAudioActivity.class));
        // Zero for both animations turns off the transition between the two screens.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Mp3EditorApplication.applyLocale(this);
        setContentView(R.layout.activity_choose_video);
        // The interstitial is shown only when ClickCounter reports that it is due.
        if (ClickCounter.shouldShowInterstitial()) {
            AdHelper.showInterstitial(this);
        }
        this.titleTextView = (TextView) findViewById(R.id.ActivityTitleTextview);
        this.backButton = (ImageView) findViewById(R.id.ToolbarBackImageView);
        this.videoRecyclerView = (RecyclerView) findViewById(R.id.VideoRecyclerView);
        // The lists exist before the load task starts, which replaces videos when it is done.
        this.filteredVideos = new ArrayList<>();
        this.videos = new ArrayList<>();
        // Runtime permission checks apply from API 23; on older versions the load starts without a
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The load starts here only if both permissions are held; the request code 101 used
            // below is the one onRequestPermissionsResult matches.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                new LoadVideosTask().execute("");
            } else {
                // When either permission is missing, they are requested, and the load starts once
                // they are granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
            }
        } else {
            new LoadVideosTask().execute("");
        }
        this.titleTextView.setText(getResources().getString(R.string.choose_video_hint));
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        this.searchEditText = (EditText) findViewById(R.id.SearchEditText);
        this.topBannerAdLayout = (LinearLayout) findViewById(R.id.TopBannerAdLayout);
        // Without a network no ad is created and bannerAd stays null, which onDestroy allows for.
        if (MusicUtils.isNetworkAvailable(this)) {
            this.bannerAd = AdHelper.createNativeBannerAd(this);
            if (this.bannerAd != null) {
                this.bannerAd.setAdListener(new NativeAdListener() {
                    @Override
                    public final void onAdClicked(Ad ad) {
                    }

                    @Override
                    public final void onAdLoaded(Ad ad) {
                        // Comparing against the field ignores any callback that arrives for an ad
                        // object other than the one this screen created.
                        if (bannerAd != null && bannerAd == ad) {
                            View adView = NativeBannerAdView.render(ChooseVideoActivity.this, bannerAd,
                                    AdHelper.nativeBannerViewType);
                            LinearLayout adContainer = (LinearLayout) findViewById(R.id.native_banner_ad_container);
                            // The container is shown only after an ad has loaded.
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
                this.bannerAd.loadAd();
            }
        }
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
                // Both the keyword and each name are lowercased, so matching ignores case; for
                // example, typing "Cat" matches a name such as "Concatenate", because "cat" occurs
                // inside "concatenate".
                String keyword = editable.toString().toLowerCase();
                // Clearing first keeps matches from the previous keystroke out of the new results.
                ChooseVideoActivity.this.filteredVideos.clear();
                if (keyword.isEmpty()) {
                    if (ChooseVideoActivity.this.adapter != null) {
                        // An empty search shows the full list again.
                        ChooseVideoActivity.this.adapter.updateSongs(ChooseVideoActivity.this.videos);
                    }
                } else {
                    if (ChooseVideoActivity.this.filteredVideos == null) {
                        ChooseVideoActivity.this.filteredVideos = new ArrayList<>();
                    }
                    // Before the load finishes, this scans only the empty list created in
                    // onCreate, so nothing matches.
                    if (ChooseVideoActivity.this.videos != null) {
                        int size = ChooseVideoActivity.this.videos.size();
                        for (int i = 0; i < size; i++) {
                            AudioFile audioFile = ChooseVideoActivity.this.videos.get(i);
                            if (audioFile.name.toLowerCase().contains(keyword)) {
                                ChooseVideoActivity.this.filteredVideos.add(audioFile);
                            }
                        }
                    }
                    // The adapter shows the matches, an empty list when nothing matches.
                    if (ChooseVideoActivity.this.adapter != null) {
                        ChooseVideoActivity.this.adapter.updateSongs(ChooseVideoActivity.this.filteredVideos);
                    }
                }
                // Runs in both branches, after the adapter has been given its new list, so that
                // the rows redraw.
                if (ChooseVideoActivity.this.adapter != null) {
                    ChooseVideoActivity.this.adapter.notifyDataSetChanged();
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the user grants access at this screen's prompt, the videos are loaded.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new LoadVideosTask().execute("");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.bannerAd != null) {
            // Releases the banner ad together with the screen; it is skipped when no ad was
            // created.
            this.bannerAd.destroy();
        }
    }

    /**
     * This override and onResume only delegate to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
