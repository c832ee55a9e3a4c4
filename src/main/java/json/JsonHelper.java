/*
 * A null object or array passed in gives back null or does nothing, so callers can chain lookups
 * into missing parts of a reply. List parsing fills a list that the caller supplies, through a
 * prototype.
 */
package json;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import api.DateFormatter;

/**
 * Reads the server's JSON, which mirrors its XML: attributes under "@name", children as nested
 * objects, a repeated child as an array (a single object is taken as an array of one).
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    public static JSONArray getArray(JSONObject json, String name) {
        if (json == null) {
            return null;
        }
        Object value = json.opt(name);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof JSONObject) {
            // A lone child, such as {"photo":{...}}, comes back as an array holding one element.
            return new JSONArray().put(value);
        }
        // Absent keys and plain values, such as strings or numbers, give null.
        return null;
    }

    public static JSONArray getNestedArray(JSONObject json, String outer, String inner) {
        return json == null ? null : getArray(json.optJSONObject(outer), inner);
    }

    public static void parseArray(JSONArray array, List list, JsonParsable prototype) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not objects are skipped, so the list can end up shorter than the
            // array.
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                // The prototype must override newInstance so that it returns a fresh instance of
                // its own type.
                JsonParsable parsed = (JsonParsable) prototype.newInstance();
                parsed.parseJson(item);
                list.add(parsed);
            }
        }
    }

    public static void parseList(JSONArray array, List list, JsonParsable prototype) {
        parseArray(array, list, prototype);
    }

    public static void parseList(JSONObject json, String name, List list, JsonParsable prototype) {
        parseArray(getArray(json, name), list, prototype);
    }

    public static void parseObject(JSONObject json, String name, JsonParsable target) {
        JSONObject child = json == null ? null : json.optJSONObject(name);
        // A missing child or a null target leaves the target untouched.
        if (child != null && target != null) {
            target.parseJson(child);
        }
    }

    public static void parseChild(JSONObject json, String name, JsonParsable target) {
        parseObject(json, name, target);
    }

    public static Date parseDate(JSONObject json, String name, DateFormatter format) {
        // optString with a null fallback gives null for an absent key, and then no parse is tried.
        String value = json == null ? null : json.optString(name, null);
        return value == null ? null : format.parse(value);
    }

    public static Date getDate(JSONObject json, String name, DateFormatter format) {
        return parseDate(json, name, format);
    }
}
