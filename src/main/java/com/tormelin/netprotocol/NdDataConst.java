/*
 * Maps the integer codes found in server responses to enums. Each coded enum keeps its number in a
 * public value field. Several offer a static lookup that returns a fixed default constant for
 * codes they do not declare, instead of throwing. FrameUserDoType reads its code from a string,
 * and ShowFormName matches form names case-insensitively against a fixed table, including
 * comma-separated lists of names.
 */
package com.tormelin.netprotocol;

/**
 * Codes the content server uses in its responses. A form style's value is also the number of
 * the item class its items are read as (PortalItem_Style&lt;value&gt;).
 */
public class NdDataConst {

    /**
     * The values run from 0 to 18 with 15 absent, then 82, so a code such as 15 or 41 has no
     * constant.
     */
    public enum FormStyle {
        NONE(0), WIN_AD(1), TOP_IMG(2), TOP_TXT(3), WIN_MIX(4), WIN_MESSAGE(5), WIDGET_PAGE(6),
        OPT_WIDGET_BUTTON(7), DETAIL_WEB(8), COMMENT(9), DETAIL_HERO(10), DETAIL_HASTEN(11), SIGN_IN(12),
        LINEAR_SCROLLING(13), WIN_EDIT(14), COMMENT_APPROVE(16), PYH_CONTENT(17), HEAD_AD(18), STYLE_82(82);

        public final int value;

        FormStyle(int value) {
            this.value = value;
        }

        /**
         * Scans every constant in declaration order and returns the first whose value matches. Any
         * other code maps to NONE, for example toFormStyle(15) gives NONE while toFormStyle(82)
         * gives STYLE_82.
         */
        public static FormStyle toFormStyle(int value) {
            for (FormStyle style : values()) {
                if (style.value == value) {
                    return style;
                }
            }
            return NONE;
        }
    }

    public enum MockType {
        NONE(0), TAB_HOME(1), TAB_ASSORT(2), TAB_COOPERATE(3), DETAIL_RPRCO(4), DETAIL_FLOWER_EGG(5),
        DETAIL_COMMENT_REWARD(6), ZERO_SCREEN_SQUARE(7), ZERO_SCREEN_RECTANGLE(8);

        public final int value;

        MockType(int value) {
            this.value = value;
        }

        /**
         * Unknown codes fall back to NONE, so toMockType(9) and toMockType(-1) both give NONE, as
         * does toMockType(0).
         */
        public static MockType toMockType(int value) {
            for (MockType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return NONE;
        }
    }

    /**
     * The operation of a readuserdo action, named by its type number in the action's url.
     */
    public enum FrameUserDoType {
        /**
         * The codes run from 0 to 35 without gaps, so a code in that range always finds its
         * constant.
         */
        NONE(0), CHAPTER(1), BATCH(2), AUTO_PAY(3), MONTHPAYMENT(4), SEND_GIFT(5), REWARD_COMMENT(6),
        SEARCH_FILTER(7), GET_CM_CONTENT(8), FAVORITE(9), FLOWER(10), EGG(11), COMMENT(12), COMMEND(13),
        SNOOTY(14), REWARD(15), TICKET(16), HASTEN(17), SEND_PRESENT(18), SGIN_IN(19), FEEDBACK(20),
        REVERT_COMMENT(21), REVERT_REVERT(22), OUTER_COMMENT(23), OUTER_UP(24), COMMENT_NEW(25),
        USER_DO_REPORT(26), PYH_REWARD(27), PYH_COMMENT(28), PYH_COMMEND(29), READ_EPUB(30), CHAPTER_EPUB(31),
        DOWNLOAD_EPUB(32), CARTOON_CATEGORY(33), CARTOON_CATEGORY_U17(34), CARTOON_BATCH_BUY(35);

        public final int value;

        FrameUserDoType(int value) {
            this.value = value;
        }

        /**
         * Trims before parsing, so " 9 " gives FAVORITE. A NumberFormatException from text such as
         * "9.0" and a NullPointerException from a null value are both RuntimeExceptions, so both
         * end in NONE, as does a number with no constant, such as 36.
         */
        public static FrameUserDoType toFrameUserDoType(String value) {
            try {
                int code = Integer.parseInt(value.trim());
                for (FrameUserDoType type : values()) {
                    if (type.value == code) {
                        return type;
                    }
                }
            } catch (RuntimeException e) {
                // not a number: NONE
            }
            return NONE;
        }
    }

    public enum HeroAreaType {
        NONE(0), HERO(1), HERO_MORE(2), HERO_MORE_INFO(3);

        public final int value;

        HeroAreaType(int value) {
            this.value = value;
        }

        /**
         * Any code other than 1 to 3 gives NONE.
         */
        public static HeroAreaType toHeroAreaType(int value) {
            for (HeroAreaType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return NONE;
        }
    }

    /**
     * Declares no constant for 0 and has no lookup method, so turning an int into one of these
     * means comparing it with each constant's value.
     */
    public enum ImgType {
        BOOK_COVER(1), APP_LOGO(2), NEWS_COVER(3);

        public final int value;

        ImgType(int value) {
            this.value = value;
        }
    }

    public enum SelectModel {
        RADIO, MULTIPLE
    }

    /**
     * Has no lookup method, unlike most enums here.
     */
    public enum AnimateType {
        NONE(0), TO_LEFT(1), TO_RIGHT(2);

        public final int value;

        AnimateType(int value) {
            this.value = value;
        }
    }

    public enum ClientFrameType {
        CLIENT(0), WEB(1);

        public final int value;

        ClientFrameType(int value) {
            this.value = value;
        }

        /**
         * Only the exact value 1 gives WEB. Every other int, including 0, negative and unknown
         * codes, gives CLIENT.
         */
        public static ClientFrameType toClientFrameType(int value) {
            return value == WEB.value ? WEB : CLIENT;
        }
    }

    public enum RewardImgType {
        INIT(0), UNSIGN(1), SIGNED(2);

        public final int value;

        RewardImgType(int value) {
            this.value = value;
        }

        /**
         * Unknown codes fall back to INIT rather than to a NONE constant, so toRewardImgType(3)
         * gives INIT.
         */
        public static RewardImgType toRewardImgType(int value) {
            for (RewardImgType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return INIT;
        }
    }

    /**
     * Has no lookup method, so an int is matched by comparing it with NONE.value and PYH.value.
     */
    public enum RightModel {
        NONE(0), PYH(1);

        public final int value;

        RightModel(int value) {
            this.value = value;
        }
    }

    /**
     * Form names a search filter applies to; a filter names them comma-separated.
     */
    public static class ShowFormName {
        /**
         * Index 0 of NAMES is never matched by either method, so NONE doubles as "no such name".
         */
        public static final int NONE = 0;
        /**
         * Each name's index is its code: "search" is 1, "class" 2, "rank" 3 and "free" 4.
         */
        private static final String[] NAMES = {"", "search", "class", "rank", "free"};

        /**
         * The loop starts at 1, so a name that equals entry 0 still gives NONE. equalsIgnoreCase
         * returns false for null, so a null name also gives NONE. "RANK" gives 3.
         */
        public static int toShowFormName(String formName) {
            for (int i = 1; i < NAMES.length; i++) {
                if (NAMES[i].equalsIgnoreCase(formName)) {
                    return i;
                }
            }
            return NONE;
        }

        /**
         * For example, is("search, Rank", 3) splits into "search" and " Rank", trims the second to
         * "Rank" and matches it against "rank" ignoring case, so it returns true.
         */
        public static boolean is(String formNames, int showFormName) {
            // Guards the array index: a null list, NONE or any code of 5 or more returns false
            // before NAMES is read.
            if (formNames == null || showFormName <= NONE || showFormName >= NAMES.length) {
                return false;
            }
            for (String name : formNames.split(",")) {
                if (NAMES[showFormName].equalsIgnoreCase(name.trim())) {
                    return true;
                }
            }
            return false;
        }
    }
}
