/*
 * Plain data holder whose public fields other code fills. It carries the contact id, name and
 * numbers, the pinyin spellings with their keypad codes, and the match type and index a search
 * records.
 */
package com.zalteza.android.base;

import java.util.ArrayList;

/**
 * A phone contact with its spellings and their T9 key codes for the search.
 */
public class ContactEntry {
	public String name;
	public String contactId;
	public String number;
	public ArrayList<String> numbers = new ArrayList<String>();
	public ArrayList<String> locals;
	public String localName = "";
	public String fullSpelling;
	public String fullSpellingCode;
	public String shortSpelling;
	public String shortSpellingCode;
	public String firstLetter;
	public String filterText;
	public int matchType;
	public int matchIndex;
}
