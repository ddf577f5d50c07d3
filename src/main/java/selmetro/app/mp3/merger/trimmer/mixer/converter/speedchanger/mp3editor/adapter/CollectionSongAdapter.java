/*
 * Binds each SongModel to an item_song row with its title, short duration and artist, plus album
 * art that Glide loads with ic_default_image as both placeholder and error image. Each row gets
 * three click paths: the inner layout reports to OnSongRemoveListener, and the whole row and the
 * overflow icon each open the action dialog through their own listener class. The static
 * showWriteSettingsPermissionDialog serves the ringtone, notification and alarm actions, and
 * getSectionName feeds the fast-scroll bubble.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.dialog.PlaybackDialog;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.OnSongRemoveListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the songs of a My Collection page. It also supplies the fast-scroll bubble text
 * through getSectionName. A row tap and the overflow icon both open the same song action dialog,
 * through two separate families of listeners.
 */
public final class CollectionSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Used for Glide, resources and dialogs. The view holder casts it to FragmentActivity to show
     * the playback dialog.
     */
    Context context;
    /**
     * Holds the caller's list by reference, not a copy. DeleteConfirmListener removes entries from
     * it directly, so the caller's list shrinks as well.
     */
    List<SongModel> songs;
    /**
     * Called on every inner-layout click without a null check, so it must be non-null.
     */
    OnSongRemoveListener listener;

    /**
     * Nothing is checked here. songs must be non-null because getItemCount and binding read it
     * directly.
     */
    public CollectionSongAdapter(Context context, ArrayList<SongModel> songs, OnSongRemoveListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The count follows the live list, so a removal made by DeleteConfirmListener shows up
        // once notifyDataSetChanged runs.
        return (songs.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        // Inflated with a null parent, so layout params on the root of item_song are not resolved
        // against the RecyclerView.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_song, null);
        return new SongViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only returns SongViewHolder.
        final SongViewHolder holder = (SongViewHolder) viewHolder;
        // position is the index at bind time. The listeners below capture it, along with this song
        // object, for clicks that happen later.
        final SongModel song = songs.get(position);
        // Title and subtitle are set on every bind, because recycled holders still show the
        // previous song.
        holder.titleView.setText(song.getTitle());
        holder.subtitleView.setText(MusicUtils.formatShortDuration(song.duration).toString() + " - " + song.getArtist());
        // A click on the inner song layout is reported to OnSongRemoveListener with the bind-time
        // position. It is separate from the whole-row click set further down.
        holder.songLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSongRemoved(song, position);
            }
        });
        // The art URI is built from the song id and the album id. When it fails to load, error()
        // shows the default image.
        String artUri = MusicUtils.getAlbumArtUri(song.id, song.albumId).toString();
        // Glide ties the load to context, and loading into the same ImageView cancels the request
        // left over from that view's previous song.
        Glide.with(context)
                .load(artUri)
                .placeholder(context.getResources().getDrawable(R.drawable.ic_default_image))
                .error(context.getResources().getDrawable(R.drawable.ic_default_image))
                .into(holder.artView);
        // Replaces the playback click listener set by the view holder with the action dialog
        holder.itemView.setOnClickListener(new SongRowClickListener(this, song, position));
        // The overflow icon opens the same action dialog as a row tap, with its own listener set,
        // PopupMenuClickListener.
        holder.popupMenuView.setOnClickListener(new PopupMenuClickListener(this, song, position));
    }


    /**
     * Looks up the row's child views once per inflation. All five ids must exist in item_song, or
     * the fields stay null and binding throws.
     */
    public final class SongViewHolder extends RecyclerView.ViewHolder{

        /**
         * songLayout takes the OnSongRemoveListener click and popupMenuView the action-dialog
         * click. The other three only display the song.
         */
        protected RelativeLayout songLayout;
        protected TextView titleView;
        protected TextView subtitleView;
        protected ImageView artView;
        protected ImageView popupMenuView;

        public SongViewHolder(View itemView) {
            super(itemView);
            songLayout = (RelativeLayout) itemView.findViewById(R.id.SongListLayout);
            titleView = (TextView) itemView.findViewById(R.id.SongTitleTextView);
            subtitleView = (TextView) itemView.findViewById(R.id.SongSubTitleTextView);
            artView = (ImageView) itemView.findViewById(R.id.SongArtImageView);
            popupMenuView = (ImageView) itemView.findViewById(R.id.PopupMenu);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any failure to open the playback dialog is logged and the click is ignored.
                    // This includes a context that is not a FragmentActivity, which makes the cast
                    // throw.
                    try {
                        // getAdapterPosition is read at click time, not at bind time. During an
                        // adapter update it returns -1, songs.get then throws, and the catch logs
                        // the exception. show commits its own transaction under the tag
                        // "dialog_playback".
                        PlaybackDialog
                                .newInstance(songs.get(getAdapterPosition()))
                                .show(((FragmentActivity) CollectionSongAdapter.this.context).getSupportFragmentManager().beginTransaction(), "dialog_playback");
                    } catch (Exception e) {
                        Log.e("LOG_TAG", "exception", e);
                    }
                }
            });
        }
    }

    /**
     * On API 23 and above, when the app cannot yet write system settings, shows a prompt that
     * leads to the system write-settings screen. Otherwise it does nothing. The ringtone,
     * notification and alarm choices call it instead of setting the sound.
     */
    public static void showWriteSettingsPermissionDialog(final Context context) {
        // Settings.System.canWrite exists only from API 23, so older versions skip both the check
        // and the prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                // setCancelable(false) keeps the prompt up until one of its two buttons is
                // pressed, and both buttons close it.
                AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                        .setTitle(context.getResources().getString(R.string.permission_text))
                        .setMessage("\n" + context.getResources().getString(R.string.ringtone_permission_message_text) + "\n")
                        .setCancelable(false)
                        .setNegativeButton(context.getResources().getString(R.string.progress_dialog_cancel), new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(context.getResources().getString(R.string.lets_grant), new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int id) {
                                // Repeats the version check because
                                // Settings.ACTION_MANAGE_WRITE_SETTINGS exists only from API 23.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // The package URI opens the settings page for this app
                                    // directly, not the list of all apps.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                                    PackageManager packageManager = context.getPackageManager();
                                    // MATCH_DEFAULT_ONLY counts only activities that accept an
                                    // implicit intent, which are the ones startActivity would use.
                                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                    // Checks that some activity can handle the intent, because
                                    // startActivity throws ActivityNotFoundException when none
                                    // can. A toast is shown in that case.
                                    boolean isIntentSafe = list.size() > 0;

                                    if (isIntentSafe) {
                                        // The user grants or refuses on that screen, and the app
                                        // learns the result only by calling canWrite again.
                                        context.startActivity(intent);
                                    } else {
                                        Toast.makeText(context, "No app found to handle settings write permission", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // The prompt closes whether or not the settings screen was opened.
                                dialog.dismiss();
                            }
                        })
                        .show();
                // Both font files must exist in assets. Typeface.createFromAsset throws if either
                // is missing.
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");
                Typeface typeface_light = Typeface.createFromAsset(context.getAssets(), "Light.ttf");
                // The dialog builds these views in show(), so they are looked up only after it. If
                // any is missing, the setTypeface calls below throw on null.
                TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                TextView title = (TextView) dialog.findViewById(R.id.alertTitle);
                // button1 is the positive button and button2 the negative one.
                Button btnPositive = (Button) dialog.getWindow().findViewById(android.R.id.button1);
                Button btnNegative = (Button) dialog.getWindow().findViewById(android.R.id.button2);
                // Light.ttf styles the message, and Regular.ttf styles the title and both buttons.
                messageText.setTypeface(typeface_light);
                title.setTypeface(typeface);
                btnNegative.setTypeface(typeface);
                btnPositive.setTypeface(typeface);
            }
        }
    }
    @Override
    public String getSectionName(int i) {

        // Returns the first character of the title at index i, or an empty string for a null list,
        // a null title or an empty title, so "Yesterday" gives "Y". i must be a valid index, or
        // songs.get throws.
        if (songs != null) {
            if (songs.get(i).getTitle() != null) {
                if (!songs.get(i).getTitle().isEmpty())
                    return songs.get(i).getTitle().substring(0, 1);
                else
                    return "";
            }
            else
                return "";
        }
        else
            return "";
    }
}
