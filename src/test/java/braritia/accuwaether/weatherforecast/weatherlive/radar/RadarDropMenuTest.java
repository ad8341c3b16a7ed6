/*
 * Checks MainActivity's radar type menu. The stored type starts as rain, with row 0 drawn active.
 * A tap while offline shows a toast and changes nothing that is checked. A tap while online stores
 * wind and updates the row and the title. A new activity shows the stored choice. activeRow finds
 * the active row from the title colours.
 */
package braritia.accuwaether.weatherforecast.weatherlive.radar;

import braritia.accuwaether.weatherforecast.weatherlive.MainActivity;
import braritia.accuwaether.weatherforecast.weatherlive.R;
import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadarDropMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aTappedTypeIsStoredShownAndKept() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView types = activity.findViewById(R.id.rv_drop_menu);
        assertEquals("rain", PreferenceHelper.getRadarType(app));
        assertEquals(0, activeRow(types));

        // The current network info is kept so it can be restored; setting it to null makes the app
        // see no active network.
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        connectivity.setActiveNetworkInfo(null);
        tap(types, 1);
        // The offline tap changes neither the stored type nor the active row.
        assertEquals(app.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals("rain", PreferenceHelper.getRadarType(app));
        assertEquals(0, activeRow(types));

        connectivity.setActiveNetworkInfo(online);
        tap(types, 1);
        assertEquals("wind", PreferenceHelper.getRadarType(app));
        assertEquals(1, activeRow(types));
        assertEquals("Radar: Wind", ((TextView) activity.findViewById(R.id.tv_radar_type)).getText().toString());

        // A second activity, built from scratch, reads the stored type, so the choice outlives the
        // first activity.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activeRow(reopened.findViewById(R.id.rv_drop_menu)));
        assertEquals("Radar: Wind", ((TextView) reopened.findViewById(R.id.tv_radar_type)).getText().toString());
    }

    private void tap(RecyclerView types, int position) {
        // The click goes to the inner view_type_radar_item rather than the row view, and idling
        // runs the work it posted.
        types.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.view_type_radar_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The row drawn active: its title is black, the others white.
     */
    private int activeRow(RecyclerView types) {
        // -1 means no black title and -2 more than one. With rows 0 and 2 black, the loop first
        // sets 0, then -2.
        int active = -1;
        for (int i = 0; i < types.getAdapter().getItemCount(); i++) {
            // A position with no bound holder makes this line throw.
            TextView title = types.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_type_map_radar);
            if (title.getCurrentTextColor() == app.getResources().getColor(R.color.black)) {
                active = active == -1 ? i : -2;
            }
        }
        return active;
    }
}
