/*
 * Formats chart point values for the charting library as whole-number temperatures, adding a small
 * raised o as a degree mark on Lollipop and later.
 */
package braritia.accuwaether.weatherforecast.weatherlive.custom;

import android.content.Context;
import android.os.Build;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class TemperatureValueFormatter implements IValueFormatter {
    private Context context;

    public TemperatureValueFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        StringBuilder text = new StringBuilder();
        // Math.round on a float rounds half up to an int, so 21.5 shows as 22 and -0.5 as 0.
        text.append(Math.round(value));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            text.append("ᵒ");
        return text.toString().trim();
    }
}
