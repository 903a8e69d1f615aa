/*
 * Runs as the app's background Android service. Each start intent carries an "action" extra, and
 * onStart maps it to a server path. Most actions start an HttpThread that turns the other extras
 * into a query, calls the server through requestWithFallback and broadcasts the JSON reply under
 * the same action name. The first start runs initConfig, which seeds the preference keys every
 * later request reads, such as DfineUri_prefix, DfineBrandid and DfineKey. Static lists of
 * contacts, grouped call logs and notices are filled by loader threads and announced through
 * broadcasts. The service also schedules push fetches, registers through a WAP proxy after
 * checking the network and APN, and downloads a phone-number data file.
 */
package com.zalteza.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.pp.sqdh.hc.R;
import com.zalteza.android.DeviceInfo;
import com.zalteza.android.Encryptor;
import com.zalteza.android.MessageCenterActivity;
import com.zalteza.android.base.AppLog;
import com.zalteza.android.base.CallLogGroup;
import com.zalteza.android.base.CallLogItem;
import com.zalteza.android.base.ContactEntry;
import com.zalteza.android.base.ContactNameResolver;
import com.zalteza.android.base.AppConfig;
import com.zalteza.android.base.HttpClient;
import com.zalteza.android.base.HttpRequest;
import com.zalteza.android.base.NoticeItem;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.lib.json.JsonArray;
import com.zalteza.android.lib.json.JsonException;
import com.zalteza.android.lib.json.JsonObject;
import com.zalteza.android.tools.NetworkChecker;
import com.zalteza.android.util.SignUtil;
import com.zalteza.android.settings.ApnInfo;
import com.zalteza.android.settings.ApnUtil;
import com.zalteza.android.settings.SimCard;
import com.zalteza.android.settings.SimCardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoreService extends Service {
	ConnectivityManager connectivityManager;
	NetworkInfo networkInfo;
	/**
	 * Within this class it is read and reset to 0 by autoCmwapRegister; a non-zero value makes
	 * that method restore the APN whose id is held in apnInfo after it registers.
	 */
	public static int ISCHANGEWAP = 0;
	/**
	 * Created and applied with status 1 when checkNetwork reports case 2; the register branches
	 * later set its status back to 0 if it exists.
	 */
	private ApnUtil apnUtil = null;
	/**
	 * Refreshed by onCreate, checkNetwork and each requestProxyRegister attempt; comparing it with
	 * SimCard.CT picks which proxy host preference is used.
	 */
	public static SimCard simCard;
	/**
	 * Holds the APN read just before case 2 of autoCmwapRegister switches APNs; its id is what
	 * restoreApn later receives.
	 */
	public static ApnInfo apnInfo;
	/**
	 * Holds CallLogGroup objects, one per phone number, matched by the number of each group's
	 * first item; loaders and saveCallLog append to it and clearCallLogs empties it.
	 */
	public static ArrayList callLogs = new ArrayList();
	public static List recordList = new ArrayList();
	public static Map cache = new HashMap();
	/**
	 * Starts with room for 200 entries; refreshContacts looks at the localName of the last entries
	 * to decide whether another load or refresh is due.
	 */
	public static List<ContactEntry> contacts = new ArrayList<ContactEntry>(200);
	/**
	 * NoticeItem objects are appended by loadNotices, which never clears the list first, so each
	 * call adds every stored row again.
	 */
	public static ArrayList notices = new ArrayList();
	public static List callLogCache = new ArrayList();
	public static ArrayList pendingList = new ArrayList();
	/**
	 * reloadContacts starts a copy only while this list is empty.
	 */
	public static List loadingList = new ArrayList();
	public static List queue = new ArrayList();
	/**
	 * Guards requestPushInfo so that overlapping calls do not fetch pushes twice.
	 */
	private static boolean isGettingPushMeassage = false;
	public static ContentObserver contactsObserver = null;
	static boolean contactsLoaded = false;
	public static boolean isRunning=false;

	/**
	 * The service itself, used as the Context by the inner HttpThread and by every preference read
	 * in instance methods.
	 */
	public Context appContext = this;

	// 初始化配置信息
	private void initConfig() {
		AppLog.debug("CoreService", "initConfig===>begin");
		// The finally block stores DfineIsFirstIn as false even when the body throws, so a failure
		// partway through is not retried on a later start and any keys written before the failure
		// stay.
		try {
			boolean isFirstIn = PrefsUtil.getBoolean(this,
					"DfineIsFirstIn", true);
			AppLog.debug("CoreService", "initConfig,isFirstIn=" + isFirstIn);

			if (!isFirstIn) {
				AppLog.debug("CoreService", "initConfig,isFirstIn->return");
				return;
			}
			// Read only on the first run, because later starts return above before reaching here.
			AppConfig.autoAnswer = PrefsUtil.getBoolean(appContext, "ifOpenAutoAnswer",
					false);

			String lastGetPushTime = PrefsUtil.getString(this,
					"last_get_push_time");

			// Seeding happens only when last_get_push_time is missing or blank, and this block
			// ends by storing "0" there, so the defaults are written at most once.
			if (lastGetPushTime == null || lastGetPushTime.trim().equals("")) {
				// A stored UriPrefix, which requestWithFallback writes when a fallback address
				// answers, replaces the built-in AppConfig.uriPrefix before that prefix is saved
				// as DfineUri_prefix.
				String getUriPrefix = PrefsUtil.getString(this,
						"UriPrefix");
				if (getUriPrefix != null && !getUriPrefix.equals("")) {
					AppConfig.uriPrefix = getUriPrefix;
				}

				// 获取三方渠道
				Properties properties = new Properties();
				// A missing or unreadable config.properties throws into the catch below, which
				// skips every key after this point; a file without the "inviete" property yields
				// the default "6001".
				properties.load(getAssets().open("config.properties"));
				AppConfig.invite = properties.getProperty("inviete", "6001");

				// 获取包版本号信息
				AppConfig.versionName = getAppVersion(appContext);

				// These keys are read back by name elsewhere: onCreate builds its receiver filter
				// from DfineACTION_AUTO_REGISTER_SUCCESS, and every request URL starts with
				// DfineUri_prefix.
				PrefsUtil.putString(appContext, "DfineProjectAUTHORITY",
						AppConfig.projectAuthority);
				PrefsUtil
						.putString(appContext,
								"DfineACTION_AUTO_REGISTER_SUCCESS",
								"com.zalteza.android.succeed_register");
				PrefsUtil.putString(appContext, "DfinePv",
						"android");
				PrefsUtil.putString(appContext, "DfineBrandid",
						"pp");
				PrefsUtil.putString(appContext, "DfineKey",
						"YOUR_SIGN_KEY");

				PrefsUtil.putString(appContext, "DfineUri_prefix",
						AppConfig.uriPrefix);

				// HttpThread broadcasts this JSON text, with result -99, whenever a request throws
				// or returns null, so receivers always get a msg extra they can parse.
				PrefsUtil.putString(appContext, "DfineDefaultResult",
						"{\"result\":-99,\"reason\":\"\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668,\u8bf7\u7a0d\u540e\u518d\u8bd5!\"}");
				PrefsUtil.putString(appContext, "DfineWAPURI",
						"http://wap.portal.example");
				PrefsUtil.putString(appContext,
						"DfineCURRENT_LOGD_CONTACTLISTACTION",
						"com.zalteza.android.currentloadcontentlistaction");
				PrefsUtil.putString(appContext,
						"DfineREFERSHLISTACTION",
						"com.zalteza.android.refreshlistaction");
				PrefsUtil.putString(appContext,
						"DfinePhoneNumberUrl", AppConfig.phoneNumberUrl);
				PrefsUtil.putString(appContext,
						"DfineACTION_SHOW_CALLLOG",
						"com.zalteza.android.show.calllog");
				PrefsUtil.putString(appContext, "DfineInvite",
						AppConfig.invite);
				PrefsUtil.putString(appContext, "DfineProduct",
						appContext.getResources().getString(R.string.app_name));
				PrefsUtil.putString(appContext,
						"DfineACTION_SENDSUCCESSREGITMSG",
						"com.zalteza.android.sendmsg");
				PrefsUtil.putString(appContext,
						"DfineACTION_INIT_REGSERVICE",
						"com.zalteza.android.action.regservice");

				PrefsUtil.putBoolean(appContext, "DfineIsSubmitMAC",
						AppConfig.isSubmitMac);
				PrefsUtil.putString(appContext,
						"DfineACTION_RECHARGE_INFO",
						"com.zalteza.android.rechargeinfo");
				PrefsUtil.putBoolean(appContext,
						"DfineIsOpenDetectionServer",
						AppConfig.isOpenDetectionServer);
				PrefsUtil.putString(appContext, "DfineAddrurl",
						"http://s.service.example/addr");
				// Push bookkeeping starts as a failure at time 0, so the first requestPushInfo
				// finds far more than 1800 seconds elapsed and fetches at once.
				PrefsUtil.putString(appContext,
						"last_failed_get_push_time", "0");
				PrefsUtil.putInt(appContext, "last_get_push_result", 0);

				// Any stored show time is kept; only a missing or empty one becomes "0".
				String lastShowPushTime = PrefsUtil.getString(this,
						"last_show_push_time");
				if (lastShowPushTime == null || lastShowPushTime.equals("")) {
					lastShowPushTime = "0";
				}

				AppLog.debug("CoreService",
						"initConfig-init last_get_push_time="
								+ "0");
				AppLog.debug("CoreService",
						"initConfig-init last_show_push_time="
								+ lastShowPushTime);
				PrefsUtil.putString(appContext, "last_get_push_time",
						"0");
				PrefsUtil.putString(appContext, "last_show_push_time",
						lastShowPushTime);

			}
		} catch (Exception e) {
			AppLog.error("CoreService", e.getMessage(), e);
		} finally {
			try {
				PrefsUtil.putBoolean(appContext, "DfineIsFirstIn", false);
			} catch (Exception e) {
				AppLog.error("CoreService", e.getMessage(), e);
			}
			AppLog.debug("CoreService", "initConfig===>end");
		}
	}

	public ContentObserver contactObserver = new CoreServiceContentObserver(
			this, new Handler());

	private final IBinder binder = new LocalBinder();

	@Override
	public void onCreate() {
		AppLog.info("CoreService", "onCreate()... this.toString() = "
				+ this.toString());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(PrefsUtil.getString(appContext,
				"DfineACTION_AUTO_REGISTER_SUCCESS"));
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(autoRegisterReceiver, intentFilter);

		// Passing true also reports changes to URIs below the contacts URI; the observer is kept
		// in the static field so other code can reach it, and onDestroy unregisters it.
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
				true, contactObserver);
		contactsObserver = contactObserver;

		// Reads the SIM type once at creation; checkNetwork and requestProxyRegister read it again
		// before each use.
		simCard = SimCardUtil.getSimCard(appContext);
		AppLog.info("CoreService", "onCreate--simCard=" + simCard);

		super.onCreate();
	}

	public static String getAppVersion(Context context) {
		// Always returns a non-null string: an empty string when the package lookup throws or
		// versionName is null or empty.
		String version = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pi.versionName;
			if ((version == null) || (version.length() <= 0)) {
				version = "";
			}
		} catch (Exception e) {
			AppLog.error("CoreService", "VersionInfo  Exception", e);
		}
		return version;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		AppLog.info("CoreService", "onStart()..." + startId
				+ "this.toString() = " + this.toString());
		// Every start runs initConfig, which does nothing after the first run, then copies every
		// extra except "action" into args as a string value.
		super.onStart(intent, startId);
		this.initConfig();

		try {
			Hashtable args = new Hashtable();
			// A null intent or one without extras throws here, and the catch at the end drops the
			// request without any broadcast.
			Bundle b = intent.getExtras();
			String action = b.getString("action");
			for (String key : b.keySet()) {
				AppLog.info("CoreService", key + ":" + b.getString(key));
				if (!key.equals("action")) {
					// Hashtable rejects null values, so an extra that is not a String (getString
					// gives null) throws here and the whole request is dropped by the catch below.
					args.put(key, b.getString(key));
				}
			}
			// A caller-supplied invite is kept, while v, pv and brandid are always overwritten
			// from preferences.
			if (!args.containsKey("invite")) {
				// 添加渠道号
				args.put("invite", PrefsUtil.getString(
						appContext, "DfineInvite"));
			}
			// 自定义字段加入到请求参数当中
			args.put("v",
					PrefsUtil.getString(appContext, "DfineV"));
			args.put("pv", PrefsUtil.getString(appContext,
					"DfinePv"));
			args.put("brandid", PrefsUtil.getString(appContext,
					"DfineBrandid"));
			// 默认超时设置为10秒,充值超时设置为30秒
			HttpRequest.timeout = 10000;
			// Actions are matched by suffix, so a caller may put any prefix in front; the actions
			// whose branches are empty are accepted and ignored, and an unknown action does
			// nothing.
			if (action.endsWith("com.kc.logic.register")) {
				this.startRegister(args);
			} else if (action.endsWith("com.kc.logic.login")) {
				this.startLogin(args);
			} else if (action.endsWith("com.kc.logic.search_balance")) {
				this.startSearchBalance(args);
			} else if (action.endsWith("com.kc.logic.findpassword")) {
				this.startFindPassword(args);
			} else if (action.endsWith("com.kc.logic.updatepwd")) {
				this.startUpdatePassword(args);
			} else if (action.endsWith("com.kc.logic.change_phone")) {
				this.startChangePhone(args);
			} else if (action.endsWith("com.kc.logic.bind_new_phone")) {
				this.startBindNewPhone(args);
			} else if (action.endsWith("com.kc.logic.openservice")) {
				this.startOpenService(args);
			} else if (action.endsWith("com.kc.logic.auto_backup_conacts")) {
				// 不处理
			} else if (action.endsWith("com.kc.logic.backup_conacts")) {
				// 不处理
			} else if (action.endsWith("com.kc.logic.check_contacts")) {
				// 不处理
			} else if (action.endsWith("com.kc.logic.renew_contacts")) {
				// 不处理
			} else if (action.endsWith("com.kc.logic.sysmsg")) {
				this.startSysMsg(args);
			} else if (action.endsWith("com.kc.logic.call")) {
				this.startCall(args);
			} else if (action.endsWith("com.kc.logic.recharge")) {
				// 充值超时设置为30秒
				HttpRequest.timeout = 30000;
				this.startRecharge(args);
			} else if (action.endsWith("com.kc.logic.UnionPay")) {
				// 充值超时设置为30秒
				HttpRequest.timeout = 30000;
				this.startUnionPay(args);
			} else if (action.endsWith("com.kc.logic.rechargealipay")) {
				this.startAlipayRecharge(args);
			} else if (action.endsWith("com.kc.logic.rechargeonline")) {
				this.startOnlineRecharge(args);
			} else if (action.endsWith("com.kc.logic.traceorder")) {
				this.startTraceOrder(args);
			} else if (action.endsWith("com.kc.logic.sign_in")) {
				// 签到
				this.startSignIn(args);
			} else if (action.endsWith("com.kc.logic.sign_in_front")) {
				this.startSignInFront(args);
			} else if (action.endsWith("com.kc.logic.loadcalllog")) {
				loadCallLog(appContext);
			} else if (action.endsWith("com.kc.logic.loadrenewcontacts")) {
				loadContacts(appContext,0);
			} else if (action.endsWith("com.kc.logic.opensuperqq")) {
				// 不处理
			} else if (action.endsWith("com.kc.logic.getrewardsmoney")) {
				// 不处理
			} else if (action.endsWith("com.kc.logic.recordinstall")) {
				this.startRecordInstall(args);
			} else if (action
					.endsWith("com.sangcall.action.get_rechargeable_package_list")) {
				this.startGetPackageList(args);
			} else if (action.endsWith("com.kc.logic.push")) {
				AppLog.debug("CoreService", "requestPush ===> begin");
				this.startPush(args);
				AppLog.debug("CoreService", "requestPush ===> end");
			} else if (action.endsWith("com.kc.logic.null")) {
				AppLog.debug("CoreService", "KC_ACTION_NULL");
			} else if (action.endsWith("com.kc.logic.loadnotice")) {
				// The notices table lives in the app's own provider, whose authority was stored by
				// initConfig.
				Uri noticeUri = Uri.parse("content://"
						+ PrefsUtil.getString(appContext,
								"DfineProjectAUTHORITY") + "/notice");
				CoreService.loadNotices(appContext, noticeUri);
			} else if (action.endsWith("com.hc.logic,showpushmessage")) {
				this.showPushMessage(args);
			} else if (action.endsWith("com.hcsql.logic.auto.register")) {
				// The full action string is passed on so RegisterResultSender can use it.
				this.startAutoRegister(args, action);
			}
		} catch (Exception e) {
			AppLog.error("CoreService", e.getMessage(), e);
		}

	}

	/**
	 * 刷新联系人、通话信息
	 * 
	 * @param context
	 */
	public static void refreshContacts(Context context) {
		// 先判断手机本地联系人是否为空
		if (contacts.size() == 0) {
			// 联系人为空，重新加载
			loadContacts(context, 0);
			AppLog.info("CoreService", "loadContactsAndLocal");
		} else {
			// 最后一条记录的归属地为空
			if (contacts.get(contacts.size() - 1).localName.length() == 0) {
				// 判断倒数二条记录，如果为空需要刷新
				if (contacts.size() > 2) {
					if (contacts.get(contacts.size() - 2).localName.length() == 0) {
						refreshCallLogs(context);
					}
				}
			} else {
				refreshCallLogs(context);
			}
		}
	}

	/**
	 * 绑定activity
	 */
	@Override
	public IBinder onBind(Intent intent) {
		AppLog.info("CoreService", "onBind()");
		// LocalBinder declares no members, so a bound client gets a connection to the service but
		// no methods to call on it.
		return binder;
	}

	/**
	 * 再次绑定
	 */
	@Override
	public void onRebind(Intent intent) {
		AppLog.info("CoreService", "onRebind()");
		super.onRebind(intent);
	}

	/**
	 * 取消绑定
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		AppLog.info("CoreService", "onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		AppLog.info("CoreService ONDestroy");
		AppLog.info("CoreService", "onDestroy()");
		super.onDestroy();
		// Undoes both registrations made in onCreate and clears the static observer so no code
		// keeps using an unregistered one.
		if (autoRegisterReceiver != null) {
			unregisterReceiver(autoRegisterReceiver);
		}
		this.getContentResolver().unregisterContentObserver(contactObserver);
		CoreService.contactsObserver = null;
	}

	public class LocalBinder extends Binder {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLog.info("CoreService", "onStartCommand()");
		// The base implementation hands the intent to onStart, which is where the action dispatch
		// happens.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Each instance carries out one request on its own thread and reports the result through a
	 * broadcast named after its action.
	 */
	public class HttpThread extends Thread {

		private Hashtable params;
		private String uri;
		private String action;

		public HttpThread(Hashtable params, String uri, String action) {
			AppLog.info("HttpThread de (uri:" + uri + " action:" + action + ")");
			this.params = params;
			this.uri = uri;
			this.action = action;

			try {
				// onStart always sets brandid already; this check covers callers that build args
				// some other way.
				if (!this.params.containsKey("brandid")) {
					// 添加第三方渠道号
					this.params.put("brandid", PrefsUtil
							.getString(appContext, "DfineBrandid"));
				}
			} catch (Exception e) {
				AppLog.error("CoreService", e.getMessage(), e);
			}
		}

		@Override
		public void run() {
			// msg starts as the stored default failure JSON and is replaced only by a non-null
			// response, so a receiver gets a reply even when the request fails.
			JsonObject resp = null;
			String msg = PrefsUtil.getString(appContext,
					"DfineDefaultResult");

			AppLog.info("begin HttpThread run(" + action + ")");
			try {
				// Parameters are joined in whatever order buildQueryString produces, and their
				// values are added exactly as given.
				String realUrl = PrefsUtil
						.getString(appContext, "DfineUri_prefix")
						+ this.uri + "?" + buildQueryString(params);

				AppLog.info("CoreService", "url=" + realUrl);

				resp = requestWithFallback(realUrl, appContext);
				if (null != resp) {
					msg = resp.toString();
				}

			} catch (Exception e) {
				AppLog.error("CoreService", e.getMessage(), e);
			} finally {
				AppLog.info("end HttpThread run(" + action + ")");

				// 判断action的类型
				if (action
						.equals("com.sangcall.action.get_rechargeable_package_list")) {
					parseRechargeTypeInfo(msg);
				} else {
					Intent intent = new Intent();
					intent.setAction(action);
					intent.putExtra("msg", msg);
					sendBroadcast(intent);
				}

			}
		}
	}

	/**
	 * 检查当前网络及APN状态
	 */
	private int checkNetwork() {
		// Return codes: -3 no active network, 0 Wi-Fi, 1 the current APN matches the SIM, 2 no
		// match on releases before ICE_CREAM_SANDWICH, -1 no match on later releases, -2 the APN
		// or SIM cannot be read.
		AppLog.info("CoreService", "checkNet==>begin");

		int iCheckNetRes = -3;
		boolean isWifi = false;
		int currentapiVersion = Build.VERSION.SDK_INT;

		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			return iCheckNetRes; // 无网络，未知网络状态
		}
		// The type name is upper-cased with the default locale before it is compared with "WIFI".
		String typeName = activeNetInfo.getTypeName().toUpperCase(Locale.getDefault());
		if (typeName != null) {
			if ("WIFI".equals(typeName)) {
				isWifi = true;
				iCheckNetRes = 0;
			}
		}

		if (!isWifi) {
			// 非wifi网络下判断是否为wap
			ApnInfo currentApn = ApnUtil.getApnInfo(appContext);
			// The SIM is read again here because it may have changed since onCreate.
			simCard = SimCardUtil.getSimCard(appContext);
			AppLog.info("CoreService", "checkNet--simCard=" + simCard);

			if (currentApn == null || simCard == null) {
				iCheckNetRes = -2;
			} else if (ApnUtil.isSameApn(currentApn, simCard)) {
				iCheckNetRes = 1;
			} else if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				iCheckNetRes = -1;
			} else {
				iCheckNetRes = 2;
			}
		}
		AppLog.info("CoreService", "checkNet==>end,isChange" + iCheckNetRes);

		return iCheckNetRes;
	}

	final int autoCmwapRegister() {
		// Turns checkNetwork's code into a result: -1 Wi-Fi, 0 registered, -3 or -4 register
		// failed, -2 failed with an unknown APN, -5 APN mismatch on newer releases, -6 no network,
		// and 1 when an APN switch was started and no request was sent.
		AppLog.info("CoreService", "autoCmwapRegister==>begin");
		AppLog.info("CoreService", "cmWap注册启动..");
		int iResultCode = 1;

		int iCheckNetRes = checkNetwork();
		AppLog.info("CoreService", "iCheckNetRes=" + iCheckNetRes);

		switch (iCheckNetRes) {
		case 0:
			// wifi环境，忽略
			iResultCode = -1;
			break;
		case 1:
			// 当前为wap
			AppLog.info("CoreService", "ISCHANGEWAP=" + ISCHANGEWAP);
			// With the flag at 0 it just registers; otherwise it clears the flag, registers, then
			// restores the APN saved in apnInfo.
			if (ISCHANGEWAP == 0) {
				// cmwap注册
				int result = this.requestProxyRegister();
				if (result == 0) {
					iResultCode = 0;
				} else {
					iResultCode = -3;
				}
			} else {
				// cmwap注册后恢复原APN
				ISCHANGEWAP = 0;
				int result = this.requestProxyRegister();
				if (result == 0) {
					iResultCode = 0;
				} else {
					iResultCode = -4;
				}
				// apnInfo must already have been set by case 2, because its id selects the APN to
				// restore.
				ApnUtil.restoreApn(appContext.getContentResolver(),
						apnInfo.getId());
			}

			if (apnUtil != null) {
				apnUtil.setStatus(0);
			}
			break;
		case 2:
			// 当前为net,需要切换APN
			apnInfo = ApnUtil.getApnInfo(appContext);
			apnUtil = new ApnUtil();
			apnUtil.setStatus(1);
			apnUtil.apply(appContext);
			break;
		case -2:
			// 无法判断APN,直接cmwap注册
			if (requestProxyRegister() == 0) {
				iResultCode = 0;
			} else {
				iResultCode = -2;
			}
			if (apnUtil != null) {
				apnUtil.setStatus(0);
			}
			break;
		case -1:
			iResultCode = -5;
			break;
		default:
			iResultCode = -6;
			break;
		}
		AppLog.info("CoreService", "autoCmwapRegister==>end,result="
				+ iResultCode);
		return iResultCode;
	}

	// a stored setting, or the given default while none is stored
	private String setting(String key, String def) {
		String value = PrefsUtil.getString(appContext, key);
		// An empty stored value counts as unset, so a setting cannot be overridden with a blank
		// string.
		return value.length() > 0 ? value : def;
	}

	public int requestProxyRegister() {
		// Returns 0 when registration succeeded or an account already exists, the server's result
		// code for any other server answer, -2 when the answer cannot be read, -4 when no answer
		// came within the time budget, and -3 for any other error.
		int iResultCode = 0;

		AppLog.info("CoreService", "[RPR]" + "requestProxyReg==>begin");
		JsonObject jObj = null;

		try {
			// 获取产品渠道
			String productType = "2";

			// Both comparisons are between fixed literals that differ, so productType always ends
			// up as "2".
			if ("kc".equalsIgnoreCase("pp")) {
				productType = "1";
			} else if ("uu"
					.equalsIgnoreCase("pp")) {
				productType = "2";
			}

			// The timestamp is in seconds; the signature is the MD5 of productType, invite, tagMes
			// and this timestamp followed by the fixed key string.
			String timeStamp = ""
					+ (Calendar.getInstance().getTimeInMillis() / 1000);
			String tagMes = AppConfig.versionName
					+ "_android_"
					+ DeviceInfo.getImsi(appContext)
					+ "_"
					+ DeviceInfo.getDeviceId(appContext);

			String tmpStr = productType + AppConfig.invite + tagMes
					+ timeStamp;

			String sign = SignUtil.md5(tmpStr + "YOUR_SIGN_KEY");

			// The endpoint comes from the ProxyRegisterUrl preference when one is stored; tagMes
			// carries the app version, IMSI and device id joined by underscores.
			String requestUrl = String.format("%s?%s",
					setting("ProxyRegisterUrl", "http://203.0.113.10:85/aoc/mf/syl.jsp"),
					String.format("_p=%s&_b=%s&_t=%s&_s=%s&_tm=%s",
							AppConfig.invite, productType, tagMes, sign,
							timeStamp));

			long totalTime = 0;
			AppLog.info("CoreService", "[RPR]" + "do-while-begin,"
					+ "totalTime=" + totalTime);

			String content = "";
			// 前处理
			do {
				long tmpStartTime = System.currentTimeMillis();
				HttpRequest request = new HttpRequest(requestUrl);

				String proxyHost = setting("ProxyHostCT", "10.0.0.200"); // 默认public

				simCard = SimCardUtil.getSimCard(appContext);
				AppLog.info("CoreService", "requestProxyReg--simCard="
						+ simCard);

				// A CT SIM uses the ProxyHostCT preference and any other SIM uses ProxyHost; the
				// SIM is read on every attempt.
				if (SimCard.CT != simCard) {
					proxyHost = setting("ProxyHost", "10.0.0.172");
				}

				request.setProxyHost(proxyHost);
				// A stored port that is not a number throws into the outer catch, which gives -3.
				int proxyPort = Integer.parseInt(setting("ProxyPort", "80"));
				request.setProxyPort(proxyPort);
				AppLog.info("CoreService", "[RPR]" + "gProxyHost=" + proxyHost);
				AppLog.info("CoreService", "[RPR]" + "gProxyPort=" + proxyPort);
				HttpRequest.timeout = 30000;

				AppLog.info("CoreService", "[RPR]" + "ProxyRet--Begin");
				try {
					content = request.send();
				} catch (Exception ex) {
					AppLog.info("CoreService", "[RPR]" + "ProxyRet--Error!!!");
					AppLog.error("CoreService", ex.getMessage(), ex);
				}

				AppLog.info("CoreService", "[RPR]" + "ProxyRet--End");

				if (null != content && content.length() > 0) {
					AppLog.info("CoreService", "[RPR]" + "content=" + content);

					try {
						// A body that is not valid JSON leaves jObj null, but the loop still
						// stops, so the result becomes -4.
						jObj = new JsonObject(content);
					} catch (JsonException e) {
						AppLog.error("CoreService", e.getMessage(), e);
						e.printStackTrace();
					}

					break;
				} else {
					if (content != null) {
						AppLog.info("CoreService", "[RPR]" + "content.len="
								+ content.length());
					} else {
						AppLog.info("CoreService", "[RPR]" + "content==null");
					}
				}

				long useTime = System.currentTimeMillis() - tmpStartTime;
				if (useTime < 2000) {
					long willSleep = 2000 - useTime;

					try {
						AppLog.info("CoreService", "[RPR]" + "will sleep="
								+ willSleep + " ms");
						Thread.sleep(willSleep);
					} catch (InterruptedException e) {
						AppLog.error("CoreService", e.getMessage(), e);
						e.printStackTrace();
					}
				}

				totalTime += (System.currentTimeMillis() - tmpStartTime);
				AppLog.info("CoreService", "[RPR]" + "total used time="
						+ totalTime + " ms");

				if (totalTime > 45000) {
					// Clearing jObj on time-out makes the result -4 even if an earlier attempt had
					// parsed something.
					jObj = null;
					break;
				}
			} while (true);

			AppLog.info("CoreService", "[RPR]" + "do-while-end," + "totalTime="
					+ totalTime);

			// 后处理
			if (PrefsUtil.hasAccount(appContext)) {
				AppLog.info("CoreService", "[RPR]" + "checkHasAccount-true!!!!!");
			} else {
				if (null != jObj) {
					try {
						int result = Integer.parseInt(jObj.get("result").toString());
						AppLog.info("CoreService", "[RPR]" + "cmwap result="
								+ result);
						switch (result) {
						case 0:
							byte[] kc = null;
							// These bytes are only logged.
							try {
								kc = "YOUR_SIGN_KEY".getBytes("UTF-8");
							} catch (UnsupportedEncodingException e) {
								AppLog.error("CoreService", e.getMessage(), e);
								e.printStackTrace();
							}
							AppLog.info("CoreService", "[RPR]" + "key----->"
									+ kc);

							// The uid and pwd from the reply are stored only when they are
							// non-empty, so a partial reply keeps the earlier values.
							Object uid = jObj.get("uid");
							if ((uid != null) && uid.toString().length() > 0) {
								PrefsUtil.putString(appContext,
										"PREFS_ID_OF_KC", uid.toString());
							}
							Object pwd = jObj.get("pwd");
							if ((pwd != null) && pwd.toString().length() > 0) {
								PrefsUtil.putString(appContext,
										"PREFS_PASSWORD_OF_KC",
										pwd.toString());
							}

							try {

								Object message = jObj.get("msg");

								if ((message != null)
										&& message.toString().length() > 0) {
									// 设置消息信息
									AppConfig.registerSuccessMsg = message.toString();
								}

							} catch (Exception e) {
								AppLog.error("CoreService", e.getMessage(), e);
							}

							Object bindPhone = jObj.get("bind_phone");
							if ((bindPhone != null)
									&& bindPhone.toString().length() > 0) {
								// bind_phone arrives encrypted; it is stored only when Encryptor
								// returns a non-empty number.
								String phone = Encryptor.decrypt(bindPhone
										.toString());
								if (phone != null && phone.length() > 0) {
									PrefsUtil.putString(appContext,
											"PREFS_PHONE_NUMBER", phone);
								}
							}

							AppLog.info("CoreService", "[RPR]jObj-success");

							break;
						default:
							iResultCode = result;
							AppLog.info("CoreService", "[RPR]"
									+ "jObj-result-retCode=" + result);
							break;
						}

					} catch (Exception e) {
						iResultCode = -2;
						AppLog.info("CoreService", "[RPR]" + "parse jObj error!");
						AppLog.error("CoreService", e.getMessage(), e);
					}
				} else {
					iResultCode = -4;
					AppLog.info("CoreService", "[RPR]" + "jObj=null");
				}
			}
		} catch (Exception e) {
			iResultCode = -3;
			AppLog.info("CoreService", "[RPR]" + "auto reg process error!");
			AppLog.error("CoreService", e.getMessage(), e);
		}

		AppLog.info("CoreService", "[RPR]" + "requestProxyReg==>end,result="
				+ iResultCode);
		return iResultCode;
	}

	public static void startAutoBackupContacts(Context context) {
		Bundle b = new Bundle();
		// onStart accepts this action but does nothing with it.
		b.putString("action", "com.kc.logic.auto_backup_conacts");

		Intent intent = new Intent(context, CoreService.class);
		intent.putExtras(b);
		context.startService(intent);
	}

	public static void startCheckContacts(Context context) {
		String kc = PrefsUtil.getString(context, "PREFS_ID_OF_KC");
		// The password is sent as the MD5 of the stored value, and sign is the MD5 of the id
		// followed by DfineKey; onStart accepts this action but sends no request for it.
		String pwd = SignUtil.md5(PrefsUtil.getString(context,
				"PREFS_PASSWORD_OF_KC"));
		String sign = SignUtil.md5(kc
				+ PrefsUtil.getString(context, "DfineKey"));

		Bundle b = new Bundle();
		b.putString("action", "com.kc.logic.check_contacts");
		b.putString("kcid", kc);
		b.putString("pwd", pwd);
		b.putString("sign", sign);
		b.putString("v",
				PrefsUtil.getString(context, "DfineV"));
		b.putString("pv",
				PrefsUtil.getString(context, "DfinePv"));
		b.putString("type", "4");
		b.putString("brandid",
				PrefsUtil.getString(context, "DfineBrandid"));

		Intent intent = new Intent(context, CoreService.class);
		intent.putExtras(b);
		context.startService(intent);
	}

	public void startRegister(Hashtable args) {
		// device_id is added only to a non-empty args map that lacks it.
		if (args != null && !args.isEmpty() && !args.containsKey("device_id")) {
			args.put("device_id", DeviceInfo.getDeviceId(appContext));
		}
		HttpThread thread = new HttpThread(args, "/mobile/register",
				"com.kc.logic.register");

		thread.start();
	}

	public void startAutoRegister(Hashtable args, String action) {
		// args is not used; RegisterResultSender receives the service and the full action string.
		new RegisterResultSender(this, action).start();
	}

	public void startLogin(Hashtable args) {
		HttpThread thread = new HttpThread(args, "/mobile/login",
				"com.kc.logic.login");
		thread.start();
	}

	public void startCall(Hashtable args) {
		HttpThread thread = new HttpThread(args, "/mobile/call",
				"com.kc.logic.call");
		thread.start();
	}

	public void startSearchBalance(Hashtable args) {
		String kc = (String) args.get("kcid");
		// Without a non-blank kcid no request is made and no broadcast is sent.
		if (kc != null && !"".equals(kc.trim())) {
			AppLog.info("being reuqestQueryMoney " + args);
			HttpThread thread = new HttpThread(args,
					"/mobile/search_balance", "com.kc.logic.search_balance");
			thread.start();
			AppLog.info("end reuqestQueryMoney " + args);

		}
	}

	protected void parseRechargeTypeInfo(String answer) {
		AppLog.info("CoreService", "充值套餐列表：" + answer);
		try {
			// Reached through startGetPackageList, so answer is either the server's JSON or the
			// default failure JSON; the whole answer is stored before any nested lookup that could
			// throw.
			JsonObject jObj = new JsonObject(answer);
			int iResultCode = jObj.getInt("result");
			if (iResultCode == 0) {
				PrefsUtil.putString(this, "RechargeTypeInfo", answer);

				JsonObject config = jObj.getJsonObject("serviceconfig");
				JsonObject reg_award_tip = config
						.getJsonObject("reg_award_tip");

				PrefsUtil.putBoolean(this, "RegAwardSwitch",
						reg_award_tip.getBoolean("reg_award_switch"));
				// The tip and FirstRegisterSucceedDate are written only while that date is empty,
				// so the tip and the action_init_user_leadl broadcast happen at most once.
				if (reg_award_tip.getBoolean("reg_award_switch")) {
					if ("".equals(PrefsUtil.getString(appContext,
							"FirstRegisterSucceedDate"))) {
						// 是第一次成功注册并且注册送礼开关已经开启才会显示；
						PrefsUtil.putString(this, "RegAwardTip",
								reg_award_tip.getString("info"));
						PrefsUtil.putString(appContext,
								"FirstRegisterSucceedDate", "" + Calendar.getInstance().getTimeInMillis()/ 1000);
						this.sendBroadcast(new Intent("action_init_user_leadl"));
					}
				}

			}
		} catch (Exception e) {
			AppLog.error("CoreService", e.getMessage(), e);
		}
	}

	public void startChangePhone(Hashtable args) {
		HttpThread thread = new HttpThread(args, "/mobile/change_phone",
				"com.kc.logic.change_phone");
		thread.start();
	}

	public void startBindNewPhone(Hashtable args) {
		HttpThread thread = new HttpThread(args, "/mobile/bind_new_phone",
				"com.kc.logic.bind_new_phone");
		thread.start();
	}

	public void startFindPassword(Hashtable args) {
		HttpThread thread = new HttpThread(args, "/mobile/find_password",
				"com.kc.logic.findpassword");
		thread.start();
	}

	public void startUpdatePassword(Hashtable args) {
		HttpThread thread = new HttpThread(args, "/mobile/change_password",
				"com.kc.logic.updatepwd");
		thread.start();
	}

	public void startRecharge(Hashtable args) {
		// The four charge actions share /mobile/charge and differ only in the action the reply is
		// broadcast under, so each caller hears its own result.
		HttpThread thread = new HttpThread(args, "/mobile/charge",
				"com.kc.logic.recharge");
		thread.start();
	}

	public void startUnionPay(Hashtable args) {
		HttpThread thread = new HttpThread(args, "/mobile/charge",
				"com.kc.logic.UnionPay");
		thread.start();
	}

	public void startAlipayRecharge(Hashtable args) {
		HttpThread thread = new HttpThread(args, "/mobile/charge",
				"com.kc.logic.rechargealipay");
		thread.start();
	}

	public void startOnlineRecharge(Hashtable args) {
		HttpThread thread = new HttpThread(args, "/mobile/charge",
				"com.kc.logic.rechargeonline");
		thread.start();
	}

	public void startSysMsg(Hashtable args) {
		HttpThread thread = new HttpThread(args, "/sysmsg/",
				"com.kc.logic.sysmsg");
		thread.start();
	}

	public void startOpenService(Hashtable args) {
		HttpThread thread = new HttpThread(args, "/mobile/openService",
				"com.kc.logic.openservice");
		thread.start();
	}

	public void startTraceOrder(Hashtable args) {
		HttpThread thread = new HttpThread(args, "/mobile/traceorder",
				"com.kc.logic.traceorder");
		thread.start();
		AppLog.info("CoreService", "KC_ACTION_TRACEORDER is here");
	}

	public void startSignIn(Hashtable args) {
		HttpThread thread = new HttpThread(args, "/mobile/sign_in",
				"com.kc.logic.sign_in");
		thread.start();
	}

	public void startSignInFront(Hashtable args) {
		HttpThread thread = new HttpThread(args, "/mobile/sign_in_info",
				"com.kc.logic.sign_in_front");
		thread.start();
	}

	// 发送广播消息
	public static void sendActionBroadcast(Context context, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		context.sendBroadcast(intent);
	}

	public static Cursor queryPhoneContacts(Context context) {
		Cursor cursor = null;
		// Both branches query the same URI, but from FROYO on sort_key is placed at column 3 and
		// used for ordering, which moves contact_id from column 3 to column 4; callers must pick
		// the column by release, and they own closing the cursor.
		if (DeviceInfo.sdkVersion >= Build.VERSION_CODES.FROYO) {
			Uri CONTACTS_URL = Uri
					.parse("content://com.android.contacts/data/phones");
			String[] PHONES_PROJECTION = new String[] {
					"_id", // 0
					"display_name", // 1
					"data1", // 2
					"sort_key", // 3
					"contact_id" // 4
			};
			cursor = context.getContentResolver().query(CONTACTS_URL,
					PHONES_PROJECTION, null, null,
					"sort_key COLLATE LOCALIZED asc");
		} else {
			Uri CONTACTS_URL = Uri
					.parse("content://com.android.contacts/data/phones");
			String[] PHONES_PROJECTION = new String[] {
					"_id", // 0
					"display_name", // 1
					"data1", // 2
					"contact_id" // 3
			};
			cursor = context.getContentResolver().query(CONTACTS_URL,
					PHONES_PROJECTION, null, null,
					" display_name COLLATE LOCALIZED asc");
		}
		return cursor;
	}

	// 获取推送信息请求
	public void startPush(Hashtable args) {
		AppLog.debug("CoreService", "requestPush ===> into");

		// args is not used; PushRequestRunnable runs the fetch off the calling thread.
		new Thread(new PushRequestRunnable(this)).start();

	}

	public void showPushMessage(Hashtable args) {
		AppLog.debug("CoreService", "showPushMeassage begin");
		String title = (String) args.get("title");
		String content = (String) args.get("content");
		String buttonText = (String) args.get("button_text");
		String redirectTarget = (String) args.get("redirect_target");
		String redirectType = (String) args.get("redirect_type");

		// "in" shows an in-app notice that opens MessageCenterActivity; "out" builds a notice that
		// starts DownloadService with the target as its url; any other value, null included, opens
		// the target as a VIEW link.
		if ("in".equalsIgnoreCase(redirectType)) {
			showPushNotification(appContext, content,
					R.drawable.icon, title,
					content, MessageCenterActivity.class, redirectTarget,
					buttonText);
		} else if ("out".equalsIgnoreCase(redirectType)) {
			showNotification(appContext, content,
					R.drawable.transparent, 0,
					title, content, redirectTarget);
		} else {
			showNotification(appContext, content,
					R.drawable.transparent, 1,
					title, content, redirectTarget);
		}

		// The show time is stored in seconds since the epoch.
		PrefsUtil.putString(appContext, "last_show_push_time", String
				.valueOf(Calendar.getInstance().getTime().getTime() / 1000));
	}

	/**
	 * 显示推送通知
	 * 
	 * @param context
	 * @param tickerText
	 * @param iconId
	 * @param type
	 * @param contentTitle
	 * @param contentText
	 * @param target
	 */
	private void showNotification(Context context, String tickerText,
			int iconId, int type, String contentTitle, String contentText,
			String target) {
		Notification notice = new Notification();

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = null;
		// Type 0 hands the target to DownloadService as the "url" extra; any other type needs
		// target to be a parseable URI for the VIEW intent.
		if (type == 0) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.putExtra("url", target);
			contentIntent = PendingIntent.getService(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			Intent intent = new Intent(
					"android.intent.action.VIEW");
			intent.setData(Uri.parse(target));
			contentIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		notice.icon = iconId;
		notice.defaults |= Notification.DEFAULT_SOUND;
		notice.flags |= Notification.FLAG_AUTO_CANCEL;
		notice.contentIntent = contentIntent;
		notice.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		// A random id keeps each notice from replacing the one shown before it.
		manager.notify(new Random().nextInt(), notice);
	}

	/**
	 * 显示推送通知
	 * 
	 * @param context
	 * @param tickerText
	 * @param iconId
	 * @param contentTitle
	 * @param contentText
	 * @param toClass
	 * @param buttonAction
	 * @param buttonText
	 */
	private void showPushNotification(Context context, String tickerText,
			int iconId, String contentTitle, String contentText,
			Class toClass, String buttonAction,
			String buttonText) {
		try {

			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			Intent intent = new Intent(context, toClass);
			// 增加推送数据
			JsonObject data = new JsonObject();
			data.put("title", contentTitle);
			data.put("text", contentText);
			data.put("buttonText", buttonText);
			data.put("buttonAction", buttonAction);
			intent.putExtra("data", data.toString());
			// Activity已在栈顶时不重复创建
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// one request code per message, or every notice would open the first one's data
			int id = new Random().nextInt();
			PendingIntent contentIntent = PendingIntent.getActivity(context, id,
					intent, 0);
			Notification notice = new Notification(iconId, tickerText,
					System.currentTimeMillis());
			notice.defaults |= Notification.DEFAULT_SOUND;// 音频默认
			notice.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动取消
			notice.setLatestEventInfo(context, contentTitle, contentText,
					contentIntent);

			manager.notify(id, notice);
		} catch (Exception e) {
			AppLog.error("CoreService", e.getMessage(), e);
		}
	}

	/**
	 * 加载通讯信息
	 * 
	 * @param context
	 */
	public static synchronized void loadContacts(Context context,int type_from) {
		// synchronized covers only starting the thread; ContactListLoader does the loading after
		// this method returns.
		new Thread(new ContactListLoader(context,type_from)).start();
	}

	public static void refreshCallLogs(Context context) {
		new Thread(new PhoneNumberDownloader(context)).start();
	}

	/**
	 * 从本地数据库获取通话记录
	 * 
	 * @param context
	 */
	public static void loadCallLog(Context context) {
		// Once LoadedSysCallLog is true, CallLogLoader is used; until then CallLogLoadThread runs.
		if (PrefsUtil.getBoolean(context, "LoadedSysCallLog", false)) {
			new CallLogLoader(context).start();
		} else {
			new CallLogLoadThread(context).start();
		}
	}

	/**
	 * 获取系统通话记录
	 * 
	 * @param context
	 */
	public static void loadSystemCallLog(Context context) {
		Uri uri = Uri.parse("content://"
				+ PrefsUtil.getString(context, "DfineProjectAUTHORITY")
				+ "/phonecallhistory");
		try {
			ArrayList<CallLogItem> logList = new ArrayList<CallLogItem>();
			ContentResolver resolver = context.getContentResolver();

			// Appending "limit 50" to the sort order makes the provider return only the 50 newest
			// calls.
			Cursor cursor = context.getContentResolver().query(
					CallLog.Calls.CONTENT_URI, null, null, null,
					android.provider.CallLog.Calls.DATE + " desc limit 50");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String name = cursor.getString(cursor
						.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));
				String number = cursor.getString(cursor
						.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
				String date = cursor.getString(cursor
						.getColumnIndex(android.provider.CallLog.Calls.DATE));
				String type = cursor.getString(cursor
						.getColumnIndex(android.provider.CallLog.Calls.TYPE));
				if (number != null && number.length() > 0) {
					// Every non-digit is removed, so "(010) 12-3" becomes "010123"; numbers left
					// with fewer than 3 digits are skipped.
					number = number.replaceAll("[^0-9]", "");
				}

				if (number != null && number.length() >= 3) {
					CallLogItem tmpCallLogItem = new CallLogItem();
					tmpCallLogItem.number = number;
					// A call with no cached name is shown under its number.
					if (name != null && !name.equals("") && name.length() != 0) {
						tmpCallLogItem.name = name;
					} else {
						tmpCallLogItem.name = number;
					}

					try {
						tmpCallLogItem.timestamp = Long.parseLong(date);
					} catch (Exception ex) {
						AppLog.error("CoreService", ex.getMessage(), ex);
					}

					tmpCallLogItem.timeLength = cursor.getString(cursor
							.getColumnIndex(android.provider.CallLog.Calls.DURATION));
					tmpCallLogItem.callType = type;

					logList.add(tmpCallLogItem);
				}
				cursor.moveToNext();
			}
			if (cursor != null) {
				cursor.close();
			}

			// The rows are copied into the app's own phonecallhistory table, and the method then
			// reloads callLogs from that table.
			for (int i = 0; i < logList.size(); i++) {
				ContentValues values = new ContentValues();
				CallLogItem item = logList.get(i);
				values.put("calltimestamp", item.timestamp); // date
				values.put("callname", item.name);
				values.put("callnumber", item.number);
				values.put("calltimelength", item.timeLength);
				values.put("calltype", item.callType);
				values.put("calllocal", item.localName);
				values.put("directCall", 0);
				resolver.insert(uri, values);
			}
		} catch (Exception e) {
			AppLog.error("CoreService", e.getMessage(), e);
		}

		loadCallLogsFromDb(context, uri);
	}

	/**
	 * 从数据库中获取通话记录
	 * 
	 * @param context
	 * @param uri
	 */
	public static void loadCallLogsFromDb(Context context, Uri uri) {
		// A null context skips both the load and the broadcast.
		if (context != null) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, null, null,
						null, "calltimestamp desc");
				if (cursor == null) {
					return;
				}

				int rowCount = cursor.getCount();

				cursor.moveToFirst();
				// Rows arrive newest first and are grouped by exact number, so each group's first
				// item is its latest call; the rows are appended to whatever callLogs already
				// holds.
				while (cursor.getPosition() != rowCount) {
					CallLogItem item = new CallLogItem();
					item.name = cursor
							.getString(cursor.getColumnIndex("callname"));
					item.number = cursor.getString(cursor
							.getColumnIndex("callnumber"));
					item.timeLength = cursor.getString(cursor
							.getColumnIndex("calltimelength"));
					// A row with a missing or non-numeric timestamp throws, and the catch ends
					// loading for the remaining rows.
					item.timestamp = Long.parseLong(cursor
							.getString(cursor
									.getColumnIndex("calltimestamp")));
					item.callType = cursor.getString(cursor
							.getColumnIndex("calltype"));
					item.localName = cursor.getString(cursor
							.getColumnIndex("calllocal"));

					CallLogGroup group = findCallLogByNumber(item.number);
					if (group != null) {
						group.getItems().add(item);
					} else {
						group = new CallLogGroup();
						group.getItems().add(item);
						callLogs.add(group);
					}
					if (!cursor.moveToNext()) {
						break;
					}
				}
			} catch (Exception ex) {
				AppLog.error("CoreService", ex.getMessage(), ex);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// The show-call-log broadcast is sent whether or not the query succeeded.
			Intent intent = new Intent();
			intent.setAction(PrefsUtil.getString(context,
					"DfineACTION_SHOW_CALLLOG"));
			context.sendBroadcast(intent);
		}
	}

	public static void refreshCallLogLocalNames(Context context) {
		try {
			for (int i = 0; i < callLogs.size(); i++) {
				// Only groups without a local name are resolved, using the number of the group's
				// first item.
				if (((CallLogGroup) callLogs.get(i)).getLocalName() == null
						|| ((CallLogGroup) callLogs.get(i)).getLocalName().length() <= 0) {
					((CallLogGroup) callLogs.get(i)).setLocalName(
							ContactNameResolver.resolveName(
									((CallLogGroup) callLogs.get(i)).getFirst().number, false,
									context));

					AppLog.info(
							"CoreService",
							"callLogs.get(i).getFirst().callNumber="
									+ ((CallLogGroup) callLogs.get(i)).getFirst().number
									+ "callLogs.get(i).getLocalName()"
									+ ((CallLogGroup) callLogs.get(i)).getLocalName());
				}
			}

			Intent intent = new Intent();
			intent.setAction(PrefsUtil.getString(context,
					"DfineACTION_SHOW_CALLLOG"));
			context.sendBroadcast(intent);
		} catch (Exception e) {
			AppLog.error("CoreService", e.getMessage(), e);
		}
	}

	private static CallLogGroup findCallLogByNumber(String number) {
		CallLogGroup result = null;
		for (Object entry : callLogs) {
			CallLogGroup group = (CallLogGroup) entry;
			// Linear scan that returns the first group whose first item has exactly this number,
			// or null.
			if (group.getFirst() != null && group.getFirst().number.equals(number)) {
				result = group;
				break;
			}
		}
		return result;
	}

	public static void deleteCallLog(Context context, String number) {
		Uri uri = Uri.parse("content://"
				+ PrefsUtil.getString(context, "DfineProjectAUTHORITY")
				+ "/phonecallhistory");
		if (context != null) {
			for (int i = 0; i < callLogs.size(); i++) {
				// Drops the in-memory groups for this number, then deletes every provider row with
				// the same callnumber.
				if (((CallLogGroup) callLogs.get(i)).getFirst().number.equals(number)) {
					callLogs.remove(i);
				}
			}
			context.getContentResolver().delete(uri, "callnumber=?",
					new String[] { number });

			Intent intent = new Intent();
			intent.setAction(PrefsUtil.getString(context,
					"DfineACTION_SHOW_CALLLOG"));
			context.sendBroadcast(intent);
		}
	}

	public static void clearCallLogs(Context context) {
		Uri uri = Uri.parse("content://"
				+ PrefsUtil.getString(context, "DfineProjectAUTHORITY")
				+ "/phonecallhistory");
		if (context != null) {
			// Empties both the in-memory list and the whole provider table before notifying
			// listeners.
			callLogs.clear();
			context.getContentResolver().delete(uri, null, null);

			Intent intent = new Intent();
			intent.setAction(PrefsUtil.getString(context,
					"DfineACTION_SHOW_CALLLOG"));
			context.sendBroadcast(intent);
		}
	}

	public static void saveCallLog(Context context, CallLogItem kcCallLogItem) {
		try {
			Uri uri = Uri.parse("content://"
					+ PrefsUtil
							.getString(context, "DfineProjectAUTHORITY")
					+ "/phonecallhistory");
			ContentValues values = new ContentValues();
			AppLog.info("CoreService", "kcCallLogItem.callName="
					+ kcCallLogItem.name);

			// The row is written without calllocal; only a new in-memory group gets a resolved
			// local name.
			values.put("calltimestamp", kcCallLogItem.timestamp); // date
			values.put("callname", kcCallLogItem.name);
			values.put("callnumber", kcCallLogItem.number);
			values.put("calltimelength", kcCallLogItem.timeLength);
			values.put("calltype", kcCallLogItem.callType);
			values.put("directCall", kcCallLogItem.directCall);

			context.getContentResolver().insert(uri, values);

			CallLogGroup newGroup = null;
			CallLogGroup group = findCallLogByNumber(kcCallLogItem.number);
			if (group != null) {
				newGroup = group;
				group.getItems().add(kcCallLogItem);
				// Adding to an existing group re-sorts it with ContactComparator.
				Collections.sort(group.getItems(), new ContactComparator());
			} else {
				newGroup = new CallLogGroup();
				newGroup.getItems().add(kcCallLogItem);
				newGroup.setLocalName(ContactNameResolver.resolveName(
						kcCallLogItem.number, false, context));
				callLogs.add(newGroup);
			}
			Intent intent = new Intent();
			intent.setAction(PrefsUtil.getString(context,
					"DfineACTION_SHOW_CALLLOG"));
			context.sendBroadcast(intent);
		} catch (Exception ex) {
			AppLog.error("CoreService", ex.getMessage(), ex);
		}
	}

	public static void refreshContactLocalNames(Context context) {
		try {
			for (int i = 0; i < contacts.size(); i++) {
				contacts.get(i).localName = ContactNameResolver.resolveName(
						contacts.get(i).number, false, context);
				// Each contact's locals list is rebuilt with one resolved name per entry in
				// numbers, in the same order.
				contacts.get(i).locals = new ArrayList<String>();
				for (String number : contacts.get(i).numbers) {
					contacts.get(i).locals.add(ContactNameResolver.resolveName(number, false, context));
				}
			}

			sendActionBroadcast(context, PrefsUtil.getString(context,
					"DfineREFERSHLISTACTION"));
		} catch (Exception ex) {
			AppLog.error("CoreService", ex.getMessage(), ex);
		}
	}

	public static void reloadContacts(Context context) {
		// The copier gets a snapshot of contacts, so it does not iterate the shared list; nothing
		// starts while loadingList is non-empty.
		if (loadingList.size() == 0) {
			List cloneList = new ArrayList();
			cloneList.addAll(contacts);
			LoadedListCopier listCopier = new LoadedListCopier(cloneList);
			new Thread(listCopier).start();
		}
	}

	public static String buildQueryString(Hashtable args) {
		StringBuffer sb = null;
		String key;
		// Key order follows the Hashtable's enumeration, which Hashtable does not define, and
		// values are appended without encoding.
		for (Enumeration e = args.keys(); e.hasMoreElements();) {
			key = (String) e.nextElement();
			if (sb == null) {
				sb = new StringBuffer();
				sb.append(key).append("=").append((String) args.get(key));
			} else {
				sb.append("&").append(key).append("=")
						.append((String) args.get(key));
			}
		}
		return sb.toString();
	}

	/**
	 * 处理电话号码格式
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public static String normalizePhoneNumber(String phoneNumber) {
		// 去掉"-"、"+"及国家码、IP拨号前缀
		try {
			if (phoneNumber != null) {
				// Example: "+86-17951-13912345678" becomes "861795113912345678" once dashes and
				// every "+" are removed, loses "86" to give "1795113912345678", then loses the
				// 5-digit prefix to give "13912345678"; only spaces at the ends are trimmed.
				phoneNumber = phoneNumber.trim().replaceAll("-", "");
				phoneNumber = phoneNumber.replace("+", "");

				if (phoneNumber.matches("^86.*")) {
					phoneNumber = phoneNumber.substring("86".length());
				}

				// matches() checks the whole string, so every alternative here works as a prefix
				// test; all four prefixes are 5 digits long, which is why one substring length
				// fits them all.
				if (phoneNumber.matches("^12593.*|17951.*|17909.*|17911.*")) {
					phoneNumber = phoneNumber.substring("12593".length());
				}
			}
		} catch (Exception ex) {
			AppLog.error("CoreService", ex.getMessage(), ex);
		}

		return phoneNumber;
	}

	/**
	 * 判断是否为手机号码
	 * 
	 * @param number
	 * @return
	 */
	public static boolean isMobileNumber(String number) {
		boolean result = false;
		number = normalizePhoneNumber(number);

		// A normalized number counts as mobile only when it has exactly 11 digits and starts with
		// 13, 14, 15 or 18, so "13912345678" does and "01012345678" does not.
		if ((number.startsWith("18") || number.startsWith("15")
				|| number.startsWith("13") || number.startsWith("14"))
				&& number.length() == 11) {
			result = true;
		}

		return result;
	}

	/**
	 * 显示联系人首字目
	 * 
	 * @param name
	 * @return
	 */
	public static String getFirstLetter(String name) {
		String result = "#";
		if (name == null) {
			result = "#";
		} else if (name.trim().length() == 0) {
			result = "#";
		} else {
			String s = name.trim().substring(0, 1);

			char c = s.charAt(0);

			// Only ASCII letters qualify, so a name starting with a digit or a non-Latin character
			// is grouped under "#".
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			Matcher matcher = pattern.matcher("" + c);
			boolean match = matcher.matches();
			if (match) {
				result = ("" + c).toUpperCase();
			} else {
				result = "#";
			}
		}
		return result;
	}

	public static JsonObject loginKc(String kc, String pwd, boolean realTime,
			Context context) {
		// 设置请求参数
		String url = PrefsUtil.getString(context, "DfineUri_prefix")
				+ "/mobile/login" + "?";
		// realTime is not used; the password is trimmed and sent as its MD5, and sign is the MD5
		// of the account followed by DfineKey.
		String tmpPwd = SignUtil.md5(pwd.trim());
		String tmpSign = SignUtil.md5(kc
				+ PrefsUtil.getString(context, "DfineKey"));
		url = url + "account=" + kc + "&pwd=" + tmpPwd + "&"
				+ "v"
				+ "="
				+ PrefsUtil.getString(context, "DfineV") + "&"
				+ "pv" + "="
				+ PrefsUtil.getString(context, "DfinePv") + "&sign="
				+ tmpSign + "&" + "brandid" + "="
				+ PrefsUtil.getString(context, "DfineBrandid");

		return requestWithFallback(url, context);
	}

	public static JsonObject requestRegisterCode(Context context, String phone,
			boolean openFallback) {
		long now = Calendar.getInstance().getTimeInMillis();
		// The same millisecond timestamp goes into the signature and into the sn parameter;
		// openFallback is not used.
		String tmpSign = SignUtil.md5(now + phone
				+ PrefsUtil.getString(context, "DfineKey"));

		String url = PrefsUtil.getString(context, "DfineUri_prefix")
				+ "/mobile/reg" + "?phone=" + phone + "&"
				+ "invite" + "="
				+ PrefsUtil.getString(context, "DfineInvite") + "&"
				+ "v"
				+ "="
				+ PrefsUtil.getString(context, "DfineV") + "&"
				+ "pv" + "="
				+ PrefsUtil.getString(context, "DfinePv") + "&sign="
				+ tmpSign + "&imsi=" + DeviceInfo.getImsi(context) + "&"
				+ "brandid" + "="
				+ PrefsUtil.getString(context, "DfineBrandid")
				+ "&device_id="
				+ DeviceInfo.getDeviceId(context) + "&sn="+ now;

		return requestWithFallback(url, context);
	}

	public static JsonObject searchBalance(String kc, String pwd,
			boolean openFallback, Context context) {
		JsonObject json = null;
		// Both values must be non-empty, otherwise null is returned without a request; pwd is sent
		// exactly as passed in.
		if (null != kc && !"".equals(kc) && null != pwd && !"".equals(pwd)) {
			// 设置请求参数
			String tmpSign = SignUtil.md5(kc
					+ PrefsUtil.getString(context, "DfineKey"));
			String url = PrefsUtil.getString(context, "DfineUri_prefix")
					+ "/mobile/search_balance" + "?&kcid=" + kc + "&pwd="
					+ pwd + "&" + "v"
					+ "="
					+ PrefsUtil.getString(context, "DfineV")
					+ "&" + "pv" + "="
					+ PrefsUtil.getString(context, "DfinePv") + "&sign="
					+ tmpSign + "&" + "brandid" + "="
					+ PrefsUtil.getString(context, "DfineBrandid");

			// 请求URL获取数据
			try {
				json = requestWithFallback(url, context);
			} catch (Exception e) {
				AppLog.error("CoreService", e.getMessage(), e);
			}
		}
		return json;
	}

	// 获取系统充值套餐
	void startGetRechargeablePackageList(Context context) {
		// The request goes through startService, so onStart adds invite, v, pv and brandid, and
		// HttpThread then passes the reply to parseRechargeTypeInfo; sign is the MD5 of brandid,
		// uid and DfineKey.
		Intent intent = new Intent(appContext, CoreService.class);
		Bundle b = new Bundle();
		b.putString("action", "com.sangcall.action.get_rechargeable_package_list");
		String uid = PrefsUtil.getString(appContext, "PREFS_ID_OF_KC");
		String pwd = PrefsUtil.getString(appContext,
				"PREFS_PASSWORD_OF_KC");
		pwd = SignUtil.md5(pwd);

		String tmpSign = PrefsUtil.getString(context, "DfineBrandid")
				+ uid + PrefsUtil.getString(context, "DfineKey");
		String sign = SignUtil.md5(tmpSign);

		b.putString("uid", uid);
		b.putString("pwd", pwd);
		b.putString("sign", sign);
		intent.putExtras(b);
		startService(intent);
	}

	public static void requestSysMsg(Context context) {
		// Runs RechargeInfoRunnable on a new thread and returns at once.
		RechargeInfoRunnable fetcher = new RechargeInfoRunnable(context);
		new Thread(fetcher).start();
	}

	public static JsonObject requestWithFallback(String url, Context context) {
		try {
			HttpClient http = new HttpClient();
			JsonObject json = http.requestJson(url,
					NetworkChecker.getProxyHost(context));

			// With detection on, TimeoutCount counts consecutive null replies: failures store 1, 2
			// and 3, and the fourth pushes the count to 4, which triggers the address lookup.
			if (PrefsUtil.getBoolean(context,
					"DfineIsOpenDetectionServer", false)) {
				if (json == null) {
					int count = PrefsUtil.getInt(context, "TimeoutCount");
					count = count + 1;
					if (count > 3) {
						String addrs = "";
						// Without a network the count goes back to 0, so a period offline does not
						// count toward switching servers.
						if (!NetworkChecker.isNetworkAvailable(context)) {
							PrefsUtil.putInt(context, "TimeoutCount", 0);
						} else {
							try {
								addrs = http.requestJson(PrefsUtil.getString(
										context, "DfineAddrurl")
										+ "?bid=pp"
										+ "&pv="
										+ "android"
										+ "&v="
										+ AppConfig.versionName,
										NetworkChecker.getProxyHost(context))
										.getString("ipaddr");
							} catch (JsonException e) {
								AppLog.error("CoreService", e.getMessage(), e);
								e.printStackTrace();
								addrs = "";
							}

							String arr[] = addrs.replace("\n", "")
									.replace(" ", "").split(",");
							for (String addr : arr) {
								addr = "http://" + addr;
								json = http.requestJson(url.replace(PrefsUtil.getString(context,
										"DfineUri_prefix"), addr),
										NetworkChecker.getProxyHost(context));
								// The first address that answers becomes both UriPrefix and
								// DfineUri_prefix, so later requests and initConfig use it; if
								// none answers, the count is not stored and stays at 3, so the
								// next failure tries the lookup again.
								if (json != null) {
									PrefsUtil.putString(context,
											"UriPrefix", addr);
									PrefsUtil.putString(context,
											"DfineUri_prefix", addr);
									PrefsUtil.putInt(context,
											"TimeoutCount", 0);
									break;
								}
							}
						}
					} else {
						PrefsUtil.putInt(context, "TimeoutCount", count);
					}
				} else {
					PrefsUtil.putInt(context, "TimeoutCount", 0);
				}
			}

			// Any exception, including a null lookup reply, ends up in the catch and gives null.
			return json;
		} catch (Exception e) {
			AppLog.error("CoreService", e.getMessage(), e);
			e.printStackTrace();
		}

		return null;
	}

	// 下载号码总库
	public static void downloadPhoneNumberData(String downloadUrl,
			boolean openfallback, Context context) {
		URL url = null;
		HttpURLConnection conn = null;
		OutputStream output = null;
		int statusCode = -1;
		int tryCount = 3;
		int len = 0;
		// 直接获取SD卡路径
		String sdPath = Environment.getExternalStorageDirectory().getPath()
				+ "/pp/download";
		String tmpFileName = "PhoneNumberQuery.tmp";
		String fileName = "PhoneNumberQuery.dat";
		File tmpFile = new File(sdPath + "/" + tmpFileName);
		File file = new File(sdPath + "/" + fileName);
		// Up to 3 attempts are made, stopping early once one gets HTTP 200 and a complete body.
		while ((statusCode != HttpURLConnection.HTTP_OK) && (tryCount > 0)) {
			String proxyHost;
			int proxyPort;
			boolean isUseProxy = false;
			try {
				proxyHost = Proxy.getDefaultHost();
				proxyPort = Proxy.getDefaultPort();

				java.net.Proxy proxy = null;
				if (proxyHost != null) {
					isUseProxy = true;

					proxy = new java.net.Proxy(
							java.net.Proxy.Type.HTTP,
							new InetSocketAddress(proxyHost, proxyPort));
				}

				url = new URL(downloadUrl);
				// Without openfallback and with a system proxy, AppConfig.isUseProxy true means
				// only the second attempt goes through the proxy, and false means only the second
				// attempt goes direct; the flag flips after the second attempt gets a response.
				if (openfallback) {
					conn = (HttpURLConnection) url.openConnection();
				} else {
					if (isUseProxy == true) {
						if (AppConfig.isUseProxy == true) {
							if (tryCount == 2) {
								conn = (HttpURLConnection) url
										.openConnection(proxy);
							} else {
								conn = (HttpURLConnection) url.openConnection();
							}
						} else {
							if (tryCount == 2) {
								conn = (HttpURLConnection) url.openConnection();
							} else {
								conn = (HttpURLConnection) url
										.openConnection(proxy);
							}
						}
					} else {
						conn = (HttpURLConnection) url.openConnection();
					}
				}
				conn.setDoInput(true);
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setRequestProperty("Accept-Charset", "utf-8");
				statusCode = conn.getResponseCode();
				len = conn.getContentLength();
				if (tryCount == 2) {
					AppConfig.isUseProxy = !AppConfig.isUseProxy;
				}
				if (statusCode == HttpURLConnection.HTTP_OK) {
					InputStream input = conn.getInputStream();
					if (tmpFile.exists()) {
						System.out.println("exits");
					} else {
						new File(sdPath).mkdirs();
						tmpFile.createNewFile();// 创建文件
					}
					output = new FileOutputStream(tmpFile);
					int totalLen = 0;
					byte buffer[] = new byte[4 * 1024]; // 每次存取4K
					while (true) {
						int readLen = input.read(buffer);
						if (readLen == -1) {
							break;
						}
						output.write(buffer, 0, readLen);
						totalLen += readLen;
					}

					// The file is written as .tmp and renamed to .dat only when the byte count
					// equals Content-Length; a shorter body sets statusCode to -1 so the loop
					// tries again.
					if (totalLen == len) {
						tmpFile.renameTo(file);
					} else {
						statusCode = -1;
					}
					output.flush();
				}

			} catch (MalformedURLException e) {
				AppLog.error("CoreService", e.getMessage(), e);
				e.printStackTrace();
			} catch (IOException e) {
				AppLog.error("CoreService", e.getMessage(), e);
				e.printStackTrace();
			} finally {
				try {
					if (output != null) {
						output.close();
					}
					if (conn != null) {
						conn.disconnect(); // 同时关闭输入流
					}
					System.out.println("success");
				} catch (Exception ex) {
					AppLog.error("CoreService", ex.getMessage(), ex);
					System.out.println("fail");
					ex.printStackTrace();
				}
			}
			tryCount--;
		}

	}

	public static void recordInstall(Context context) {

		// sign is the MD5 of brandid, device id and DfineKey; onStart later overwrites brandid, v
		// and pv from preferences, so the signed brandid must match the stored one.
		String tempSign = PrefsUtil.getString(context, "DfineBrandid")
				+ DeviceInfo.getDeviceId(context)
				+ PrefsUtil.getString(context, "DfineKey");
		String sign = SignUtil.md5(tempSign);

		Bundle b = new Bundle();
		b.putString("action", "com.kc.logic.recordinstall");
		b.putString("brandid",
				PrefsUtil.getString(context, "DfineBrandid"));
		b.putString("channel_id",
				PrefsUtil.getString(context, "DfineInvite"));
		b.putString("device_id", DeviceInfo.getDeviceId(context));
		b.putString("imsi", DeviceInfo.getImsi(context));

		b.putString("v",
				PrefsUtil.getString(context, "DfineV"));
		b.putString("pv",
				PrefsUtil.getString(context, "DfinePv"));
		b.putString("sign", sign);
		AppLog.info("CoreService", "getLocalMacAddress="
				+ DeviceInfo.getDeviceId(context));
		Intent intent = new Intent(context, CoreService.class);
		intent.putExtras(b);
		context.startService(intent);
	}

	private void startRecordInstall(Hashtable args) {
		// args is handed to RecordInstallRunnable, which runs on its own thread.
		new Thread(new RecordInstallRunnable(this, args)).start();
	}

	private void startGetPackageList(Hashtable args) {
		HttpThread thread = new HttpThread(args, "/mobile/serviceconfig",
				"com.sangcall.action.get_rechargeable_package_list");
		thread.start();
	}

	/**
	 * Field initialization runs before onCreate, so the receiver exists when onCreate registers it
	 * and onDestroy unregisters it.
	 */
	private BroadcastReceiver autoRegisterReceiver = new NetworkChangeReceiver(
			this);

	final synchronized void loadContactsIfNeeded() {
		// This class only reads contactsLoaded; when it is false, a full contact load is started.
		if (!contactsLoaded) {
			loadContacts(appContext,0);
		}
	}

	/**
	 * 从数据库加载通知信息
	 * 
	 * @param context
	 */
	public static void loadNotices(Context context, Uri uri) {
		if (context != null) {
			// DfineACTION_LOAD_NOTICE is broadcast before the query and DfineACTION_SHOW_NOTICE
			// after it, so listeners can tell when loading starts and ends.
			Intent intent = new Intent();
			intent.setAction(PrefsUtil.getString(context,
					"DfineACTION_LOAD_NOTICE"));
			context.sendBroadcast(intent);
			Cursor cursor = null;
			try {
				// Rows are read highest _id first and appended to the static notices list.
				cursor = context.getContentResolver().query(uri, null, null,
						null, "_id desc");
				if (cursor == null) {
					return;
				}
				int rowCount = cursor.getCount();
				cursor.moveToFirst();
				while (cursor.getPosition() != rowCount) {
					NoticeItem item = new NoticeItem();
					item.id = cursor.getString(cursor.getColumnIndex("id"));
					item.content = cursor.getString(cursor.getColumnIndex("content"));
					item.displayType = cursor.getString(cursor.getColumnIndex("display_type"));
					item.buttonText = cursor.getString(cursor.getColumnIndex("button_text"));
					item.redirectTarget = cursor.getString(cursor.getColumnIndex("redirect_target"));
					item.redirectType = cursor.getString(cursor.getColumnIndex("redirect_type"));
					item.title = cursor.getString(cursor.getColumnIndex("title"));
					notices.add(item);
					if (!cursor.moveToNext()) {
						break;
					}
				}

			} catch (Exception ex) {
				AppLog.error("CoreService", ex.getMessage(), ex);
				ex.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			intent = new Intent();
			intent.setAction(PrefsUtil.getString(context,
					"DfineACTION_SHOW_NOTICE"));
			context.sendBroadcast(intent);
		}
	}

	// 记录获取推送失败及时间
	protected void savePushFailAndTime() {
		AppLog.debug("CoreService", "savePushFailAndTime ===> begin");

		// Marks the last fetch as a failure with the current time in seconds, which starts the
		// 1800-second retry wait in requestPushInfo.
		PrefsUtil.putInt(appContext, "last_get_push_result", 0);

		PrefsUtil.putString(appContext, "last_failed_get_push_time",
				String.valueOf(Calendar.getInstance().getTime().getTime() / 1000));

		AppLog.debug("CoreService", "savePushFailAndTime ===> end");
	}

	// 请求并解析推送信息
	protected void requestAndParsePush() {
		AppLog.debug("CoreService", "requestAndParsePush ===> begin");

		// 设置请求参数
		String invite = PrefsUtil.getString(appContext, "DfineInvite");
		String kc = PrefsUtil.getString(appContext, "PREFS_ID_OF_KC");

		String v = PrefsUtil.getString(appContext, "DfineV");
		String pv = PrefsUtil.getString(appContext, "DfinePv");
		String partner = AppConfig.partner;

		String device_id = DeviceInfo.getDeviceId(appContext);

		String imsi = DeviceInfo.getImsi(appContext);
		String nettype = "" + NetworkChecker.getNetworkType(appContext);

		// sign is the MD5 of uid, invite, v, pv and partner followed by the fixed key string.
		String tmpSign = kc + invite + v + pv + partner + "YOUR_SIGN_KEY";
		String sign = SignUtil.md5(tmpSign);

		String url = PrefsUtil.getString(appContext, "DfineUri_prefix")
				+ "/mobile/push" + "?" + "brandid" + "="
				+ PrefsUtil.getString(appContext, "DfineBrandid") + "&"
				+ "uid" + "=" + kc + "&"
				+ "invite_by" + "=" + invite + "&"
				+ "partner" + "=" + partner + "&"
				+ "v" + "=" + v + "&" + "pv" + "="
				+ pv + "&" + "sign" + "=" + sign + "&"
				+ "nettype" + "=" + nettype + "&"
				+ "device_id" + "=" + device_id + "&"
				+ "imsi" + "=" + imsi;

		AppLog.debug("CoreService", " realUrl end " + url);

		JsonObject pushObj = null;

		// The fetch is recorded as failed before it starts, so a crash or JSON error partway
		// through leaves the failure record and the 1800-second retry in place.
		savePushFailAndTime();

		// 请求获取推送信息
		pushObj = requestWithFallback(url, appContext);

		if (pushObj != null) {
			try {
				AppLog.debug("CoreService", " kcHttpTools.doGetMethod-getObj-OK");
				// A reply without next_update_hours resets the interval to 6 hours, and the value
				// is stored for requestPushInfo.
				AppConfig.nextUpdateHours = 6;
				if (pushObj.get("next_update_hours") != null) {
					AppConfig.nextUpdateHours = pushObj
							.getInt("next_update_hours");
				}

				// 保存更新时间间隔
				PrefsUtil.putInt(appContext, "next_update_hours",
						AppConfig.nextUpdateHours);

				String result = pushObj.getString("result");
				// A non-zero server result is still recorded as success, so the next fetch waits
				// the full update interval.
				if (!"0".equals(result)) {
					AppLog.warn("CoreService", "get result=" + pushObj.getString("reason"));
					PrefsUtil
							.putInt(appContext, "last_get_push_result", 1);
					PrefsUtil.putString(appContext, "last_get_push_time",
							String.valueOf(Calendar.getInstance().getTime()
									.getTime() / 1000));
				} else {

					JsonArray msgArray = pushObj.getJsonArray("msg");
					if (msgArray != null) {

						// 记录数据总数
						int len = msgArray.length();

						ContentResolver resolver = appContext
								.getContentResolver();
						ContentValues values = null;

						Uri uri = Uri.parse("content://"
								+ PrefsUtil.getString(appContext,
										"DfineProjectAUTHORITY")
								+ "/notice");
						AppLog.debug("CoreService", "PushInfo get contacturl="
								+ uri);
						int i = 0;
						Cursor cursor = null;
						// The loop stops at the first null element; i advances only for non-null
						// ones.
						while (i < len) {
							JsonObject msg = (JsonObject) msgArray.get(i);
							if (msg != null) {

								i++;

								String id = "";
								String display_type = "";
								String title = "";
								String content = "";
								String button_text = "";
								String redirect_type = "";
								String redirect_target = "";
								String show_time = "";
								String expire_time = "";
								String limit_showed_times = "3";

								if (msg.get("id") != null) {
									id = msg.getString("id");
								}

								if (msg.get("display_type") != null) {
									display_type = msg.getString("display_type");
								}

								if (msg.get("title") != null) {
									title = msg.getString("title");
								}

								if (msg.get("content") != null) {
									content = msg.getString("content");
								}

								if (msg.get("button_text") != null) {
									button_text = msg.getString("button_text");
								}

								if (msg.get("redirect_type") != null) {
									redirect_type = msg
											.getString("redirect_type");
								}

								if (msg.get("redirect_target") != null) {
									redirect_target = msg
											.getString("redirect_target");
								}

								if (msg.get("show_time") != null) {
									show_time = msg.getString("show_time");
								}

								if (msg.get("expire_time") != null) {
									expire_time = msg.getString("expire_time");
								}

								if (msg.get("limit_showed_times") != null) {
									limit_showed_times = msg
											.getString("limit_showed_times");
								}

								String[] idProjection = new String[] { "id" };

								values = new ContentValues();
								values.put("id", id); // 信息id
								values.put("display_type", display_type); // 信息展示方式
								values.put("content", content); // 信息内容
								values.put("title", title); // 推送信息标题
								values.put("redirect_target", redirect_target); // 跳转目标
								values.put("redirect_type", redirect_type); // 跳转类型
								values.put("button_text", button_text); // 跳转按钮显示文字
								values.put("expire_time", expire_time); // 信息失效时间
								values.put("show_time", show_time); // 信息展示时间
								values.put("limit_showed_times",
										limit_showed_times); // 信息限制展示次数

								// 查询是否存在推送信息
								if (null != cursor) {
									cursor.close();
								}
								cursor = resolver.query(uri,
										idProjection, "id=?",
										new String[] { id }, null);

								// A message whose id is already stored is only updated and not
								// shown again.
								if (cursor.getCount() > 0 && cursor.moveToNext()) {
									resolver.update(uri, values, " id = ?",
											new String[] { cursor.getString(0) });
								} else {
									cursor.close();
									cursor = resolver.query(uri,
											idProjection, null, null, null);
									// A new message first deletes every stored notice, then is
									// inserted and shown; with two new messages A and B, both are
									// shown but only B stays in the table.
									while (cursor.moveToNext()) {
										resolver.delete(
												uri,
												" id = ?",
												new String[] { ""
														+ cursor.getInt(cursor
																.getColumnIndex("id")) });
									}

									values.put(
											"status",
											"");
									resolver.insert(uri, values);
									// 直接展示
									Hashtable tempArgs = new Hashtable();
									tempArgs.put("title", title);
									tempArgs.put("redirect_target",
											redirect_target);
									tempArgs.put("redirect_type", redirect_type);
									tempArgs.put("content", content);
									tempArgs.put("button_text", button_text);

									showPushMessage(tempArgs);
								}

							} else {
								break;
							}
						}

						if (null != cursor) {
							cursor.close();
						}

						PrefsUtil.putInt(appContext,
								"last_get_push_result", 1);
						PrefsUtil.putString(appContext,
								"last_get_push_time",
								String.valueOf(Calendar.getInstance().getTime()
										.getTime() / 1000));
					} else {
						AppLog.debug("CoreService", " kcHttpTools.doGetMethod-msgArray-null");

						PrefsUtil.putInt(appContext,
								"last_get_push_result", 1);
						PrefsUtil.putString(appContext,
								"last_get_push_time",
								String.valueOf(Calendar.getInstance().getTime()
										.getTime() / 1000));
					}
				}
			} catch (JsonException e) {
				// A JSON error here leaves the failure record written before the request.
				e.printStackTrace();
			}
		} else {
			AppLog.debug("CoreService", " kcHttpTools.doGetMethod-getObj-null");
			savePushFailAndTime();
		}

	}

	protected void requestPushInfo() {
		boolean busy = isGettingPushMeassage; // 被拒绝的请求不清除忙标志
		try {
			AppLog.debug("CoreService", "requestPushInfo===>begin");

			if (isGettingPushMeassage)
				AppLog.debug("CoreService", "Geting,isGettingPushMeassage=" + isGettingPushMeassage);
			else {
				isGettingPushMeassage = true;
				AppLog.info("CoreService", "requestPushInfo ===> run");
				AppLog.debug("CoreService", "requestPushInfo ===> run");

				// 当前时间(秒)
				long curTimeSecond = Calendar.getInstance().getTime().getTime() / 1000;
				AppLog.debug("CoreService", "curTimeSecond=" + curTimeSecond);
				// 下次成功更新间隔(秒)
				long nextSuccUpdateIntervalSec;
				// 失败重取推送信息的时间间隔(秒)
				long nextFailUpdateIntervalSec = 1800L;
				// 上次请求是否成功
				int lastGetPushResult = PrefsUtil.getInt(appContext, "last_get_push_result");
				AppLog.debug("CoreService", "lastGetPushResult=" + lastGetPushResult);

				// After a success the next fetch waits next_update_hours hours, for example 6
				// hours is 21600 s, so a fetch 20000 s after the last success is skipped; after a
				// failure it waits 1800 s; any other stored value restarts the cycle as a failure.
				if (lastGetPushResult > 0) {
					// 成功
					// 上次成功取推送信息时间
					String lastGetPushTime = PrefsUtil.getString(appContext, "last_get_push_time");
					AppLog.debug("CoreService", "get lastGetPushTime=" + lastGetPushTime);

					if (lastGetPushTime == null && !"0".equals(lastGetPushTime)) {
						AppLog.debug("CoreService", "Error:lastGetPushTime!!!");
						PrefsUtil.putString(appContext, "last_get_push_time",
								String.valueOf(curTimeSecond));
					} else {
						nextSuccUpdateIntervalSec = PrefsUtil.getInt(appContext, "next_update_hours");
						AppLog.debug("CoreService", "get nextUpdateHours=" + nextSuccUpdateIntervalSec);

						// A stored interval of 0, or one never saved, falls back to
						// AppConfig.nextUpdateHours.
						if (nextSuccUpdateIntervalSec == 0) {
							nextSuccUpdateIntervalSec = AppConfig.nextUpdateHours;
							AppLog.debug("CoreService", "get lastGetPushResult(Default)="
									+ nextSuccUpdateIntervalSec);
						}

						nextSuccUpdateIntervalSec = nextSuccUpdateIntervalSec * 60 * 60;
						AppLog.debug("CoreService", "nextSuccUpdateIntervalSec=" + nextSuccUpdateIntervalSec);

						long tmpLastGetPushTime = 0;

						if (lastGetPushTime != null)
							tmpLastGetPushTime = Long.parseLong(lastGetPushTime);

						long tmpDiffSuccTime = curTimeSecond - tmpLastGetPushTime;

						AppLog.debug("CoreService", "tmpLastGetPushTime=" + tmpLastGetPushTime + ",tmpDiffSuccTime=" + tmpDiffSuccTime);
						AppLog.debug("CoreService", "(succ)CurDiff=" + tmpDiffSuccTime
								+ ",NextInter=" + nextSuccUpdateIntervalSec);

						if (tmpDiffSuccTime < nextSuccUpdateIntervalSec)
							AppLog.debug("CoreService", "Time not to(succ)!!!");
						else
							requestAndParsePush();

					}

				} else if (lastGetPushResult == 0) {
					// 失败
					String lastFailedGetPushTime = PrefsUtil
							.getString(appContext,
									"last_failed_get_push_time");
					AppLog.debug("CoreService", "get lastFailedGetPushTime="
							+ lastFailedGetPushTime);

					if (lastFailedGetPushTime == null && !"0".equals(lastFailedGetPushTime)) {
						AppLog.debug("CoreService", "Error:lastFailedGetPushTime!!!");
						PrefsUtil.putString(appContext, "last_failed_get_push_time",
								String.valueOf(curTimeSecond));
					} else {
						AppLog.debug("CoreService", "nextFailUpdateIntervalSec="
								+ nextFailUpdateIntervalSec);

						long tmpLastFailedGetPushTime = 0;

						if (lastFailedGetPushTime != null)
							tmpLastFailedGetPushTime = Long.parseLong(lastFailedGetPushTime);

						long tmpDiffFailTime = curTimeSecond
								- tmpLastFailedGetPushTime;

						AppLog.debug("CoreService", "tmpLastFailedGetPushTime="
								+ tmpLastFailedGetPushTime
								+ ",tmpDiffFailTime=" + tmpDiffFailTime);
						AppLog.debug("CoreService", "(fail)CurDiff="
								+ tmpDiffFailTime + ",NextInter="
								+ nextFailUpdateIntervalSec);

						if (tmpDiffFailTime < nextFailUpdateIntervalSec)
							AppLog.debug("CoreService", "Time not to(fail)!!!");
						else
							requestAndParsePush();
					}
				} else {
					AppLog.debug("CoreService", "Error:lastGetPushResult < 0!!!");
					AppLog.debug("CoreService", "set LAST_GET_PUSH_RESULT=0 (Re Init)");

					savePushFailAndTime();
				}
			}
		} catch (Exception e) {
			AppLog.error("CoreService", e.getMessage(), e);
			AppLog.debug("CoreService", "requestPushInfo->catch()");
			savePushFailAndTime();
		} finally {
			// A call that found the flag already set leaves it for the running call to clear.
			if (!busy) {
				isGettingPushMeassage = false;
			}
			AppLog.debug("CoreService", "requestPushInfo===>end");
		}
	}
}
