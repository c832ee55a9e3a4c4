/*
 * Parses a buzz list from XML. It reads the hasMore paging flag, then builds one BuzzEvent per
 * child element and gathers them into the inherited items list.
 */
package app.response;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import api.Item;
import api.model.BuzzEvent;
import xml.XmlHelper;

public class BuzzListResponse extends Item {

    private boolean hasMore;

    public boolean getHasMore() {
        return hasMore;
    }


    @Override
    public void parseXml(Element root) {
        Element buzzListElem = super.findElement(root, "buzzList");

        if (buzzListElem == null) {
            return;
        }

        this.hasMore = XmlHelper.getBoolean(buzzListElem, "hasMore");

        // The new list starts as a copy of what getItems() returns, so parsed events are appended
        // after those entries instead of replacing them.
        items = new ArrayList(getItems());
        NodeList childNodes = buzzListElem.getChildNodes();
        for (int idx = 0; idx < childNodes.getLength(); ++idx) {
            Node n = childNodes.item(idx);
            // Text, comment and other non-element nodes between the children are skipped; only
            // element nodes become events.
            if (n != null && n.getNodeType() == Node.ELEMENT_NODE) {
                Element elem = (Element) n;
                BuzzEvent item = new BuzzEvent();
                item.parseXml(elem);
                items.add(item);
            }
        }
    }
}
