/*
 * For a missing element, attribute or child, each reader returns a fallback instead of throwing:
 * null for strings, dates and elements, 0 for numbers and false for booleans. Numeric text is
 * trimmed before it is parsed, and several methods are aliases of the same reader.
 */
package xml;

import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import api.DateFormatter;

/**
 * Reads the server's XML. The get-by-name methods read attributes; getChild finds the first
 * direct child element with a tag.
 */
public final class XmlHelper {

    private XmlHelper() {
    }

    public static String getString(Element element, String name) {
        // DOM getAttribute returns an empty string rather than null for an absent attribute, so
        // hasAttribute is checked first and absence is reported as null.
        return element == null || !element.hasAttribute(name) ? null : element.getAttribute(name);
    }

    public static int getInt(Element element, String name) {
        return getIntAttributeOrDefault(element, name, 0);
    }

    public static int getIntAttribute(Element element, String name) {
        return getInt(element, name);
    }

    public static int getIntAttributeOrDefault(Element element, String name, int defaultValue) {
        try {
            String value = getString(element, name);
            // Trimming lets " 42 " read as 42, while text such as "4.2" or "abc" throws and gives
            // defaultValue.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long getLong(Element element, String name) {
        return parseLong(getString(element, name));
    }

    public static long getLongAttribute(Element element, String name) {
        return getLong(element, name);
    }

    public static double getDouble(Element element, String name) {
        try {
            String value = getString(element, name);
            // This follows the same rules as the int reader, with 0 as the fixed fallback.
            return value == null ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean getBoolean(Element element, String name) {
        // Only "true", in any letter case, gives true, and an absent attribute gives false.
        return Boolean.parseBoolean(getString(element, name));
    }

    public static boolean getBooleanAttribute(Element element, String name) {
        return getBoolean(element, name);
    }

    public static Date getDate(Element element, String name, DateFormatter format) {
        String value = getString(element, name);
        // Parsing is left to the formatter the caller passes in.
        return value == null ? null : format.parse(value);
    }

    public static Date getDateAttribute(Element element, String name, DateFormatter format) {
        return getDate(element, name, format);
    }

    public static Element getChild(Element element, String tag) {
        if (element == null) {
            return null;
        }
        // Only direct children are walked, and text and comment nodes are skipped. Deeper
        // descendants with the tag are not found, and the first match wins.
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    public static Element findChild(Element element, String tag) {
        return getChild(element, tag);
    }

    public static String getChildText(Element element, String tag) {
        Element child = getChild(element, tag);
        // getTextContent joins the text of all descendants, not only the child's own text nodes.
        return child == null ? null : child.getTextContent();
    }

    public static long getChildLong(Element element, String tag) {
        // A missing child and non-numeric text both give 0.
        return parseLong(getChildText(element, tag));
    }

    public static void parseChild(Element element, String tag, XmlParsable target) {
        Element child = getChild(element, tag);
        // When the child is missing or there is no target, nothing is parsed.
        if (child != null && target != null) {
            target.parseXml(child);
        }
    }

    /** Parses every direct child element with the tag into a new instance of the prototype. */
    public static void parseList(Element element, String tag, List list, XmlParsable prototype) {
        if (element == null) {
            return;
        }
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName())) {
                // newInstance must be overridden to give a fresh XmlParsable. Each match gets its
                // own instance, and the instances are added in document order.
                XmlParsable item = (XmlParsable) prototype.newInstance();
                item.parseXml((Element) n);
                list.add(item);
            }
        }
    }

    public static void parseChildren(Element element, String tag, List list, XmlParsable prototype) {
        parseList(element, tag, list, prototype);
    }

    /**
     * Callers cannot tell a 0 in the data apart from an absent or malformed value.
     */
    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
