/*
 * Shows a list of folders in a RecyclerView, one row per File, and gives the fast-scroll bar a
 * one-letter label per row. Each row takes its icon and subtitle from FolderUtils.getFolderInfo
 * and its title from the folder name. Row clicks are passed to the listener field as the row's
 * current adapter position. Each view holder keeps the listener value it was given when it was
 * created, so the listener must be assigned before rows are created.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.filebrowser.util.FolderUtils;

import java.io.File;
import java.util.List;

public final class FolderListAdapter extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionedAdapter {

    private Context context;
    public List<File> folders;
    /**
     * Read only in onCreateViewHolder, so assigning it later does not reach holders that already
     * exist.
     */
    public FolderClickListener listener;

    public FolderListAdapter(Context context, List<File> list) {
        this.context = context;
        this.folders = list;
    }

    @Override
    public final int getItemCount() {
        return this.folders.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FolderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_folder_list, viewGroup, false), this.listener);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        FolderViewHolder folderViewHolder = (FolderViewHolder) viewHolder;
        File file = this.folders.get(i);
        // Folder info is computed again on every bind, with no cache, so the icon and subtitle
        // reflect the folder's state at the time the row is shown.
        FolderUtils.FolderInfo folderInfo = FolderUtils.getFolderInfo(file);
        folderViewHolder.albumArt.setImageResource(folderInfo.iconRes);
        folderViewHolder.subtitle.setText(folderInfo.subtitle);
        folderViewHolder.title.setText(file.getName());
    }

    @Override
    public final String getSectionName(int i) {
        if (this.folders != null && this.folders.get(i).getName() != null) {
            // The section label is the first character of the name, so "Music" gives "M"; an empty
            // name gives an empty label.
            return this.folders.get(i).getName().isEmpty() ? "" : this.folders.get(i).getName().substring(0, 1);
        }
        return "";
    }

    public interface FolderClickListener {
        void onItemClick(int i);
    }

    public final class FolderViewHolder extends RecyclerView.ViewHolder {
        private ImageView albumArt;
        private TextView title;
        private TextView subtitle;

        public FolderViewHolder(View view, final FolderClickListener folderClickListener) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The position is looked up when the click happens rather than captured at
                    // bind time, so it stays correct after items shift.
                    folderClickListener.onItemClick(FolderViewHolder.this.getAdapterPosition());
                }
            });
            this.albumArt = (ImageView) view.findViewById(R.id.album_art);
            this.title = (TextView) view.findViewById(R.id.folder_title);
            this.subtitle = (TextView) view.findViewById(R.id.SongSubTitleTextView);
        }
    }
}
