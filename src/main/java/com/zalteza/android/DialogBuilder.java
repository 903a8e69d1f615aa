/*
 * Wraps AlertDialog.Builder behind a nested Builder whose setters return the wrapper so calls can
 * be chained. create hands back the platform dialog, which callers show themselves. Title and
 * message accept either a string or a resource id. Buttons take a label and a listener, and a null
 * listener just closes the dialog.
 */
package com.zalteza.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's dialogs: a title, a message and up to two buttons.
 */
public class DialogBuilder {

	public static class Builder {
		/**
		 * Every call delegates to this single platform builder; the wrapper keeps no state of its
		 * own.
		 */
		private final AlertDialog.Builder builder;

		public Builder(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		public Builder setTitle(String title) {
			builder.setTitle(title);
			return this;
		}

		public Builder setTitle(int titleId) {
			builder.setTitle(titleId);
			return this;
		}

		public Builder setMessage(String message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setMessage(int messageId) {
			builder.setMessage(messageId);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		public AlertDialog create() {
			return builder.create();
		}
	}
}
