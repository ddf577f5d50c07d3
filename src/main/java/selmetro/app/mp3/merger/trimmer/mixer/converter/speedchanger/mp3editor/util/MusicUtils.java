/*
 * Static helpers for an audio-editing app in three groups: MediaStore bookkeeping, text
 * formatting, and launching intents or dialogs. The bookkeeping side deletes audio and video rows
 * and files, flags a file as ringtone, notification or alarm, sets it as the system default, and
 * rescans through scanFile. The formatting side turns sizes, durations and stream descriptions
 * into text, and the intents cover sharing, rating and feedback. The class keeps no mutable state;
 * its only field is a constant album-art base URI. The MediaStore methods share one order: find
 * the row by path or id, change or remove it, then hand the path to scanFile.
 * getAdjustmentDuration and getSeekStepMs both call ClickCounter.init and then read the same
 * adjustment index, so a label and its seek step come from one stored setting.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RSIllegalArgumentException;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AudioFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Final class whose members are all static; callers use it without creating an instance.
 */
public final class MusicUtils {

    /**
     * Base URI for album art keyed by album id; getAlbumArtUri appends the id to it when the album
     * id is not negative.
     */
    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * Scales by the screen's measured horizontal dpi over the 160-dpi baseline and rounds, so 10
     * dp on a 320-xdpi screen gives 20 px. xdpi is the physical density, which can differ from the
     * density bucket used for resources.
     */
    public static int dpToPx(Context context, int dps) {
        return Math.round(dps * (context.getResources().getDisplayMetrics().xdpi / 160.0F));
    }


    /**
     * Deletes the file at elem.path, then the matching MediaStore video row, and returns the count
     * of rows the resolver removed.
     */
    public static int deleteVideoFile(Context context, AudioFile elem) {
        // Stays 0 when the query returns null or no video row carries this absolute path; the
        // outcome of File.delete() never changes the returned value.
        int result = 0;
        File file = new File(elem.path);
        // The file goes first; the row lookup that follows matches on the stored path string, not
        // on the file's presence.
        file.delete();
        String path = file.getAbsolutePath();
        String[] cursorCols = {MediaStore.Video.VideoColumns._ID};
        String whereClause = MediaStore.Video.VideoColumns.DATA + " = ?";
        String[] ids = new String[]{path};
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();

        Cursor c = contentResolver.query(
                uri,
                cursorCols,
                whereClause,
                ids,
                null
        );

        if (c != null) {
            if (c.moveToFirst()) {
                long audioId = c.getLong(
                        c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID)
                );
                Uri deleteUri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        audioId
                );
                // Removes the row by id. The id is read through getColumnIndexOrThrow, so a
                // missing _ID column throws instead of reading a wrong column.
                result = contentResolver.delete(deleteUri, null, null);
                // Rescans the path once the row is gone. No client is passed, so nothing is called
                // back when the scan ends.
                scanFile(context, path, null);
            }
            c.close();
        }

        return result;
    }

    /**
     * Returns a BitmapDrawable's own bitmap as is; any other drawable is painted into a new
     * ARGB_8888 bitmap.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Current bounds win when set; otherwise the intrinsic size is used, which is -1 for
        // drawables that have none, such as a plain color.
        int width = drawable.getBounds().isEmpty() ? drawable.getIntrinsicWidth()
                : drawable.getBounds().width();

        int height = drawable.getBounds().isEmpty() ? drawable.getIntrinsicHeight()
                : drawable.getBounds().height();

        // Non-positive sizes are raised to 1, so a color drawable with no bounds still yields a
        // 1x1 bitmap instead of an exception from createBitmap.
        Bitmap bitmap = Bitmap.createBitmap(width <= 0 ? 1 : width,
                height <= 0 ? 1 : height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This resets the drawable's own bounds to the bitmap size, and the change stays on the
        // caller's drawable after return.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }


    // Blurs a half-size copy of the bitmap with the RenderScript blur intrinsic
    public static Drawable blurBitmap(Bitmap bitmap, Context context) {
        // The same RenderScript context backs every allocation and the blur kernel below, so all
        // of them must be created from this rs.
        RenderScript rs = RenderScript.create(context);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // An inSampleSize of 2 halves each side on decode, so a 400x300 source becomes 200x150 and
        // the blur works on a quarter of the pixels.
        options.inSampleSize = 2;

        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
        // The round trip through JPEG at quality 100 is what lets BitmapFactory apply the sample
        // size. JPEG carries no alpha, so transparent areas come back opaque.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstr);
        byte[] byteArray = outstr.toByteArray();
        InputStream is = new ByteArrayInputStream(byteArray);
        Bitmap bmp = BitmapFactory.decodeStream(is, null, options);

        // overlayAlloc holds the downscaled pixels and serves as the kernel input; blurInput below
        // gets the same type and receives the blurred output, despite its name.
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, bmp);

        Allocation blurInput = Allocation.createTyped(rs, overlayAlloc.mType);

        Element blurInputType = Element.U8_4(rs);

        if (!blurInputType.isCompatible(Element.U8_4(rs))) {
            if (rs.mElement_U8 == null) {
                Element.DataType dt = Element.DataType.UNSIGNED_8;
                Element.DataKind dk = Element.DataKind.USER;
                long id = rs.nElementCreate(dt.mID, dk.mID, false, 1);
                rs.mElement_U8 = new Element(id, rs, dt, dk, false, 1);
            }
            if (!blurInputType.isCompatible(rs.mElement_U8)) {
                throw new RSIllegalArgumentException("Unsupported element type.");
            }
        }

        // The support-library path is chosen only when native RenderScript is in use on a device
        // older than KitKat; otherwise the intrinsic runs on the platform.
        boolean useFullScript = RenderScript.isUseNative() &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;

        // Builds the blur intrinsic for four unsigned bytes per pixel, matching the ARGB_8888
        // bitmap that BitmapFactory decodes by default.
        long kernelID = rs.nScriptIntrinsicCreate(blurInputType.getID(rs), useFullScript);

        ScriptIntrinsicBlur blurRs = new ScriptIntrinsicBlur(kernelID, rs);
        blurRs.mUseIncSupp = useFullScript;
        // The radius in force when the kernel runs is 1.5, the last value set.
        blurRs.setRadius(5f);
        blurRs.setRadius(1.5f);

        // The kernel needs a 2D input, so an allocation with no Y dimension is rejected before it
        // is bound.
        if (overlayAlloc.mType.mDimY == 0) {
            throw new RSIllegalArgumentException("Input set to a 1D Allocation");
        }
        // Binds the input allocation, passing either a support dummy pointer or the allocation's
        // own id, depending on which path was chosen above.
        blurRs.mInput = overlayAlloc;
        if (blurRs.mUseIncSupp) {
            long blurPtr = blurRs.getDummyAlloc(overlayAlloc);
            blurRs.mRS.nScriptSetVarObj(blurRs.getID(blurRs.mRS), blurPtr, blurRs.mUseIncSupp);
        } else {
            long blurPtr = overlayAlloc.getID(blurRs.mRS);
            blurRs.mRS.nScriptSetVarObj(blurRs.getID(blurRs.mRS), blurPtr, blurRs.mUseIncSupp);
        }
        // Output must also be 2D; the kernel then runs once over every cell of blurInput, writing
        // the blurred pixels there.
        if (blurInput.mType.mDimY == 0) {
            throw new RSIllegalArgumentException("Output is a 1D Allocation");
        }
        long outID = blurInput.getID(blurRs.mRS);
        if (blurRs.mUseIncSupp) {
            long ain = blurRs.getDummyAlloc(null);
            long aout = blurRs.getDummyAlloc(blurInput);
            blurRs.mRS.nScriptForEach(blurRs.getID(blurRs.mRS),
                    ain, aout, blurRs.mUseIncSupp);
        } else {
            blurRs.mRS.nScriptForEach(blurRs.getID(blurRs.mRS),
                    0L, outID, blurRs.mUseIncSupp);
        }

        // Checks the context before the copy back, so a torn-down RenderScript fails here rather
        // than inside the native copy.
        blurInput.mRS.validate();

        // Each bitmap config must match the output element's kind and byte size before the copy. A
        // decoded ARGB_8888 bitmap must meet PIXEL_RGBA with 4 bytes; configs not listed pass
        // unchecked.
        Bitmap.Config bc = bmp.getConfig();
        if (bc == null) {
            throw new RSIllegalArgumentException("Bitmap has an unsupported format for this operation");
        }
        switch (bc) {
            case ALPHA_8:
                if (blurInput.mType.mElement.mKind != Element.DataKind.PIXEL_A) {
                    throw new RSIllegalArgumentException("Allocation kind is " + blurInput.mType.mElement.mKind +
                            ", type " + blurInput.mType.mElement.mType + " of " + blurInput.mType.mElement.mSize +
                            " bytes, passed bitmap was " + bc);
                }
                break;
            case ARGB_8888:
                if (blurInput.mType.mElement.mKind != Element.DataKind.PIXEL_RGBA ||
                        blurInput.mType.mElement.mSize != 4) {
                    throw new RSIllegalArgumentException("Allocation kind is " + blurInput.mType.mElement.mKind +
                            ", type " + blurInput.mType.mElement.mType + " of " + blurInput.mType.mElement.mSize +
                            " bytes, passed bitmap was " + bc);
                }
                break;
            case RGB_565:
                if (blurInput.mType.mElement.mKind != Element.DataKind.PIXEL_RGB ||
                        blurInput.mType.mElement.mSize != 2) {
                    throw new RSIllegalArgumentException("Allocation kind is " + blurInput.mType.mElement.mKind +
                            ", type " + blurInput.mType.mElement.mType + " of " + blurInput.mType.mElement.mSize +
                            " bytes, passed bitmap was " + bc);
                }
                break;
            case ARGB_4444:
                if (blurInput.mType.mElement.mKind != Element.DataKind.PIXEL_RGBA ||
                        blurInput.mType.mElement.mSize != 2) {
                    throw new RSIllegalArgumentException("Allocation kind is " + blurInput.mType.mElement.mKind +
                            ", type " + blurInput.mType.mElement.mType + " of " + blurInput.mType.mElement.mSize +
                            " bytes, passed bitmap was " + bc);
                }
                break;
            default:
                break;
        }
        // The copy needs identical dimensions. Both sides come from bmp, so a 200x150 bitmap meets
        // a 200x150 allocation.
        if (blurInput.mCurrentDimX != bmp.getWidth() || blurInput.mCurrentDimY != bmp.getHeight()) {
            throw new RSIllegalArgumentException("Cannot update allocation from bitmap, sizes mismatch");
        }
        // Writes the blurred pixels over bmp in place, so the returned drawable wraps the
        // half-size bitmap and the caller's original bitmap is left untouched.
        blurInput.mRS.nAllocationCopyToBitmap(blurInput.getID(blurInput.mRS),
                bmp);
        return new BitmapDrawable(context.getResources(), bmp);
    }

    /**
     * A negative album id means no album entry, so the art is looked up per song; otherwise the
     * album id is appended to the shared base URI. albumId is unboxed for the comparison, so a
     * null throws.
     */
    public static Uri getAlbumArtUri(Long songId, Long albumId) {
        if (albumId < 0) {
            Uri uri = Uri.parse("content://media/external/audio/media/" + songId + "/albumart");
            return uri;
        }
        return ContentUris.withAppendedId(albumArtUri, albumId);
    }


    /**
     * Picks the unit by whole powers of 1024 and keeps at most one decimal: 1536 gives a group of
     * 1 and "1.5 KB", 500 gives "500 B", and zero or negative input gives "0". An int tops out
     * near 2 GB.
     */
    public static String formatFileSize(int size) {
        if (size <= 0) return "0";
        final String[] units = {"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static String formatTimestamp(long timestamp) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
            // The Date is formatted in the default time zone, so the zone's raw offset is taken
            // off first. That lets a millisecond count print as elapsed time. Only the raw offset
            // is removed, not any daylight-saving shift. With the zone's offset removed, 3723450
            // formats as "01:02:03.45": the last digit of the milliseconds is cut, leaving
            // hundredths.
            return sdf.format(new Date(timestamp - TimeZone.getDefault().getRawOffset())).substring(0, 11);
        } catch (Exception e) {
        }
        // Reached only when formatting throws, so callers must handle a null result.
        return null;
    }

    /**
     * Uses the stored adjustment index as a position in the adjustment_duration_array resource; an
     * index past the array's end throws.
     */
    public static String getAdjustmentDuration(Context context) {
        ClickCounter.init(context);
        int index = ClickCounter.getAdjustmentIndex();
        return context.getResources().getStringArray(R.array.adjustment_duration_array)[index];
    }

    /**
     * 3723450 ms gives "01:02:03:45". Hours wrap at 24, and centiseconds are zero-padded to two
     * digits.
     */
    public static String formatDurationWithCentis(Long duration) {
        int centiSec = (int) (duration / 10) % 100;
        int seconds = (int) (duration / 1000) % 60;
        int minutes = (int) (((duration / 60000) % 60));
        int hours = (int) ((duration / 3600000) % 24);
        return String.format("%02d:%02d:%02d:%02d", hours, minutes, seconds, centiSec);
    }

    /**
     * Turns a stream description line into "codec,sampleRate,channels,bitrate". For "Stream #0:0:
     * Audio: mp3, 44100 Hz, stereo, fltp, 128 kb/s" the result is "mp3,44100 Hz,stereo,128 kb/s".
     * It returns null for empty input or for a line without "Audio:".
     */
    public static String parseAudioInfo(String line) {
        String audioDesc = null;
        if (TextUtils.isEmpty(line)) {
            return audioDesc;
        }
        String substring = "Audio:";
        if (line.contains(substring)) {
            if (line.length() >= substring.length()) {
                String trimmedLine = line.trim();
                int begin = trimmedLine.indexOf(substring);
                int audioStatIndex = begin + substring.length();
                // Everything after the first "Audio:" marker, trimmed; every field below is taken
                // only from this tail.
                String audioDetails = trimmedLine.substring(audioStatIndex).trim();
                String codec;
                String sampleRate = null;
                String channels;
                // The codec is the first word of the first comma field, so "aac (LC), 48000 Hz"
                // yields "aac".
                codec = audioDetails.split(",")[0].trim().split(" ")[0].trim();
                // Matches an integer with optional decimals and optional spaces before Hz in any
                // case. A missing match leaves sampleRate null, and it prints as "null" in the
                // result.
                Pattern pattern = Pattern.compile("([0-9]{1,})(([.]\\d{0,4}){0,})([\\s]{0,})(Hz|hz|HZ|hZ)", Pattern.MULTILINE);
                Matcher matcher = pattern.matcher(audioDetails);
                if (matcher.find()) sampleRate = matcher.group(0).trim();
                // Anything not containing "stereo", including multichannel layouts, is reported as
                // "mono".
                channels = (audioDetails.toLowerCase().contains("stereo")) ? "stereo" : "mono";
                // The bitrate regex accepts only "kb/s" or "KB/S". The match is lower-cased, and a
                // missing one prints as "null".
                pattern = Pattern.compile("([0-9]{1,})(([.]\\d{0,4}){0,})([\\s]{0,})(kb\\/s|KB\\/S)", Pattern.MULTILINE);
                matcher = pattern.matcher(audioDetails);
                String bitrate = null;
                if (matcher.find()) bitrate = matcher.group(0).toLowerCase().trim();
                return codec + "," + sampleRate + "," + channels + "," + bitrate;
            }
        }
        return null;
    }

    /**
     * Joins prefix, the literal "BE", suffix and a 14-digit local timestamp with single spaces.
     * Two calls in the same second with the same prefix and suffix give the same name.
     */
    public static String buildFileName(String prefix, String suffix) {
        String dateFormat = "yyyyMMddHHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append(" ")
                .append("BE")
                .append(" ")
                .append(suffix)
                .append(" ")
                .append(sdf.format(new Date()));

        String newName = sb.toString();
        return newName;
    }

    /**
     * Finds writable removable-storage mount points by running the mount command and filtering its
     * text output.
     */
    public static HashSet<String> getStoragePaths() {
        HashSet<String> storagePathsHashSet = new HashSet<String>();

        String result = "";

        try {
            ProcessBuilder processBuilder = new ProcessBuilder();
            processBuilder.command("mount").redirectErrorStream(true);
            Process process = processBuilder.start();
            // The output is read only after the process exits. Any exception leaves result empty
            // or partial, and the parse then returns fewer or no paths.
            process.waitFor();
            InputStream inputStream = process.getInputStream();

            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                result = result + new String(buffer, 0, read);
            }

            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String[] lines = result.split("\n");

        for (String line : lines) {
            // Lines mentioning asec are skipped; the rest must name vold, one of the listed file
            // systems, and rw, in any case.
            if (!line.toLowerCase(Locale.US).contains("asec")) {
                if (line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                    String[] parts = line.split(" ");

                    // From a kept line such as "/dev/block/vold/179:65 /mnt/media_rw/sdcard1 vfat
                    // rw", only tokens that start with "/" and lack "vold" are kept, here
                    // "/mnt/media_rw/sdcard1". Splitting is on single spaces, and the set drops
                    // duplicates.
                    for (String part : parts) {
                        if (part.startsWith("/"))
                            if (!part.toLowerCase(Locale.US).contains("vold"))
                                storagePathsHashSet.add(part);
                    }
                }
            }
        }
        return storagePathsHashSet;
    }


    /**
     * Looks up the file path for one audio id and opens a share chooser for it.
     */
    public static void shareAudio(Context context, long _id) {
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID};

        // The query uses the id inside an IN clause. If no row comes back, getString throws and
        // the catch below absorbs it; the cursor is closed either way.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Audio.Media._ID + " IN (" + _id + ")",
                null, null);

        if (cursor == null) {
            return;
        }

        cursor.moveToFirst();
        try {
            // Column 1 is DATA, following the projection order.
            String path = cursor.getString(1);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("audio/*");
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context,
                        "selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor" + ".fileprovider",
                        new File(path));
            } else {
                uri = Uri.fromFile(new File(path));
            }
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(Intent.createChooser(sendIntent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    /**
     * Shows a non-cancelable warning with a single OK button that only dismisses it; the message
     * gets a leading newline for spacing.
     */
    public static void showWarningDialog(Context context, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setTitle("" + context.getResources().getString(R.string.warning_label))
                .setMessage("\n" + message)
                .setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        // The views are looked up only after show(), because an AlertDialog builds its content
        // views when shown. The fonts are loaded from assets on every call.
        Typeface regularFont = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");
        Typeface lightFont = Typeface.createFromAsset(context.getAssets(), "Light.ttf");
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        TextView alertTitle = (TextView) alertDialog.findViewById(R.id.alertTitle);
        Button positiveButton = (Button) alertDialog.getWindow().findViewById(android.R.id.button1);
        Button negativeButton = (Button) alertDialog.getWindow().findViewById(android.R.id.button2);
        messageText.setTypeface(lightFont);
        alertTitle.setTypeface(regularFont);
        negativeButton.setTypeface(regularFont);
        positiveButton.setTypeface(regularFont);
    }

    /**
     * Marks an existing MediaStore audio row as ringtone, notification or alarm and rescans it; it
     * does nothing when the path is null or no row matches.
     */
    public static void setAudioTypeFlags(Context context, String filePath, int type) {
        if (filePath == null)
            return;
        File file = new File(filePath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, file.length());

        // Chooses the internal or external audio table from the path itself; the query and update
        // below both use this same URI and path filter.
        Uri newUri = MediaStore.Audio.Media.getContentUriForPath(filePath);

        Cursor c = context.getContentResolver().query(newUri, null,
                MediaStore.MediaColumns.DATA + "=?"
                ,
                new String[]{filePath}, null);

        if (c != null) {
            if (c.moveToFirst()) {
                if (c.getCount() > 0) {
                    c.getString(0);
                    // Each RingtoneManager type sets its own flag. Another value, such as
                    // TYPE_ALL, sets none, but the row's DATA, MIME type and size are still
                    // rewritten.
                    if (type == RingtoneManager.TYPE_RINGTONE)
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    if (type == RingtoneManager.TYPE_NOTIFICATION)
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    if (type == RingtoneManager.TYPE_ALARM)
                        values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    context.getContentResolver().update(newUri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{filePath});
                    // The rescan client only logs the scanned path and the URI it was given.
                    scanFile(context, filePath, new MediaScannerConnection.MediaScannerConnectionClient() {
                        @Override
                        public void onMediaScannerConnected() {

                        }

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path);
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
                }
            }
            c.close();
        }
    }

    /**
     * Asks the media scanner to look at one path, either by broadcast alone or by broadcast plus a
     * direct scan.
     */
    public static void scanFile(Context ctx, String path, MediaScannerConnection.MediaScannerConnectionClient client) {
        // Before KitKat the broadcast with a file URI is the only request made, and the client
        // argument is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(path)));
            ctx.sendBroadcast(intent);

        } else {

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // getUriForFile throws if the path lies outside the provider's configured roots, and
            // that exception reaches the caller. MediaScannerConnection.scanFile then scans the
            // raw path and reports to client, which may be null.
            Uri fileUri = FileProvider.getUriForFile(ctx,
                    "selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor" + ".fileprovider", new File(path));
            intent.setData(fileUri);
            ctx.sendBroadcast(intent);
            String[] paths = new String[1];
            paths[0] = path;
            MediaScannerConnection.scanFile(ctx, paths, null, client);
        }
    }


    public static void deleteAudioFiles(Context context, long[] list) {
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID};

        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media._ID + " IN (");
        // Builds a comma-separated id list, so {3, 7, 9} gives "_id IN (3,7,9)".
        for (int i = 0; i < list.length; i++) {
            where.append(i == 0 ? "" : ",").append(list[i]);
        }
        where.append(")");

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                where.toString(),
                null,
                null);

        if (null != cursor) {
            // The rows are deleted right after the query, and file paths are then read from that
            // same cursor.
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    where.toString(), null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String filePath = cursor.getString(1);
                File file = new File(filePath);
                // A failed delete is logged and a SecurityException is skipped; both paths advance
                // the cursor, so one bad file never stops the loop.
                try {
                    boolean deleted = file.delete();
                    if (!deleted) {
                        Log.e("MusicUtils", "Failed to delete file " + filePath);
                    }
                    cursor.moveToNext();
                } catch (SecurityException ex) {
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // The toast and the change notice run even when the query returned null.
        Toast.makeText(context, context.getResources().getString(R.string.song_was_deleted_message), Toast.LENGTH_SHORT).show();
        context.getContentResolver().notifyChange(Uri.parse("content://media"), null);

    }

    /**
     * Maps the stored adjustment index to a seek step: 0 to 10 ms, 1 to 100 ms, 2 to 1 s, 3 to 5
     * s, 4 to 60 s, and any other index to 100 ms.
     */
    public static int getSeekStepMs(Context context) {
        ClickCounter.init(context);
        int index = ClickCounter.getAdjustmentIndex();
        int seekStepMs = 100;
        if (index == 0) {
            seekStepMs = 10;
        } else if (index == 1) {
            seekStepMs = 100;
        } else if (index == 2) {
            seekStepMs = 1000;
        } else if (index == 3) {
            seekStepMs = 1000 * 5;
        } else if (index == 4) {
            seekStepMs = 1000 * 60;
        }
        return seekStepMs;
    }

    /**
     * Parses a time of day as an offset from the epoch in UTC, giving a duration in milliseconds:
     * pattern "HH:mm:ss" with "01:02:03" yields 3723000. It returns -1 when parsing fails.
     */
    public static long parseTimeToMillis(String timePattern, String parsedTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd " + timePattern, Locale.ENGLISH);
        // UTC keeps the device time zone from shifting the result; with the default zone,
        // "00:00:00" would parse to minus the local offset.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        long millis = -1;
        try {
            Date date = formatter.parse("1970-01-01 " + parsedTime);
            millis = date.getTime();
        } catch (ParseException e) {
        }
        return millis;
    }

    /**
     * Same fields as formatDurationWithCentis with a dot before the centiseconds, printed with two
     * digits. 3723450 ms gives "01:02:03.45".
     */
    public static String formatDurationDotted(Long duration) {
        int centiSec = (int) (duration / 10) % 100;
        int seconds = (int) (duration / 1000) % 60;
        int minutes = (int) (((duration / 60000) % 60));
        int hours = (int) ((duration / 3600000) % 24);
        return String.format("%02d:%02d:%02d.%02d", hours, minutes, seconds, centiSec);
    }

    /**
     * Flags the row like setAudioTypeFlags does, then makes its content URI the system default for
     * the given type and shows a matching toast.
     */
    public static void setAsDefaultSound(Context context, String filePath, int type) {
        if (filePath == null)
            return;
        File file = new File(filePath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, file.length());

        Uri newUri = MediaStore.Audio.Media.getContentUriForPath(filePath);

        Cursor c = context.getContentResolver().query(newUri, null,
                MediaStore.MediaColumns.DATA + "=?"
                ,
                new String[]{filePath}, null);

        if (c != null) {
            if (c.moveToFirst()) {
                if (c.getCount() > 0) {
                    // Column 0 of the full row is parsed as the id and appended to the table URI
                    // to form the URI handed to RingtoneManager.
                    String _id = c.getString(0);
                    if (type == RingtoneManager.TYPE_RINGTONE)
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    if (type == RingtoneManager.TYPE_NOTIFICATION)
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    if (type == RingtoneManager.TYPE_ALARM)
                        values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    context.getContentResolver().update(newUri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{filePath});

                    Uri uri = ContentUris.withAppendedId(newUri, Long.valueOf(_id));
                    try {
                        // Changing the system default needs permission to write settings. Any
                        // throwable here is printed and swallowed.
                        RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
            c.close();
        }
        // The toast depends only on type, so it appears even when no row matched or the call above
        // threw; other types show nothing.
        if (type == RingtoneManager.TYPE_RINGTONE)
            Toast.makeText(context, context.getResources().getString(R.string.default_ringtone_success_message), Toast.LENGTH_SHORT).show();
        if (type == RingtoneManager.TYPE_NOTIFICATION)
            Toast.makeText(context, context.getResources().getString(R.string.default_notitone_success_message), Toast.LENGTH_SHORT).show();
        if (type == RingtoneManager.TYPE_ALARM)
            Toast.makeText(context, context.getResources().getString(R.string.default_alarm_success_message), Toast.LENGTH_SHORT).show();
    }

    /**
     * Seconds are not wrapped. 75430 ms gives "75.43".
     */
    public static String formatSeconds(Long duration) {
        int centiSec = (int) (duration / 10) % 100;
        int seconds = (int) ((duration / 1000));
        return String.format("%02d.%02d", seconds, centiSec);
    }


    /**
     * Opens the app's store page over https; if no activity can handle it, opens the store home
     * instead. A failure of that second launch reaches the caller.
     */
    public static void rateApp(Context mActivity) {
        String appPackageName = mActivity.getApplicationContext().getPackageName();
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);
        Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            mActivity.startActivity(rateAppIntent);
        } catch (ActivityNotFoundException e) {
            rateAppIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store?hl=en"));
            mActivity.startActivity(rateAppIntent);
        }
    }

    /**
     * Drops the hour field when it is zero: 125000 ms gives "02:05" and 3723450 gives "01:02:03".
     * Hours wrap at 24, so 25 hours print as "01:00:00".
     */
    public static String formatShortDuration(long duration) {
        int seconds = (int) ((duration / 1000) % 60);
        int minutes = (int) (((duration / 60000) % 60));
        int hours = (int) ((duration / 3600000) % 24);
        String time = "";
        if (hours != 0) {
            time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else if (hours == 0) {
            time = String.format("%02d:%02d", minutes, seconds);
        } else {
            time = "";
        }
        return time;
    }

    /**
     * Opens a fixed homepage, falling back to the store home the same way rateApp does.
     */
    public static void openHomepage(Context mActivity) {
        String url1 = "https://studio.example/home";
        Uri uri = Uri.parse(url1);
        Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            mActivity.startActivity(rateAppIntent);
        } catch (ActivityNotFoundException e) {
            rateAppIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store?hl=en"));
            mActivity.startActivity(rateAppIntent);
        }
    }

    /**
     * Shares a plain-text promotion ending in a store link built from this package's name, in a
     * chooser titled with the app name.
     */
    public static void shareApp(Context mActivity) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "Cut the best Part,Create  mashups , Merge unlimited tracks, Change Formats & Bitrate of audio,Change Speed of audio sound .Download amazing Best mp3 editor. "
                +
                        " https://play.google.com/store/apps/details?id=" + mActivity.getApplicationContext().getPackageName());
        mActivity.startActivity(Intent.createChooser(sendIntent, mActivity.getResources().getString(R.string.app_name)));
    }

    public static void sendFeedbackEmail(Context mActivity) {

        // A mailto URI with ACTION_SENDTO limits the chooser to email apps; the subject is preset
        // and the body left empty.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@studio.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Best Mp3 Editor Feedback");
        mActivity.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }

    // Gives the player a SubtitleController with its own Handler, set up via reflection
    public static MediaPlayer createMediaPlayer(Context context) {
        MediaPlayer mPlayer = new MediaPlayer();
        // Before KitKat the player is returned without the subtitle setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return mPlayer;
        }
        try {
            // Loads the hidden subtitle classes by name; any lookup or call failure falls to the
            // outer catch and the player is returned without a controller.
            @SuppressLint("PrivateApi") Class<?> cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
            Class<?> cSubtitleController = Class.forName("android.media.SubtitleController");
            Class<?> iSubtitleControllerAnchor = Class.forName("android.media.SubtitleController$Anchor");
            Class<?> iSubtitleControllerListener = Class.forName("android.media.SubtitleController$Listener");
            Constructor<?> constructor = cSubtitleController.getConstructor(new Class[]{Context.class, cMediaTimeProvider, iSubtitleControllerListener});

            // Builds the controller with the context and null time provider and listener.
            Object subtitleInstance = constructor.newInstance(context, null, null);

            @SuppressLint("DiscouragedPrivateApi") Field f = cSubtitleController.getDeclaredField("mHandler");
            f.setAccessible(true);
            try {
                // new Handler() binds to the calling thread's Looper, so this call needs a Looper
                // on that thread; without one it throws and the outer catch returns the plain
                // player.
                f.set(subtitleInstance, new Handler());
            } catch (IllegalAccessException e) {
                return mPlayer;
            } finally {
                // The field's access flag is reset whether or not the set succeeded.
                f.setAccessible(false);
            }
            // Attaches the controller to the player with a null anchor.
            Method setsubtitleanchor = mPlayer.getClass().getMethod("setSubtitleAnchor", cSubtitleController, iSubtitleControllerAnchor);
            setsubtitleanchor.invoke(mPlayer, subtitleInstance, null);
        } catch (Exception e) {

        }
        return mPlayer;
    }

    /**
     * Reports true when the mobile network, or failing that Wi-Fi, is connected. Other transports
     * are not checked, and any exception counts as no network.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            boolean mobileAvailable = mobileNetworkInfo != null && mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
            if (mobileAvailable) {
                return true;
            }

            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean wifiAvailable = wifiNetworkInfo != null && wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
            return wifiAvailable;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
