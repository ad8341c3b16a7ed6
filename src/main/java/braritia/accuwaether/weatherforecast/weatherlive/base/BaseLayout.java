/*
 * An abstract FrameLayout whose subclasses must supply setupRecycler to prepare their list.
 */
package braritia.accuwaether.weatherforecast.weatherlive.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseLayout extends FrameLayout {
    public BaseLayout(Context context) {
        super(context);
    }

    protected abstract void setupRecycler();
}
