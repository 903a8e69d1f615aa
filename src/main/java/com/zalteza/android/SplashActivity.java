/*
 * Runs the launch screen. onCreate stores first-run preferences and defaults, starts background
 * threads and the core service, then shows either swipeable guide pages (when the stored version
 * no longer matches the installed version code) or a timed splash image. The splash path posts a
 * delayed message to SplashHandler, and the message code picks the next activity; a push launch
 * supplies that code through the pushToActivity extra. Public helpers save more-menu rows to a
 * content provider and download a splash image checked against an MD5. The handler holds the
 * activity weakly and is cleared in onDestroy so that no navigation fires after the screen is
 * gone.
 */
package com.zalteza.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pp.sqdh.hc.R;
import com.zalteza.android.base.AppConfig;
import com.zalteza.android.base.AppLog;
import com.zalteza.android.base.HttpClient;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.base.db.provider.MoreMenuItem;
import com.zalteza.android.lib.json.JsonArray;
import com.zalteza.android.lib.json.JsonException;
import com.zalteza.android.lib.json.JsonObject;
import com.zalteza.android.tools.NetworkChecker;
import com.zalteza.android.util.SignUtil;
import com.zalteza.android.service.CoreService;
import com.zalteza.android.service.KcFavourableActivity;
import com.zalteza.android.service.KcSearchBalanceActivity;
import com.zalteza.android.sildingscreen.KcWelcomeApnRegisterActivity;
import com.zalteza.android.sildingscreen.KcWelcomeNewRegisterActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class SplashActivity extends KcBaseLibActivity {
    static final String logTag = SplashActivity.class.getSimpleName();

    /**
     * The activity itself, used as the Context for preferences, intents and the handler's
     * navigation.
     */
    Context appContext = this;
    TextView balanceText;
    TextView hintText;
    SplashHandler handler = new SplashHandler(this);
    /**
     * Starts as AppConfig.versionName at construction, before onCreate reloads it. initBaseData
     * then replaces it with the previously stored DfineV value with its dots removed, and onCreate
     * compares the result with the installed version code.
     */
    private String savedVersion = AppConfig.versionName;
    int state = 0;

    private ArrayList<View> pageViews;
    private ViewGroup mainLayout;
    private ViewGroup indicatorContainer;
    private ViewPager guidePager;
    private Button enterButton;
    private ImageView indicatorView;
    private ImageView[] indicatorViews;
    private View.OnClickListener enterClickListener = new EnterClickListener(this);

    /**
     * Holds -1 for a normal launch; any other value is sent unchanged as the SplashHandler message
     * code, so it must be one of the handler's cases.
     */
    private int pushTargetActivity;

    /**
     * Static, so it outlives this activity; loadAdConfig sets it back to true on each launch.
     */
    public static boolean isFirstLaunch = true;

    public void initGuideViews() {
        // Must come before setContentView; onCreate has already requested it once before this
        // method runs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = getLayoutInflater();

        pageViews = new ArrayList<View>();
        // The pages are inflated once and kept, so the adapter adds and removes the same View
        // objects instead of creating new ones.
        pageViews.add(layoutInflater.inflate(R.layout.item06, null));
        pageViews.add(layoutInflater.inflate(R.layout.item01, null));
        View lastItemView = layoutInflater.inflate(R.layout.item03, null);
        pageViews.add(lastItemView);

        // There is one indicator dot per page, so adding a page layout here also adds a dot.
        indicatorViews = new ImageView[pageViews.size()];
        mainLayout = (ViewGroup) layoutInflater.inflate(R.layout.main, null);
        indicatorContainer = (ViewGroup) mainLayout.findViewById(R.id.viewGroup);
        guidePager = (ViewPager) mainLayout.findViewById(R.id.guidePages);
        for (int i = 0; i < pageViews.size(); i++) {
            indicatorView = new ImageView(SplashActivity.this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The size is in raw pixels, not dp, so the dots look smaller on denser screens.
            layoutParams.width = 20;
            layoutParams.height = 20;
            indicatorView.setLayoutParams(layoutParams);
            indicatorView.setPadding(20, 0, 20, 0);
            indicatorViews[i] = indicatorView;
            // page_indicator marks the current page and page_indicator_focused marks the others,
            // so only dot 0 starts highlighted.
            if (i == 0) {
                indicatorViews[i].setBackgroundResource(R.drawable.page_indicator);
            } else {
                indicatorViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
            }
            indicatorContainer.addView(indicatorViews[i]);
        }

        setContentView(mainLayout);
        guidePager.setAdapter(new GuidePagerAdapter());
        guidePager.setOnPageChangeListener(new GuidePageChangeListener());
        // The enter button sits only on the last guide page, so the user must swipe to the end to
        // leave the guide.
        enterButton = (Button) (lastItemView.findViewById(R.id.IntoButton));
        enterButton.setOnClickListener(enterClickListener);
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int pageState) {
        }

        @Override
        public void onPageScrolled(int pageIndex, float offset, int scrolledPixels) {
            AppLog.debug(logTag, "onPageScrolled - " + pageIndex);
        }

        @Override
        public void onPageSelected(int pageIndex) {
            for (int i = 0; i < indicatorViews.length; i++) {
                // Marks the selected dot and resets every other dot. For example, selecting page 2
                // of 3 leaves dot 2 as page_indicator and dots 0 and 1 as page_indicator_focused.
                indicatorViews[pageIndex].setBackgroundResource(R.drawable.page_indicator);
                if (pageIndex != i) {
                    indicatorViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
                }
            }
        }

    }

    class GuidePagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the view itself, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View view, int pos, Object object) {
            ((ViewPager) view).removeView(pageViews.get(pos));
        }

        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(pageViews.get(position));
            // Returning the view as the key is what makes isViewFromObject's identity check work.
            return pageViews.get(position);
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View view) {
        }

        @Override
        public void finishUpdate(View view) {
        }


    }

    public void createShortCut() {
        AppLog.error("coder", "------createShortCut--------");
        // Sent as a launcher broadcast; onCreate calls this only while the ShortCut preference is
        // still true, then clears that flag.
        Intent shortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortCutIntent.putExtra("duplicate", false);// 不允许重复创建
        String shortCutName = getString(R.string.app_name);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortCutName);
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        // The shortcut reopens this activity as a launcher entry, so tapping it goes through the
        // same version and splash checks.
        Intent nowIntent = new Intent(getApplicationContext(), SplashActivity.class);
        nowIntent.setAction(Intent.ACTION_MAIN);
        nowIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, nowIntent);
        sendBroadcast(shortCutIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A stored prefix overrides the built-in one before initBaseData runs, so on first run
        // DfineUri_prefix saves the overriding value.
        String prefixUri = PrefsUtil.getString(SplashActivity.this, "UriPrefix");
        if ((null != prefixUri) && !prefixUri.equals("")) {
            AppConfig.uriPrefix = prefixUri;
        }

        String installTime = PrefsUtil.getString(SplashActivity.this, "InstallTime");
        // Written only once, so InstallTime keeps the date of the first launch in yyyy-MM-dd form,
        // using the device locale.
        if (null == installTime || installTime.equals("")) {
            Date nowTime = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String nowTimeStr = sdf.format(nowTime);
            PrefsUtil.putString(SplashActivity.this, "InstallTime", nowTimeStr);
        }

        if (PrefsUtil.getBoolean(appContext, "ShortCut", true)) {
            createShortCut();
            PrefsUtil.putBoolean(appContext, "ShortCut", false);
        }

        // Must run before initBaseData, which saves AppConfig.invite and AppConfig.versionName;
        // on failure the previous values are kept. The property key is spelled "inviete" and
        // defaults to "5".
        try {
            Properties props = new Properties();
            props.load(this.getAssets().open("config.properties"));
            AppConfig.invite = props.getProperty("inviete", "5");
            AppConfig.versionName = CoreService.getAppVersion(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initBaseData();

        loadAdConfig();

        // The sync thread is started only when a network is available; nothing retries it later in
        // this class.
        if (NetworkChecker.isNetworkAvailable(appContext)) {
            startBackgroundSync(appContext);
        }

        startCoreService();

        // Caches the local number for other screens on every launch.
        PrefsUtil.putInt(appContext, "ContactLocalNum", HttpClient.getLocalNumber(appContext));

        boolean isGuide = false;
        int currVersionCode = -1;
        try {
            PackageManager pm = appContext.getPackageManager();
            // The package name is fixed, so this reads the version code of that package rather
            // than looking up the current one.
            PackageInfo pi = pm.getPackageInfo("com.pp.sqdh.hc", PackageManager.GET_CONFIGURATIONS);
            currVersionCode = pi.versionCode;

            // Shows the guide when no version was saved or when the saved version, with dots
            // removed, differs from the version code. For example, saved "1.2.3" becomes 123 and
            // matches version code 123. If parsing fails, the exception leaves isGuide false and
            // the splash is shown.
            if ((null == savedVersion) || ("".equals(savedVersion.trim()))
                    || (Integer.parseInt(savedVersion.trim().replace(".", "")) != currVersionCode)) {
                isGuide = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error(logTag, e.getMessage(), e);
        }

        // Read after the guide decision, but only showSplashScreen uses it, so a push launch that
        // lands on the guide pages ignores the target.
        pushTargetActivity = this.getIntent().getIntExtra("pushToActivity", -1);

        if (isGuide) {
            initGuideViews();
        } else {
            showSplashScreen();
        }

    }

    private void initBaseData() {
        AppLog.debug(logTag, "initBaseDfineData===>begin");
        try {
            // Reads the version saved by the previous launch before overwriting it below; if
            // reading or replace throws, savedVersion keeps its value from construction.
            String dfineVersion = PrefsUtil.getString(appContext, "DfineV");
            savedVersion = dfineVersion.replace(".", "");
        } catch (Exception e) {
            AppLog.error(logTag, e.getMessage(), e);
        }
        // Runs on every launch, so the next launch compares against this launch's version.
        PrefsUtil.putString(appContext, "DfineV", AppConfig.versionName);

        boolean isFirstIn = PrefsUtil.getBoolean(SplashActivity.this, "DfineIsFirstIn", true);
        AppLog.debug(logTag, "initBaseDfineData,isFirstIn=" + isFirstIn);
        // Everything below runs once per install, because DfineIsFirstIn is set to false partway
        // through and checked first on later launches.
        if (!isFirstIn) {
            AppLog.debug(logTag, "initBaseDfineData,isFirstIn->return");
            return;
        }

        PrefsUtil.putString(appContext, "DfineProjectAUTHORITY", AppConfig.projectAuthority);
        PrefsUtil.putString(appContext, "DfineACTION_AUTO_REGISTER_SUCCESS",
                "com.zalteza.android.succeed_register");
        PrefsUtil.putString(appContext, "DfinePv", "android");
        PrefsUtil.putString(appContext, "DfineBrandid", "pp");
        PrefsUtil.putString(appContext, "DfineKey", "YOUR_DFINE_KEY");
        PrefsUtil.putString(appContext, "DfineUri_prefix", AppConfig.uriPrefix);
        PrefsUtil.putString(appContext, "DfineDefaultResult",
                "{\"result\":-99,\"reason\":\"无法连接服务器,请稍后再试!\"}");
        PrefsUtil.putString(appContext, "DfineWAPURI", "http://wap.example");
        PrefsUtil.putBoolean(appContext, "DfineIsFirstIn", false);
        PrefsUtil.putString(appContext, "DfineCURRENT_LOGD_CONTACTLISTACTION",
                "com.zalteza.android.currentloadcontentlistaction");
        PrefsUtil.putString(appContext, "DfineREFERSHLISTACTION",
                "com.zalteza.android.refreshlistaction");
        PrefsUtil.putString(appContext, "DfinePhoneNumberUrl", AppConfig.phoneNumberUrl);
        PrefsUtil.putString(appContext, "DfineACTION_SHOW_CALLLOG",
                "com.zalteza.android.show.calllog");

        PrefsUtil.putString(appContext, "DfineInvite", AppConfig.invite);
        PrefsUtil.putString(appContext, "DfineProduct", appContext
                .getResources().getString(R.string.app_name));
        PrefsUtil.putString(appContext, "DfineACTION_SENDSUCCESSREGITMSG",
                "com.zalteza.android.sendmsg");
        PrefsUtil.putString(appContext, "DfineACTION_INIT_REGSERVICE",
                "com.zalteza.android.action.regservice");
        PrefsUtil.putBoolean(appContext, "DfineIsSubmitMAC", AppConfig.isSubmitMac);
        PrefsUtil.putString(appContext, "DfineACTION_RECHARGE_INFO",
                "com.zalteza.android.rechargeinfo");
        PrefsUtil.putBoolean(appContext, "DfineIsOpenDetectionServer", AppConfig.isOpenDetectionServer);
        PrefsUtil.putString(appContext, "DfineAddrurl", "http://s.example/addr");
        // Push timing and result bookkeeping starts at zero, so the push logic reading these keys
        // sees no previous fetch.
        PrefsUtil.putString(appContext, "last_get_push_time", "0");
        PrefsUtil.putString(appContext, "last_show_push_time", "0");
        PrefsUtil.putString(appContext, "last_failed_get_push_time", "0");
        PrefsUtil.putInt(appContext, "last_get_push_result", 0);

        AppLog.debug(logTag, "initBaseDfineData===>end");
    }

    private void startCoreService() {
        // ask the core service to load the call log
        Intent intent = new Intent(appContext, CoreService.class);
        Bundle bundle = new Bundle();
        // CoreService reads the requested work from the action extra.
        bundle.putString("action", "com.kc.logic.loadcalllog");
        intent.putExtras(bundle);
        startService(intent);
    }

    public void showSplashScreen() {
        setContentView(R.layout.splashregister);
        RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.splashScreen);

        Long imageStart = PrefsUtil.getLong(appContext, "imageStart", Long.valueOf(0));
        Long imageEnd = PrefsUtil.getLong(appContext, "imageEnd", Long.valueOf(0));
        String imagePath = PrefsUtil.getString(appContext, "imagePath");
        // Compares in seconds, so imageStart and imageEnd must be stored as Unix seconds. With the
        // defaults of 0 and 0 the window never covers the current time, so the bundled image is
        // used.
        Long nowTimestamp = System.currentTimeMillis() / 1000;
        if ((imageStart <= nowTimestamp) && (nowTimestamp <= imageEnd)) {
            // The downloaded image is used only inside its time window. If decoding fails, for
            // example because the file is missing, the bundled image is shown instead.
            Bitmap bm = BitmapFactory.decodeFile(imagePath);
            if (null != bm) {
                Drawable d = new BitmapDrawable(bm);
                frameLayout.setBackgroundDrawable(d);
            } else {
                frameLayout.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.first_screen_fir));
            }
        } else {
            frameLayout.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.first_screen_fir));
        }

        if (-1 == pushTargetActivity) {
            String storedBalance = PrefsUtil.getString(appContext, "BASICBALANCE");
            // 100 is the fallback when the stored text cannot be parsed, and it leads to the
            // hidden-text branch; empty text sets 0, but every warning branch also requires
            // non-empty text.
            float balance = 100;
            if (storedBalance.length() > 0) {
                try {
                    balance = Float.parseFloat(storedBalance);
                } catch (Exception e) {

                }
            } else {
                balance = 0;
            }
            // 判断基本账户余额
            if ((storedBalance.length() > 0) && (balance < 1) && (balance != 0)) {
                balanceText = (TextView) findViewById(R.id.splashtext);
                hintText = (TextView) findViewById(R.id.saucetext);
                balanceText.setText("您的基本账户余额不足1元");
                hintText.setText("请及时充值");
            } else if ((storedBalance.length() > 0) && (balance == 0)) {
                balanceText = (TextView) findViewById(R.id.splashtext);
                hintText = (TextView) findViewById(R.id.saucetext);
                balanceText.setText("您的基本账户余额为0元");
                hintText.setText("请及时充值");
            } else {
                balanceText = (TextView) findViewById(R.id.splashtext);
                hintText = (TextView) findViewById(R.id.saucetext);
                balanceText.setVisibility(View.INVISIBLE);
                hintText.setVisibility(View.INVISIBLE);
            }

            // After 2500 ms, code 7 opens the registration welcome screen when no account is
            // stored, and code 1 opens the main tabs otherwise.
            if (!PrefsUtil.hasAccount(appContext)) {
                //进入APN注册欢迎页
                handler.sendEmptyMessageDelayed(7, 2500);
            } else {
                //进入主界面
                handler.sendEmptyMessageDelayed(1, 2500);
            }
        } else {
            // A push launch skips the balance text and account check, and the extra's value picks
            // the destination after the same delay.
            handler.sendEmptyMessageDelayed(pushTargetActivity, 2500);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // a Back during the splash delay leaves the app; the next screen must not open
        handler.removeCallbacksAndMessages(null);
    }

    private void loadAdConfig() {
        // The flag is reset even when there is no network and no thread starts.
        isFirstLaunch = true;

        if (NetworkChecker.isNetworkAvailable(appContext)) {
            try {
                // Network work runs off the main thread; the try only catches failures in creating
                // or starting the thread, not errors inside it.
                Thread adInfo = new Thread(new AdConfigRunnable(this));
                adInfo.start();
            } catch (Exception e) {
                AppLog.error(logTag, e.getMessage(), e);
            }
        }
    }

    /**
     * The context argument is not used; the runnable gets the activity itself.
     */
    public void startBackgroundSync(Context context) {
        Thread getweb = new Thread(new BackgroundSyncRunnable(this));
        getweb.start();
    }

    public void saveMoreMenu(JsonArray ja) {
        // Parses every entry before touching the provider. Any JsonException discards the whole
        // list, so a bad entry leaves the stored menu unchanged.
        int length = ja.length();
        List<MoreMenuItem> items = new ArrayList<MoreMenuItem>();
        for (int i = 0; i < length; i++) {
            try {
                JsonObject jo = ja.getJsonObject(i);
                int id = jo.getInt("id");
                String title = jo.getString("title");
                String tips = jo.getString("tips");
                String url = jo.getString("url");
                String icon_url = jo.getString("icon_url");
                long start_time = jo.getLong("start_time");
                long end_time = jo.getLong("end_time");

                // Every menu URL gets the stored user id appended as a uid query parameter.
                String normalizedUrl = url + "?uid="
                        + PrefsUtil.getString(appContext, "PREFS_ID_OF_KC");
                // The icon path starts empty; only the icon URL comes from the server.
                items.add(new MoreMenuItem(id, title, tips, normalizedUrl, "", icon_url,
                        start_time, end_time));
            } catch (JsonException e) {
                items = null;
                e.printStackTrace();
                break;
            }
        }

        if ((null != items) && !items.isEmpty()) {
            ContentResolver cr = appContext.getContentResolver();
            ContentValues values = new ContentValues();
            Uri uri = Uri.parse("content://"
                    + PrefsUtil.getString(appContext, "DfineProjectAUTHORITY")
                    + "/more_menu");
            // Existing rows are deleted only when a complete, non-empty list was parsed, so the
            // table is replaced as a whole.
            cr.delete(uri, null, null);
            for (int i = 0; i < items.size(); i++) {

                // One ContentValues object is reused, and each put overwrites the same keys, so
                // each insert carries only the current item's values.
                values.put("_id", items.get(i).getId());
                values.put("title", items.get(i).getTitle());
                values.put("tips", items.get(i).getTips());
                values.put("url", items.get(i).getUrl());
                values.put("icon_path", items.get(i).getIconPath());
                values.put("icon_url", items.get(i).getIconUrl());
                values.put("start_time", items.get(i).getStartTime());
                values.put("end_time", items.get(i).getEndTime());
                cr.insert(uri, values);
            }
        }

    }

    /**
     * Returns true only when the downloaded file's MD5 equals the given md5. imagePath is saved
     * whenever a digest was computed, even when it does not match.
     */
    public boolean downloadSplashImage(String url, String md5, String fileName) {
        boolean result = false;
        boolean sdCardExist = isSdCardMounted();   //判断sd卡是否存在
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/pp/image"; //设置显示图片保存路径
        File dir = new File(dirPath);   //图片保存目录
        String path;
        if ((null == fileName) || ("".equals(fileName))) {
            path = dirPath + "/temp.png";
        } else {
            // fileName is appended directly, so it needs its own leading separator to land inside
            // the image directory.
            path = dirPath + fileName;
        }
        // Rejects any target whose canonical path leaves the image directory, such as a name
        // containing "/../", before anything is downloaded or created.
        if (!isInsideDir(dir, path)) {
            return result;
        }
        if (sdCardExist) {
            if (dir.exists()) {
                String downloadMD5 = downloadFile(url, path);
                if (null != downloadMD5) {
                    if (downloadMD5.equals(md5)) {
                        result = true;
                    } else {
                        result = false;
                    }
                    PrefsUtil.putString(appContext, "imagePath", path);
                }
            } else {
                // The directory is created on first use; if mkdirs fails, nothing is downloaded
                // and the result stays false.
                if (dir.mkdirs()) {
                    String downloadMD5 = downloadFile(url, path);
                    if (null != downloadMD5) {
                        if (downloadMD5.equals(md5)) {
                            result = true;
                        } else {
                            result = false;
                        }
                        PrefsUtil.putString(appContext, "imagePath", path);
                    }
                }
            }
        } else {
            // Posts code 9 instead of showing the toast directly, so the toast shows on the
            // handler's thread even when this runs on a background thread.
            handler.sendEmptyMessage(9);
        }
        return result;
    }

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private static boolean isInsideDir(File dir, String path) {
        try {
            // Adding the separator stops a sibling such as "image2" from passing the prefix check
            // against "image".
            String base = dir.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the MD5 of the file written to path, or null when path is empty or an IOException
     * occurs.
     */
    public String downloadFile(String url, String path) {
        String fileMD5 = null;
        try {
            if ((null != path) && (!"".equals(path))) {
                File file = new File(path);
                HttpURLConnection connexion = (HttpURLConnection) new URL(url).openConnection();
                InputStream input = connexion.getInputStream();
                FileOutputStream output = new FileOutputStream(file);
                connexion.connect();
                // The body is copied only for responses below 400, but the MD5 is still computed
                // on whatever file was created, so an empty file yields a digest that will not
                // match.
                if (connexion.getResponseCode() < 400) {
                    byte[] bs = new byte[256];
                    int temp;
                    while ((temp = input.read(bs)) != -1) {
                        output.write(bs, 0, temp);
                        output.flush();
                    }

                }
                connexion.disconnect();
                output.close();
                input.close();
                fileMD5 = SignUtil.getFileMd5(file);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();
        }

        return fileMD5;
    }

    static class SplashHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while a delayed message is still queued.
         */
        private final WeakReference activityRef;

        public SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = (SplashActivity) activityRef.get();
            // Drops the message once the activity has been collected.
            if (null == activity) {
                return;
            }
            super.handleMessage(msg);
            // Codes 1 to 8 each open one screen and finish the splash. Code 9 only shows a toast,
            // and any other code does nothing, leaving the splash on screen.
            switch (msg.what) {
                case 1: {
                    Intent mainTabIntent = new Intent();
                    mainTabIntent.setClass(activity.appContext, NetPhoneMainTab.class);
                    mainTabIntent.putExtra("isNormalFlow", false);
                    activity.appContext.startActivity(mainTabIntent);
                    activity.finish();
                }
                break;

                case 2: {
                    Intent favourableIntent = new Intent();
                    favourableIntent.setClass(activity.appContext, KcFavourableActivity.class);
                    activity.appContext.startActivity(favourableIntent);
                    activity.finish();
                }
                break;

                case 3: {
                    Intent intent_help = new Intent();
                    intent_help.putExtra("flag", "false");
                    intent_help.putExtra("url", "file:///android_asset/help.html");
                    intent_help.putExtra("title", "帮助中心");
                    intent_help.setClass(activity.appContext, KcHtmlActivity.class);
                    activity.appContext.startActivity(intent_help);
                    activity.finish();
                }
                break;

                case 4: {
                    Intent intent_rech = new Intent();
                    intent_rech.putExtra("flag", "true");
                    intent_rech.putExtra("url", "file:///android_asset/recharge.html");
                    intent_rech.putExtra("title", "充值说明");
                    intent_rech.setClass(activity.appContext, KcHtmlActivity.class);
                    activity.appContext.startActivity(intent_rech);
                    activity.finish();
                }
                break;

                case 5: {
                    Intent intent_sear = new Intent();
                    intent_sear.setClass(activity.appContext, KcSearchBalanceActivity.class);
                    activity.appContext.startActivity(intent_sear);
                    activity.finish();
                }
                break;

                case 6: {
                    Intent mainTabIntent = new Intent();
                    mainTabIntent.putExtra("isNormalFlow", false);
                    // Code 6 opens the main tabs and passes pushToActivity 2 on, so that screen
                    // decides the final destination.
                    mainTabIntent.putExtra("pushToActivity", 2);
                    mainTabIntent.setClass(activity.appContext, NetPhoneMainTab.class);
                    activity.appContext.startActivity(mainTabIntent);
                    activity.finish();
                }
                break;

                case 7: {
                    Intent intent = new Intent();
                    intent.setClass(activity.appContext, KcWelcomeApnRegisterActivity.class);
                    activity.appContext.startActivity(intent);
                    activity.finish();
                }
                break;


                case 8: {
                    Intent intent = new Intent();
                    intent.putExtra("nocmwap", 0);
                    intent.setClass(activity.appContext, KcWelcomeNewRegisterActivity.class);
                    activity.appContext.startActivity(intent);
                    activity.finish();
                }
                break;

                case 9: {
                    Toast.makeText(activity.appContext, "请检测是否有SD卡!",
                            Toast.LENGTH_SHORT).show();
                }
                break;

                default:
                    break;
            }
        }
    }
}
