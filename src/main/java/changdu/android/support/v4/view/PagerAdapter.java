package changdu.android.support.v4.view;

/** The project's pager adapter type, used by {@link ViewPager} and com.tormelin.common.view.PagerLayout. */
public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
