/*
 * Listens to its own seek bar, set in the constructor, and acts only on release: full progress
 * calls the listener, and anything short snaps back to zero.
 */
package braritia.accuwaether.weatherforecast.weatherlive.weather.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Slide to unlock: letting go at the end of the bar unlocks, anywhere else slides it back.
 */
public class UnlockBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    public interface UnlockListener {
        void onUnlock();
    }

    private UnlockListener unlockListener;

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setting another change listener later would replace this one and disable unlocking.
        setOnSeekBarChangeListener(this);
    }

    public void setOnUnlockListener(UnlockListener unlockListener) {
        this.unlockListener = unlockListener;
    }

    public void reset() {
        setProgress(0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Without a listener even a full slide resets; after an unlock the bar stays full until
        // reset is called.
        if (getProgress() == getMax() && unlockListener != null) {
            unlockListener.onUnlock();
        } else {
            reset();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
}
