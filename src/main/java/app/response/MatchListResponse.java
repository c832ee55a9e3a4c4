/*
 * Parses one page of encounter matches from XML. It reads hasNext, offset and the new-match and
 * new-like counts from the matchList element, then adds one EncounterMatch per child element to
 * the inherited items list.
 */
package app.response;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import api.Item;
import api.model.EncounterMatch;
import xml.XmlHelper;

public class MatchListResponse extends Item {

    private boolean hasNext;
    private int newMatches;
    private int offset;
    private int newLikes;

    public boolean getHasNext() {
        return hasNext;
    }


    @Override
    public void parseXml(Element root) {
        Element matchListElem = super.findElement(root, "matchList");

        // A reply without matchList leaves every field and items as they were.
        if (matchListElem == null) {
            return;
        }

        this.hasNext = XmlHelper.getBoolean(matchListElem, "hasNext");
        this.newMatches = XmlHelper.getInt(matchListElem, "newMatches");
        this.offset = XmlHelper.getInt(matchListElem, "offset");
        this.newLikes = XmlHelper.getInt(matchListElem, "newLikes");

        items = new ArrayList<>();
        NodeList childNodes = matchListElem.getChildNodes();
        for (int idx = 0; idx < childNodes.getLength(); ++idx) {
            Node n = childNodes.item(idx);
            // Text and other non-element nodes are skipped, so only element children become
            // matches.
            if (n != null && n.getNodeType() == Node.ELEMENT_NODE) {
                Element elem = (Element) n;
                EncounterMatch item = new EncounterMatch();
                item.parseXml(elem);
                items.add(item);
            }
        }
    }


}
