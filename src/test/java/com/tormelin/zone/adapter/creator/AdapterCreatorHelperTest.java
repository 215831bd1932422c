/*
 * Pins down how a form's style and column count choose its row creator and row size, using
 * hand-built PortalForm objects and no server. It also renders two rows in a bare Robolectric
 * activity to check what they show. form() sets only style and rowCol, so each lookup case shows
 * what those two fields decide on their own.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.skin.SkinManager;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemData;
import com.tormelin.zone.adapter.StyleAdapter;
import com.tormelin.zone.adapter.StyleIds;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.IconView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** Which creator draws a row of each style, how many of a form's items go in one row, and what a row shows. */
@RunWith(RobolectricTestRunner.class)
public class AdapterCreatorHelperTest {

    /**
     * PortalForm is an inner class, so it needs an enclosing ProtocolData instance; every field
     * but style and rowCol keeps its default.
     */
    private static ProtocolData.PortalForm form(int style, int columns) {
        ProtocolData.PortalForm form = new ProtocolData().new PortalForm();
        form.style = style;
        form.rowCol = columns;
        return form;
    }

    /**
     * Wraps the form in a FormItem so the lookup sees a form row; searchKey is passed through
     * unchanged, null included.
     */
    private static Class<?> creator(int style, int columns, String searchKey) {
        return AdapterCreatorHelper.getCreatorClass(new FormItem(form(style, columns)), searchKey);
    }

    @Test
    public void theStyleAndTheFormsLayoutChooseTheCreator() {
        // For style 4 the search key alone changes the pick, from MixCommonCreator to
        // SimpleMixCreator. For style 3, rowCol going from 1 to 2 switches to the multi-column
        // creator.
        assertEquals(MixCommonCreator.class, creator(4, 1, null));
        assertEquals(SimpleMixCreator.class, creator(4, 1, "clock"));
        assertEquals(TopTxtItemCreator.class, creator(3, 1, null));
        assertEquals(TopTxtMultiColItemCreator.class, creator(3, 2, null));
        assertEquals(CategorySpecItemCreator.class, creator(42, 2, null));
        assertEquals(DividerCreator2.class, creator(67, 1, null));
        // ItemData rows built from StyleIds constants pick divider creators without any form
        // behind them.
        assertEquals(DividerItemCreator.class, AdapterCreatorHelper.getCreatorClass(new ItemData(StyleIds.DIVIDER), null));
        assertEquals(DividerCreator.class, AdapterCreatorHelper.getCreatorClass(new ItemData(StyleIds.LINE), null));
        // An unknown style (999) falls back to EmptyItemCreator instead of failing.
        assertEquals(EmptyItemCreator.class, creator(999, 1, null));
    }

    @Test
    public void rowSizeFollowsTheStyle() {
        // Row size is not simply rowCol: style 41 gives 3 with rowCol 1, and style 3 gives 4 with
        // rowCol 9. Both style 8 and an unknown style give 0.
        assertEquals(1, AdapterCreatorHelper.getRowSize(form(4, 1)));
        assertEquals(3, AdapterCreatorHelper.getRowSize(form(41, 1)));
        assertEquals(4, AdapterCreatorHelper.getRowSize(form(3, 9)));
        assertEquals(0, AdapterCreatorHelper.getRowSize(form(8, 1)));
        assertEquals(0, AdapterCreatorHelper.getRowSize(form(999, 1)));
    }

    @Test
    public void aOneLetterCaptionIsShownOverItsForm() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SkinManager.init(activity); // as the home screen does before any page opens
        ListView list = new ListView(activity);
        // The adapter gets the shared image pullover and the ListView it feeds, which is also
        // passed to getView below.
        StyleAdapter adapter = new StyleAdapter(activity, DrawablePulloverHolder.getPullover(), list);
        StyleHelper.FormGroup group = new StyleHelper.FormGroup();
        ProtocolData.PortalForm form = form(4, 1);
        form.caption = "A";
        group.forms.add(form);
        ArrayList<StyleHelper.FormGroup> groups = new ArrayList<>();
        groups.add(group);
        // One group holding one captioned style-4 form; position 0 is expected to be that form's
        // caption row.
        adapter.setGroups(groups);
        IconView caption = adapter.getView(0, null, list).findViewById(R.id.caption);
        // The caption text sits in the IconView's second child (index 1); the cast fails if that
        // child is not a TextView.
        assertEquals("A", ((TextView) caption.getChildAt(1)).getText().toString());
    }

    @Test
    public void aBookWithoutASortShowsNoSortBadge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A style-3 row with one book whose sort field is never set, so the creator sees its
        // default value.
        FormItem row = new FormItem(form(3, 1));
        ProtocolData.PortalItem_Style3 book = new ProtocolData().new PortalItem_Style3();
        book.left = "The Paper Engineer";
        book.introduce = "A book";
        row.items.add(book);
        // Passing null as the recycled view makes the creator build a fresh view, with a throwaway
        // FrameLayout as parent.
        View view = new TopTxtItemCreator().createView(activity, DrawablePulloverHolder.getPullover(), row, null,
                new FrameLayout(activity));
        assertEquals(View.GONE, view.findViewById(R.id.sort).getVisibility());
    }
}
