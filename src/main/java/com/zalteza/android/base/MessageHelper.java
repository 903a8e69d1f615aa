/*
 * Wraps a Context to show text as a toast; duration is a Toast length constant such as
 * Toast.LENGTH_SHORT.
 */
package com.zalteza.android.base;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message to the user as a toast.
 */
public class MessageHelper {
	final Context context;

	public MessageHelper(Context context) {
		this.context = context;
	}

	public void showMessage(String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
