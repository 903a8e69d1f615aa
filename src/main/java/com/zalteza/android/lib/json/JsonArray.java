/*
 * Thin wrapper over an org.json JSONArray, built only inside this package, mostly from
 * JsonObject.wrap.
 */
package com.zalteza.android.lib.json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array on Android's org.json; get hands nested values back as JsonObject and JsonArray.
 */
public class JsonArray {
	final JSONArray json;

	JsonArray(JSONArray json) {
		this.json = json;
	}

	public int length() {
		return json.length();
	}

	/** The entry at the index, null past the end. */
	public Object get(int index) {
		// opt gives null past the end, and wrap turns JSON null into null as well.
		return JsonObject.wrap(json.opt(index));
	}

	public JsonObject getJsonObject(int index) throws JsonException {
		try {
			return new JsonObject(json.getJSONObject(index));
		} catch (JSONException e) {
			// Out-of-range indexes and non-object entries both surface as JsonException.
			throw new JsonException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
