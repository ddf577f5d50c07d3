/*
 * Builds a tool's My Collection page. createFragment maps a tab key from AppConstants to that
 * tool's output folder through directoryOf and stores the folder in the fragment's arguments.
 * CollectionPage reads the folder back in onCreateView, queries the media library for the songs
 * under it and shows them in a list. The page is also the adapter's OnSongRemoveListener, and its
 * callback opens the tapped song's preview.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.SongPreviewActivity;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter.CollectionSongAdapter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.OnSongRemoveListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songs.SongQuery;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppConstants;

import java.io.Serializable;

/**
 * Makes the My Collection page of a tool: the songs of the media library in that tool's output
 * folder.
 */
public class FragmentFactory {
    /**
     * The Bundle key that createFragment writes and CollectionPage reads; both sides must use this
     * same key.
     */
    private static final String ARG_DIRECTORY = "directory";

    public FragmentFactory() {
    }

    /** The output folder of a tab key of AppConstants. */
    static String directoryOf(int key) {
        // Mute and speed share one folder, as do split and volume, so their tabs list the same
        // songs. Any key outside 0 to 10, for example 11, throws.
        switch (key) {
            case AppConstants.CUT: return AppConstants.musicDir;
            case AppConstants.MIX: return AppConstants.MIX_DIR;
            case AppConstants.MERGE: return AppConstants.mergeDirectory;
            case AppConstants.CONVERT: return AppConstants.convertDir;
            case AppConstants.MUTE:
            case AppConstants.SPEED: return AppConstants.outputDirectory;
            case AppConstants.SPLIT:
            case AppConstants.VOLUME: return AppConstants.OUTPUT_DIR;
            case AppConstants.REVERSE: return AppConstants.reverseDir;
            case AppConstants.VIDEO_AUDIO: return AppConstants.VIDEO_TO_AUDIO_PATH;
            case AppConstants.BITRATE: return AppConstants.BITRATE_DIR;
            default: throw new IllegalArgumentException("No collection for " + key);
        }
    }

    /**
     * The folder goes in the arguments rather than a field, so it survives when the system
     * recreates the fragment.
     */
    public static Fragment createFragment(int key) {
        CollectionPage page = new CollectionPage();
        Bundle args = new Bundle();
        args.putString(ARG_DIRECTORY, directoryOf(key));
        page.setArguments(args);
        return page;
    }

    /** Lists a folder's songs; tapping one opens its preview. */
    public static class CollectionPage extends Fragment implements OnSongRemoveListener {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The list is built in code with no layout file, and the query runs again every time
            // the view is recreated.
            RecyclerView list = new RecyclerView(getActivity(), null);
            list.setLayoutManager(new LinearLayoutManager());
            // The trailing slash keeps sibling folders that share a prefix out of the list: the
            // prefix .../Mix/ doesn't match .../Mixes/a.mp3. getArguments() is null unless the
            // page came from createFragment.
            list.setAdapter(new CollectionSongAdapter(getActivity(),
                    SongQuery.getSongsByPathPrefix(getActivity(), getArguments().getString(ARG_DIRECTORY) + "/"), this));
            return list;
        }

        @Override
        public void onSongRemoved(SongModel song, int position) {
            // The cast picks putExtra's Serializable overload; SongModel is also Parcelable, so
            // without the cast the call would be ambiguous. saveastype is always 0 here.
            startActivity(new Intent(getActivity(), SongPreviewActivity.class)
                    .putExtra("songmodel", (Serializable) song).putExtra("saveastype", 0));
        }
    }
}
