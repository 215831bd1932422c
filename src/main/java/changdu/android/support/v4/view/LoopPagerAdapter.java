package changdu.android.support.v4.view;

/**
 * Pager adapter whose page count may loop over its items: getItemCount is the number of distinct
 * items, and getItemIndex maps a pager position onto them.
 */
public abstract class LoopPagerAdapter extends PagerAdapter {

    public abstract int getItemCount();

    public int getItemIndex(int position) {
        int count = getItemCount();
        return count > 0 ? position % count : position;
    }
}
