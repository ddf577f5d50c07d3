/*
 * Lists SongModel entries with a title, a line of duration and artist, and album art, and gives
 * the fast-scroll bar the first letter of each title. A tap on a row body goes to
 * OnSongRemoveListener with the song and its bind-time position. The popup icon gets a
 * SongPopupListener holding this adapter, the song and the position, and the dialog listeners in
 * this package read their state from it. The songs list is public and shared, so
 * SongRemoveListener can shrink it and refresh the adapter. The static showWriteSettingsDialog is
 * separate from the list: on API 23 and later it asks for permission to write system settings when
 * the app lacks it.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.OnSongRemoveListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public final class SongAdapter extends RecyclerView.Adapter< RecyclerView.ViewHolder > implements FastScrollRecyclerView.SectionedAdapter
{
    /**
     * Not set by the constructor, so it has to be assigned from outside before any row is tapped.
     */
    public OnSongRemoveListener listener;
    /**
     * Kept as the reference passed in, and public so that SongRemoveListener can remove entries
     * from it.
     */
    public List< SongModel > songs;
    /**
     * Package-private so the dialog listeners can build dialogs from it; SongPlaybackListener
     * casts it to FragmentActivity.
     */
    Context context;

    public SongAdapter(Context context, ArrayList< SongModel > songModels )
    {
        super();
        this.context = context;
        this.songs = songModels;
    }

    /**
     * Does nothing below API 23 or when Settings.System.canWrite already returns true. Otherwise
     * it shows a non-cancelable dialog that only its two buttons can close.
     */
    public static void showWriteSettingsDialog(final Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (!Settings.System.canWrite(context))
            {
                AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle).setTitle(context.getResources().getString(R.string.permission_text)).setMessage("\n" + context.getResources().getString(R.string.ringtone_permission_message_text) + "\n").setCancelable(false).setNegativeButton(context.getResources().getString(R.string.progress_dialog_cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which)
                    {
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton(context.getResources().getString(R.string.lets_grant), new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            // Open the system screen where the user can allow this app to modify system settings
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));

                            // Check if there is an app to handle the intent
                            boolean canHandleIntent = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;

                            if (canHandleIntent) {
                                // The intent has a handler, so start the activity
                                context.startActivity(intent);
                            } else {
                                // No app can handle the intent, so tell the user
                                Toast.makeText(context, "No app found to handle settings write permission", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Runs in both branches, so the dialog closes even when no settings screen
                        // could be started.
                        dialogInterface.dismiss();

                    }
                }).show();
                // The fonts are applied after show() because findViewById on an AlertDialog only
                // finds views once show() has created its content. createFromAsset throws if these
                // asset files are absent.
                Typeface regularFont = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");
                Typeface lightFont = Typeface.createFromAsset(context.getAssets(), "Light.ttf");
                TextView messageText = dialog.findViewById(android.R.id.message);
                TextView titleText = dialog.findViewById(R.id.alertTitle);
                // button1 and button2 are the platform ids of the positive and negative buttons.
                Button positiveButton = dialog.getWindow().findViewById(android.R.id.button1);
                Button negativeButton = dialog.getWindow().findViewById(android.R.id.button2);
                messageText.setTypeface(lightFont);
                titleText.setTypeface(regularFont);
                negativeButton.setTypeface(regularFont);
                positiveButton.setTypeface(regularFont);
            }
        }
    }

    @Override
    public final int getItemCount()
    {
        return this.songs.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // With a null root, the layout_ attributes on the XML root are not applied, and
        // RecyclerView gives the row its default layout parameters.
        View v2 = LayoutInflater.from( parent.getContext() ).inflate(R.layout.item_song, null);
        RecyclerView.ViewHolder holder = new SongViewHolder(v2);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position )
    {
        SongViewHolder holder = (SongViewHolder) viewHolder;

        // Declared final so the click listener below can capture this song.
        final SongModel song = this.songs.get(position);
        holder.titleView.setText(song.getTitle());
        // The subtitle is the duration formatted by MusicUtils.formatShortDuration, then " - ",
        // then the artist.
        holder.subtitleView.setText(MusicUtils.formatShortDuration(song.duration).toString()+" - "+song.getArtist());

        // A tap on the row body passes this song and the position captured at bind time to the
        // external listener.
        holder.songLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v5)
            {
                listener.onSongRemoved(song, position);
            }
        });

        // Glide loads the album art URI built from the song id and album id, and shows the default
        // image both while loading and when loading fails.
        Glide.with(context).load(MusicUtils.getAlbumArtUri(song.id, song.albumId).toString()).placeholder(context.getResources().getDrawable(R.drawable.ic_default_image)).error(context.getResources().getDrawable(R.drawable.ic_default_image)).into(holder.artView);
        // Each bind creates a new SongPopupListener, so the popup acts on the song and position of
        // this binding.
        holder.popupButton.setOnClickListener(new SongPopupListener(this, song, position));
    }

    /**
     * Gives the fast-scroll bubble the first UTF-16 char of the title, so "Yesterday" gives "Y".
     * It returns an empty string when the list is null or the title is null or empty.
     */
    @Override
    public final String getSectionName(int i)
    {
        if (songs != null) {
            if (songs.get(i).getTitle() != null) {
                if (!songs.get(i).getTitle().isEmpty())
                    return songs.get(i).getTitle().substring(0, 1);
                else
                    return "";
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Caches the five row views once per inflated row for onBindViewHolder.
     */
    public final class SongViewHolder extends RecyclerView.ViewHolder
    {
        protected RelativeLayout songLayout;
        protected TextView titleView;
        protected TextView subtitleView;
        protected ImageView artView;
        protected ImageView popupButton;

        public SongViewHolder(View view)
        {
            super(view);
            this.songLayout = view.findViewById(R.id.SongListLayout);
            this.titleView = view.findViewById(R.id.SongTitleTextView);
            this.subtitleView = view.findViewById(R.id.SongSubTitleTextView);
            this.artView = view.findViewById(R.id.SongArtImageView);
            this.popupButton = view.findViewById(R.id.PopupMenu);
        }
    }

}
