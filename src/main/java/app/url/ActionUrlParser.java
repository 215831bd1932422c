/*
 * Turns an action URL into an integer id. The id starts from the actionid query parameter with
 * siteid appended, and one form case also appends formtype and id and trims the result. A cid
 * parameter then shifts the number left, and a missing actionid or bad cid gives -1.
 */
package app.url;

import android.net.Uri;
import android.text.TextUtils;

import com.tormelin.mainutil.mutil.NumberUtil;

public class ActionUrlParser {
    public static int parseActionId(String aActionUrl) {
        if (TextUtils.isEmpty(aActionUrl)) {
            return -1;
        }

        // Lower-casing the whole URL first means parameter names match and values come back in
        // lower case.
        Uri uri = Uri.parse(aActionUrl.toLowerCase());
        String actionId = uri.getQueryParameter("actionid");

        if (TextUtils.isEmpty(actionId)) {
            return -1;
        }

        String action = actionId;
        String siteId = uri.getQueryParameter("siteid");

        if (!TextUtils.isEmpty(siteId)) {
            action += siteId;
        }

        // This test uses the original, not lower-cased, string, so "&formtype=" must appear in
        // lower case with no "ndaction:". For example, actionid=3001, siteid=5, formtype=2 and
        // id=123456789 build "300152123456789", which becomes "111152123456789" and keeps the last
        // ten characters, "2123456789".
        if (!TextUtils.isEmpty(aActionUrl) && !aActionUrl.contains("ndaction:") && aActionUrl.contains("&formtype=")) {

            if(!TextUtils.isEmpty(actionId)){
                if (actionId.equalsIgnoreCase("3001")) {
                    String formType = uri.getQueryParameter("formtype");
                    if (!TextUtils.isEmpty(formType)) {
                        try {
                            action += formType;
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                    String id = uri.getQueryParameter("id");
                    if (!TextUtils.isEmpty(id)) {
                        try {
                            action += id;

                            action = action.replaceFirst("300", "111");

                            // 只保留最后10位
                            if (action.length() > 10) {
                                action = action.substring(action.length() - 10);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        String classify = uri.getQueryParameter("cid");
        // A non-numeric cid gives -1.
        int cid;
        try {
            cid = TextUtils.isEmpty(classify) ? 0 : Integer.parseInt(classify);
        } catch (NumberFormatException e) {
            return -1;
        }

        int id = -1;
        try {
            id = NumberUtil.parseInt(action, -1);
            if (cid > 0) {
                cid += 8;
                // The shift count is cid + 8, so cid=2 turns 7 into 7168. Java uses only the low
                // five bits of an int shift count and drops bits shifted past the top.
                id = id << cid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
