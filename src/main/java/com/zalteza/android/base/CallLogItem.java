/*
 * Plain data holder with public fields and no logic; the time length and call type are kept as
 * strings.
 */
package com.zalteza.android.base;

/**
 * One call of the call log (a row of the provider's phonecallhistory table).
 */
public class CallLogItem {
	public String name;
	public String number;
	public long timestamp;
	public String timeLength;
	public String callType;
	public String localName;
	public int directCall;
}
