/*
 * A ViewPager whose swiping can be switched off, and whose page changes and touch handling swallow
 * exceptions instead of throwing them. setPagingEnabled sets a flag that both touch methods read.
 * When the flag is false, they neither intercept nor consume touches, so swipes do nothing while
 * setCurrentItem can still move pages. Exceptions from super are logged for page changes and
 * turned into a false, not-handled result for touches.
 */
package braritia.accuwaether.weatherforecast.weatherlive.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.utility.DebugLog;

public class CustomViewPager extends ViewPager {

    /**
     * Starts true, so the pager swipes normally until setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;


    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public void setCurrentItem(int item) {

        try {
            super.setCurrentItem(item);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        try {
            super.setCurrentItem(item, smoothScroll);
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (this.pagingEnabled) {
            try {
                // A pager with no children, or whose adapter's getCount() is 0, ignores the touch before
                // super is reached.
                return this.getChildCount() != 0 && (this.getAdapter() == null || this.getAdapter().getCount() != 0) && super.onTouchEvent(ev);
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (this.pagingEnabled) {
            try {
                // Same guard as onTouchEvent; returning false leaves the gesture to the child
                // views.
                return this.getChildCount() != 0 && (this.getAdapter() == null || this.getAdapter().getCount() != 0) && super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

}
