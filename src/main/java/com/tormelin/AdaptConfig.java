/*
 * Holds feature switches and a root path read once from the adapt_config.xml asset, starting from
 * built-in defaults and overriding only the fields whose elements and attributes are present.
 * getInstance returns the single Holder instance, but its fields keep their defaults until start()
 * runs. start() points the static instance field at this object, because the static parse helpers
 * write through that field, and then loads and parses the asset. Switches that default to true are
 * turned off only by "false", and switches that default to false are turned on only by "true". If
 * the asset is missing or fails to parse, the error is logged and every default remains.
 */
package com.tormelin;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.XmlUtil;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdaptConfig {
    /**
     * Default root path; parseRootPath replaces it only when the asset gives non-empty path_root
     * text.
     */
    public static final String DEFAULT_ROOT_PATH = AppConfig.rootPathPrefix;

    private static final String ADAPT_CONFIG_FILE = "adapt_config.xml";
    private static final String PATH_ROOT_TAG = "path_root";
    private static final String PANEL_UPDATE_TAG = "panel_update";
    private static final String WIZARD_TAG = "wizard";
    private static final String APP_AD_TAG = "app_ad";
    /**
     * The asset element must carry exactly this tag name for the special-sort switch to be read.
     */
    private static final String SPECIAL_SORT_TAG = "speical_sort";
    private static final String PUSH_TAG = "push";
    private static final String CHANGE_TO_WLAN_TAG = "change_to_wlan";
    private static final String NO_SYS_PUSH_TAG = "no_sys_push";
    private static final String VISIBILITY_ATTR = "visibility";
    private static final String ENABLED_ATTR = "enabled";
    private static final String VISIBLE_VALUE = "visible";
    private static final String INVISIBLE_VALUE = "invisible";
    private static final String GONE_VALUE = "gone";
    private static final String FALSE_VALUE = "false";
    private static final String TRUE_VALUE = "true";

    /**
     * Target of every static parse helper; it stays null until start() assigns it, so parsing must
     * not run before that.
     */
    private static AdaptConfig instance;

    private String rootPath = DEFAULT_ROOT_PATH;
    private int panelVisibility = View.VISIBLE;
    private boolean wizardEnabled = true;
    private boolean adAppEnabled = true;
    private boolean specialSortEnabled = false;
    private boolean pushEnabled = false;
    private boolean changeToWlanEnabled = false;
    private boolean noSysPushEnabled = false;

    /**
     * Builds a DOM parser and opens the asset through ApplicationInit.appContext, which must
     * already be set. The try-with-resources closes the stream after parsing. Any exception is
     * logged and null is returned, which parseDocument treats as "keep defaults".
     */
    private static Document loadDocument() {
        Document document = null;
        try {
            DocumentBuilder documentBuilder = DocumentBuilderFactory
                    .newInstance().newDocumentBuilder();
            AssetManager assetManager = ApplicationInit.appContext.getAssets();
            try (InputStream input = assetManager.open(ADAPT_CONFIG_FILE)) {
                document = documentBuilder.parse(input);
            }
        } catch (Exception e) {
            LogUtil.d(e);
        }
        return document;
    }

    /**
     * Fields read through this instance hold defaults until start() has been called on it.
     */
    public static AdaptConfig getInstance() {
        return Holder.instance;
    }

    /**
     * Only an enabled attribute equal to "false" in any case turns ads off; a missing element, an
     * empty attribute or "no" leaves the default true.
     */
    private static void parseAppAd(Element root) {
        if (null == root) {
            return;
        }
        Element element = XmlUtil.getChildElement(root, APP_AD_TAG);
        if (null == element) {
            return;
        }
        String enabledText = element.getAttribute(ENABLED_ATTR);
        if (!TextUtils.isEmpty(enabledText)
                && FALSE_VALUE.equalsIgnoreCase(enabledText)) {
            instance.adAppEnabled = false;
        }
    }

    /**
     * Only "true" in any case enables the switch: enabled="TRUE" sets it, while enabled="yes"
     * leaves it false.
     */
    private static void parseChangeToWlan(Element root) {
        if (null == root) {
            return;
        }
        Element element = XmlUtil.getChildElement(root, CHANGE_TO_WLAN_TAG);
        if (null == element) {
            return;
        }
        String enabledText = element.getAttribute(ENABLED_ATTR);
        if (!TextUtils.isEmpty(enabledText)
                && TRUE_VALUE.equalsIgnoreCase(enabledText)) {
            instance.changeToWlanEnabled = true;
        }
    }

    /**
     * Each helper reads its own child element and writes its own field, so their order does not
     * change the result; a null document or root leaves all defaults.
     */
    private static void parseDocument(Document document) {
        if (null != document) {
            Element root = document.getDocumentElement();
            if (null != root) {
                parseRootPath(root);
                parsePanelUpdate(root);
                parseWizard(root);
                parseAppAd(root);
                parseSpecialSort(root);
                parsePush(root);
                parseChangeToWlan(root);
                parseNoSysPush(root);
            }
        }
    }

    /**
     * Same rule as the other off-by-default switches: only "true", ignoring case, turns it on.
     */
    private static void parseNoSysPush(Element root) {
        if (null == root) {
            return;
        }
        Element element = XmlUtil.getChildElement(root, NO_SYS_PUSH_TAG);
        if (null == element) {
            return;
        }
        String enabledText = element.getAttribute(ENABLED_ATTR);
        if (!TextUtils.isEmpty(enabledText)
                && TRUE_VALUE.equalsIgnoreCase(enabledText)) {
            instance.noSysPushEnabled = true;
        }
    }

    private static void parsePush(Element root) {
        if (null == root) {
            return;
        }
        Element element = XmlUtil.getChildElement(root, PUSH_TAG);
        if (null == element) {
            return;
        }
        String enabledText = element.getAttribute(ENABLED_ATTR);
        if (!TextUtils.isEmpty(enabledText)
                && TRUE_VALUE.equalsIgnoreCase(enabledText)) {
            instance.pushEnabled = true;
        }
    }

    /**
     * Ensures a leading separator: with "/" as File.separator, text "books" becomes "/books" and
     * "/books" stays as is; empty or absent text keeps the default.
     */
    private static void parseRootPath(Element root) {
        if (null == root) {
            return;
        }
        String temp = XmlUtil.getChildText(root, PATH_ROOT_TAG);
        if (!TextUtils.isEmpty(temp)) {
            instance.rootPath = temp.startsWith(File.separator) ? temp :
                    File.separator + temp;
        }
    }

    private static void parseSpecialSort(Element root) {
        if (null == root) {
            return;
        }
        Element element = XmlUtil.getChildElement(root, SPECIAL_SORT_TAG);
        if (null == element) {
            return;
        }
        String enabledText = element.getAttribute(ENABLED_ATTR);
        if (!TextUtils.isEmpty(enabledText)
                && TRUE_VALUE.equalsIgnoreCase(enabledText)) {
            instance.specialSortEnabled = true;
        }
    }

    /**
     * "invisible" maps to View.INVISIBLE and "gone" to View.GONE; any other text, "visible"
     * included, leaves View.VISIBLE.
     */
    private static void parsePanelUpdate(Element root) {
        if (null == root) {
            return;
        }
        Element element = XmlUtil.getChildElement(root, PANEL_UPDATE_TAG);
        if (null == element) {
            return;
        }
        String visibilityText = element.getAttribute(VISIBILITY_ATTR);
        if (!TextUtils.isEmpty(visibilityText)) {
            if (INVISIBLE_VALUE.equalsIgnoreCase(visibilityText)) {
                instance.panelVisibility = View.INVISIBLE;
            } else if (GONE_VALUE.equalsIgnoreCase(visibilityText)) {
                instance.panelVisibility = View.GONE;
            }
        }
    }

    /**
     * Only "false" in any case disables the wizard; every other value keeps it enabled.
     */
    private static void parseWizard(Element root) {
        if (null == root) {
            return;
        }
        Element element = XmlUtil.getChildElement(root, WIZARD_TAG);
        if (null == element) {
            return;
        }
        String enabledText = element.getAttribute(ENABLED_ATTR);
        if (!TextUtils.isEmpty(enabledText)
                && FALSE_VALUE.equalsIgnoreCase(enabledText)) {
            instance.wizardEnabled = false;
        }
    }

    public String getRootPath() {
        return rootPath;
    }

    /**
     * Returns one of View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public int getPanelVisibility() {
        return panelVisibility;
    }

    public boolean isChangeToWlan() {
        return changeToWlanEnabled;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public boolean isSpecialSort() {
        return specialSortEnabled;
    }

    public boolean isAdAppEnabled() {
        return adAppEnabled;
    }

    public boolean isWizardEnabled() {
        return wizardEnabled;
    }

    /**关闭系统通知栏*/
    public boolean isNoSysPushEnabled() {
        return noSysPushEnabled;
    }

    /**
     * The JVM initialises this nested class on first access, so the instance is created lazily the
     * first time getInstance runs.
     */
    private static class Holder {
        public static AdaptConfig instance = new AdaptConfig();
    }

    /** Reads the adapt_config asset into this config. */
    public void start() {
        // Must come before parsing, because the parse helpers write through the static field
        // rather than through this.
        instance = this;
        parseDocument(loadDocument());
    }

    private AdaptConfig() {
    }
}
