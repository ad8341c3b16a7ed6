/*
 * Checks that the app's launcher entry is MainActivity and that its radar menu comes up with four
 * types. It then writes a picture of the first screen for inspection.
 */
package braritia.accuwaether.weatherforecast.weatherlive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Android's launcher intent opens MainActivity; its first screen is saved as
 * target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void launcherOpensTheFirstScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup() takes the activity through create, start and resume and makes it visible. Idling
        // the main looper then runs the work it posted, so the adapter is filled before it is
        // counted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView radarTypes = activity.findViewById(R.id.rv_drop_menu);
        assertEquals(4, radarTypes.getAdapter().getItemCount());

        View screen = activity.getWindow().getDecorView();
        // The decor view has a size only after setup laid it out, and Bitmap.createBitmap rejects
        // a width or height of 0. NATIVE graphics mode lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
