package com.tormelin.zone.style;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.guide.GuideHelper;
import com.tormelin.common.guide.GuideKey;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdActionDispatcher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * Helpers of the server-described pages: paging parameters, form groups, actions and markup.
 */
public class StyleHelper {

    /**
     * Forms shown together: a run of forms that carry tab buttons, or a single form.
     */
    public static class FormGroup {
        public int selectedIndex;
        public final ArrayList<ProtocolData.PortalForm> forms = new ArrayList<>();

        public ArrayList<ProtocolData.PortalForm> getForms() {
            return forms;
        }

        public ProtocolData.PortalForm getForm(int index) {
            return index >= 0 && index < forms.size() ? forms.get(index) : null;
        }
    }

    /**
     * Groups the page's forms: consecutive forms with a tab caption form one tabbed group, any
     * other form stands alone. The focused form (focusFormName) is selected in its group.
     */
    public static ArrayList<FormGroup> buildGroups(ProtocolData.Response_8001 response) {
        ArrayList<FormGroup> groups = new ArrayList<>();
        if (response == null || response.formList == null) {
            return groups;
        }
        FormGroup tabs = null;
        for (ProtocolData.PortalForm form : response.formList) {
            if (form == null) {
                continue;
            }
            boolean tabbed = !TextUtils.isEmpty(form.tabButtonCaption);
            FormGroup group = tabbed && tabs != null ? tabs : new FormGroup();
            if (group != tabs) {
                groups.add(group);
            }
            tabs = tabbed ? group : null;
            if (!TextUtils.isEmpty(response.focusFormName) && response.focusFormName.equals(form.formName)) {
                group.selectedIndex = group.forms.size();
            }
            group.forms.add(form);
        }
        return groups;
    }

    /**
     * Paging parameters; pages are 1-based.
     */
    public static ContentValues buildPageParams(int pageIndex, int pageSize) {
        ContentValues values = new ContentValues();
        values.put("pageindex", pageIndex);
        values.put("pagesize", pageSize);
        return values;
    }

    /**
     * The URL with the values set as query parameters, replacing those of the same name.
     */
    public static String buildUrl(String url, ContentValues values) {
        if (url == null || values == null) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, Object> e : values.valueSet()) {
            String value = String.valueOf(e.getValue());
            String s = sb.toString().toLowerCase();
            String key = e.getKey().toLowerCase();
            int q = s.indexOf('?');
            int at = q < 0 ? -1 : Math.max(s.indexOf("?" + key + "=", q), s.indexOf("&" + key + "=", q));
            if (at >= 0) {
                int start = at + key.length() + 2;
                int end = s.indexOf('&', start);
                sb.replace(start, end < 0 ? sb.length() : end, value);
            } else {
                sb.append(q < 0 ? '?' : '&').append(e.getKey()).append('=').append(value);
            }
        }
        return sb.toString();
    }

    /**
     * Runs the item's action in the activity of the view; false when nothing took it.
     */
    public static boolean handleAction(String url, View view, Bundle params, DataRequestManager dataPullover, boolean needHandleNow) {
        if (TextUtils.isEmpty(url) || view == null) {
            return false;
        }
        Context context = view.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return false;
        }
        return NdActionDispatcher.from((Activity) context).dispatch(null, url, params, null, needHandleNow);
    }

    /**
     * Shows the guide of the key once, over the page, for an anchor in the first row of a page.
     */
    public static void showGuide(Activity activity, View anchor, GuideKey key, int position) {
        if (position <= 0 && anchor.isShown()) {
            GuideHelper.showGuide(activity, null, key);
        }
    }

    /**
     * Server markup to HTML: line breaks become br tags.
     */
    public static String parse(String text) {
        return text == null ? "" : text.replace("\r\n", "<br>").replace("\n", "<br>");
    }

    public static String convertStyle(String text) {
        return parse(text);
    }

    /**
     * Text for a plain label: trimmed, with runs of blank space made one space.
     */
    public static String formatText(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }

    /**
     * URL-encodes a value for an action argument.
     */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
