/*
 * Shows a list of ModuleModel entries as rows with an icon and a title, and reports the moduleId
 * of a tapped row to a ModuleClickListener. onCreateViewHolder inflates each row and wraps it in a
 * ModuleViewHolder, which looks up the icon and title views once. onBindViewHolder then fills
 * those views from the entry at the given position and attaches a click handler. The adapter reads
 * the list it was given each time it counts or binds rows.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.DashboardActivity;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.ModuleClickListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.ModuleModel;

import java.util.ArrayList;

public final class ModuleAdapter extends RecyclerView.Adapter< RecyclerView.ViewHolder >
{
    /**
     * The caller's list is stored by reference, so getItemCount and binding always see its current
     * contents; the caller has to notify the adapter after changing it.
     */
    ArrayList< ModuleModel > modules;

    /**
     * Called with the tapped row's moduleId and used without a null check, so it has to be
     * non-null before any row is tapped.
     */
    ModuleClickListener listener;

    private Context context;

    public ModuleAdapter(DashboardActivity context, ArrayList<ModuleModel> modules, ModuleClickListener listener )
    {
        super();
        this.context = context;
        this.modules = modules;
        this.listener = listener;
    }

    @Override
    public final int getItemCount()
    {
        return modules.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Passing the parent with attachToRoot false applies the row's XML layout parameters
        // without attaching the view, because RecyclerView adds the row itself.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.home_list_item, parent, false);
        return new ModuleViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
    {
        // The cast holds because onCreateViewHolder returns a ModuleViewHolder for every viewType.
        ModuleViewHolder holder = (ModuleViewHolder) viewHolder;
        holder.iconView.setImageDrawable(this.modules.get(position).icon);
        holder.titleView.setText(this.modules.get(position).title);

        // A new listener replaces the one from the view's previous binding. It captures the
        // position at bind time, so binding position 2 makes a tap report modules.get(2).moduleId.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                listener.onModuleClick(modules.get(position).moduleId);
            }
        });
    }

    /**
     * Looking the child views up once per inflated row keeps each bind from searching the view
     * tree again.
     */
    public final class ModuleViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView iconView;
        private TextView titleView;

        public ModuleViewHolder(View view)
        {
            super(view);

            this.iconView = view.findViewById(R.id.ModuleImageView);
            this.titleView = view.findViewById(R.id.ModuleTextView);
        }
    }
}
