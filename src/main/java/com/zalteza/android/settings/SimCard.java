/*
 * Each constant carries a fixed WAP access point name, which ApnUtil matches against carrier rows.
 */
package com.zalteza.android.settings;

/**
 * The SIM's operator, with the name of its WAP access point.
 */
public enum SimCard {
	CM("cmwap"), CU("uniwap"), CT("ctwap");

	public final String wapApn;

	SimCard(String wapApn) {
		this.wapApn = wapApn;
	}
}
