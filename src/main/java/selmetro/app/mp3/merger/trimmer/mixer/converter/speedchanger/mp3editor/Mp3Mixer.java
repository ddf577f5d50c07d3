/*
 * Lets the user pick two songs, from the device song list or from a file picker, and sends them to
 * PreviewMixing to be mixed. Songs are loaded on a background task once storage permission is
 * held. The adapter then calls back into onSongRemoved, which fills the first empty slot; each
 * slot is shown by a name view and held in a one-element list, firstSelection or secondSelection.
 * The cancel buttons empty a slot, and the search box switches the adapter between all songs and a
 * filtered list. The mix button gathers both slots into mixerList, checks that it holds at least
 * two songs, and starts PreviewMixing with them.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter.SongAdapter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.OnSongRemoveListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.filepicker.FilePicker;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songs.SongQuery;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.ClickCounter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class Mp3Mixer
        extends AppCompatActivity
        implements OnSongRemoveListener {
    private ImageView backImageView;
    /**
     * Every song returned by SongQuery. It is written on the worker thread in LoadSongsTask and
     * stays null until that task has run.
     */
    private ArrayList<SongModel> allSongs;
    private RecyclerView songRecyclerView;
    /**
     * Created in LoadSongsTask and null until then, which is why the search watcher checks it
     * before each use.
     */
    private SongAdapter adapter;
    private TextView firstNameView;
    private TextView secondNameView;
    private ImageView settingsImageView;
    /**
     * Each list holds at most one song, the content of its slot. A slot counts as free when its
     * name view shows no text, not when its list is empty.
     */
    private ArrayList<SongModel> firstSelection;
    private ArrayList<SongModel> secondSelection;
    private ImageView firstCancelImageView;
    private ImageView secondCancelImageView;
    private ImageView mixNowImageView;
    /**
     * Songs gathered for the next mix. The mix button fills it from both slots and empties it
     * again on every press, whichever branch runs.
     */
    private ArrayList<SongModel> mixerList;
    private LinearLayout topBannerAdLayout;
    private AdView adView;
    private EditText searchEditText;
    /**
     * Search results, cleared and refilled on each keystroke rather than replaced.
     */
    private ArrayList<SongModel> filteredSongs;
    private TextView titleView;

    /**
     * Loads songs at once when both storage permissions are held, or below Android 6.0, where they
     * are granted at install. Otherwise it asks for both under request code 101, and
     * onRequestPermissionsResult loads the songs once the answer comes back granted.
     */
    private void requestPermissionsAndLoad() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                    (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                new LoadSongsTask().execute("");

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 101);

            }
        } else {
            new LoadSongsTask().execute("");
        }
    }

    // Puts the chosen song into the first free slot; warns when no slot is free.
    @Override
    public final void onSongRemoved(SongModel song, int position) {
        if (mixerList == null) {
            mixerList = new ArrayList<>();
        }
        String firstName;
        String secondName;

        // Slots are filled only while mixerList holds fewer than two songs. The mix button always
        // empties mixerList, so the name views usually decide. Example: with the first slot
        // showing a title and the second empty, the song goes into the second slot; with both
        // showing titles, the warning below is shown.
        if (mixerList.size() < 2) {
            firstName = firstNameView.getText().toString();
            secondName = secondNameView.getText().toString();

            if (firstName.isEmpty()) {
                firstSelection.clear();
                firstSelection.add(song);
                firstNameView.setText(song.getTitle());
                return;
            }
            if (secondName.isEmpty()) {
                secondSelection.clear();
                secondSelection.add(song);
                secondNameView.setText(song.getTitle());
                return;
            }
        }
        // Reached when both slots already show a title, or when mixerList already holds two songs.
        MusicUtils.showWarningDialog(Mp3Mixer.this, getResources().getString(R.string.maximun_track_error_mix));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes fall through with no effect.
        if (resultCode == RESULT_OK) {

            if (requestCode == FilePicker.REQUEST_CODE) {

                // The picker returns the chosen file's path, and SongQuery looks it up among the
                // device songs. An empty path in the result means no match was found, so the
                // warning is shown instead of filling a slot.
                String songFilePath = data.getStringExtra("result_file_path");
                SongModel songDetails = SongQuery.findSongByPath(songFilePath, Mp3Mixer.this);
                if (!(songDetails.getPath().isEmpty())) {
                    // The position argument is not read by onSongRemoved, so 0 is passed.
                    onSongRemoved(songDetails, 0);

                } else {
                    MusicUtils.showWarningDialog(Mp3Mixer.this, "" + getResources().getString(R.string.wrong_warning));
                }

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLocale(this);
        setContentView(R.layout.activity_mp3_mixer);

        if (ClickCounter.shouldShowInterstitial()) {
            AdHelper.showInterstitial(this);
        }
        titleView = (TextView) findViewById(R.id.ActivityTitleTextview);
        titleView.setText(getResources().getString(R.string.mix_text));
        songRecyclerView = (RecyclerView) findViewById(R.id.MixSongRecyclerView);
        firstNameView = (TextView) findViewById(R.id.FirstAudioname);
        secondNameView = (TextView) findViewById(R.id.SecondAudioname);
        settingsImageView = (ImageView) findViewById(R.id.AppSettingImageView);
        firstCancelImageView = (ImageView) findViewById(R.id.FirstCancelImageView);
        secondCancelImageView = (ImageView) findViewById(R.id.SecondCancelImageView);
        mixNowImageView = (ImageView) findViewById(R.id.MixNowImageView);
        firstSelection = new ArrayList<>();
        secondSelection = new ArrayList<>();
        topBannerAdLayout = (LinearLayout) findViewById(R.id.TopBannerAdLayout);
        searchEditText = (EditText) findViewById(R.id.SearchEditText);
        filteredSongs = new ArrayList<>();
        mixerList = new ArrayList<>();

        // This call runs after every view lookup and list creation above, because onPostExecute
        // sets up songRecyclerView and the adapter callback writes into the slot lists.
        requestPermissionsAndLoad();

        firstCancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A press on a slot that is already empty does nothing.
                if (firstSelection.size() != 0) {
                    for (int i = 0; i < mixerList.size(); i++) {
                        // The first slot's song is dropped from mixerList by matching key, then
                        // the slot is emptied so onSongRemoved treats it as free again.
                        if (firstSelection.get(0).key == mixerList.get(i).key) {
                            mixerList.remove(i);
                        }
                    }
                    if (firstSelection != null) {
                        firstSelection.clear();
                    }
                    firstNameView.setText("");
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Filters the song list by title, artist or album; an empty query shows all songs.
            @Override
            public final void afterTextChanged(Editable s) {
                // Matching ignores case because both the query and each field are lowercased.
                // Example: typing ROCK finds a song whose album is Classic Rock.
                String keyword = s.toString().toLowerCase();
                filteredSongs.clear();
                if (!(keyword.isEmpty())) {
                    if (filteredSongs == null) {
                        filteredSongs = new ArrayList<>();
                    }
                    // Before LoadSongsTask finishes, allSongs and adapter are null, so typing then
                    // leaves the list unchanged.
                    if (allSongs != null) {
                        for (int i = 0; i < allSongs.size(); i++) {
                            SongModel currentSong = allSongs.get(i);
                            if (currentSong.getTitle().toLowerCase().contains(keyword) || currentSong.getArtist().toLowerCase().contains(keyword) || currentSong.getAlbum().toLowerCase().contains(keyword)) {
                                filteredSongs.add(currentSong);
                            }
                        }
                    }
                    if (adapter != null) {
                        // The adapter is pointed at the filteredSongs list itself, empty when
                        // nothing matches, so the clear() on the next keystroke also empties
                        // what the adapter holds until it is refilled.
                        adapter.songs = filteredSongs;
                    }
                } else {
                    if (adapter != null) {
                        adapter.songs = allSongs;
                    }
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        secondCancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // Works like the first cancel button, but for the second slot. setText(null)
                // leaves the TextView showing empty text, so onSongRemoved sees this slot as free
                // again.
                if (secondSelection.size() != 0) {
                    for (int i = 0; i < mixerList.size(); i++) {
                        if (secondSelection.get(0).key == mixerList.get(i).key) {
                            mixerList.remove(i);
                        }
                    }
                    if (secondSelection != null) {
                        secondSelection.clear();
                    }
                    secondNameView.setText(null);
                }
            }
        });

        settingsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FilePicker filePicker = new FilePicker().withActivity(Mp3Mixer.this);
                // Accepts names ending in one of six audio extensions. The (?i) flag makes the
                // extension match ignore case, so track.MP3 passes and track.mp4 does not.
                Pattern filter = Pattern.compile(".*\\.(?i)(mp3|wav|aac|m4a|flac|ogg)$");
                filePicker.filter = filter;
                // The filter is set before applyDefaults().prepare(), and the title after it. The
                // picked file comes back in onActivityResult under FilePicker.REQUEST_CODE.
                filePicker = filePicker.applyDefaults().prepare();
                filePicker.title = getString(R.string.app_name);
                filePicker.start();
            }
        });

        mixNowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (mixerList != null) {
                    // A slot is added only when it holds a song. Example: with the first slot
                    // filled and the second empty, mixerList ends up with one song, so the warning
                    // branch runs.
                    if (firstSelection != null && firstSelection.size() != 0) {
                        if (mixerList != null) {
                            mixerList.addAll(firstSelection);
                        }
                    }
                    if (secondSelection != null && secondSelection.size() != 0) {
                        if (mixerList != null) {
                            mixerList.addAll(secondSelection);
                        }
                    }
                    // Mixing needs two songs, taken from both slots. After PreviewMixing is
                    // started, the list, both slots and both name views are reset so the screen
                    // starts empty again; after the warning the list is emptied, so the next
                    // press does not add the same slot again.
                    if (mixerList.size() >= 2) {
                        Intent intent = new Intent(Mp3Mixer.this, PreviewMixing.class);
                        // The list travels as a parcelable extra, so PreviewMixing receives its
                        // own copies of the two SongModel entries. Clearing mixerList after
                        // startActivity does not empty what was sent.
                        intent.putParcelableArrayListExtra("MixerList", mixerList);
                        startActivity(intent);
                        firstNameView.setText("");
                        secondNameView.setText("");
                        if (mixerList != null) {
                            mixerList.clear();
                        }
                        if (firstSelection != null) {
                            firstSelection.clear();
                        }
                        if (secondSelection != null) {
                            secondSelection.clear();
                        }
                    } else {
                        mixerList.clear();
                        MusicUtils.showWarningDialog(Mp3Mixer.this, getResources().getString(R.string.minimun_track_error_mix));
                    }
                } else {
                    MusicUtils.showWarningDialog(Mp3Mixer.this, getResources().getString(R.string.minimun_track_error_mix));
                }
            }
        });

        backImageView = (ImageView) findViewById(R.id.ToolbarBackImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 101 is the request made by requestPermissionsAndLoad.
        if (requestCode == 101) {

            // Only the first result, for WRITE_EXTERNAL_STORAGE, decides. An empty result, as
            // Android returns when the request is interrupted, takes the dialog branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Granted", "hurray");
                new LoadSongsTask().execute("");

            } else {
                // The dialog cannot be cancelled and has only one button. That button runs
                // requestPermissionsAndLoad, which checks both permissions again and asks again if
                // either is still missing.
                new AlertDialog.Builder(Mp3Mixer.this, R.style.MyAlertDialogStyle)
                        .setTitle(getResources().getString(R.string.permission_text))
                        .setMessage("\n" + getResources().getString(R.string.permission_message_text) + "\n")
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.lets_grant), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissionsAndLoad();
                            }
                        }).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad view is released only if one was set.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads songs off the main thread. onPostExecute then runs on the main thread, where the
     * RecyclerView may be touched.
     */
    final class LoadSongsTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] objects) {
            // Both fields are written here on the worker thread and read in onPostExecute. The
            // returned string is never read.
            allSongs = SongQuery.getAllSongs(Mp3Mixer.this);
            adapter = new SongAdapter(Mp3Mixer.this, allSongs);

            return "Executed";
        }

        @Override
        protected final void onPostExecute(Object o) {
            // With no songs, the list gets no adapter, listener or layout manager. Setting the
            // listener to this activity is what routes the adapter's callbacks to onSongRemoved.
            if (allSongs.size() > 0) {
                songRecyclerView.setAdapter(adapter);
                adapter.listener = Mp3Mixer.this;
                songRecyclerView.setLayoutManager(new LinearLayoutManager());
                songRecyclerView.addItemDecoration(new DividerItemDecoration(Mp3Mixer.this, DividerItemDecoration.VERTICAL));
            }

        }

        private LoadSongsTask() {
            super();
        }
    }
}
