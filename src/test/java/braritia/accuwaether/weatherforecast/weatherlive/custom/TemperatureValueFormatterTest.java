/*
 * Checks that the chart temperature formatter rounds halves toward the larger number, 21.5 to 22
 * and -2.5 to -2, and appends the character ᵒ; its other arguments are passed as null and 0.
 */
package braritia.accuwaether.weatherforecast.weatherlive.custom;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TemperatureValueFormatterTest {
    @Test
    public void roundsHalfUpAndAddsTheDegreeMark() {
        TemperatureValueFormatter formatter = new TemperatureValueFormatter(RuntimeEnvironment.getApplication());
        assertEquals("22ᵒ", formatter.getFormattedValue(21.5f, null, 0, null));
        assertEquals("-2ᵒ", formatter.getFormattedValue(-2.5f, null, 0, null));
    }
}
