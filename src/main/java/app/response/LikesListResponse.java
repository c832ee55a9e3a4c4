/*
 * Parses one page of likes from XML. It reads the hasNext flag and offset from the likesList
 * element, then adds one DatedUser per child element to the inherited items list.
 */
package app.response;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import api.Item;
import api.model.DatedUser;
import xml.XmlHelper;

public class LikesListResponse extends Item {

    private boolean hasNext;
    private int offset;


    public boolean getHasNext() {
        return hasNext;
    }


    @Override
    public void parseXml(Element root) {
        Element likesListElem = super.findElement(root, "likesList");
        // Without likesList the method returns early, leaving items and the paging fields as they
        // were.
        if (likesListElem == null) {
            return;
        }

        this.hasNext = XmlHelper.getBoolean(likesListElem, "hasNext");
        this.offset = XmlHelper.getInt(likesListElem, "offset");

        items = new ArrayList<>();
        NodeList childNodes = likesListElem.getChildNodes();
        for (int idx = 0; idx < childNodes.getLength(); ++idx) {
            Node n = childNodes.item(idx);
            // Non-element children such as whitespace text are skipped.
            if (n != null && n.getNodeType() == Node.ELEMENT_NODE) {
                Element elem = (Element) n;
                DatedUser item = new DatedUser();
                item.parseXml(elem);
                items.add(item);
            }
        }
    }

}
