/*
 * Checked exception carrying the org.json error message that the wrappers rethrow.
 */
package com.zalteza.android.lib.json;

/**
 * A text that is not the JSON asked for, or a field that is missing or of another type.
 */
public class JsonException extends Exception {
	public JsonException(String message) {
		super(message);
	}
}
