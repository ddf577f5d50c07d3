/*
 * Holds the output folder of each tool, all inside an Mp3Editor folder in external storage, and
 * the tab keys 0 to 10 that FragmentFactory.directoryOf maps to those folders.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util;

import android.os.Environment;

import java.io.File;

/**
 * The output folder of each tool, under external storage, and the keys of the My Collection tabs.
 */
public final class AppConstants {
    /**
     * Built once, when the class loads, from the external storage directory of that moment.
     */
    private static final String ROOT = new File(Environment.getExternalStorageDirectory(), "Mp3Editor").getAbsolutePath();

    public static final String musicDir = ROOT + "/Cut";
    public static final String ringtoneDir = ROOT + "/Ringtone";
    public static final String mergeDirectory = ROOT + "/Merge";
    public static final String MIX_DIR = ROOT + "/Mix";
    public static final String convertDir = ROOT + "/Convert";
    public static final String reverseDir = ROOT + "/Reverse";
    public static final String BITRATE_DIR = ROOT + "/Bitrate";
    /** Shared by the mute and speed tools. */
    public static final String outputDirectory = ROOT + "/Output";
    /** Shared by the split and volume tools. */
    public static final String OUTPUT_DIR = ROOT + "/Audio";
    public static final String VIDEO_TO_AUDIO_PATH = ROOT + "/VideoToAudio";

    /**
     * The keys must stay distinct, because directoryOf switches on them as case labels.
     */
    public static final int CUT = 0;
    public static final int MIX = 1;
    public static final int MERGE = 2;
    public static final int CONVERT = 3;
    public static final int MUTE = 4;
    public static final int SPLIT = 5;
    public static final int REVERSE = 6;
    public static final int SPEED = 7;
    public static final int VIDEO_AUDIO = 8;
    public static final int BITRATE = 9;
    public static final int VOLUME = 10;

    private AppConstants() {
    }
}
