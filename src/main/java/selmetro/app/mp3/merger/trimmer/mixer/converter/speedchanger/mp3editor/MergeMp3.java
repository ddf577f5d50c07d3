/*
 * Lets the user build an ordered list of audio tracks, picked from a song selector screen or a
 * file picker, then reorder them by dragging, remove them, and merge them into one MP3. Picked
 * tracks go into the songs list, which the adapter holds by reference as items, so removing,
 * dragging and the merge dialog all read and change one list. On save, the dialog collects a file
 * name, save type, sample rate and bitrate, sums the track durations and builds a concat filter
 * string. startMerge turns these into a command, hands it to PerformCommand through static fields,
 * starts that screen and finishes this one. A native banner ad is requested only when the network
 * is available, and it is released in onDestroy.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.OnSongRemoveListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.filepicker.FilePicker;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songs.SongQuery;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppConstants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.ClickCounter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.FileUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.DragSortController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MergeMp3 extends AppCompatActivity implements OnSongRemoveListener {

    private LinearLayout mergeLayout, addAudioLayout;
    private RecyclerView recyclerView;
    /**
     * Tracks in merge order. The adapter's items field points at this same list, so a change made
     * through either reference shows in both.
     */
    ArrayList<SongModel> songs;
    MergeAdapter songAdapter;
    private LinearLayout bannerLayout;
    private NativeBannerAd nativeBannerAd;
    private AdView adView;
    private TextView titleView;
    private ImageView backImage, settingImage;
    /**
     * Counts taps on the add-audio row. onActivityResult reads it to act on every third pick.
     */
    private int pickCount = 0;

    /**
     * Binds the strings to the spinner, with one layout for the closed view and another for the
     * drop-down rows.
     */
    private void setupSpinner(Spinner spinner, ArrayList<String> stringArrayList) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_view_one, stringArrayList);
        adapter.setDropDownViewResource(R.layout.spinner_view_second);
        spinner.setAdapter(adapter);
    }

    /**
     * Each path becomes its own -i input in list order, so input indexes 0..n-1 in filterDataStr
     * line up with paths. Option names come from getSecureKey lookups, and the output file is
     * added last as a bare value.
     */
    final void startMerge(ArrayList<String> paths, String outputFile, String filterDataStr, String filename, long mp3Duration, int type, String samplerate, String bitrate) {

        CmdModel.Builder builder = new CmdModel.Builder();
        // -y comes first so that an existing file at outputFile is overwritten without a prompt.
        builder.addArg("-y");
        for (int i = 0; i < paths.size(); i++) {
            builder.addOption("-i", paths.get(i));
        }

        builder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_first"), filterDataStr);
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_second"), Mp3EditorApplication.getSecureKey("mixer_mapout_cmd"));
        builder.addArg("-" + Mp3EditorApplication.getSecureKey("newvn_tag"));
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("samplerate_tag"), String.valueOf(samplerate));
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("bitrate_tag"), String.valueOf(bitrate));
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_third"), Mp3EditorApplication.getSecureKey("mixer_fourth"));
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("merge_presenttype"), "veryfast");
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("map_metatdata"), "-1");
        // The title tag takes the name typed in the dialog, while the album and artist tags are
        // fixed.
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + filename);
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "album=" + getResources().getString(R.string.app_name));
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=Audio Merger");
        builder.addValue(outputFile);
        CmdModel cmdModel = builder.build();
        // PerformCommand reads its job from these static fields, so every one of them must be set
        // before startActivity. totalDuration is the summed track length in milliseconds.
        PerformCommand.timeText = "Merging...";
        PerformCommand.cmdModel = cmdModel;
        PerformCommand.filePath = outputFile;
        PerformCommand.saveAsType = type;
        PerformCommand.totalDuration = mp3Duration;
        startActivity(new Intent(this, PerformCommand.class));
        // Finishing removes this screen, so leaving PerformCommand does not return to the old
        // track list.
        finish();
    }

    @Override
    public final void onSongRemoved(SongModel model, int position) {

        // Guards against removing from an empty list. position is the index that was captured when
        // the row was last bound.
        if (songs.size() > 0) {
            songs.remove(position);
            // After the removal every row is rebound, so each cancel button picks up its new
            // position.
            songAdapter.items = songs;
            songAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Row adapter for the track list. It shows the title, duration, artist and album art, and
     * passes taps on a row's cancel icon to listener.
     */
    final class MergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        List<SongModel> items;

        public MergeAdapter(Context context, ArrayList<SongModel> songs) {
            this.context = context;
            this.items = songs;
        }

        /**
         * onCreate sets this to the activity. It must be assigned before any row can be clicked,
         * because onBindViewHolder's click handlers call it.
         */
        OnSongRemoveListener listener;

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The layout is inflated with a null parent, so the root's layout_ attributes are not
            // resolved against the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_merge, null);
            return new SongViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            SongViewHolder songViewHolder = (SongViewHolder) holder;
            // A null entry is skipped, and the recycled row keeps whatever it showed before.
            final SongModel songModel = items.get(position);
            if (songModel != null) {
                songViewHolder.titleText.setText(songModel.getTitle());
                // The subtitle is the short-formatted duration, then " - ", then the artist.
                songViewHolder.subtitleText.setText(MusicUtils.formatShortDuration(songModel.duration).toString() + " - " + songModel.getArtist());
                songViewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends the position from this bind. A full notifyDataSetChanged after a
                        // move or a removal rebinds the rows and refreshes it.
                        listener.onSongRemoved(songModel, position);
                    }
                });
                // Loads art from the URI built from the song id and album id. The default image
                // shows while loading and on failure.
                Glide.with(context).load(MusicUtils.getAlbumArtUri(songModel.id, songModel.albumId).toString()).placeholder(context.getResources().getDrawable(R.drawable.ic_default_image)).error(context.getResources().getDrawable(R.drawable.ic_default_image)).into(songViewHolder.artImage);
            }
        }


        final class SongViewHolder extends RecyclerView.ViewHolder {

            protected RelativeLayout songLayout;
            protected TextView titleText;
            protected TextView subtitleText;
            protected ImageView artImage, menuButton;

            public SongViewHolder(View holder) {
                super(holder);
                songLayout = holder.findViewById(R.id.SongListLayout);
                titleText = holder.findViewById(R.id.SongTitleTextView);
                subtitleText = holder.findViewById(R.id.SongSubTitleTextView);
                artImage = holder.findViewById(R.id.SongArtImageView);
                menuButton = holder.findViewById(R.id.PopupMenu);
                // Every row's menu button gets the cancel icon, because here it removes the track.
                menuButton.setImageDrawable(MergeMp3.this.getResources().getDrawable(R.drawable.ic_cancel));

            }
        }
    }

    ///////////////////Activity Overridden Method////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Handles the song selector, which was launched with request code 999. A returned
            // SongModel with a non-empty path is appended and the rows are refreshed.
            if (requestCode == 999 && resultCode == RESULT_OK && data != null) {
                SongModel item;
                item = data.getParcelableExtra("selectedaudio");
                if (item != null) {
                    if (!item.getPath().isEmpty()) {
                        songs.add(item);
                        songAdapter.items = songs;
                        songAdapter.notifyDataSetChanged();
                        // Runs on picks 3, 6, 9 and so on. pickCount is raised before the selector
                        // opens, so it already includes this pick.
                        if ((pickCount % 3 == 0) && pickCount != 0) {
                            MusicUtils.isNetworkAvailable(MergeMp3.this);
                        }
                    }
                } else {
                    // A missing selectedaudio extra shows the generic warning.
                    MusicUtils.showWarningDialog(MergeMp3.this, "" + getResources().getString(R.string.wrong_warning));
                }
            }
            // Handles the file picker result. The chosen path is looked up as a SongModel, and the
            // song is added only if its path is non-empty.
            if (resultCode == RESULT_OK && requestCode == FilePicker.REQUEST_CODE) {
                SongModel song = SongQuery.findSongByPath(data.getStringExtra("result_file_path"), this);

                if (!song.getPath().isEmpty()) {
                    songs.add(song);
                    songAdapter.items = songs;
                    songAdapter.notifyDataSetChanged();
                    // Returning here means the warning below shows only when the path is empty.
                    return;
                }
                MusicUtils.showWarningDialog(MergeMp3.this, "" + getResources().getString(R.string.wrong_warning));
            }
            return;
        } catch (Exception e) {
            // Any failure while reading a result is only logged. The list keeps whatever was added
            // before the failure.
            e.printStackTrace();
            System.out.println("Exception Selecte Audio :" + e.getMessage());
        }

    }

    /**
     * The locale is applied before setContentView so the inflated strings use the saved language.
     * After that come the views, the adapter, drag support, the banner ad and the click handlers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Set Language if user preferred..
        Mp3EditorApplication.applyLocale(this);
        //inject ContentView to Activity
        setContentView(R.layout.activity_merge_mp3);

        // Shows an interstitial when ClickCounter reports that one is due.
        if (ClickCounter.shouldShowInterstitial()) {
            AdHelper.showInterstitial(this);

        }

        titleView = findViewById(R.id.ActivityTitleTextview);
        titleView.setText("" + getResources().getString(R.string.merge_text));
        mergeLayout = findViewById(R.id.MergeAudioLayout);
        addAudioLayout = findViewById(R.id.AddAudioLayout);
        recyclerView = findViewById(R.id.AudioContainerRecyclerView);
        backImage = findViewById(R.id.ToolbarBackImageView);
        settingImage = findViewById(R.id.AppSettingImageView);
        //Initialise ArrayList and Adapter
        songs = new ArrayList<SongModel>();

        // The adapter shares songs instead of copying it, so onActivityResult only has to add to
        // songs and refresh.
        songAdapter = new MergeAdapter(this, songs);
        recyclerView.setLayoutManager(new LinearLayoutManager());
        songAdapter.listener = this;
        recyclerView.setAdapter(songAdapter);
        //Drag & Drop Code
        DragSortController dragSortController = new DragSortController();
        dragSortController.viewHandleId = R.id.DragImageView;
        // Moves the dragged track by removing it at from and inserting it at to. For example, with
        // A B C D, moving 0 to 2 first gives B C D and then B C A D.
        dragSortController.moveListener = new DragSortController.OnItemMoveListener() {
            @Override
            public final void onItemMoved(int from, int to) {
                SongModel item = songAdapter.items.get(from);
                songAdapter.items.remove(from);
                songAdapter.items.add(to, item);
                songAdapter.notifyDataSetChanged();
            }
        };

        // The same controller is registered both as an item decoration and as a touch listener.
        recyclerView.addItemDecoration(dragSortController);
        recyclerView.addOnItemTouchListener(dragSortController);
        bannerLayout = findViewById(R.id.TopBannerAdLayout);
        // The banner is requested only when the network is available. Otherwise its container
        // stays as laid out.
        if (MusicUtils.isNetworkAvailable(this)) {
            nativeBannerAd = AdHelper.createNativeBannerAd(this);
            if (nativeBannerAd != null) {
                NativeAdListener adListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Ignores callbacks for any ad other than the current one, including those
                        // arriving after onDestroy has cleared nativeBannerAd.
                        if (nativeBannerAd == null || nativeBannerAd != ad) {
                            return;
                        }
                        // Inflate Native Banner Ad into Container
                        View adView = NativeBannerAdView.render(MergeMp3.this, nativeBannerAd, AdHelper.nativeBannerViewType);
                        LinearLayout nativeBannerAdContainer = (LinearLayout) findViewById(R.id.native_banner_ad_container);
                        // The container becomes visible only once an ad has loaded.
                        nativeBannerAdContainer.setVisibility(View.VISIBLE);
                        nativeBannerAdContainer.addView(adView);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };
                nativeBannerAd.setAdListener(adListener);
                // load the ad
                nativeBannerAd.loadAd();

            }

        }
        // The settings icon opens the file picker, and its result comes back under
        // FilePicker.REQUEST_CODE.
        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilePicker filePicker = new FilePicker().withActivity(MergeMp3.this);
                // The extension match is case-insensitive and must end the name. For example,
                // song.MP3 matches but song.mp3.bak does not.
                filePicker.filter = Pattern.compile(".*\\.(?i)(mp3|wav|aac|m4a|flac|ogg)$");
                filePicker = filePicker.withFilterDirectories();
                filePicker = filePicker.withHiddenFiles();
                filePicker.title = MergeMp3.this.getString(R.string.app_name);
                filePicker.start();
            }
        });
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        addAudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The pick is counted before launching, so onActivityResult already sees this pick
                // in pickCount.
                pickCount++;
                Intent intent = new Intent(MergeMp3.this, SongSelector.class);
                intent.putExtra("ACTION", 3333);
                // Request code 999 is the value onActivityResult checks for a selector result.
                startActivityForResult(intent, 999);
            }
        });

        mergeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // Merging needs at least two tracks. With fewer, a warning shows instead of the
                // dialog.
                if (songAdapter.items.size() > 1) {
                    final Dialog dialog = new Dialog(MergeMp3.this, R.style.Mp3EditorDialog);
                    dialog.setContentView(R.layout.merge_filesavedialog);
                    final EditText filename = dialog.findViewById(R.id.filename);
                    Button savebtn = dialog.findViewById(R.id.save);
                    Button cancelbtn = dialog.findViewById(R.id.cancel);

                    // items was assigned from an ArrayList, so this cast holds.
                    final ArrayList<SongModel> recentTracks = (ArrayList<SongModel>) songAdapter.items;

                    final Spinner spinner_ringtoneType = dialog.findViewById(R.id.ringtone_type);
                    final Spinner spinner_samplerate = dialog.findViewById(R.id.SampleRateSpinner);
                    final Spinner spinner_bitrate = dialog.findViewById(R.id.BitrateSpinner);
                    // Ringtone type options
                    ArrayList<String> saveTypes = new ArrayList<String>();
                    saveTypes.add(MergeMp3.this.getResources().getString(R.string.type_music));
                    saveTypes.add(MergeMp3.this.getResources().getString(R.string.type_alarm));
                    saveTypes.add(MergeMp3.this.getResources().getString(R.string.type_notification));
                    saveTypes.add(MergeMp3.this.getResources().getString(R.string.type_ringtone));
                    // Bitrate options
                    ArrayList<String> bitrates = new ArrayList<String>();
                    bitrates.add("32k");
                    bitrates.add("64k");
                    bitrates.add("96k");
                    bitrates.add("112k");
                    bitrates.add("128k");
                    bitrates.add("192k");
                    bitrates.add("256k");
                    bitrates.add("320k");
                    // Sample rate options
                    ArrayList<String> sampleRate = new ArrayList<String>();
                    sampleRate.add("8000 Hz");
                    sampleRate.add("11025 Hz");
                    sampleRate.add("12000 Hz");
                    sampleRate.add("16000 Hz");
                    sampleRate.add("22050 Hz");
                    sampleRate.add("24000 Hz");
                    sampleRate.add("32000 Hz");
                    sampleRate.add("44100 Hz");
                    sampleRate.add("48000 Hz");

                    //Spinner setUp
                    setupSpinner(spinner_ringtoneType, saveTypes);
                    setupSpinner(spinner_samplerate, sampleRate);
                    setupSpinner(spinner_bitrate, bitrates);
                    // Index 7 preselects 320k in the bitrate list and 44100 Hz in the sample rate
                    // list.
                    spinner_bitrate.setSelection(7);
                    spinner_samplerate.setSelection(7);
                    // The default file name is built from the last track's title plus " Merge".
                    filename.setText(MusicUtils.buildFileName(recentTracks.get(recentTracks.size() - 1).getTitle(), " Merge"));
                    final TextView errorText = dialog.findViewById(R.id.mp3CutnameError);
                    cancelbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    savebtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            String mp3name = filename.getText().toString().trim();
                            // Positions 0..3 are the save types in the order music, alarm,
                            // notification, ringtone.
                            int ringtoneType = spinner_ringtoneType.getSelectedItemPosition();
                            String samplerate = spinner_samplerate.getSelectedItem().toString();
                            String bitrate = spinner_bitrate.getSelectedItem().toString();
                            // A name that is empty after trimming keeps the dialog open and shows
                            // an error.
                            if (mp3name.length() != 0) {
                                dialog.dismiss();
                                String filterDataStr = "";

                                String mp3Path = AppConstants.mergeDirectory;
                                // Output goes to the merge directory as the typed name plus .mp3.
                                String outputFile = FileUtils.buildOutputPath(mp3Path, mp3name, ".mp3");

                                long mp3Duration = 0;
                                ArrayList<String> paths = new ArrayList<>();
                                // Takes the order from the adapter, so drags and removals are
                                // already reflected.
                                songs = (ArrayList<SongModel>) songAdapter.items;

                                for (int i = 0; i < songs.size(); i++) {
                                    paths.add(songs.get(i).getPath());
                                }
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                                // Durations are summed in milliseconds. Metadata is tried first,
                                // and if it has no duration a muted MediaPlayer is prepared to
                                // read getDuration and then released. A file that fails to load or
                                // parse adds nothing.
                                for (int i = 0; i < paths.size(); i++) {
                                    try {
                                        retriever.setDataSource(paths.get(i));
                                        String time = retriever.extractMetadata(
                                                MediaMetadataRetriever.METADATA_KEY_DURATION);
                                        if (time == null) {
                                            MediaPlayer mediaPlayer = new MediaPlayer();//create empty media player

                                            mediaPlayer.setDataSource(paths.get(i));
                                            mediaPlayer.prepare();
                                            mediaPlayer.setVolume(0, 0);
                                            mediaPlayer.start();
                                            time = "" + (mediaPlayer.getDuration());//in millisecond
                                            mediaPlayer.stop();
                                            mediaPlayer.release();
                                        }
                                        mp3Duration += Long.parseLong(time);
                                    } catch (Exception ex) {
                                        mp3Duration += 0;
                                    }
                                }
                                try {
                                    retriever.release();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                for (int i = 0; i < paths.size(); i++) {
                                    try {
                                        // One input label is added per track. For three tracks the
                                        // final string is [0:a][1:a][2:a]concat=n=3:v=0:a=1[out],
                                        // which joins the audio streams in list order with no
                                        // video.
                                        filterDataStr += "[" + i + ":" + "a" + "]";
                                    } catch (Exception e) {
                                    }
                                }
                                filterDataStr = filterDataStr + "concat=n=" + paths.size() + ":v=0:a=1[out]";
                                // The sample rate label loses its unit, so "44100 Hz" is passed as
                                // "44100". The bitrate stays as text such as "320k".
                                startMerge(paths, outputFile, filterDataStr, mp3name, mp3Duration, ringtoneType, samplerate.replace("Hz", "").trim(), bitrate);
                            } else {
                                errorText.setText("* required filed.");
                                filename.requestFocus();
                            }
                        }
                    });

                    dialog.show();
                } else {
                    MusicUtils.showWarningDialog(MergeMp3.this, "" + getResources().getString(R.string.minimun_track_error_merge));
                }
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad objects. Clearing nativeBannerAd also makes a late onAdLoaded return
        // early.
        if (adView != null) {
            adView.destroy();
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.unregisterView();
            nativeBannerAd = null;
        }
    }
}
