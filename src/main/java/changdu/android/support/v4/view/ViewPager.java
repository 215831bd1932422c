/*
 * Passes both constructors through to the AndroidX view pager and changes no behaviour, giving the
 * project its own pager type.
 */
package changdu.android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/** The project's view pager type. */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
