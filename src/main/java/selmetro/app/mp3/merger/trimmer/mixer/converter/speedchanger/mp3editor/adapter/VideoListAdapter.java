/*
 * Shows AudioFile video entries in item_song rows: the title, a subtitle joined from duration,
 * size and extension, and a still frame that Glide decodes from the file. A row tap passes the
 * AudioFile to the public SongActionListener. The overflow icon opens an action dialog: Play and
 * Share hand the file to other apps as a file or FileProvider URI, and Delete opens a confirmation
 * that passes the file and position to SongDeleteListener. updateSongs replaces the whole list.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.SongActionListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AudioFile;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Binds each AudioFile in songs to an item_song row and supplies the first letter of each title
 * for the fast-scroll section bubble.
 */
public final class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Must be able to host dialogs, because both the action dialog and the delete prompt are built
     * on it.
     */
    Context context;
    ArrayList<AudioFile> songs;
    /**
     * The constructor leaves this null. It is set from outside and read on every row tap.
     */
    public SongActionListener listener;

    @Override
    public final int getItemCount() {
        // songs must be non-null here. The list is held as passed in, so the caller must notify
        // this adapter after changing it.
        return this.songs.size();
    }

    public VideoListAdapter(Context context, ArrayList<AudioFile> arrayList) {
        this.context = context;
        this.songs = arrayList;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attach set to false applies the parent's layout params, while
        // RecyclerView attaches the row itself.
        return new SongViewHolder(((LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_song, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final SongViewHolder songViewHolder = (SongViewHolder) viewHolder;
        // audioFile and position are captured by the listeners below, so later taps act on this
        // bind's entry and index.
        final AudioFile audioFile = this.songs.get(position);
        songViewHolder.title.setText(audioFile.title);
        // subtitle stays empty only when both size and extension come out empty.
        String subtitle = "";
        String duration;
        try {
            // duration is stored as text. Non-numeric or null text throws NumberFormatException
            // and shows "00:00".
            duration = MusicUtils.formatShortDuration(Long.valueOf(audioFile.duration));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            duration = "00:00";
        }
        String extension;
        try {
            // This is the text after the last dot, so "/sdcard/a.mp3" gives "mp3". With no dot,
            // lastIndexOf returns -1 and the whole path is used.
            extension = audioFile.path.substring(audioFile.path.lastIndexOf(".") + 1, audioFile.path.length());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            extension = "";
        }
        // A null size also throws NumberFormatException. Example: "4300000" parses and goes to
        // formatFileSize, while "5000000000" overflows int and gives an empty size.
        String size;
        try {
            // Integer.parseInt throws on non-numeric text and on sizes above Integer.MAX_VALUE
            // (about 2 GB), leaving size empty.
            size = MusicUtils.formatFileSize(Integer.parseInt(audioFile.size));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            size = "";
        }
        // Duration appears only together with size, but extension is appended either way. Example:
        // "03:25   -   4.1 MB   -   mp3". With no size the result is "   -   mp3".
        if (!size.isEmpty()) {
            subtitle = duration + "   -   " + size;
        }
        if (!extension.isEmpty()) {
            subtitle = subtitle + "   -   " + extension;
        }
        songViewHolder.subtitle.setText(String.valueOf(subtitle));
        // asBitmap with a FileDescriptorBitmapDecoder around VideoBitmapDecoder makes Glide take a
        // frame from the video instead of decoding the file as an image, and ARGB_8888 keeps full
        // colour. The default image shows while loading and on failure.
        Glide.with(this.context).load(audioFile.path).asBitmap().placeholder(this.context.getResources().getDrawable(R.drawable.ic_default_image)).error(this.context.getResources().getDrawable(R.drawable.ic_default_image)).videoDecoder(new FileDescriptorBitmapDecoder(new VideoBitmapDecoder(), Glide.get(this.context).getBitmapPool(), DecodeFormat.PREFER_ARGB_8888)).into(songViewHolder.albumArt);

        // The popup dialog offers play, delete and share. Each action dismisses it before doing
        // its work.
        songViewHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A new dialog is built on every tap, so each opening gets fresh listeners bound
                // to this row.
                final Dialog dialog = new Dialog(context, R.style.Mp3EditorDialog);
                dialog.setContentView(R.layout.video_action_dialog);
                final TextView playText = (TextView) dialog.findViewById(R.id.PlaySongTextView);
                final TextView deleteText = (TextView) dialog.findViewById(R.id.DeleteTextView);
                final TextView shareText = (TextView) dialog.findViewById(R.id.ShareTextView);

                playText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        dialog.dismiss();
                        try {
                            // From API 24 on, files are handed to other apps through the FileProvider
                            Uri uri;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                uri = Uri.fromFile(new File(audioFile.path));
                            } else {
                                // The authority must match a provider declared for this app, or
                                // getUriForFile throws IllegalArgumentException.
                                uri = FileProvider.getUriForFile(context, "selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.fileprovider", new File(audioFile.path));
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "video/*");
                            // Without this grant, the receiving app cannot read the FileProvider
                            // content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The action dialog closes before the confirmation opens, so only one
                        // dialog shows at a time.
                        dialog.dismiss();

                        // Delete uses the position and AudioFile captured when this row was bound.
                        // Regular.ttf styles the title and both buttons, and Light.ttf styles the
                        // message. Both are loaded from assets each time the dialog opens.
                        Typeface regularFont = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");
                        Typeface lightFont = Typeface.createFromAsset(context.getAssets(), "Light.ttf");
                        // setCancelable(true) lets back or an outside tap close the prompt without
                        // deleting. The title goes into the message before " ?".
                        // SongDeleteListener gets this adapter, the context, the bound AudioFile
                        // and the bind-time position, while Cancel only dismisses.
                        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle).setTitle(context.getResources().getString(R.string.delete_song)).setMessage("\n" + context.getResources().getString(R.string.delete_song_message) + " " + audioFile.title + " ?\n").setCancelable(true).setNegativeButton(context.getResources().getString(R.string.progress_dialog_cancel), new SongDeleteCancelListener(VideoListAdapter.this)).setPositiveButton(context.getResources().getString(R.string.delete_label), new SongDeleteListener(VideoListAdapter.this, context, audioFile, position)).show();
                        // These lookups run after show(), because the AlertDialog builds its views
                        // only when it is shown.
                        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
                        TextView titleText = (TextView) alertDialog.findViewById(R.id.alertTitle);
                        // button1 is the positive Delete button and button2 the negative Cancel
                        // button.
                        Button positiveButton = (Button) alertDialog.getWindow().findViewById(android.R.id.button1);
                        Button negativeButton = (Button) alertDialog.getWindow().findViewById(android.R.id.button2);
                        messageText.setTypeface(lightFont);
                        titleText.setTypeface(regularFont);
                        negativeButton.setTypeface(regularFont);
                        positiveButton.setTypeface(regularFont);
                    }
                });
                shareText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Dismissed first, as Play is. Errors in building the URI or opening the
                        // chooser are printed and ignored.
                        dialog.dismiss();
                        try {
                            Uri uri;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                uri = Uri.fromFile(new File(audioFile.path));
                            } else {
                                uri = FileProvider.getUriForFile(context, "selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.fileprovider", new File(audioFile.path));
                            }
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.setType("video/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // The chooser is titled with the app name.
                            context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();
            }
        });

        songViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // listener must be assigned before any row can be clicked. It is not null-checked.
                listener.onSongAction(audioFile);
            }
        });
    }

    /**
     * The new list must be non-null because getItemCount calls size on it. It is kept by
     * reference, not copied.
     */
    public final void updateSongs(ArrayList<AudioFile> arrayList) {
        // This swaps in the new list and rebinds every row.
        this.songs = arrayList;
        this.notifyDataSetChanged();
    }

    @Override
    public final String getSectionName(int i) {
        // A null or empty title gives an empty section name. Otherwise the first character is
        // used, so "Hello" gives "H".
        if (this.songs != null && this.songs.get(i).title != null) {
            return this.songs.get(i).title.isEmpty() ? "" : this.songs.get(i).title.substring(0, 1);
        }
        return "";
    }

    /**
     * title, subtitle, albumArt and popupMenu must be found in item_song, because binding uses
     * them without a null check.
     */
    public final class SongViewHolder extends RecyclerView.ViewHolder {
        protected ImageView albumArt;
        protected RelativeLayout layout;
        protected ImageView popupMenu;
        protected TextView subtitle;
        protected TextView title;

        public SongViewHolder(View view) {
            super(view);
            this.layout = (RelativeLayout) view.findViewById(R.id.SongListLayout);
            this.title = (TextView) view.findViewById(R.id.SongTitleTextView);
            this.subtitle = (TextView) view.findViewById(R.id.SongSubTitleTextView);
            this.albumArt = (ImageView) view.findViewById(R.id.SongArtImageView);
            this.popupMenu = (ImageView) view.findViewById(R.id.PopupMenu);
        }
    }
}
