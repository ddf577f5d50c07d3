/*
 * Saves the selected range of the loaded sound as a new file on a background thread, then finishes
 * the save on the UI thread. ResultHandler sets trimmer.outputPath before starting it, and run()
 * reads that field as the destination. Write failures are posted to showError. On success a posted
 * step checks the file size, inserts a MediaStore row whose flags come from trimmer.saveType,
 * returns the row's Uri as the activity result, and opens SongPreviewActivity before finishing the
 * trimmer.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songs.SongQuery;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.soundfile.SoundFile;

import java.io.File;
import java.io.Serializable;

final class CutThread extends Thread {
    final Mp3Trimmer trimmer;
    final int startFrame;
    final int endFrame;
    final CharSequence title;
    final int durationSeconds;

    CutThread(Mp3Trimmer trimmer, int startFrame, int endFrame, CharSequence title, int durationSeconds) {
        this.trimmer = trimmer;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.title = title;
        this.durationSeconds = durationSeconds;
    }

    public void run() {
        final File outFile = new File(trimmer.outputPath);
        try {
            // The third argument is a frame count, not an end frame: frames 100 to 400 write 300
            // frames.
            trimmer.soundFile.writeFile(outFile, startFrame, endFrame - startFrame);
            SoundFile.ProgressListener listener =new SoundFile.ProgressListener() {
                @Override
                public boolean reportProgress(double fractionComplete) {
                    return true;
                }
            };
            // The written file is opened again by SoundFile.create with a listener that never asks
            // to stop. An exception from this read lands in the same catch and is reported as a
            // write error.
            SoundFile.create(trimmer.outputPath,listener);
        } catch (final Exception e) {
            // The failure is shown on the UI thread, and its OK closes the trimmer.
            if ("No space left on device".equals(e.getMessage())) {
                trimmer.uiHandler.post(() -> trimmer.showError(e, R.string.no_space_error));
            } else {
                trimmer.uiHandler.post(() -> trimmer.showError(e, R.string.write_error));
            }
            return;
        }

        Runnable runnable = new Runnable() {
            public void run() {
                // Nothing happens if the activity is already finishing, so no dialog or activity
                // is started from a closing trimmer.
                if (!trimmer.isFinishing()) {
                    // Output of 512 bytes or less is deleted and reported as too small, with no
                    // MediaStore row and no preview.
                    if (outFile.length() <= 512) {
                        outFile.delete();
                        new AlertDialog.Builder(trimmer,R.style.MyAlertDialogStyle).setTitle(R.string.alert_title_failure).setMessage(R.string.too_small_error).setPositiveButton(R.string.alert_ok_button, null).setCancelable(false).show();
                        return;
                    }
                    // The MIME type follows the output extension: .m4a and .wav get their own
                    // types, and any other name, .mp3 included, is stored as audio/mpeg.
                    String outPath = trimmer.outputPath;
                    String mimeType = "audio/mpeg";
                    if (outPath.endsWith(".m4a")) {
                        mimeType = "audio/mp4a-latm";
                    } else if (outPath.endsWith(".wav")) {
                        mimeType = "audio/wav";
                    }
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, outPath);
                    values.put(MediaStore.MediaColumns.TITLE, title.toString());
                    values.put(MediaStore.MediaColumns.SIZE, outFile.length());
                    values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                    values.put(MediaStore.Audio.Media.ARTIST, ""+trimmer.getResources().getText(R.string.app_name));
                    // The duration column is in milliseconds, so a 15-second cut stores 15000.
                    values.put(MediaStore.Audio.Media.DURATION, durationSeconds * 1000);
                    // saveType 3, 2, 1 and 0 set the ringtone, notification, alarm and music flag
                    // in that order; any other value leaves all four false.
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, trimmer.saveType == 3);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, trimmer.saveType == 2);
                    values.put(MediaStore.Audio.Media.IS_ALARM, trimmer.saveType == 1);
                    values.put(MediaStore.Audio.Media.IS_MUSIC,trimmer.saveType == 0);
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath);
                    ContentResolver contentResolver = trimmer.getContentResolver();
                    Uri afterInsertedUri = contentResolver.insert(uri, values);
                    trimmer.setResult(Activity.RESULT_OK, new Intent().setData(afterInsertedUri));
                    // The song is looked up again by its path so that SongPreviewActivity receives
                    // it as a SongModel under "songmodel".
                    SongModel newSongModel = SongQuery.findSongByPath(outPath,trimmer);
                    Intent it = new Intent(trimmer, SongPreviewActivity.class);
                    it.putExtra("songmodel", (Serializable) newSongModel);
                    it.putExtra("saveastype",0);
                    trimmer.startActivity(it);
                    trimmer.finish();
                }
            }
        };
        trimmer.uiHandler.post(runnable);
    }
}
