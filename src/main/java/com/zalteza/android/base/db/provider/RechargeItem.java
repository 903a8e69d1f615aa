/*
 * Immutable value for one rechargemenu row: the money amount, the text shown for it and its
 * highlight flag, all kept as the strings the table stores.
 */
package com.zalteza.android.base.db.provider;

/**
 * An entry of the recharge menu (a row of the rechargemenu table).
 */
public class RechargeItem {
	private final String money;
	private final String showText;
	private final String highlight;

	public RechargeItem(String money, String showText, String highlight) {
		this.money = money;
		this.showText = showText;
		this.highlight = highlight;
	}

	public String getMoney() {
		return money;
	}

	public String getShowText() {
		return showText;
	}

	public String getHighlight() {
		return highlight;
	}
}
