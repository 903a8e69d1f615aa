package com.zalteza.android.contacts;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.base.AppConfig;
import com.zalteza.android.DialogBuilder;
import com.zalteza.android.recommend.KcMakeMoneyActivity;
import com.zalteza.android.service.KcBakContactActivity;
import com.zalteza.android.ui.DismissDialogListener;
import com.zalteza.android.ui.ExitConfirmListener;

public class KcContactsCollectionActivity extends ActivityGroup {
    private Context context = this;
    String TAG = "KcContactsCollectionActivity";
    Button allTabButton;
    Button latestTabButton;
    private ImageView allImageView, oftenImageView;
    FrameLayout bodyLayout = null;
    FrameLayout oftenBodyLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题

        setContentView(R.layout.kc_contacts_collection_tabhost);
        bodyLayout = (FrameLayout) findViewById(R.id.contacts_body_framlayout);
        oftenBodyLayout = (FrameLayout) findViewById(R.id.often_contacts_body_framlayout);
        allTabButton = (Button) findViewById(R.id.contacts_coll_alltab);
        allTabButton.setBackgroundResource(R.drawable.contacts_title_2);
        allTabButton.setTextColor(getResources().getColor(R.color.White));
        latestTabButton = (Button) findViewById(R.id.contacts_coll_latesttab);
        latestTabButton.setBackgroundResource(R.drawable.contacts_title_1);
        latestTabButton.setTextColor(getResources().getColor(R.color.TextColor_New));

        allImageView = (ImageView) findViewById(R.id.allimageView);
        oftenImageView = (ImageView) findViewById(R.id.oftenimageView);
        setAllTabListener();
        setLatestTabListener();
        showContactsList();
    }

    private void setAllTabListener() {
        allTabButton.setOnClickListener(new AllTabClickListener(this));
    }

    public void showContactsList() {
        switchTab(0);// 显示图片
        bodyLayout.removeAllViews();
        bodyLayout.addView(getLocalActivityManager().startActivity(
                "Module1",
                new Intent(KcContactsCollectionActivity.this, KcContactsListActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
    }

    public void switchTab(int index) {
        switch (index) {
            case 0:
                allImageView.setVisibility(View.VISIBLE);
                oftenImageView.setVisibility(View.GONE);
                break;
            case 1:
                allImageView.setVisibility(View.GONE);
                oftenImageView.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    private void setLatestTabListener() {
        latestTabButton.setOnClickListener(new LatestTabClickListener(this));
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        menu.add(0, 2, 0, "推荐给好友").setIcon(R.drawable.menu_tjhy);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                Intent backupIntent = new Intent();
                backupIntent.setClass(this, KcBakContactActivity.class);
                this.startActivity(backupIntent);
                break;
            case 2:
                Intent recommendIntent = new Intent();
                recommendIntent.setClass(this, KcMakeMoneyActivity.class);
                this.startActivity(recommendIntent);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            DialogBuilder.Builder exitDialog = new DialogBuilder.Builder(context);
            exitDialog
                    .setTitle(R.string.lb_alter)
                    .setMessage(getString(R.string.quitask))
                    .setPositiveButton("确定", new ExitConfirmListener(this))
                    .setNegativeButton("取消", new DismissDialogListener(this))
                    .create().show();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConfig.saveLastTime(1051, System.currentTimeMillis() / 1000);

    }
}
