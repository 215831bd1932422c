package com.tormelin.zone.adapter.creator;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemData;
import com.tormelin.zone.adapter.StyleIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Which creator draws a row of each style, and how many of a form's items go in one row. */
@RunWith(RobolectricTestRunner.class)
public class AdapterCreatorHelperTest {

    private static ProtocolData.PortalForm form(int style, int columns) {
        ProtocolData.PortalForm form = new ProtocolData().new PortalForm();
        form.style = style;
        form.rowCol = columns;
        return form;
    }

    private static Class<?> creator(int style, int columns, String searchKey) {
        return AdapterCreatorHelper.getCreatorClass(new FormItem(form(style, columns)), searchKey);
    }

    @Test
    public void theStyleAndTheFormsLayoutChooseTheCreator() {
        assertEquals(MixCommonCreator.class, creator(4, 1, null));
        assertEquals(SimpleMixCreator.class, creator(4, 1, "clock"));
        assertEquals(TopTxtItemCreator.class, creator(3, 1, null));
        assertEquals(TopTxtMultiColItemCreator.class, creator(3, 2, null));
        assertEquals(CategorySpecItemCreator.class, creator(42, 2, null));
        assertEquals(DividerCreator2.class, creator(67, 1, null));
        assertEquals(DividerItemCreator.class, AdapterCreatorHelper.getCreatorClass(new ItemData(StyleIds.DIVIDER), null));
        assertEquals(DividerCreator.class, AdapterCreatorHelper.getCreatorClass(new ItemData(StyleIds.LINE), null));
        assertEquals(EmptyItemCreator.class, creator(999, 1, null));
    }

    @Test
    public void rowSizeFollowsTheStyle() {
        assertEquals(1, AdapterCreatorHelper.getRowSize(form(4, 1)));
        assertEquals(3, AdapterCreatorHelper.getRowSize(form(41, 1)));
        assertEquals(4, AdapterCreatorHelper.getRowSize(form(3, 9)));
        assertEquals(0, AdapterCreatorHelper.getRowSize(form(8, 1)));
        assertEquals(0, AdapterCreatorHelper.getRowSize(form(999, 1)));
    }
}
