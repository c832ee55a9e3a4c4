/*
 * Holds the common status, code and message fields of a server reply, filled from either an XML
 * element or a JSON object.
 */
package api;

import org.json.JSONObject;
import org.w3c.dom.Element;

import json.JsonParsable;
import xml.XmlHelper;
import xml.XmlParsable;

public class Response implements JsonParsable, XmlParsable {

    private String status;
    private JSONObject json;

    private String message;
    private int code;


    public int getCode() {
        return code;
    }

    public JSONObject getJson() {
        return json;
    }

    @Override
    public void parseXml(Element element) {

        status = element.getAttribute("status");
        code = XmlHelper.getInt(element, "code");
        message = XmlHelper.getString(element, "message");

    }

    public String getMessage() {
        return message;
    }

    @Override
    public void parseJson(JSONObject json) {

        this.status = json.optString("@status");
        this.code = json.optInt("code");
        this.message = json.optString("message");

        // The raw JSON object is kept only for error replies, so getJson returns null after a
        // successful first parse.
        if(isError()){
            this.json = json;
        }
    }

    @Override
    public final JsonParsable getParent() {
        return null;
    }

    public boolean isError() {
        // A null status, as in a Response that was never parsed, counts as an error. A status
        // missing from a parsed reply is read as an empty string, which does not.
        if(status == null) return true;
        return "error".equals(status.toLowerCase());
    }
}
