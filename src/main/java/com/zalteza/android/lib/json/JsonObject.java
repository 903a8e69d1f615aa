/*
 * Wraps an org.json JSONObject so callers see JsonException instead of JSONException. Nested
 * values come back as JsonObject or JsonArray through wrap. Reads come in three kinds: opt and get
 * return null when the key is missing, getField returns "", and the typed getters throw. JsonArray
 * shares wrap and the package constructor.
 */
package com.zalteza.android.lib.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object on Android's org.json. get/opt give null for a missing key and hand nested
 * objects and arrays back as JsonObject and JsonArray; the typed getters throw for a missing key.
 */
public class JsonObject {
	final JSONObject json;

	public JsonObject() {
		json = new JSONObject();
	}

	public JsonObject(String text) throws JsonException {
		try {
			json = new JSONObject(text);
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
	}

	JsonObject(JSONObject json) {
		this.json = json;
	}

	/**
	 * Nested objects and arrays are wrapped and JSONObject.NULL becomes null; strings, numbers and
	 * booleans pass through as they are.
	 */
	static Object wrap(Object value) {
		if (value instanceof JSONObject) {
			return new JsonObject((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return new JsonArray((JSONArray) value);
		}
		return value == JSONObject.NULL ? null : value;
	}

	public Object opt(String key) {
		return wrap(json.opt(key));
	}

	/**
	 * Same as opt: never throws, and gives null for a missing key.
	 */
	public Object get(String key) {
		return opt(key);
	}

	/** The value as text, "" for a missing key. */
	public String getField(String key) {
		return json.optString(key);
	}

	public String getString(String key) throws JsonException {
		try {
			return json.getString(key);
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
	}

	public int getInt(String key) throws JsonException {
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
	}

	public long getLong(String key) throws JsonException {
		try {
			return json.getLong(key);
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
	}

	public boolean getBoolean(String key) throws JsonException {
		try {
			return json.getBoolean(key);
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
	}

	/** The nested object, null for a missing key. */
	public JsonObject getJsonObject(String key) throws JsonException {
		Object value = opt(key);
		// A missing key or a JSON null gives null; any other type throws, e.g. a string value.
		if (value == null || value instanceof JsonObject) {
			return (JsonObject) value;
		}
		throw new JsonException(key + " is not an object");
	}

	/** The nested array, null for a missing key. */
	public JsonArray getJsonArray(String key) throws JsonException {
		Object value = opt(key);
		if (value == null || value instanceof JsonArray) {
			return (JsonArray) value;
		}
		throw new JsonException(key + " is not an array");
	}

	/**
	 * Returns this so puts can be chained; org.json rejects non-finite numbers, and that failure
	 * surfaces as JsonException.
	 */
	public JsonObject put(String key, Object value) throws JsonException {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
