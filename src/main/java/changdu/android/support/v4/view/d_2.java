package changdu.android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter in short names: f is the page count, k builds a page, b destroys one, r marks the
 * current one, g is a page's position, l matches a view to its page. z is the number of distinct
 * items, and A maps a pager position onto them, for adapters whose count loops over the items.
 */
public abstract class d_2 extends PagerAdapter {

    public abstract int f();

    public abstract Object k(ViewGroup container, int position);

    public abstract void b(ViewGroup container, int position, Object object);

    public abstract boolean l(View view, Object object);

    public abstract int z();

    public void r(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    public int g(Object object) {
        return POSITION_UNCHANGED;
    }

    public int A(int position) {
        int count = z();
        return count > 0 ? position % count : position;
    }

    @Override
    public int getCount() {
        return f();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return k(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        b(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        r(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        return g(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return l(view, object);
    }
}
