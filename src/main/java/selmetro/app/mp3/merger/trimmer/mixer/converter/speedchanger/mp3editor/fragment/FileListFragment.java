/*
 * Builds its list once, when the view is created, from the path and filter stored in the
 * arguments. listFiles filters and sorts the entries, and a tap maps the adapter position back
 * into that same list and hands the File to the host activity when it implements
 * FileSelectionListener.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter.FolderListAdapter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.filepicker.filter.FileFilterList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists a folder through the filter, folders first, each group by name; a tap goes to the
 * activity's FileSelectionListener.
 */
public class FileListFragment extends Fragment {
    public interface FileSelectionListener {
        void onFileSelected(File file);
    }

    private static final String ARG_PATH = "arg_file_path";
    private static final String ARG_FILTER = "arg_filter";

    /**
     * Stores path and filter as arguments so a recreated fragment lists the same folder.
     */
    public static FileListFragment newInstance(String path, FileFilterList filter) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putSerializable(ARG_FILTER, filter);
        fragment.setArguments(args);
        return fragment;
    }

    /** The entries of the folder that the filter accepts, folders first. */
    static List<File> listFiles(String path, FileFilterList filter) {
        // A null filter lists every entry. A null listing, as for a missing or unreadable folder,
        // becomes an empty list.
        File[] files = filter == null ? new File(path).listFiles() : new File(path).listFiles(filter);
        // Copied into an ArrayList, so the returned list can be modified.
        List<File> list = new ArrayList<>(files == null ? new ArrayList<>() : Arrays.asList(files));
        // Folders sort before files, and within each group names compare ignoring case. For
        // example, "b" (folder), "A.mp3", "c.mp3".
        list.sort((a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName()));
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<File> files = listFiles(getArguments().getString(ARG_PATH), (FileFilterList) getArguments().getSerializable(ARG_FILTER));
        RecyclerView list = new RecyclerView(getActivity(), null);
        FolderListAdapter adapter = new FolderListAdapter(getActivity(), files);
        // Indexes the same list the adapter was given, so positions line up. Taps are dropped when
        // the activity does not implement the listener.
        adapter.listener = position -> {
            if (position != RecyclerView.NO_POSITION && getActivity() instanceof FileSelectionListener) {
                ((FileSelectionListener) getActivity()).onFileSelected(files.get(position));
            }
        };
        list.setLayoutManager(new LinearLayoutManager());
        list.setAdapter(adapter);
        return list;
    }
}
