/*
 * Lets the user pick one song from the device's audio library, or through a file picker, and
 * passes it on to the editing tool named by the "ACTION" extra. onCreate reads the action, sets
 * the title, wires search, the file picker and an optional native banner ad, then calls loadSongs,
 * which checks storage permissions and runs SongLoader to fill the list. Each row tap, and each
 * file returned by the picker, ends in onSongRemoved. That method either opens a tool activity,
 * returns the song to the caller, or shows a save dialog for convert or reverse. The convert and
 * reverse paths build a command with CmdModel.Builder, store it and its settings in
 * PerformCommand's static fields, then start PerformCommand and finish.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter.SongAdapter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.filepicker.FilePicker;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.OnSongRemoveListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songs.SongQuery;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppConstants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.ClickCounter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.FileUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Registered as the adapter's listener in SongLoader.onPostExecute, so onSongRemoved is the tap
 * handler for list rows, not a removal handler.
 */
public class SongSelector extends AppCompatActivity implements OnSongRemoveListener {

    /**
     * Created only when the network is available, so it stays null otherwise; onDestroy sets it
     * back to null so late ad callbacks are ignored.
     */
    private NativeBannerAd nativeBannerAd;

    // Editing tool chosen by the caller through the "ACTION" extra
    private int actionType;
    private RecyclerView songRecyclerView;

    /**
     * Built on the background thread together with songs, and attached to the RecyclerView only
     * when at least one song was found.
     */
    private SongAdapter songAdapter;
    /**
     * Full library list from SongQuery.getAllSongs; it stays null until SongLoader's background
     * step has run, and search matches against it.
     */
    private ArrayList<SongModel> songs;
    private EditText searchEditText;
    /**
     * Search results; once a keyword is typed the adapter holds this same list object, so each
     * later keystroke clears and refills what the list shows.
     */
    private ArrayList<SongModel> filteredSongs;
    private TextView titleTextView;
    private ImageView backImageView, settingsImageView;

    /**
     * Gives a spinner an adapter over the given strings whose shown item and drop-down rows both
     * use the accent text color.
     */
    private void setupSpinner(Spinner spinner, ArrayList<String> spinnerArray) {


        // Both overrides cast the row view to TextView, so spinner_view_one and
        // spinner_view_second must have a TextView as their root or the cast throws.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_view_one, spinnerArray) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                ((TextView) v).setTextColor(getResources().getColor(R.color.colorAccent));
                return v;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                ((TextView) v).setTextColor(getResources().getColor(R.color.colorAccent));
                return v;
            }
        };
        // The closed spinner uses spinner_view_one and open rows use spinner_view_second.
        spinnerArrayAdapter
                .setDropDownViewResource(R.layout.spinner_view_second);
        spinner.setAdapter(spinnerArrayAdapter);

    }

    private void loadSongs() {
        // From API 23 storage access needs runtime grants, and both read and write must be granted.
        // Older versions load straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Loading starts only when both permissions are already granted; if either is missing,
            // a request is made instead and loading waits for onRequestPermissionsResult.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                new SongLoader().execute("");
                return;
            } else {
                // Request code 101 is the value onRequestPermissionsResult checks before acting.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
                return;
            }
        }
        new SongLoader().execute("");
    }

    /**
     * Routes the chosen song by actionType; the index argument is not used, which is why
     * onActivityResult can pass 0. An actionType that matches no branch, such as the 0 read when
     * "ACTION" is absent, makes a tap do nothing.
     */
    @Override
    public void onSongRemoved(final SongModel selectedSongModel, int i) {

        if(selectedSongModel != null){
            // A song without a path can't be passed to any tool, so a warning is shown and nothing
            // is started.
            if (selectedSongModel.getPath()== null) {
                MusicUtils.showWarningDialog(SongSelector.this, "" + getResources().getString(R.string.wrong_warning));
                return;
            }

            // Trimming gets only the file path under "key", while most other tools get the whole
            // SongModel as a Serializable extra.
            if (this.actionType == 111) {
                Intent intent = new Intent(SongSelector.this, Mp3Trimmer.class);
                intent.putExtra("key", selectedSongModel.getPath());
                startActivity(intent);
            } else if (this.actionType == 3333) {
                // Selection for merging returns the song to the calling activity as a result and
                // closes this screen instead of starting a new one.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("selectedaudio", (Serializable) selectedSongModel);
                setResult(RESULT_OK, returnIntent);
                finish();
            } else if (this.actionType == 4444) {
                Intent intent = new Intent(SongSelector.this, SpeedChangerActivity.class);
                intent.putExtra("songmodel", (Serializable) selectedSongModel);
                startActivity(intent);
                overridePendingTransition(0,0);
            } else if (this.actionType == 5554) {
                Intent intent = new Intent(SongSelector.this, AudioMuteActivity.class);
                intent.putExtra("songmodel", (Serializable) selectedSongModel);
                startActivity(intent);
                overridePendingTransition(0,0);
            } else if (this.actionType == 1010) {
                Intent intent = new Intent(SongSelector.this, AudioVolumeActivity.class);
                intent.putExtra("songmodel", (Serializable) selectedSongModel);
                startActivity(intent);
                overridePendingTransition(0,0);
            } else if (this.actionType == 7777) {
                Intent intent = new Intent(SongSelector.this, AudioSplitActivity.class);
                intent.putExtra("songmodel", (Serializable) selectedSongModel);
                startActivity(intent);
                overridePendingTransition(0,0);
            } else if (this.actionType == 999) {
                // Bitrate changes are offered only for .mp3 and .m4a. For "/music/a.mp3" the
                // extension is ".mp3" and the tool opens. The match is case sensitive, so
                // "/music/a.MP3" gets the warning.
                String selectedFilePath = selectedSongModel.getPath();
                try {
                    // The extension is everything from the last dot. For "/my.dir/song" it is
                    // ".dir/song", which gets the warning. A path with no dot makes lastIndexOf
                    // return -1, so substring throws and the catch below shows the same warning.
                    String extension = selectedFilePath.substring(selectedFilePath.lastIndexOf("."), selectedFilePath.length());
                    if (extension.contentEquals(".mp3")||extension.contentEquals(".m4a")) {
                        Intent intents = new Intent(SongSelector.this, AudioBitrateActivity.class);
                        intents.putExtra("songmodel", (Serializable) selectedSongModel);
                        startActivity(intents);
                        overridePendingTransition(0,0);
                    }else {
                        MusicUtils.showWarningDialog(SongSelector.this, "" + getResources().getString(R.string.bitrate_warn));
                    }
                } catch (IndexOutOfBoundsException ex) {
                    // StringIndexOutOfBoundsException from the substring call is a subclass of
                    // IndexOutOfBoundsException, so it lands here.
                    ex.printStackTrace();
                    MusicUtils.showWarningDialog(SongSelector.this, "" + getResources().getString(R.string.bitrate_warn));
                }

            }  else if (this.actionType == 6666) {
                // Conversion first asks for an output name, save type, format and bitrate in a
                // dialog; the work starts only from its save button.
                final Dialog dialog = new Dialog(SongSelector.this, R.style.Mp3EditorDialog);
                dialog.setContentView(R.layout.mp3_converter_savedialog);
                final EditText edit_name = (EditText) dialog.findViewById(R.id.filename);
                final Spinner formateSpinner = (Spinner) dialog.findViewById(R.id.FileTypeSpinner);
                final Spinner rateSpinner = (Spinner) dialog.findViewById(R.id.SampleRateSpinner);
                // The suggested output name comes from the song title with "convert" passed to
                // MusicUtils.buildFileName, and the user may edit it.
                String fileName = MusicUtils.buildFileName(selectedSongModel.getTitle(), "convert");
                edit_name.setText(fileName);
                final Button saveButton = (Button) dialog.findViewById(R.id.save);
                final Button canelbutton = (Button) dialog.findViewById(R.id.cancel);
                final TextView errortext = (TextView) dialog.findViewById(R.id.mp3CutnameError);
                final Spinner typeSpinner = (Spinner) dialog.findViewById(R.id.ringtone_type);
                ArrayList<String> saveDialogTypes = new ArrayList<>();
                saveDialogTypes.add(getResources().getString(R.string.type_music));
                saveDialogTypes.add(getResources().getString(R.string.type_alarm));
                saveDialogTypes.add(getResources().getString(R.string.type_notification));
                saveDialogTypes.add(getResources().getString(R.string.type_ringtone));
                ArrayAdapter<String> dialogTypesAdapter = new ArrayAdapter<>(SongSelector.this, R.layout.spinner_view_one, saveDialogTypes);
                dialogTypesAdapter.setDropDownViewResource(R.layout.spinner_view_second);
                typeSpinner.setAdapter(dialogTypesAdapter);
                // These strings are passed on unchanged to convertSong, which compares them
                // against "m4a" and "aac" and also uses them as the file extension.
                ArrayList<String> formatsList = new ArrayList<>();
                formatsList.add("mp3");
                formatsList.add("wav");
                formatsList.add("aac");
                formatsList.add("m4a");
                // Bitrate values are passed on as typed here, for example "128k"; convertSong uses
                // them only for m4a and aac output.
                ArrayList<String> rateList = new ArrayList<>();
                rateList.add("32k");
                rateList.add("64k");
                rateList.add("128k");
                rateList.add("192k");

                // Format and bitrate spinners get the accent-colored adapter; the save-type
                // spinner above uses a plain adapter.
                setupSpinner(formateSpinner, formatsList);
                setupSpinner(rateSpinner, rateList);

                canelbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty or all-space name keeps the dialog open with an error message;
                        // a valid name closes the dialog before conversion starts.
                        String title = edit_name.getText().toString().trim();
                        String selectedFormat = formateSpinner.getSelectedItem().toString();
                        String selectedBitrate = rateSpinner.getSelectedItem().toString();
                        // Spinner positions 0..3 are the save types in the order music, alarm,
                        // notification, ringtone. Reordering saveDialogTypes changes the type that
                        // gets saved.
                        int selectedSaveAsType = typeSpinner.getSelectedItemPosition();
                        if (title.length() == 0) {
                            errortext.setText(getResources().getString(R.string.filename_validation));
                            edit_name.requestFocus();
                        } else {
                            dialog.dismiss();
                            convertSong(title, selectedFormat, selectedBitrate, selectedSongModel, selectedSaveAsType);
                        }
                    }
                });
                dialog.show();
            } else if (this.actionType == 8888) {
                // Reversing reuses the merge save dialog, with its bitrate and sample-rate
                // controls hidden, so only the name and save type are asked.
                final Dialog dialog = new Dialog(SongSelector.this, R.style.Mp3EditorDialog);
                dialog.setContentView(R.layout.merge_filesavedialog);
                final EditText edit_name = (EditText) dialog.findViewById(R.id.filename);
                final Button saveButton = (Button) dialog.findViewById(R.id.save);
                final Button canelbutton = (Button) dialog.findViewById(R.id.cancel);
                final Spinner ringtone_type = (Spinner) dialog.findViewById(R.id.ringtone_type);

                LinearLayout bitrateDialogLayout = (LinearLayout) dialog.findViewById(R.id.BitrateDialogLayout);
                TextView bitRateLabel = (TextView) dialog.findViewById(R.id.FormateRateLabel);
                final Spinner rateSpinner = (Spinner) dialog.findViewById(R.id.SampleRateSpinner);

                final Spinner bitRate = (Spinner) dialog.findViewById(R.id.BitrateSpinner);

                // All bitrate-related views in that layout are hidden because reverse output
                // always uses the fixed command in reverseSong.
                bitrateDialogLayout.setVisibility(View.GONE);
                bitRate.setVisibility(View.GONE);
                rateSpinner.setVisibility(View.GONE);
                bitRateLabel.setVisibility(View.GONE);

                // Same order as in the convert dialog, so spinner position 0..3 again means music,
                // alarm, notification, ringtone.
                ArrayList<String> saveDialogTypes = new ArrayList<>();
                saveDialogTypes.add(getResources().getString(R.string.type_music));
                saveDialogTypes.add(getResources().getString(R.string.type_alarm));
                saveDialogTypes.add(getResources().getString(R.string.type_notification));
                saveDialogTypes.add(getResources().getString(R.string.type_ringtone));

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(SongSelector.this, R.layout.spinner_view_one, saveDialogTypes);
                dataAdapter
                        .setDropDownViewResource(R.layout.spinner_view_second);
                ringtone_type.setAdapter(dataAdapter);

                // The default name passes " reverse " to MusicUtils.buildFileName, with the
                // surrounding spaces kept.
                String fileName = MusicUtils.buildFileName(selectedSongModel.getTitle()," reverse ");
                edit_name.setText(fileName);
                final TextView errortext = (TextView) dialog.findViewById(R.id.mp3CutnameError);
                canelbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String Title = edit_name.getText().toString().trim();
                        int selectedSaveAsType = ringtone_type.getSelectedItemPosition();
                        // Here the error text is the required-field message prefixed with "* ",
                        // unlike the convert dialog's filename validation message.
                        if (Title.length() == 0) {
                            errortext.setText("* " + getResources().getString(R.string.required_field));
                            edit_name.requestFocus();
                        } else {
                            dialog.dismiss();
                            reverseSong(Title,selectedSaveAsType,selectedSongModel);
                        }
                    }
                });
                dialog.show();
            }
        } else {
            MusicUtils.showWarningDialog(SongSelector.this, "" + getResources().getString(R.string.wrong_warning));
        }
    }

    /**
     * Builds the reverse command, writes an .mp3 file into AppConstants.reverseDir, and hands the
     * job to PerformCommand.
     */
    private void reverseSong(String title, int selectedSaveAsType, SongModel selectedSongModel) {
        String outputPath = FileUtils.buildOutputPath(AppConstants.reverseDir, title, ".mp3");
        CmdModel.Builder builder ;
        builder = new CmdModel.Builder();
        // The "-y" argument comes first, ahead of the input option, and the output path is added
        // last with addValue.
        builder.addArg("-y");
        builder.addOption("-i", selectedSongModel.getPath());
        // The areverse audio filter is what turns the sound around; the remaining options set
        // encoding speed and metadata tags.
        builder.addOption("-af", "areverse");
        // Option names come from Mp3EditorApplication.getSecureKey at run time, each with a "-"
        // prefix, so the final argument text depends on those keys.
        builder.addOption("-"+Mp3EditorApplication.getSecureKey("merge_presenttype"), "veryfast");
        builder.addOption("-"+ Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + String.valueOf(title));
        builder.addOption("-"+ Mp3EditorApplication.getSecureKey("metadata_tag"), "album=" + getResources().getString(R.string.app_name));
        builder.addOption("-"+ Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=" + "Audio Reverser");
        builder.addOption("-"+ Mp3EditorApplication.getSecureKey("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));
        builder.addValue(outputPath);
        // The job is handed over through PerformCommand's static fields, not intent extras, so all
        // five must be set before startActivity; totalDuration comes from the song's own duration.
        PerformCommand.cmdModel = builder.build();
        PerformCommand.timeText = ("Reversing...");
        PerformCommand.filePath = outputPath;
        PerformCommand.saveAsType = selectedSaveAsType;
        PerformCommand.totalDuration = selectedSongModel.duration;
        startActivity(new Intent(SongSelector.this, PerformCommand.class));
        // Finishing after starting PerformCommand removes this picker from the back stack, so back
        // from the progress screen does not return here.
        finish();
    }

    /**
     * Builds a conversion command for the chosen format and writes the output to
     * AppConstants.convertDir, with the format as the extension.
     */
    private void convertSong(String title, String formate, String bitrateNeeded, SongModel selectedSongModel, int selectedSaveAsType) {
        // For example, title "Song convert" with format "wav" gives a file name ending in "Song
        // convert.wav" under convertDir.
        String outputPath = FileUtils.buildOutputPath(AppConstants.convertDir, title,"."+String.valueOf(formate));
        CmdModel.Builder builder ;
        builder = new CmdModel.Builder();
        // m4a and aac output go through the first branch, where the bitrate option is added. mp3
        // and wav skip to the outer else, so for "wav" with "128k" chosen no bitrate option is
        // sent.
        if (formate.equals("m4a") || formate.equals("aac")) {
            if (formate.equals("mp3")) {
                builder.addArg("-y");
                builder.addOption("-i", selectedSongModel.getPath());
                builder.addArg("-"+Mp3EditorApplication.getSecureKey("newvn_tag"));
                builder.addOption("-"+Mp3EditorApplication.getSecureKey("cnvrt_catag"), Mp3EditorApplication.getSecureKey("cnvrt_aactag_value"));
                builder.addOption("-"+Mp3EditorApplication.getSecureKey("cnvrt_tag"), Mp3EditorApplication.getSecureKey("cnvrt_tag_value"));
                builder.addOption("-"+Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + String.valueOf(title));
                builder.addOption("-"+Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=" + "Audio Converter");
                builder.addOption("-"+Mp3EditorApplication.getSecureKey("metadata_tag"), "album=" + getResources().getString(R.string.app_name));
                builder.addValue(outputPath);
            } else if (formate.equals("m4a")) {
                builder.addArg("-y");
                builder.addOption("-i", selectedSongModel.getPath());
                builder.addArg("-"+Mp3EditorApplication.getSecureKey("newvn_tag"));
                builder.addOption("-"+Mp3EditorApplication.getSecureKey("cnvrt_catag"), Mp3EditorApplication.getSecureKey("cnvrt_aactag_value"));
                builder.addOption("-"+Mp3EditorApplication.getSecureKey("bitrate_tag"), String.valueOf(bitrateNeeded));
                builder.addOption("-"+Mp3EditorApplication.getSecureKey("cnvrt_tag"), Mp3EditorApplication.getSecureKey("cnvrt_tag_value"));
                builder.addOption("-"+Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + String.valueOf(title));
                builder.addOption("-"+Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=" + "Audio Converter");
                builder.addOption("-"+Mp3EditorApplication.getSecureKey("metadata_tag"), "album=" + getResources().getString(R.string.app_name));
                builder.addValue(outputPath);
            } else {
                // Reached for "aac"; it adds the same options as the m4a branch, including the
                // chosen bitrate.
                builder.addArg("-y");
                builder.addOption("-i", selectedSongModel.getPath());
                builder.addArg("-"+Mp3EditorApplication.getSecureKey("newvn_tag"));
                builder.addOption("-"+Mp3EditorApplication.getSecureKey("cnvrt_catag"), Mp3EditorApplication.getSecureKey("cnvrt_aactag_value"));
                builder.addOption("-"+Mp3EditorApplication.getSecureKey("bitrate_tag"), String.valueOf(bitrateNeeded));
                builder.addOption("-"+Mp3EditorApplication.getSecureKey("cnvrt_tag"), Mp3EditorApplication.getSecureKey("cnvrt_tag_value"));
                builder.addOption("-"+Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + String.valueOf(title));
                builder.addOption("-"+Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=" + "Audio Converter");
                builder.addOption("-"+Mp3EditorApplication.getSecureKey("metadata_tag"), "album=" + getResources().getString(R.string.app_name));
                builder.addValue(outputPath);
            }
        } else {
            // Path for mp3 and wav, which uses the mixer option pair in place of the codec and
            // bitrate options.
            builder.addArg("-y");
            builder.addOption("-i", selectedSongModel.getPath());
            builder.addArg("-"+Mp3EditorApplication.getSecureKey("newvn_tag"));
            builder.addOption("-"+Mp3EditorApplication.getSecureKey("mixer_third"), Mp3EditorApplication.getSecureKey("mixer_fourth"));
            builder.addOption("-"+Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + String.valueOf(title));
            builder.addOption("-"+Mp3EditorApplication.getSecureKey("metadata_tag"), "album=" + getResources().getString(R.string.app_name));
            builder.addOption("-"+Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=" + "Audio Converter");
            builder.addValue(outputPath);
        }
        // Same handoff as reverseSong: static fields first, then start PerformCommand and finish
        // this screen.
        PerformCommand.cmdModel = builder.build();
        PerformCommand.timeText = ("Converting...");
        PerformCommand.filePath = outputPath;
        PerformCommand.saveAsType = selectedSaveAsType;
        PerformCommand.totalDuration = selectedSongModel.duration;
        startActivity(new Intent(SongSelector.this, PerformCommand.class));
        finish();
    }

    /**
     * Handles files chosen in the FilePicker opened from the settings icon and feeds them into the
     * same dispatch used for list taps.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == RESULT_OK && requestCode == FilePicker.REQUEST_CODE) {
            if (data != null) {
                // Looks the picked path up in the media library so the tools get a full SongModel,
                // not just a path.
                SongModel songmodel = SongQuery.findSongByPath(data.getStringExtra("result_file_path"), this);
                // An empty path means no usable song came back, and then nothing happens.
                if (!songmodel.getPath().isEmpty()) {
                    onSongRemoved(songmodel, 0);
                }
            } else {
                MusicUtils.showWarningDialog(SongSelector.this, "" + getResources().getString(R.string.wrong_warning));
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved locale is applied before the layout is inflated so that the strings in the
        // layout use it.
        Mp3EditorApplication.applyLocale(SongSelector.this);
        setContentView(R.layout.activity_song_selector);


        // ClickCounter decides when an interstitial is due on entering this screen.
        if (ClickCounter.shouldShowInterstitial()) {
            AdHelper.showInterstitial(this);
        }
        songRecyclerView = (RecyclerView) findViewById(R.id.SongRecyclerView);
        titleTextView = (TextView) findViewById(R.id.ActivityTitleTextview);
        backImageView = (ImageView) findViewById(R.id.ToolbarBackImageView);
        // getInt returns 0 when "ACTION" is absent from the extras; 0 matches no branch, so the
        // title stays at its layout default.
        actionType = getIntent().getExtras().getInt("ACTION");
        // Codes map to titles in the same way onSongRemoved maps them to tools: 111 cut, 4444
        // speed, 6666 convert, 3333 merge, 5554 mute, 7777 split, 8888 reverse, 999 bitrate, 1010
        // volume.
        if (actionType == 111) {
            titleTextView.setText(getResources().getString(R.string.cut_text));
        } else if (actionType == 4444) {
            titleTextView.setText(getResources().getString(R.string.speed_text));
        } else if (actionType == 6666) {
            titleTextView.setText(getResources().getString(R.string.convert_text));
        } else if (actionType == 3333) {
            titleTextView.setText(getResources().getString(R.string.merge_text));
        }else if (actionType == 5554) {
            titleTextView.setText(getResources().getString(R.string.mute_text));
        }else if (actionType == 7777) {
            titleTextView.setText(getResources().getString(R.string.split_text));
        } else if (actionType == 8888) {
            titleTextView.setText(getResources().getString(R.string.reverse_text));
        } else if (actionType == 999) {
            titleTextView.setText(getResources().getString(R.string.bitrate_text));
        }else if (actionType == 1010) {
            titleTextView.setText(getResources().getString(R.string.volume_text));
        }


        searchEditText = (EditText) findViewById(R.id.SearchEditText);
        settingsImageView = (ImageView) findViewById(R.id.AppSettingImageView);

        // Created up front so the search watcher can call clear() on it even before any song has
        // loaded.
        filteredSongs = new ArrayList<>();

        // The native banner ad is requested only when a network is available; the container stays
        // hidden until an ad loads.
        if (MusicUtils.isNetworkAvailable(SongSelector.this)) {
            nativeBannerAd = AdHelper.createNativeBannerAd(this);
            if (nativeBannerAd != null) {
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Ignores callbacks for any other ad object, and callbacks that arrive
                        // after onDestroy has set the field to null.
                        if (nativeBannerAd == null || nativeBannerAd != ad) {
                            return;
                        }
                        // Inflate Native Banner Ad into Container
                        View adView = NativeBannerAdView.render(SongSelector.this, nativeBannerAd, AdHelper.nativeBannerViewType);

                        // The container is made visible only here, so its space appears only once
                        // an ad has loaded.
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
                };
                nativeBannerAd.setAdListener(nativeAdListener);

                // Request an ad
                nativeBannerAd.loadAd();
            }
        }

        // This icon opens a file browser instead of settings, so files not in the media library
        // list can still be chosen.
        settingsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FilePicker myFilePicker = new FilePicker().withContext(SongSelector.this);

                // Case-insensitive match on the last extension: "Track.FLAC" passes,
                // "track.mp3.bak" does not.
                myFilePicker.filter = Pattern.compile(".*\\.(?i)(mp3|wav|aac|m4a|flac|ogg)$");
                FilePicker configuredPicker = myFilePicker.configure().build();

                configuredPicker.title = getString(R.string.app_name);
                configuredPicker.show();

            }
        });

        // Loading starts before the search watcher is attached; until SongLoader finishes, songs
        // and songAdapter are null and a search changes nothing on screen.
        loadSongs();
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit and rebuilds the result list from the full library each
                // time rather than narrowing the last result.
                String keyword = editable.toString();
                filteredSongs.clear();
                // An empty box shows the full list again instead of an empty filter result.
                if (!keyword.isEmpty()) {
                    if (filteredSongs == null) {
                        filteredSongs = new ArrayList<>();
                    }
                    if (songs != null) {
                        String lowerKeyword = keyword.toLowerCase();
                        for (int i = 0; i < songs.size(); i++) {
                            SongModel model = songs.get(i);
                            // Case-insensitive substring match over title, artist and album; for
                            // example "beat" matches a song titled "Heartbeat". The getters must
                            // not return null or this call throws.
                            if (model.getTitle().toLowerCase().contains(lowerKeyword) || model.getArtist().toLowerCase().contains(lowerKeyword) || model.getAlbum().toLowerCase().contains(lowerKeyword)) {
                                filteredSongs.add(model);
                            }
                        }
                        if (songAdapter != null) {
                            // The adapter's list is swapped by reference, then redrawn below with
                            // notifyDataSetChanged.
                            songAdapter.songs = filteredSongs;
                        }
                    }
                } else if (songAdapter != null) {
                    // Restores the full list held in songs.
                    songAdapter.songs = songs;
                }
                if (songAdapter != null) {
                    songAdapter.notifyDataSetChanged();
                }
            }
        });
        backImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering the ad view and nulling the field make the onAdLoaded check drop any
        // callback that arrives later.
        if (nativeBannerAd != null) {
            nativeBannerAd.unregisterView();
            nativeBannerAd = null;
        }
    }

    /**
     * Only the toolbar home item is handled here, as a back press; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        super.onBackPressed();
        return true;
    }

    /**
     * Reacts only to request code 101 from loadSongs.
     */
    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 101) {
            // Only the first result, WRITE_EXTERNAL_STORAGE, is checked before loading.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Granted", "hurray");
                new SongLoader().execute("");
            } else {
                // On denial a dialog that can't be cancelled is shown, and its only button calls
                // loadSongs, which asks for the permissions again, so the user cannot go on until
                // they are granted.
                new AlertDialog.Builder(SongSelector.this, R.style.MyAlertDialogStyle).setTitle(getResources().getString(R.string.permission_text)).setMessage("\n" + getResources().getString(R.string.permission_message_text) + "\n").setCancelable(false).setPositiveButton(getResources().getString(R.string.lets_grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        loadSongs();
                    }
                }).show();
            }
        }
    }

    /**
     * Raw AsyncTask: the query and the adapter build run in doInBackground, and list setup runs in
     * onPostExecute on the main thread.
     */
    final class SongLoader extends AsyncTask {
        private SongLoader() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Writes the activity's songs and songAdapter fields, which the search watcher and
            // onPostExecute read later.
            songs = SongQuery.getAllSongs(SongSelector.this);
            songAdapter = new SongAdapter(SongSelector.this, songs);
            return "Executed";
        }

        @Override
        protected final void onPostExecute(Object result) {
            // With no songs the RecyclerView gets no adapter and no layout manager, so the list
            // stays empty and rows can't be tapped.
            if (songs.size() > 0) {
                songRecyclerView.setAdapter(songAdapter);
                // Row taps reach onSongRemoved only through this listener, so it must be set
                // before the user can tap.
                songAdapter.listener = SongSelector.this;
                // The layout manager and divider are added only here, once per successful load.
                songRecyclerView.setLayoutManager(new LinearLayoutManager());
                songRecyclerView.addItemDecoration(new DividerItemDecoration(SongSelector.this, DividerItemDecoration.VERTICAL));
            }
        }
    }
}
