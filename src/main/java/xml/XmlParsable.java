/*
 * Marks a Prototype that can also fill itself from a parsed DOM element.
 */
package xml;

import org.w3c.dom.Element;

import json.Prototype;

public interface XmlParsable extends Prototype {

    void parseXml(Element element);
}
