/*
 * Parses poll events from either XML or JSON into one list of PollEvent objects. The XML path
 * takes every child element of the root as an event. The JSON path tries an events list, then each
 * known event type key, and finally the root itself.
 */
package app.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import api.Response;
import json.JsonHelper;
import api.model.PollEvent;

public class EventsResponse extends Response {

    private List events;

    public List getEvents() {
        return events;
    }

    @Override
    public void parseXml(Element root) {
        this.events = new ArrayList();

        NodeList childNodes = root.getChildNodes();
        for (int idx = 0; idx < childNodes.getLength(); ++idx) {
            Node n = childNodes.item(idx);
            // Only element children become events; text and whitespace nodes are ignored.
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element elem = (Element) n;
                PollEvent event = new PollEvent();
                event.parseXml(elem);
                events.add(event);
            }
        }
    }

    @Override
    public void parseJson(JSONObject jsonRoot) {
        events = new ArrayList();
        JsonHelper.parseList(jsonRoot, "events", events, new PollEvent());

        // Without an "events" list, try each event type key, then the root as a single event
        if (events.size() == 0) {
            for (String eventElemName : PollEvent.EVENT_TYPES_ALL) {
                JsonHelper.parseList(jsonRoot, eventElemName, events, new PollEvent(eventElemName));
            }
        }

        // This last fallback means the JSON path always ends with at least one event, even when
        // the root matched none of the keys.
        if (events.size() == 0) {
            PollEvent pollEvent = new PollEvent();
            pollEvent.parseJson(jsonRoot);
            events.add(pollEvent);
        }
    }
}
