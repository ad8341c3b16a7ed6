package braritia.accuwaether.weatherforecast.weatherlive.custom;

import android.content.Context;
import android.os.Build;

import com.github.mikephil.charting.d.i;
import com.github.mikephil.charting.e.f;

public class TemperatureValueFormatter implements f {
    private Context context;

    public TemperatureValueFormatter(Context context) {
        this.context = context;
    }

    /**
     * Math.round rounds half up, so 21.5 becomes 22 and -2.5 becomes -2. The degree mark is
     * appended only on LOLLIPOP and later.
     */
    @Override
    public String a(float value, i entry, int dataSetIndex, com.github.mikephil.charting.j.i viewPortHandler) {
        StringBuilder text = new StringBuilder();
        text.append(Math.round(value));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            text.append("ᵒ");
        return text.toString().trim();
    }
}
