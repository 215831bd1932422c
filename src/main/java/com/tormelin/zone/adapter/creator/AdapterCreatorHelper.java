package com.tormelin.zone.adapter.creator;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemData;
import com.tormelin.zone.adapter.StyleIds;

/**
 * The registry of list row creators: which creator draws a row of a given style, and how many of
 * a form's items one row holds. Style codes are the server's form styles (PortalItem_StyleN is the
 * item type of style N) plus the list's own negative codes of StyleIds.
 */
public class AdapterCreatorHelper {
    /** Styles whose whole item list goes into one row. */
    private static final int[] WHOLE_FORM_STYLES = {1, 5, 8, 10, 57, 66, 81};

    private static final SparseArray<Class<? extends ViewCreator>> CREATORS = new SparseArray<>();

    static {
        CREATORS.put(StyleIds.TOP_BAR, SimpleTopBarCreator.class);
        CREATORS.put(StyleIds.LOAD_MORE, FooterLoadMoreCreator.class);
        CREATORS.put(StyleIds.DIVIDER, DividerItemCreator.class);
        CREATORS.put(StyleIds.LINE, DividerCreator.class);
        CREATORS.put(1, AdBannerCreator.class);
        CREATORS.put(3, TopTxtItemCreator.class);
        CREATORS.put(4, MixCommonCreator.class);
        CREATORS.put(5, WinMsgItemCreator.class);
        CREATORS.put(8, DetailWebCreator.class);
        CREATORS.put(10, Style10Creator.class);
        CREATORS.put(41, GridImageCreator.class);
        CREATORS.put(42, CategoryTagItemCreator.class);
        CREATORS.put(44, LinkUrlCreator.class);
        CREATORS.put(45, SpecialTopicItemCreator.class);
        CREATORS.put(46, LeftRightImageCreator.class);
        CREATORS.put(47, Style47Creator.class);
        CREATORS.put(50, Style50Creator.class);
        CREATORS.put(51, MonthPaymentCreator.class);
        CREATORS.put(53, TopTxtAudioCreator.class);
        CREATORS.put(55, UserInfoCreator.class);
        CREATORS.put(56, Style56Creator.class);
        CREATORS.put(57, FormStyle57Creator.class);
        CREATORS.put(58, BookCoverCreator.class);
        CREATORS.put(60, Style60Creator.class);
        CREATORS.put(61, ConditionGridCreator.class);
        CREATORS.put(66, TagFlowItemCreator.class);
        CREATORS.put(67, DividerCreator2.class);
        CREATORS.put(81, RewardPagerCreator.class);
        CREATORS.put(82, SearchStyle82ItemCreator.class);
    }

    /**
     * The creator class for a row. Some styles have a variant chosen by the form: several columns
     * for styles 3, 42 and 60, the search layout for style 4 on a search page. An unknown style
     * gets the empty row that names it.
     */
    public static Class<? extends ViewCreator> getCreatorClass(ItemData item, String searchKey) {
        if (item instanceof FormItem && ((FormItem) item).form != null) {
            int columns = ((FormItem) item).form.rowCol;
            switch (item.styleId) {
                case 3:
                    if (columns > 1) {
                        return TopTxtMultiColItemCreator.class;
                    }
                    break;
                case 4:
                    if (!TextUtils.isEmpty(searchKey)) {
                        return SimpleMixCreator.class;
                    }
                    break;
                case 42:
                    if (columns == 2) {
                        return CategorySpecItemCreator.class;
                    }
                    break;
                case 60:
                    if (columns > 1) {
                        return HumanisticGridCreator.class;
                    }
                    break;
                default:
                    break;
            }
        }
        Class<? extends ViewCreator> clazz = CREATORS.get(item.styleId);
        return clazz == null ? EmptyItemCreator.class : clazz;
    }

    /** True when a creator draws rows of style; other forms are drawn whole by their form view. */
    public static boolean hasCreator(int style) {
        return CREATORS.get(style) != null;
    }

    public static ViewCreator create(ItemData item, String searchKey) {
        try {
            return getCreatorClass(item, searchKey).newInstance();
        } catch (Exception e) {
            LogUtil.printException(e);
            return new EmptyItemCreator();
        }
    }

    /**
     * How many items of form one row shows; 0 means all of them in one row (always so for a form
     * drawn by its form view).
     */
    public static int getRowSize(ProtocolData.PortalForm form) {
        if (!hasCreator(form.style)) {
            return 0;
        }
        for (int style : WHOLE_FORM_STYLES) {
            if (form.style == style) {
                return 0;
            }
        }
        switch (form.style) {
            case 41:
            case 47:
                return 3;
            case 56:
                return 2;
            case 3:
                return Math.max(1, Math.min(4, form.rowCol));
            case 42:
                return form.rowCol == 2 ? 2 : 0;
            case 60:
                return form.rowCol > 1 ? 3 : 1;
            default:
                return 1;
        }
    }

    /**
     * Redraws every row of a list, after a change of skin or mode.
     */
    public static void refresh(RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
