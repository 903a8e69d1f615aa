/*
 * Recharge-card screen. Each resume reloads the packages from the provider's rechargemenu table
 * into a single-choice list. The user may pick one and must enter a card number and password;
 * submit then sends a "com.kc.logic.recharge" request through requestService. The answer arrives
 * in onSysMsgReceived, which shows either the submitted text or the server's reason. On result 0
 * it also appends the order id, card and password to the stored ORDERID, ORDERCARD and ORDERPWD
 * lists.
 */
package com.zalteza.android.recharge;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pp.sqdh.hc.R;
import com.zalteza.android.KcBaseActivity;
import com.zalteza.android.base.AppLog;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.lib.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值卡充值: 充值套餐来自 rechargemenu, 提交的订单记入 ORDERID/ORDERCARD/ORDERPWD
 */
public class RechargeMain extends KcBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView menuList;
	private EditText cardNoInput;
	private EditText cardPwdInput;
	/**
	 * moneys and highlights run parallel to the list's text rows, by position.
	 */
	private final List<String> moneys = new ArrayList<String>();
	private final List<String> highlights = new ArrayList<String>();
	/**
	 * "" means no package chosen; the request then carries no money field.
	 */
	private String money = "";
	/**
	 * Kept from submit so the answer handler can store the card with its order.
	 */
	private String cardNo = "";
	private String cardPwd = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_layout_recharge);
		setTitleText(getString(R.string.recharge_title));
		initTitleBar();
		titleButton.setVisibility(View.GONE);
		menuList = (ListView) findViewById(R.id.recharge_menu_list);
		menuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		menuList.setOnItemClickListener(this);
		cardNoInput = (EditText) findViewById(R.id.recharge_card_no);
		cardPwdInput = (EditText) findViewById(R.id.recharge_card_pwd);
		findViewById(R.id.recharge_submit).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadRechargeMenu();
	}

	private void loadRechargeMenu() {
		moneys.clear();
		highlights.clear();
		// The list is rebuilt on every resume, so the old choice is cleared with it and has to be
		// made again.
		money = "";
		List<String> texts = new ArrayList<String>();
		// The authority is read from the stored DfineProjectAUTHORITY setting.
		Cursor cursor = getContentResolver().query(
				Uri.parse("content://" + PrefsUtil.getString(context, "DfineProjectAUTHORITY") + "/rechargemenu"),
				new String[] { "money", "showtext", "highlight" }, null, null, null);
		while (cursor.moveToNext()) {
			moneys.add(cursor.getString(0));
			texts.add(cursor.getString(1));
			highlights.add(cursor.getString(2));
		}
		cursor.close();
		menuList.clearChoices();
		menuList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, texts) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				String highlight = highlights.get(position);
				// "1" or "true" marks a package red and bold. Both branches set colour and
				// typeface because list rows are reused.
				boolean marked = "1".equals(highlight) || "true".equals(highlight);
				view.setTextColor(marked ? Color.RED : getResources().getColor(R.color.TextColor_New));
				view.setTypeface(marked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
				return view;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		money = moneys.get(position);
	}

	@Override
	public void onClick(View v) {
		String no = cardNoInput.getText().toString().trim();
		String pwd = cardPwdInput.getText().toString().trim();
		// The number is checked before the password, so only the first missing field is reported.
		if (no.length() == 0) {
			messageHelper.showMessage(getString(R.string.recharge_cardno_empty), Toast.LENGTH_SHORT);
		} else if (pwd.length() == 0) {
			messageHelper.showMessage(getString(R.string.recharge_cardpwd_empty), Toast.LENGTH_SHORT);
		} else {
			cardNo = no;
			cardPwd = pwd;
			showProgress(getString(R.string.recharge_progress));
			Bundle bundle = accountRequest(context, "com.kc.logic.recharge");
			bundle.putString("cardno", cardNo);
			bundle.putString("cardpwd", cardPwd);
			if (money != null && money.length() > 0) {
				bundle.putString("money", money);
			}
			requestService(bundle);
		}
	}

	@Override
	protected void onSysMsgReceived(Context ctx, Intent intent) {
		// Any answer ends the progress dialog, even one that fails to parse.
		dismissProgress();
		try {
			JsonObject json = new JsonObject(intent.getStringExtra("msg"));
			if (json.getInt("result") == 0) {
				appendOrder("ORDERID", json.getString("orderid"));
				appendOrder("ORDERCARD", cardNo);
				appendOrder("ORDERPWD", cardPwd);
				cardNoInput.setText("");
				cardPwdInput.setText("");
				showMessageDialog(getString(R.string.recharge_title), getString(R.string.recharge_submitted), null);
			} else {
				showMessageDialog(getString(R.string.recharge_title), json.getString("reason"), null);
			}
		} catch (Exception e) {
			// Malformed text or a missing result, orderid or reason field lands here.
			AppLog.error("RechargeMain", e.getMessage(), e);
			messageHelper.showMessage(getString(R.string.recharge_failed), Toast.LENGTH_SHORT);
		}
	}

	private void appendOrder(String key, String value) {
		String saved = PrefsUtil.getString(context, key);
		// Entries are joined with "|": stored "A" plus "B" gives "A|B", and nothing stored gives
		// "B". The three keys grow together, so their i-th entries describe one order.
		PrefsUtil.putString(context, key, saved.length() > 0 ? saved + "|" + value : value);
	}
}
