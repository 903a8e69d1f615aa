/*
 * Builds the main tabbed screen, in which four tabs each host their own activity, and the bottom
 * tab bar reshapes itself when an embedded screen reports call mode or asks for all tabs to be
 * hidden. On creation it registers broadcast receivers, announces the registration broadcast, and,
 * when a network is available, asks CoreService for a system-message reply signed with the stored
 * account id. The reply arrives in onSysMsgReceived, which writes pay, promotion, recharge-menu,
 * VIP and order results into PrefsUtil and the content provider. It then posts messages to
 * uiHandler, and handleUiMessage turns those into an upgrade dialog or a notice dialog whose
 * buttons record the notice ids as read.
 */
package com.zalteza.android;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.base.AppConfig;
import com.zalteza.android.base.AppLog;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.base.Updater;
import com.zalteza.android.base.db.provider.RechargeItem;
import com.zalteza.android.contacts.KcContactsCollectionActivity;
import com.zalteza.android.util.SignUtil;
import com.zalteza.android.lib.json.JsonArray;
import com.zalteza.android.lib.json.JsonObject;
import com.zalteza.android.recharge.RechargeMain;
import com.zalteza.android.service.CoreService;
import com.zalteza.android.ui.DismissDialogListener;
import com.zalteza.android.ui.KcMoreActivity;
import com.zalteza.android.view.KcDialActivity;
import com.zalteza.android.view.TabVisibilityListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class NetPhoneMainTab
  extends KcBaseLibTabActivity
  implements TabVisibilityListener
{
  /**
   * Static handle to the live activity, set at the start of onCreate; it stays pointing at the
   * last created instance because onDestroy does not clear it.
   */
  public static Context instance = null;
  /**
   * Shared by the static selectTab, so it is null until onCreate has called getTabHost.
   */
  private static TabHost tabHost = null;
  public static View dialTabView = null;
  public static View contactTabView = null;
  /**
   * Labels indexed by tab position as used in buildTabs; only indices 0, 1, 2 and 4 are read,
   * because only four tabs are added.
   */
  public static String[] tabTitles = { "拨号", "联系人", "充值", "设置", "更多" };
  ContentResolver contentResolver;
  /**
   * Context used for preferences, inflation and dialogs; it is always this activity.
   */
  Context hostContext = this;
  TabWidget tabWidget;
  private LayoutInflater layoutInflater = null;
  /**
   * Always the dial tab's indicator view after buildTabs, which is why setDialTabIcon can redraw
   * the dial icon through it.
   */
  private View currentTabView = null;
  private ImageButton callButton;
  LinearLayout callLayout;
  private LinearLayout addContactLayout;
  final int dialTabIndex = 0;
  private final int contactTabIndex = 1;
  private ConnectivityManager connectivityManager;
  private NetworkInfo activeNetworkInfo;
  String servicePhone = "";
  /**
   * Set to "invalid" in onDestroy so that a delayed notice message still queued on uiHandler shows
   * no dialog on a finished activity.
   */
  String sysMsgState = "valid";
  /**
   * Both receivers are created with the field initialisers, so the null checks in onDestroy always
   * pass and both are unregistered.
   */
  BroadcastReceiver orderListReceiver = new OrderListReceiver(this);
  BroadcastReceiver sendMsgReceiver = new SendMsgReceiver(this);
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    AppLog.log("dev_PUSH", "NetPhoneMainTab onCreate");
    instance = this;
    // instance is assigned before super.onCreate, so it is already set while the base class runs
    // its own setup.
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.kc_tab_main);
    // A missing or empty stored number falls back to a fixed default; onSysMsgReceived may later
    // store a server-provided one under the same key.
    this.servicePhone = PrefsUtil.getString(this.hostContext, "service_phone");
    if ((this.servicePhone == null) || (this.servicePhone.length() <= 0)) {
      this.servicePhone = "075500000000";
    }
    // Cleared here and set back to true in onDestroy, so while this screen lives the flag reads
    // false.
    CoreService.isRunning = false;
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.zalteza.android.sendmsg");
    registerReceiver(this.sendMsgReceiver, filter);
    Intent intent = getIntent();
    // Tab index to open first, defaulting to 0 (dial); the value must be one of 0 to 3 because
    // only four tabs are added.
    int pushToActivity = intent.getIntExtra("pushToActivity", 0);
    Intent registeredIntent = new Intent();
    registeredIntent.setAction("com.zalteza.android.succeed_register");
    // Defaults to true when the starting intent carries no such extra, and the value is passed on
    // unchanged in the broadcast.
    boolean isNormalFlow = intent.getBooleanExtra("isNormalFlow", true);
    registeredIntent.putExtra("isNormalFlow", isNormalFlow);
    sendBroadcast(registeredIntent);
    this.callLayout = ((LinearLayout)findViewById(R.id.tab_call_layout));
    this.callButton = ((ImageButton)findViewById(R.id.tab_call_image_button));
    this.addContactLayout = ((LinearLayout)findViewById(R.id.tab_add_contact_laout));
    this.callButton.setOnClickListener(new CallButtonClickListener(this));
    this.addContactLayout.setOnClickListener(new TabVisibilityClickListener(this));
    tabHost = getTabHost();
    this.tabWidget = getTabWidget();
    // Tabs must be added before setCurrentTab below, since selecting an index only works once that
    // tab exists in the host.
    buildTabs(R.layout.tab_indicator);
    tabHost.setOnTabChangedListener(new TabChangeListener());
    int childCount = this.tabWidget.getTabCount();
    // Runs after buildTabs so that every one of the four indicator views gets the shared
    // background.
    for (int i = 0; i < childCount; i++) {
      this.tabWidget.getChildAt(i).setBackgroundResource(R.drawable.kc_tab_bg);
    }
    tabHost.setCurrentTab(pushToActivity);
    IntentFilter filter_orderList = new IntentFilter();
    filter_orderList.addAction("com.zalteza.android.succeed_getorderlist");
    registerReceiver(this.orderListReceiver, filter_orderList);
    this.contentResolver = getContentResolver();
    // Runs after the order-list receiver is registered, because handling the reply can broadcast
    // the order-list action that receiver listens for.
    requestSysMsg();
    // A second CoreService start, separate from the system-message request, carrying the push
    // action.
    startService(new Intent(this, CoreService.class).putExtra("action", "com.kc.logic.push"));
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    CoreService.isRunning = true;
    this.sysMsgState = "invalid";
    if (this.orderListReceiver != null) {
      unregisterReceiver(this.orderListReceiver);
    }
    if (this.sendMsgReceiver != null) {
      unregisterReceiver(this.sendMsgReceiver);
    }
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
  }
  
  /**
   * Static entry so other screens can switch tabs; it throws a NullPointerException if called
   * before any NetPhoneMainTab has run onCreate, because tabHost is still null.
   */
  public static final void selectTab(int index)
  {
    AppLog.log("dev_PUSH", "NetPhoneMainTab changeTab start");
    tabHost.setCurrentTab(index);
    AppLog.log("dev_PUSH", "NetPhoneMainTab changeTab finish");
  }
  
  @Override
  protected void onRestart()
  {
    super.onRestart();
  }
  
  /**
   * Builds a two-state icon: the selected state shows bkDrawableId and every other state shows
   * imageDrawableId. The empty state array matches anything, so it must be added after the
   * selected state, or the selected image would never be picked.
   */
  private void applyTabIcon(View tabView, int imageDrawableId, int bkDrawableId, CharSequence label)
  {
    ImageView iv = (ImageView)tabView.findViewById(R.id.icon);
    StateListDrawable selDrable = new StateListDrawable();
    
    selDrable.addState(new int[] { android.R.attr.state_selected }, 
      getResources().getDrawable(bkDrawableId));
    
    selDrable.addState(new int[0], 
      getResources().getDrawable(imageDrawableId));
    iv.setBackgroundDrawable(selDrable);
    ((TextView)tabView.findViewById(R.id.title)).setText(label);
  }
  
  /**
   * Passing true swaps the dial icon to the invisibility drawables and false restores the
   * visibility ones; the label stays the same.
   */
  void setDialTabIcon(boolean isSetInVisibility)
  {
    if (isSetInVisibility) {
      applyTabIcon(this.currentTabView, 
        R.drawable.ic_tab_invisibility_normal, 
        R.drawable.ic_tab_invisibility_pressed, "拨号");
    } else {
      applyTabIcon(this.currentTabView, 
        R.drawable.ic_tab_visibility_normal, 
        R.drawable.ic_tab_visibility_pressed, "拨号");
    }
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }
  
  /**
   * Adds the tabs in the order dial (0), contact (1), recharge (2), more (3). These indices are
   * the ones used by setCallMode, setAllTabsHidden, selectTab and the pushToActivity extra.
   */
  public void buildTabs(int layoutId)
  {
    AppLog.log("dev_PUSH", "NetPhoneMainTab getLayout");
    this.layoutInflater = LayoutInflater.from(this.hostContext);
    
    View dialView = this.layoutInflater.inflate(layoutId, null);
    // Kept both in an instance field for icon swapping and in a static field that other classes
    // can read.
    this.currentTabView = dialView;
    dialTabView = dialView;
    applyTabIcon(dialView, 
      R.drawable.ic_tab_visibility_normal, 
      R.drawable.ic_tab_visibility_pressed, tabTitles[0]);
    TabHost.TabSpec dialSpec = tabHost.newTabSpec("dial");
    
    dialSpec.setIndicator(dialView);
    Intent it = new Intent(this, KcDialActivity.class);
    dialSpec.setContent(it);
    dialView.setOnTouchListener(new DialTabTouchListener(this));
    View contactView = this.layoutInflater.inflate(layoutId, null);
    contactTabView = contactView;
    applyTabIcon(contactView, 
      R.drawable.ic_tab_contacts_normal, 
      R.drawable.ic_tab_contacts_pressed, tabTitles[1]);
    TabHost.TabSpec contactSpec = tabHost.newTabSpec("contact");
    contactSpec.setIndicator(contactView);
    Intent intent = new Intent(this, KcContactsCollectionActivity.class);
    contactSpec.setContent(intent);
    // Dial and contact are added together only after both specs are built; recharge and more
    // follow, so the index order is unchanged.
    tabHost.addTab(dialSpec);
    tabHost.addTab(contactSpec);
    
    View rechargeView = this.layoutInflater.inflate(layoutId, null);
    applyTabIcon(rechargeView, R.drawable.ic_tab_money_normal, 
      R.drawable.ic_tab_money_pressed, tabTitles[2]);
    TabHost.TabSpec payRechargeSpec = tabHost
      .newTabSpec("recharge");
    payRechargeSpec.setIndicator(rechargeView);
    intent = new Intent(this, RechargeMain.class);
    payRechargeSpec.setContent(intent);
    tabHost.addTab(payRechargeSpec);
    
    View moreView = this.layoutInflater.inflate(layoutId, null);
    applyTabIcon(moreView, R.drawable.ic_tab_more_normal, 
      R.drawable.ic_tab_more_pressed, tabTitles[4]);
    TabHost.TabSpec moreSpec = tabHost.newTabSpec("more");
    moreSpec.setIndicator(moreView);
    intent = new Intent(this, KcMoreActivity.class);
    moreSpec.setContent(intent);
    tabHost.addTab(moreSpec);
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
  }
  
  /**
   * Switches the tab bar between call mode and normal mode. In call mode tabs 1 to 3 become
   * INVISIBLE, keeping their space, and the call layout is shown. Otherwise they return and the
   * call layout becomes GONE. Nothing changes if tabWidget or callLayout is still null, and any
   * exception is printed and swallowed.
   */
  @Override
  public void setCallMode(boolean isInCallMode)
  {
    try
    {
      if ((isInCallMode) && (this.tabWidget != null) && (this.callLayout != null))
      {
        this.tabWidget.getChildTabViewAt(1).setVisibility(View.INVISIBLE);
        this.tabWidget.getChildTabViewAt(2).setVisibility(View.INVISIBLE);
        this.tabWidget.getChildTabViewAt(3).setVisibility(View.INVISIBLE);
        this.callLayout.setVisibility(View.VISIBLE);
      }
      else if ((!isInCallMode) && (this.tabWidget != null) && (this.callLayout != null))
      {
        this.tabWidget.getChildTabViewAt(1).setVisibility(View.VISIBLE);
        this.tabWidget.getChildTabViewAt(2).setVisibility(View.VISIBLE);
        this.tabWidget.getChildTabViewAt(3).setVisibility(View.VISIBLE);
        
        this.callLayout.setVisibility(View.GONE);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Hides or restores all four tab indicators at once. GONE, unlike the INVISIBLE used for call
   * mode, removes them from the layout. The callLayout null check also gates this method, although
   * callLayout itself is not touched.
   */
  @Override
  public void setAllTabsHidden(boolean isHidden)
  {
    try
    {
      if ((isHidden) && (this.tabWidget != null) && (this.callLayout != null))
      {
        this.tabWidget.getChildTabViewAt(0).setVisibility(View.GONE);
        this.tabWidget.getChildTabViewAt(1).setVisibility(View.GONE);
        this.tabWidget.getChildTabViewAt(2).setVisibility(View.GONE);
        this.tabWidget.getChildTabViewAt(3).setVisibility(View.GONE);
      }
      else if ((!isHidden) && (this.tabWidget != null) && (this.callLayout != null))
      {
        this.tabWidget.getChildTabViewAt(0).setVisibility(View.VISIBLE);
        this.tabWidget.getChildTabViewAt(1).setVisibility(View.VISIBLE);
        this.tabWidget.getChildTabViewAt(2).setVisibility(View.VISIBLE);
        this.tabWidget.getChildTabViewAt(3).setVisibility(View.VISIBLE);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Keeps the dial icon in step with selection: it shows the visibility set only while the "dial"
   * tab is current.
   */
  private class TabChangeListener
    implements TabHost.OnTabChangeListener
  {
    @Override
    public void onTabChanged(String tabId)
    {
      if ("dial".equals(tabId)) {
        NetPhoneMainTab.this.setDialTabIcon(false);
      } else {
        NetPhoneMainTab.this.setDialTabIcon(true);
      }
    }
  }
  
  /**
   * Positive button of the upgrade dialog; it downloads from PrefsUtil.updateAddr, which
   * onSysMsgReceived fills before posting message 0.
   */
  private class UpgradeListener
    implements DialogInterface.OnClickListener
  {
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      dialog.dismiss();
      Updater updater = new Updater(NetPhoneMainTab.this.hostContext);
      updater.startDownload(PrefsUtil.updateAddr);
    }
  }
  
  /**
   * Read ids are kept as one comma-joined preference string. For example, stored "3" and new id
   * "11" give "3,11", and an empty store gives just "11".
   */
  public void saveReadMsgId(String msgId)
  {
    String readIds = PrefsUtil.getString(this.hostContext, "ReadSysMsgID");
    PrefsUtil.putString(this.hostContext, "ReadSysMsgID", readIds.length() > 0 ? readIds + "," + msgId : msgId);
  }
  
  public boolean isMsgRead(String msgId)
  {
    // Wrapping both sides in commas matches whole ids only: for stored "3,11", id "1" is tested as
    // ",1," against ",3,11," and is not found.
    return ("," + PrefsUtil.getString(this.hostContext, "ReadSysMsgID") + ",").contains("," + msgId + ",");
  }
  
  /**
   * Sends nothing when there is no active or available network, so no reply and no notice dialog
   * can follow in that case.
   */
  public void requestSysMsg()
  {
    this.connectivityManager = ((ConnectivityManager)getSystemService("connectivity"));
    this.activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
    if ((this.activeNetworkInfo != null) && 
      (this.activeNetworkInfo.isAvailable()))
    {
      Bundle extras = new Bundle();
      extras.putString("action", "com.kc.logic.sysmsg");
      try
      {
        // The partner name comes from the bundled config asset with "kc" as the default. If the
        // asset cannot be read, AppConfig.partner keeps its earlier value and the request still
        // goes out.
        Properties pro = new Properties();
        InputStream config = getAssets().open("config.properties");
        pro.load(config);
        config.close();
        AppConfig.partner = pro.getProperty("partner", "kc");
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      String devid = DeviceInfo.getDeviceId(this.hostContext);
      extras.putString("device_id", devid);
      extras.putString("brandid", PrefsUtil.getString(this.hostContext, "DfineBrandid"));
      
      String imsi = DeviceInfo.getImsi(this.hostContext);
      extras.putString("imsi", imsi);
      extras.putString("kcid", 
        PrefsUtil.getString(this.hostContext, "PREFS_ID_OF_KC"));
      extras.putString("partner", AppConfig.partner);
      
      String invite_by = PrefsUtil.getString(this.hostContext, "DfineInvite");
      extras.putString("invite_by", invite_by);
      String ordercard = PrefsUtil.getString(this.hostContext, "ORDERCARD");
      // The stored card list is URL-encoded before it is sent, so its separators survive as one
      // request value.
      String order_list = URLEncoder.encode(ordercard);
      extras.putString("order_list", order_list);
      // The signature is the MD5 of the stored account id, the partner and a fixed suffix joined
      // in that order, so the same two values always give the same sign.
      String sign = SignUtil.md5(
        PrefsUtil.getString(this.hostContext, "PREFS_ID_OF_KC") + AppConfig.partner + "SIGN_SALT_PLACEHOLDER");
      
      extras.putString("sign", sign);
      
      startSysMsgService(extras);
    }
  }
  
  /**
   * Drops any earlier receiver through releaseReceiver before registering a new one, so repeated
   * requests do not stack registrations. The receiver is registered before the service starts, so
   * a broadcast sent back right away is not missed.
   */
  private void startSysMsgService(Bundle extras)
  {
    releaseReceiver();
    
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.kc.logic.sysmsg");
    this.kcBroadcastReceiver = new KcBaseLibTabActivity.KcBroadcastReceiver();
    // From API 33 the registration carries RECEIVER_NOT_EXPORTED, so only broadcasts from within
    // the app reach this receiver.
    if (Build.VERSION.SDK_INT >= 33) {
      registerReceiver(this.kcBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(this.kcBroadcastReceiver, filter);
    }
    
    Intent intent = new Intent(this, CoreService.class);
    intent.putExtras(extras);
    startService(intent);
  }
  
  /**
   * Handles the system-message reply. Only result 0 is acted on, and any other value is ignored. A
   * malformed body or a non-numeric result throws, and the whole handler is then abandoned through
   * the catch at the end.
   */
  @Override
  protected void onSysMsgReceived(Context context, Intent intent)
  {
    super.onSysMsgReceived(context, intent);
    
    String msg = intent.getStringExtra("msg");
    AppLog.log("NetPhoneMainTab", "广告内容:" + msg);
    try
    {
      String sysmsgs = "";
      String noticeUrl = "";
      String msgID = "";
      String content = null;
      String sysID = null;
      String url = null;
      String contentUrl = null;
      JsonObject answer = new JsonObject(msg);
      int result = Integer.parseInt(answer.getString("result"));
      switch (result)
      {
      case 0: 
        // Each optional section is handled only when present; an absent key leaves the stored
        // value as it was.
        Object favourable_info = answer.opt("favourable_info");
        if (favourable_info != null)
        {
          AppLog.log("NetPhoneMainTab", "优惠活动:" + favourable_info.toString());
          DeviceInfo.clearFavourableInfo(this.hostContext);
          DeviceInfo.saveFavourableInfo(this.hostContext, favourable_info.toString());
        }
        Object pay_info = answer.opt("pay_info");
        if (pay_info != null)
        {
          DeviceInfo.clearPayInfo(this.hostContext);
          DeviceInfo.savePayInfo(this.hostContext, pay_info.toString());
          sendBroadcast(new Intent("com.zalteza.android.payinfoupdate"));
        }
        Object service_phone = answer.opt("service_phone");
        if (service_phone != null)
        {
          String servicePhone = service_phone.toString();
          PrefsUtil.putString(this.hostContext, "service_phone", servicePhone);
        }
        Object update_info = answer.opt("update_info");
        if (update_info != null) {
          PrefsUtil.updateInfo = update_info.toString();
        }
        Object open_unionpay = answer.opt("open_unionpay");
        if (open_unionpay != null) {
          PrefsUtil.putString(this.hostContext, "open_unionpay", open_unionpay.toString());
        }
        Object update_addr = answer.opt("update_addr");
        if (update_addr != null)
        {
          // Only an address longer than five characters posts message 0, which shows the upgrade
          // dialog; shorter values are stored but prompt nothing.
          PrefsUtil.updateAddr = update_addr.toString();
          if ((PrefsUtil.updateAddr != null) && (PrefsUtil.updateAddr.length() > 5)) {
            this.uiHandler.sendEmptyMessage(0);
          }
        }
        Object vt = answer.opt("vip_validtime");
        // An empty string is skipped. A value that fails PrefsUtil.isValidTime clears the stored
        // VIP time instead of keeping the old one.
        if ((vt != null) && (!"".equals(vt)))
        {
          if (PrefsUtil.isValidTime(vt.toString())) {
            PrefsUtil.putString(this.hostContext, "VipValidtime", vt.toString());
          } else {
            PrefsUtil.putString(this.hostContext, "VipValidtime", "");
          }
        }
        // Example with ids 7, 8 and 9 where 7 is already read: 7 is skipped, 8 starts the text and
        // msgID "8", and 9, as the last entry, is appended to make "8,9" and then the dialog is
        // posted. If every id is read, msgID stays empty and nothing is posted.
        JsonArray msgarr = answer.getJsonArray("syslist");
        if (msgarr != null)
        {
          int listsize = msgarr.length();
          int i = 0;
          while (i < listsize)
          {
            Object obj = msgarr.get(i);
            // A null element ends the walk early, and then the last-entry branch never runs, so no
            // notice is posted.
            if (obj == null) {
              break;
            }
            // counted before the entry is handled, so i == listsize marks the last entry
            i++;
            JsonObject entry = (JsonObject)obj;
            if (entry != null)
            {
              // content, contentUrl and sysID are declared outside the loop, so an entry lacking a
              // key reuses the previous entry's value.
              Object value = entry.opt("content");
              if (value != null) {
                content = value.toString();
              }
            }
            if (entry != null)
            {
              Object value = entry.opt("content_url");
              if (value != null) {
                contentUrl = value.toString();
              }
            }
            if (entry != null)
            {
              Object value = entry.opt("id");
              if (value != null) {
                sysID = value.toString();
              }
            }
            if (entry != null) {
              // Both saves run for every entry, so the recharge menu and broadcast text kept are
              // those of the last entry that supplies them. saveBroadcast stores an empty string
              // when an entry has none.
              saveRechargeMenu(entry.getJsonArray("pay_menu"));
            }
            if (entry != null) {
              saveBroadcast(entry.opt("broadcast"));
            }
            if ((content != null) && (sysID != null))
            {
              boolean isread = isMsgRead(sysID);
              // the dialog is built on the last entry, also when only earlier ones are unread
              if (!isread || (i == listsize && msgID.length() > 0))
              {
                // The notice switch is read from the config asset for each qualifying entry; a
                // value of "no" stops any text from being collected or any dialog from being
                // posted.
                Properties pro = new Properties();
                InputStream config = getAssets().open("config.properties");
                pro.load(config);
                config.close();
                AppConfig.needShowNotice = pro.getProperty("needshownotice", "yes");
                if (!"no".equals(AppConfig.needShowNotice)) {
                  if (i < listsize)
                  {
                    if (sysmsgs.length() > 1) {
                      sysmsgs += "\n" + content;
                    } else {
                      sysmsgs = content;
                    }
                    if (msgID.length() > 0) {
                      msgID += "," + sysID;
                    } else {
                      msgID = sysID;
                    }
                    // Only the most recent unread entry's content URL is kept, so a combined
                    // notice links to the last one collected.
                    noticeUrl = contentUrl;
                  }
                  else
                  {
                    if (!isread)
                    {
                      if (sysmsgs.length() > 1) {
                        sysmsgs += "\n" + content;
                      } else {
                        sysmsgs = content;
                      }
                      if (msgID.length() > 0) {
                        msgID += "," + sysID;
                      } else {
                        msgID = sysID;
                      }
                      noticeUrl = contentUrl;
                    }
                    if (noticeUrl == null) {
                      noticeUrl = "";
                    }
                    // An unread last entry with a non-blank url opens it at once through an
                    // ACTION_VIEW intent, before the notice dialog appears.
                    if (entry != null && !isread)
                    {
                      Object value = entry.opt("url");
                      if (value != null) {
                        url = value.toString();
                      }
                      if ((url != null) && (url.trim().length() > 0))
                      {
                        Intent viewIntent = new Intent();
                        viewIntent.setAction("android.intent.action.VIEW");
                        viewIntent.setData(Uri.parse(url));
                        startActivity(viewIntent);
                      }
                    }
                    Message noticeMessage = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", msgID);
                    bundle.putString("context", sysmsgs);
                    bundle.putString("context_url", noticeUrl);
                    noticeMessage.setData(bundle);
                    noticeMessage.what = 1;
                    // The 500 ms delay hands the combined ids and text to handleUiMessage case 1
                    // on the UI thread.
                    this.uiHandler.sendMessageDelayed(noticeMessage, 500L);
                  }
                }
              }
            }
          }
        }
        Object order_list = answer.opt("order_list");
        if (order_list != null)
        {
          // The three preference lists are split on "|" and paired by position, so card j and
          // password j belong to order id j.
          String[] orderIds = PrefsUtil.getString(this.hostContext, "ORDERID").split("\\|");
          String[] orderCards = PrefsUtil.getString(this.hostContext, "ORDERCARD").split("\\|");
          String[] orderPwds = PrefsUtil.getString(this.hostContext, "ORDERPWD").split("\\|");
          // Success and failure results are reset for each reply, but the pending lists are not
          // reset here, so pending entries append to what they held before.
          PrefsUtil.rechargeSuccessMsg = "";
          PrefsUtil.rechargeFailMsg = "";
          PrefsUtil.failedCard = "";
          PrefsUtil.successCards = "";
          PrefsUtil.failedPwd = "";
          PrefsUtil.successPwds = "";
          AppLog.log("NetPhoneMainTab", "提交订单个数" + orderIds.length + 
            "保存的订单号" + orderIds);
          JsonArray orders = answer.getJsonArray("order_list");
          if (orders != null)
          {
            AppLog.log("NetPhoneMainTab", "返回订单个数" + orders.length());
            int itemsize = orders.length();
            for (int index = 0; index < itemsize; index++)
            {
              JsonObject order = (JsonObject)orders.get(index);
              if (order == null) {
                break;
              }
              for (int j = 0; j < orderIds.length; j++)
              {
                AppLog.log("NetPhoneMainTab", "order.opt(orderid)" + order.opt("orderid"));
                // A returned order is compared with every saved id, and each match adds its card
                // to one result according to res: 0 for success, 1 for pending and any other value
                // for failure.
                if (order.opt("orderid").equals(orderIds[j]))
                {
                  AppLog.log("NetPhoneMainTab", "order.getInt(res)" + order.getInt("res"));
                  switch (order.getInt("res"))
                  {
                  case 0: 
                    if (PrefsUtil.successCards.length() > 0) {
                      PrefsUtil.successCards = (PrefsUtil.successCards + "|" + orderCards[j]);
                    } else {
                      PrefsUtil.successCards = orderCards[j];
                    }
                    if (PrefsUtil.successPwds.length() > 0) {
                      PrefsUtil.successPwds = (PrefsUtil.successPwds + "|" + orderPwds[j]);
                    } else {
                      PrefsUtil.successPwds = orderPwds[j];
                    }
                    if (PrefsUtil.rechargeSuccessMsg.length() > 0) {
                      PrefsUtil.rechargeSuccessMsg += "\n卡号为:" + orderCards[j] + "充值密码:" + 
                        orderPwds[j] + "\n" + "已经充值成功！";
                    } else {
                      // For the first success, successCards and successPwds hold just this one
                      // card and password, so the message names only that pair.
                      PrefsUtil.rechargeSuccessMsg = ("卡号为:" + PrefsUtil.successCards + "充值密码:" + PrefsUtil.successPwds + 
                        "\n" + "已经充值成功！");
                    }
                    break;
                  case 1: 
                    if (PrefsUtil.pendingOrderIds.length() > 0) {
                      PrefsUtil.pendingOrderIds = (PrefsUtil.pendingOrderIds + "|" + orderIds[j]);
                    } else {
                      PrefsUtil.pendingOrderIds = orderIds[j];
                    }
                    if (PrefsUtil.pendingCards.length() > 0) {
                      PrefsUtil.pendingCards = (PrefsUtil.pendingCards + "|" + orderCards[j]);
                    } else {
                      PrefsUtil.pendingCards = orderCards[j];
                    }
                    if (PrefsUtil.pendingPwds.length() > 0) {
                      PrefsUtil.pendingPwds = (PrefsUtil.pendingPwds + "|" + orderPwds[j]);
                    } else {
                      PrefsUtil.pendingPwds = orderPwds[j];
                    }
                    break;
                  default: 
                    // failedCard and failedPwd are overwritten for each failure, so after the loop
                    // they name only the last failed order, while rechargeFailMsg lists all of
                    // them.
                    PrefsUtil.failedCard = orderCards[j];
                    PrefsUtil.failedPwd = orderPwds[j];
                    if (PrefsUtil.rechargeFailMsg.length() > 0) {
                      PrefsUtil.rechargeFailMsg += "\n卡号为:" + PrefsUtil.failedCard + "\n充值密码:" + 
                        PrefsUtil.failedPwd + "\n充值失败！";
                    } else {
                      PrefsUtil.rechargeFailMsg = ("\n卡号为:" + PrefsUtil.failedCard + "\n充值密码:" + PrefsUtil.failedPwd + 
                        "\n充值失败！");
                    }
                    break;
                  }
                }
              }
            }
            // Sent only when order_list parses as an array, after all results are written, so
            // receivers of this action read the finished PrefsUtil values.
            sendBroadcast(new Intent("com.zalteza.android.succeed_getorderlist"));
          }
        }
        break;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Stores the broadcast value's string form, or an empty string when it is absent, so an entry
   * without one clears the stored text.
   */
  protected void saveBroadcast(Object object_broad)
  {
    if (object_broad != null) {
      PrefsUtil.putString(this.hostContext, "Broadcast", object_broad.toString());
    } else {
      PrefsUtil.putString(this.hostContext, "Broadcast", "");
    }
  }
  
  /**
   * Replaces the stored recharge menu with the items in rechargeMenu. A null array returns at
   * once, and an empty array or any parsing exception leaves the existing rows untouched.
   */
  protected void saveRechargeMenu(JsonArray rechargeMenu)
  {
    if (rechargeMenu == null) {
      return;
    }
    int itemsize = rechargeMenu.length();
    
    List<RechargeItem> items = null;
    try
    {
      items = new ArrayList<RechargeItem>();
      
      // Declared outside the loop, so an item missing money, text or highlight inherits the value
      // from the item before it.
      String money = null;
      String showtext = null;
      String highlight = null;
      for (int i = 0; i < itemsize; i++)
      {
        Object obj = rechargeMenu.get(i);
        if (obj == null) {
          break;
        }
        JsonObject entry = (JsonObject)obj;
        if (entry != null)
        {
          obj = entry.opt("money");
          if (obj != null) {
            money = obj.toString();
          }
          obj = entry.opt("text");
          if (obj != null) {
            showtext = obj.toString();
          }
          obj = entry.opt("highlight");
          if (obj != null) {
            highlight = obj.toString();
          }
        }
        RechargeItem item = new RechargeItem(money, showtext, highlight);
        items.add(item);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      items = null;
    }
    if ((items != null) && (!items.isEmpty()))
    {
      ContentResolver cr = this.hostContext.getContentResolver();
      ContentValues values = new ContentValues();
      // The provider authority is read from preferences, so the menu table lives under whatever
      // authority was saved under that key.
      Uri uri_rechargeMenu = Uri.parse("content://" + 
        PrefsUtil.getString(this.hostContext, "DfineProjectAUTHORITY") + "/rechargemenu");
      // All old rows are deleted before inserting, so the table then holds exactly the new list.
      // The single ContentValues object is reused, with each put overwriting the same three keys
      // before every insert.
      cr.delete(uri_rechargeMenu, null, null);
      for (int i = 0; i < items.size(); i++)
      {
        values.put("money", items.get(i).getMoney());
        values.put("showtext", items.get(i).getShowText());
        values.put("highlight", items.get(i).getHighlight());
        cr.insert(uri_rechargeMenu, values);
      }
    }
  }
  
  /**
   * Message 0 shows the upgrade prompt built from PrefsUtil.updateInfo. Message 1 shows the system
   * notice, but only while sysMsgState is still "valid".
   */
  @Override
  protected void handleUiMessage(Message msg)
  {
    super.handleUiMessage(msg);
    switch (msg.what)
    {
    case 0: 
      String version_window = getString(R.string.check_upgrade_info) + 
        PrefsUtil.updateInfo;
      showConfirmDialog(getString(R.string.check_upgrade_title), 
        version_window, "确定", "取消", new UpgradeListener(), new DismissDialogListener(this));
      break;
    case 1: 
      if ("valid".equals(this.sysMsgState))
      {
        String context = (String)msg.getData().get("context");
        String strID = (String)msg.getData().get("id");
        AppLog.log("NetPhoneMainTab", "系统公告返回的ID=" + strID);
        // A notice with no text shows nothing and leaves its ids unread, so they can qualify again
        // in a later reply.
        if ((context == null) || ("".equals(context))) {
          return;
        }
        if (this == null) {
          return;
        }
        String title = getResources().getString(R.string.app_name) + "系统公告";
        String context_url = (String)msg.getData().get("context_url");
        AppLog.log("NetPhoneMainTab", "SysMsg-URL=" + context_url);
        // With a content URL, the user id is appended as a query parameter and a two-button dialog
        // offers the detail page. Without one, a plain message dialog is shown. Every listener
        // used here records the ids as read.
        if ((context_url != null) && (context_url.length() > 0))
        {
          context_url = context_url + "?uid=" + 
            PrefsUtil.getString(this.hostContext, "PREFS_ID_OF_KC");
          
          AppLog.log("NetPhoneMainTab", "SysMsg-URL2=" + context_url);
          showConfirmDialog(title, context, "查看详情", "取消", new OpenDetailListener(strID, context_url, title), new DismissActionListener(strID));
          
          break;
        }
        showMessageDialog(title, context, new ActionListener(strID));
      }
      break;
    }
  }
  
  protected void showConfirmDialog(String title, String contentStr, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
  {
    DialogBuilder.Builder builder = new DialogBuilder.Builder(this.hostContext);
    builder.setTitle(title);
    builder.setMessage(contentStr);
    builder.setPositiveButton(positiveText, positiveListener);
    builder.setNegativeButton(negativeText, negativeListener);
    builder.create().show();
  }
  
  /**
   * Accepts either one id or the comma-joined list built in onSysMsgReceived, and records each id
   * through saveReadMsgId. A null argument records nothing.
   */
  private void markMsgsRead(String tmpSysId)
  {
    if (tmpSysId != null) {
      if (tmpSysId.indexOf(",") != -1)
      {
        String[] sysIDStr = tmpSysId.split(",");
        for (int j = 0; j < sysIDStr.length; j++) {
          saveReadMsgId(sysIDStr[j]);
        }
      }
      else
      {
        saveReadMsgId(tmpSysId);
      }
    }
  }
  
  /**
   * Records the notice ids as read before opening the detail page, so the notice counts as read
   * even when the URL is empty and no page opens.
   */
  private class OpenDetailListener
    implements DialogInterface.OnClickListener
  {
    private String msgId = "";
    private String url = "";
    private String title = "";
    
    public OpenDetailListener(String id, String url, String title)
    {
      this.msgId = id;
      this.url = url;
      this.title = title;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      NetPhoneMainTab.this.markMsgsRead(this.msgId);
      AppLog.log("NetPhoneMainTab", "url-Detail=" + this.url);
      if ((this.url != null) && (this.url.length() > 0))
      {
        Intent i = new Intent();
        i.putExtra("flag", "false");
        i.putExtra("url", this.url);
        i.putExtra("title", this.title);
        i.setClass(NetPhoneMainTab.this.hostContext, KcHtmlActivity.class);
        NetPhoneMainTab.this.startActivity(i);
      }
      dialog.dismiss();
    }
  }
  
  /**
   * Records the ids as read without dismissing the dialog itself.
   */
  private class ActionListener
    implements DialogInterface.OnClickListener
  {
    private String msgId = "";
    
    public ActionListener(String id)
    {
      this.msgId = id;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      NetPhoneMainTab.this.markMsgsRead(this.msgId);
    }
  }
  
  /**
   * Negative button of the detail dialog: choosing not to view the page still records the ids as
   * read, then closes the dialog.
   */
  private class DismissActionListener
    implements DialogInterface.OnClickListener
  {
    private String msgId = "";
    
    public DismissActionListener(String id)
    {
      this.msgId = id;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      NetPhoneMainTab.this.markMsgsRead(this.msgId);
      dialog.dismiss();
    }
  }
  
  class DismissListener
    implements DialogInterface.OnClickListener
  {
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      dialog.dismiss();
    }
  }
  
  /**
   * Sets the shared confirmation flag and clears the pending dialog text; it does not dismiss the
   * dialog.
   */
  class ResetFlagsListener
    implements DialogInterface.OnClickListener
  {
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      PrefsUtil.dialogConfirmed = true;
      AppConfig.dialogText = "";
    }
  }
}
