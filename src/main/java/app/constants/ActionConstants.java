package app.constants;

/**
 * String keys for actions. Each value is its own field name in upper snake case, so a key can be
 * read off its name. Every member is static, so no instance is needed.
 */
public class ActionConstants {
    /** Action key for free coins. */
    public final static String freeCoinAction = "FREE_COIN_ACTION";
    /** Action key for binding an email. */
    public final static String bindEmailAction = "BIND_EMAIL_ACTION";
    /** Action key for the point center. */
    public final static String pointCenterAction = "POINT_CENTER_ACTION";
    /** Action key for showing the sign-in entry on the bookshelf. */
    public final static String bookShelfShowSignIn = "BOOK_SHELF_SHOW_SIGN_IN";
    /** Action key for point center tasks. */
    public final static String pointCenterTaskAction = "POINT_CENTER_TASK_ACTION";
    /** Action key for the welfare center URL. */
    public final static String urlWelfareCenter = "URL_WELFARE_CENTER";
    /** Action key for the sidebar sign-in. */
    public final static String sidebarActionSignIn = "SIDEBAR_ACTION_SIGN_IN";
    /** Action key for enabling the pasteboard. */
    public final static String pasteboardEnable = "PASTEBOARD_ENABLE";
}
