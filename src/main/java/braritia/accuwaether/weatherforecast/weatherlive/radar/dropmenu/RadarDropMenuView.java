/*
 * Builds the radar-type picker. The type list comes from RadarTypeProvider and the current choice
 * from PreferenceHelper, and both go into a RadarTypeAdapter on a two-column grid. The view
 * registers itself as the adapter's listener, so a tap comes back to onRadarTypeSelected here.
 * That method checks the network before saving the choice and forwarding it.
 */
package braritia.accuwaether.weatherforecast.weatherlive.radar.dropmenu;

import braritia.accuwaether.weatherforecast.weatherlive.R;
import braritia.accuwaether.weatherforecast.weatherlive.base.BaseLayout;
import braritia.accuwaether.weatherforecast.weatherlive.utils.radar.RadarTypeProvider;
import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;
import braritia.accuwaether.weatherforecast.weatherlive.models.radar.RadarType;
import braritia.accuwaether.weatherforecast.weatherlive.radar.adapter.RadarTypeAdapter;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down panel that lists radar types in two columns. A chosen type is saved to preferences and
 * passed on to the outer RadarTypeListener.
 */
public class RadarDropMenuView extends BaseLayout implements RadarTypeListener {
    private List<RadarType> radarTypes = new ArrayList<>();
    private Context context;
    private RadarTypeListener listener;
    private RadarTypeAdapter adapter;
    private RecyclerView recyclerView;
    private View rootView;

    /**
     * Kept in step with the stored preference: it is set when the types load and again whenever a
     * tap is accepted.
     */
    private String selectedType = "";

    public RadarDropMenuView(Context context, RadarTypeListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        initView();
    }

    public void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(rootView);
        // Must run before setupRecycler, which hands selectedType and the filled list to the
        // adapter.
        loadRadarTypes();
        setupRecycler();
    }

    private void loadRadarTypes() {
        radarTypes.clear();
        radarTypes.addAll(RadarTypeProvider.getRadarTypes(context));
        selectedType = PreferenceHelper.getRadarType(context);
        // With no stored choice, the first provided type becomes the default and is saved, so
        // later readers of the preference see the same type. This needs the provider to return at
        // least one type.
        if (selectedType.isEmpty()) {
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void setupRecycler() {
        adapter = new RadarTypeAdapter(context, radarTypes, this, selectedType);
        recyclerView = rootView.findViewById(R.id.rv_drop_menu);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRadarTypeSelected(RadarType type) {
        // When offline, a tap only shows a toast. The selection, the preference and the highlight
        // stay as they were, and the outer listener is not called.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        selectedType = type.type;
        PreferenceHelper.setRadarType(context, selectedType);
        adapter.setSelectedType(selectedType);
        listener.onRadarTypeSelected(type);
    }
}
