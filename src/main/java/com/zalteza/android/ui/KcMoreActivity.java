/*
 * Builds the More screen: fixed rows from the layout each get a click listener object holding this
 * activity, and extra rows are read from a content provider and added at run time when their time
 * window covers the current time. loadMoreMenu turns the provider rows into MoreMenuItem objects,
 * and setupViews builds a row view for each and attaches a MoreItemClickListener carrying its
 * title and url. The back key is caught to show an exit dialog whose buttons are
 * ExitConfirmListener and DismissDialogListener.
 */
package com.zalteza.android.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.DialogBuilder;
import com.zalteza.android.KcBaseActivity;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.base.db.provider.MoreMenuItem;
import com.zalteza.android.service.KcSettingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * kc menu more
 * 
 */
public class KcMoreActivity extends KcBaseActivity {

	private RelativeLayout vipLayout;
	private RelativeLayout favouriteLayout;
	private RelativeLayout signInLayout;
	private RelativeLayout makeMoneyLayout;
	private RelativeLayout backupContactLayout;
	private RelativeLayout ticketBookingLayout;

	/**
	 * Read by VipClickListener as the tag for its debug log.
	 */
	String logTag = "sign_in_front";
	String lastUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupViews, whose findViewById calls look up views in it.
		setContentView(R.layout.kc_layout_more);
		setTitleText("更多");
		initTitleBar();
		// Hides the title button once initTitleBar has run.
		titleButton.setVisibility(View.GONE);
		setupViews();
	}

	private List loadMoreMenu() {
		// The provider authority comes from the preference DfineProjectAUTHORITY, so the query
		// path is that authority followed by /more_menu.
		String uri = "content://"
				+ PrefsUtil.getString(context, "DfineProjectAUTHORITY")
				+ "/more_menu";
        String[] columns = new String[]{"_id",
                "title", "tips",
                "url", "icon_path",
                "icon_url", "start_time",
                "end_time"};
		// Sorting by _id ascending fixes the order in which setupViews adds the rows.
		Cursor cursor = context.getContentResolver().query(
				Uri.parse(uri), columns, null, null,
				"_id ASC");
		// No rows gives null rather than an empty list, so setupViews checks for null; the cursor
		// is closed on both paths.
		if (cursor.moveToFirst()) {
			List items = new ArrayList();
			int column_idColumnIndex = cursor.getColumnIndex("_id");
			int titleColumnIndex = cursor.getColumnIndex("title");
			int tipColumnIndex = cursor.getColumnIndex("tips");
			int urlColumnIndex = cursor.getColumnIndex("url");
			int icon_pathColumnIndex = cursor.getColumnIndex("icon_path");
			int icon_urlColumnIndex = cursor.getColumnIndex("icon_url");
            int start_timeColumnIndex = cursor.getColumnIndex("start_time");
			int end_timeColumnIndex = cursor.getColumnIndex("end_time");
			do {
				int _id = cursor.getInt(column_idColumnIndex);
				String title = cursor.getString(titleColumnIndex);
				String tip = cursor.getString(tipColumnIndex);
				String url = cursor.getString(urlColumnIndex);
				String icon_path = cursor.getString(icon_pathColumnIndex);
				String icon_url = cursor.getString(icon_urlColumnIndex);
				// Start and end are read as longs; setupViews compares them with the current time
				// in seconds.
				long start_time = cursor.getLong(start_timeColumnIndex);
				long end_time = cursor.getLong(end_timeColumnIndex);
				items.add(new MoreMenuItem(_id, title, tip, url, icon_path,
						icon_url, start_time, end_time));
			} while (cursor.moveToNext());
			cursor.close();
			return items;
		} else {
			cursor.close();
			return null;
		}
	}

	@Override
	protected void openSettings() {
		// Overrides the base class hook so the settings action opens KcSettingActivity.
		Intent intent = new Intent(context, KcSettingActivity.class);
		startActivity(intent);
	}

	/**
	 * Wires each fixed row to its listener field, forcing the sign-in and backup-contact rows
	 * visible, then appends a row for each provider item whose time window is open.
	 */
	private void setupViews() {
		vipLayout = (RelativeLayout) findViewById(R.id.more_vip_layout);
		vipLayout.setOnClickListener(vipListener);

		favouriteLayout = (RelativeLayout) findViewById(R.id.more_favourate_id);
		favouriteLayout.setOnClickListener(favouriteListener);

		signInLayout = (RelativeLayout) findViewById(R.id.more_signin_id);
		signInLayout.setOnClickListener(signInListener);
		signInLayout.setVisibility(View.VISIBLE);

		makeMoneyLayout = (RelativeLayout) findViewById(R.id.more_makemoeny_id);
		makeMoneyLayout.setOnClickListener(makeMoneyListener);

		this.ticketBookingLayout = (RelativeLayout) findViewById(R.id.ticketBooking_layout);
		this.ticketBookingLayout.setOnClickListener(ticketBookingListener);

		backupContactLayout = (RelativeLayout) findViewById(R.id.more_backup_contact_id);
		// The backup-contact row is wired to InviteClickListener, which opens the recommendation
		// page.
		backupContactLayout.setOnClickListener(backupContactListener);
		backupContactLayout.setVisibility(View.VISIBLE);
		List list = loadMoreMenu();
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				// The same container from the layout is fetched on each pass; rows are appended to
				// it in list order.
				LinearLayout moreMenuLayout = (LinearLayout) findViewById(R.id.changeLayout);

				String title = ((MoreMenuItem) list.get(i)).getTitle();
				String tip = ((MoreMenuItem) list.get(i)).getTips();
				((MoreMenuItem) list.get(i)).getIconPath();
				((MoreMenuItem) list.get(i)).getId();
				String url = ((MoreMenuItem) list.get(i)).getUrl();
				long start_time = ((MoreMenuItem) list.get(i)).getStartTime();
				long end_time = ((MoreMenuItem) list.get(i)).getEndTime();
				// Milliseconds divided by 1000 give seconds; the window is inclusive at both ends,
				// so with start 1000 and end 2000 the row shows for any now from 1000 through
				// 2000.
				long now_time = System.currentTimeMillis() / 1000;
				// 只显示在有效时间段内的菜单项
				if (now_time >= start_time && now_time <= end_time) {
					// Each row gets its own listener holding that item's title and url.
					RelativeLayout relativeLayout = new RelativeLayout(context);
					relativeLayout
							.setOnClickListener(new MoreItemClickListener(
									this, title, url));
					ImageView iconView = new ImageView(context);
					// Every dynamic row shows the bundled undown drawable as its icon.
					iconView.setImageResource(R.drawable.undown);
					// Ids step by 100 per row, so row 0 uses 10 and 11 and row 1 uses 110 and 111;
					// the title id of one row never meets the next row's icon id, and the RIGHT_OF
					// and BELOW rules find the right views.
					int imageId = 10 + i * 100;
					iconView.setId(imageId);
					RelativeLayout.LayoutParams imageParsms = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					imageParsms.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					imageParsms.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					imageParsms.setMargins((int) dpToPx(context, 15), 0, 0, 0);
					relativeLayout.addView(iconView, imageParsms);

					// text layout
					RelativeLayout textLayout = new RelativeLayout(context);
					RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					textLayoutParams.addRule(RelativeLayout.RIGHT_OF, imageId);
					textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					textLayoutParams.setMargins((int) dpToPx(context, 10), 0, 0, 0);
					relativeLayout.addView(textLayout, textLayoutParams);

					TextView titleTextView = new TextView(context);
					titleTextView.setTextSize(18);
					titleTextView.setTextColor(this.getResources().getColor(
							R.color.TextColor_New));
					titleTextView.setText(title);
					titleTextView.setId(imageId + 1);
					RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					textLayout.addView(titleTextView, titleParams);

					TextView tipTextView = new TextView(context);
					tipTextView.setTextSize(15);
					tipTextView.setTextColor(this.getResources().getColor(
							R.color.TextColor_New));
					tipTextView.setText(tip);
					RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// The tip sits below the title through the title id set above.
					tipParams.addRule(RelativeLayout.BELOW, imageId + 1);
					textLayout.addView(tipTextView, tipParams);

					ImageView arrow_right_View = new ImageView(context);
					arrow_right_View.setImageResource(R.drawable.set_jt);
					RelativeLayout.LayoutParams arrow_right_Params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					arrow_right_Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
							RelativeLayout.TRUE);
					arrow_right_Params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					arrow_right_Params.setMargins(0, 0, (int) dpToPx(context, 15), 0);
					relativeLayout.addView(arrow_right_View, arrow_right_Params);

					ImageView lineView = new ImageView(context);
					lineView.setImageResource(R.drawable.line3);
					RelativeLayout.LayoutParams lineViewParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// The divider image is pinned to the bottom edge of the row.
					lineViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					relativeLayout.addView(lineView, lineViewParams);

					// Each row is 60 dp high and as wide as the container; at density 2.0 that is
					// 120 px.
					float height = KcMoreActivity.dpToPx(context, 60);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, (int) height);
					moreMenuLayout.addView(relativeLayout, layoutParams);
				}

			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		int contact = PrefsUtil
				.getInt(context, "ContactLocalNum")
				- PrefsUtil.getInt(context, "ContactServerNum");
	}

	/**
	 * Listener fields are set at construction, before onCreate runs setupViews, so the rows never
	 * get a null listener; each keeps a reference to this activity.
	 */
	private View.OnClickListener vipListener = new VipClickListener(this);

	private View.OnClickListener ticketBookingListener = new TicketBookingClickListener(this);

	private View.OnClickListener favouriteListener = new FavouriteClickListener(this);

	private View.OnClickListener signInListener = new SignInClickListener(this);

	private View.OnClickListener makeMoneyListener = new MakeMoneyClickListener(this);

	private View.OnClickListener backupContactListener = new InviteClickListener(this);

	/*
	 * 返回键响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so it never closes the screen directly; only the
		// confirm button, through ExitConfirmListener, finishes it, while the cancel button just
		// dismisses the dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			DialogBuilder.Builder builder = new DialogBuilder.Builder(
					context);
			builder.setTitle(R.string.exit_alter)
					.setMessage(getString(R.string.quitask))
					.setPositiveButton("确定", new ExitConfirmListener(this))
					.setNegativeButton("取消", new DismissDialogListener(this)).create().show();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static float dpToPx(Context context, int dp) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Multiplies dp by screen density: 15 dp at density 1.5 is 22.5, which callers cast to int
		// as 22.
		float dpi = context.getResources().getDisplayMetrics().density;
		return dp * dpi;
	}

}
