package api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * A response that holds a list. Subclasses find their list element with findObject/findElement,
 * which also read the envelope's status, so that isError() is false for a good reply.
 */
public class Item extends Response {

    protected List items = new ArrayList();

    private int total;
    private boolean hasMore;

    protected JSONObject findObject(JSONObject root, String name) {
        super.parseJson(root);
        JSONObject list = root.optJSONObject(name);
        if (list != null) {
            total = list.optInt("@total", -1);
            hasMore = list.optBoolean("@hasMore");
        }
        return list;
    }

    protected Element findElement(Element root, String name) {
        super.parseXml(root);
        Element list = name.equals(root.getTagName()) ? root : xml.XmlHelper.getChild(root, name);
        if (list != null) {
            total = xml.XmlHelper.getIntAttributeOrDefault(list, "total", -1);
            hasMore = xml.XmlHelper.getBoolean(list, "hasMore");
        }
        return list;
    }

    public List getItems() {
        return items;
    }

    public int getCount() {
        return items.size();
    }

    /** The server's total of the whole list, or the count held when it gives none. */
    public int getTotal() {
        return total < 0 ? items.size() : total;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
