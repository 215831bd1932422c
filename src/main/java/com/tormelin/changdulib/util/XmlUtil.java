package com.tormelin.changdulib.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/** DOM helpers. The text look-ups give "" when the element is missing. */
public class XmlUtil {
    /** Parses the XML file, null when it cannot be read or parsed. */
    public static Document parseFile(File file) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (Exception e) {
            LogUtil.d(e);
            return null;
        }
    }

    /** The first direct child element with the tag, or null. */
    public static Element getChildElement(Element parent, String tag) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && tag.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    public static String getChildText(Element parent, String tag) {
        return text(getChildElement(parent, tag));
    }

    /** Text of the first element with the tag anywhere below root. */
    public static String getElementText(Element root, String tag) {
        if (root == null) {
            return "";
        }
        NodeList list = root.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : text((Element) list.item(0));
    }

    public static String getTagValue(Element root, String tag) { return getElementText(root, tag); }

    /** Text of the element reached from root by a path of child tags such as "data/Count". */
    public static String getNodeValue(Element root, String path) {
        Element e = root;
        for (String tag : path.split("/")) {
            e = getChildElement(e, tag);
        }
        return text(e);
    }

    public static String getText(Element root, String path) { return getNodeValue(root, path); }

    private static String text(Element e) {
        return e == null ? "" : e.getTextContent().trim();
    }
}
