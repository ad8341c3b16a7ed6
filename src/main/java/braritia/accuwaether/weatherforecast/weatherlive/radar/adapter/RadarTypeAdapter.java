/*
 * Shows each radar type as a tile with its title and icon, and highlights the one whose type
 * string matches the current selection. Taps go straight to the RadarTypeListener given at
 * construction. The adapter never changes the selection itself, so the owner must call
 * setSelectedType to move the highlight.
 */
package braritia.accuwaether.weatherforecast.weatherlive.radar.adapter;

import braritia.accuwaether.weatherforecast.weatherlive.R;
import braritia.accuwaether.weatherforecast.weatherlive.models.radar.RadarType;
import braritia.accuwaether.weatherforecast.weatherlive.radar.dropmenu.RadarTypeListener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter<RadarTypeAdapter.RadarTypeViewHolder> {
    private Context context;
    private List<RadarType> radarTypes;
    /**
     * Compared to RadarType.type ignoring case, so "rain" and "RAIN" select the same row. A value
     * that matches no row leaves every row in its plain style.
     */
    private String selectedType;
    private RadarTypeListener listener;

    public RadarTypeAdapter(Context context, List<RadarType> radarTypes, RadarTypeListener listener, String selectedType) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    /**
     * Rebinds every row, because both the old and the new selected row must swap icon, background
     * and text color.
     */
    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    @Override
    public RadarTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_drop, parent, false);
        return new RadarTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RadarTypeViewHolder holder, int position) {
        final RadarType type = radarTypes.get(position);
        holder.titleView.setText(type.title);
        // Both branches set the icon, the background and the text color, so a recycled holder
        // never keeps the look of the row it showed before.
        if (type.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(type.iconActive);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(type.icon);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row's RadarType, which was captured as final at bind time, instead of
                // reading the position when the tile is tapped.
                listener.onRadarTypeSelected(type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public class RadarTypeViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ViewGroup container;

        public RadarTypeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_type_map_radar);
            iconView = itemView.findViewById(R.id.iv_type_map_radar);
            container = itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
