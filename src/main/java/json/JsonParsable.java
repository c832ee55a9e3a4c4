/*
 * Types that fill themselves from one JSON object, with no parent by default.
 */
package json;

import org.json.JSONObject;

public interface JsonParsable extends Prototype {

    void parseJson(JSONObject json);

    default JsonParsable getParent() {
        return null;
    }
}
