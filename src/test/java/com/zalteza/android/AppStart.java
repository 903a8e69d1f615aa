/*
 * Drives a full app launch under Robolectric. It starts StandInServer with one notice, points the
 * app at it, launches SplashActivity through the launcher intent, steps past the guide if one is
 * shown, and then follows up to eight started activities in turn. Between steps, settle runs any
 * services that were started and idles the main looper. show prints every visible text of the
 * activity and of its open dialogs and saves a PNG of them, numbered in order.
 */
package com.zalteza.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pp.sqdh.hc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * Starts the app as a person would: the stand-in server, the launcher intent, then every screen
 * the app opens, printing its texts and writing its picture under target/screens/.
 * Run with: mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.PackageManager.class, RealTabs.Host.class, RealTabs.Spec.class,
		RealTabs.Activity.class, RealTabs.Group.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	// Keeps one created controller per service class name, so repeated start requests reach the
	// same service instance, as they would on a device.
	final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	// Counts the shown screens; the count numbers both the printed lines and the PNG file names,
	// e.g. 3-NetPhoneMainTab.png.
	int screens = 0;

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start(0);
		server.addNotice("欢迎使用：新用户每日签到可领取话费", "");
		// port() gives the port the server actually listens on, and that port builds every address
		// handed to the app.
		String prefix = "http://127.0.0.1:" + server.port();
		TestApp.pointAt(prefix, server.port());
		TestApp.online(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		RealTabs.prepare();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(TestApp.app(), SplashActivity.class.getName());
		Activity current = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// Runs after the splash has been set up, so it comes after the defaults that a launch
		// stores in preferences.
		TestApp.pointStoredAt(prefix);
		show(current);
		ViewPager guide = (ViewPager) current.findViewById(R.id.guidePages);
		if (guide != null) {
			// Moves to the guide's last page and clicks the enter button there; all of this is
			// skipped when the layout has no guide pager.
			guide.setCurrentItem(guide.getAdapter().getCount() - 1);
			show(current);
			current.findViewById(R.id.IntoButton).performClick();
			show(current);
		}
		// Eight steps bound the walk, so an app that keeps opening activities cannot loop forever;
		// the walk stops early once no activity was started or the intent names no component.
		for (int step = 0; step < 8; step++) {
			settle();
			Intent next = shadowOf(TestApp.app()).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				break;
			}
			// Builds whatever class the intent names, with that same intent, so every screen
			// starts as the app asked for it.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			current = Robolectric.buildActivity(type, next).setup().get();
			settle();
			show(current);
		}
		server.stop();
	}

	/** Runs the services the app started and lets the splash delay and answers arrive. */
	private void settle() throws Exception {
		// Six rounds of 300 ms real sleep plus one second of looper time let background threads
		// answer and delayed posts run; services started during one round are handled in the next.
		for (int round = 0; round < 6; round++) {
			Intent intent;
			while ((intent = shadowOf(TestApp.app()).getNextStartedService()) != null) {
				String name = intent.getComponent().getClassName();
				if (!services.containsKey(name)) {
					// A service is created on its first start only; later intents just call
					// startCommand, with the round number as the start id.
					services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
				}
				services.get(name).withIntent(intent).startCommand(0, round);
			}
			Thread.sleep(300);
			ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		}
	}

	private void show(Activity activity) throws Exception {
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		// Clamped to at least 1x1, because a bitmap cannot be created with zero size before
		// layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				View window = dialog.getWindow().getDecorView();
				texts.append("\n  [dialog]");
				collectTexts(window, texts);
				canvas.save();
				// Each dialog window is drawn centred over the activity picture; e.g. a 1080x1920
				// screen and an 800x600 dialog give an offset of (140, 660).
				canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
				window.draw(canvas);
				canvas.restore();
			}
		}
		System.out.println("SCREEN " + (++screens) + ": " + activity.getClass().getName() + texts);
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, screens + "-" + activity.getClass().getSimpleName() + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private void collectTexts(View view, StringBuilder texts) {
		// Invisible or gone views and all their children are skipped, so only what a person could
		// see is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
