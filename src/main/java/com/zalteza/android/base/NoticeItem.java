/*
 * Plain holder of public, mutable fields for one notice, with no behaviour of its own.
 */
package com.zalteza.android.base;

/**
 * A pushed notice (a row of the provider's notice table).
 */
public class NoticeItem {
	public String id;
	public String title;
	public String content;
	public String displayType;
	public String buttonText;
	public String redirectType;
	public String redirectTarget;
}
