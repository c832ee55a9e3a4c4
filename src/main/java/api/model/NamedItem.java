/*
 * An id and name pair read from JSON. toString returns just the name, so any code that renders the
 * object as text shows the name. That text is "" if the key was missing and null before parsing.
 */
package api.model;

import java.io.Serializable;

import org.json.JSONObject;

import json.JsonParsable;

public class NamedItem implements JsonParsable, Serializable {
	private long id;
	private String name;

	@Override
	public void parseJson(final JSONObject ob) {
		id = ob.optLong("@id");
		name = ob.optString("@name");
	}

	@Override
	public NamedItem newInstance() {
		return new NamedItem();
	}

	public long getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
