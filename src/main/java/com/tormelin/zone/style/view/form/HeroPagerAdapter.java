/*
 * Splits hero items into ViewPager pages of rows × columns cells and builds each page when it is
 * asked for. A page is a vertical stack of horizontal rows. Only PortalItem_Style10 items become
 * StyleHeroView cells. Any other item, and each slot past the last item, gets a blank View so the
 * columns in every row stay the same width. Each avatar click is bound to a
 * HeroAvatarClickListener carrying the form and that hero's data.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.view.StyleHeroView;

import java.util.ArrayList;

import changdu.android.support.v4.view.PagerAdapter;

/**
 * Pages of heroes, rows x columns per page; an avatar opens the hero's page.
 */
public class HeroPagerAdapter extends PagerAdapter {
    private final HeroAreaMoreFormView formView;
    private final int size;
    private final int columns;
    private final int rows;
    private final ArrayList<ProtocolData.PortalItem_BaseStyle> items;

    public HeroPagerAdapter(HeroAreaMoreFormView formView, int size, int columns, int rows,
                            ArrayList<ProtocolData.PortalItem_BaseStyle> items) {
        this.formView = formView;
        // Capped at the list length so indexes below size are always valid; items past it are
        // never shown.
        this.size = Math.min(size, items.size());
        // At least one column and one row, so perPage in getCount is never zero.
        this.columns = Math.max(1, columns);
        this.rows = Math.max(1, rows);
        this.items = items;
    }

    @Override
    public int getCount() {
        int perPage = columns * rows;
        // Ceiling division: 3 columns, 2 rows and 14 items give perPage 6 and (14 + 5) / 6 = 3
        // pages, the last holding two heroes; a size of 0 gives no pages.
        return (size + perPage - 1) / perPage;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(container.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        int first = position * columns * rows;
        // Stops at the first row that would start at or past size, so the last page has no wholly
        // blank rows.
        for (int r = 0; r < rows && first + r * columns < size; r++) {
            LinearLayout row = new LinearLayout(container.getContext());
            for (int c = 0; c < columns; c++) {
                int i = first + r * columns + c;
                View cell = i < size && items.get(i) instanceof ProtocolData.PortalItem_Style10
                        ? createHero((ProtocolData.PortalItem_Style10) items.get(i)) : new View(container.getContext());
                // Zero width with weight 1 shares the row equally among the cells.
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            page.addView(row);
        }
        container.addView(page);
        return page;
    }

    private View createHero(ProtocolData.PortalItem_Style10 data) {
        StyleHeroView hero = new StyleHeroView(formView.getContext());
        hero.setDrawablePullover(formView.getDrawablePullover());
        hero.setStyle(StyleHeroView.HeroStyle.fromStar(data.heroStar));
        hero.setHint(data.heroStar);
        hero.setAvatarUrl(data.img);
        hero.setUserAccount(data.userAccount);
        hero.setLevel(data.heroLevelImg, 0);
        hero.setOnAvatarClickListener(new HeroAvatarClickListener(formView, data));
        return hero;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
