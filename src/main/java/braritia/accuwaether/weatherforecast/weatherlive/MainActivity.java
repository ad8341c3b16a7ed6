/*
 * Builds the start screen. The units button opens the unit dialog, and a RadarDropMenuView is
 * added into its frame with this activity as its listener. The radar label is set once in onCreate
 * from the saved preference, and again on each menu choice through onRadarTypeSelected.
 */
package braritia.accuwaether.weatherforecast.weatherlive;

import braritia.accuwaether.weatherforecast.weatherlive.custom.UnitSettingsDialog;
import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;
import braritia.accuwaether.weatherforecast.weatherlive.models.radar.RadarType;
import braritia.accuwaether.weatherforecast.weatherlive.radar.dropmenu.RadarDropMenuView;
import braritia.accuwaether.weatherforecast.weatherlive.radar.dropmenu.RadarTypeListener;
import braritia.accuwaether.weatherforecast.weatherlive.utils.radar.RadarTypeProvider;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's start: the units button opens the unit settings, and the radar menu chooses the radar
 * type shown above it.
 */
public class MainActivity extends FragmentActivity implements RadarTypeListener {
    private TextView radarTypeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        radarTypeText = findViewById(R.id.tv_radar_type);
        // On the back stack, so that the dialog's done button closes it through onBackPressed.
        findViewById(R.id.btn_units).setOnClickListener(view -> UnitSettingsDialog.newInstance()
                .show(getSupportFragmentManager().beginTransaction().addToBackStack(null), "UnitSettingsDialog"));
        ((ViewGroup) findViewById(R.id.fl_radar_menu)).addView(new RadarDropMenuView(this, this));
        // Compares each provided type with the saved string. If nothing matches, the label keeps
        // the text the layout gave it. If two types share the string, the last match sets the
        // label.
        for (RadarType type : RadarTypeProvider.getRadarTypes(this)) {
            if (type.type.equals(PreferenceHelper.getRadarType(this))) {
                onRadarTypeSelected(type);
            }
        }
    }

    @Override
    public void onRadarTypeSelected(RadarType type) {
        // Reached both from the drop menu and from the saved-type loop in onCreate. The title is
        // put into the lbl_radar_type format string.
        radarTypeText.setText(getString(R.string.lbl_radar_type, type.title));
    }
}
