/*
 * Checks `CustomTextView` on the favourable-offer screen: its 8dp margins, 18sp size and colour,
 * and greedy wrapping. Greedy wrapping means every drawn line fits the width, one more character
 * would overflow it, and the single explicit newline forces a break. It also checks that the lines
 * rejoin to the source text and that the height matches the line count. A second test puts the
 * view at 1px inside a `RelativeLayout`. There it must still draw one character per line. The test
 * runs this off-thread with a timeout so that a hang fails the test instead of blocking it.
 */
package com.zalteza.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pp.sqdh.hc.R;
import com.zalteza.android.DeviceInfo;
import com.zalteza.android.TestApp;
import com.zalteza.android.service.KcFavourableActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomTextViewTest {
	/**
	 * Sums each character's width rounded up, so this total is never below the exact width; for
	 * example, 17.2 and 17.6 give 18 + 18 = 36.
	 */
	static int width(Paint p, String s) {
		int w = 0;
		float[] f = new float[1];
		for (char c : s.toCharArray()) {
			p.getTextWidths(String.valueOf(c), f);
			w += (int) Math.ceil(f[0]);
		}
		return w;
	}

	@Test
	public void offerTextWrapsGreedilyToTheWidthWithTheLayoutsAttributes() {
		String text = "每日签到可领取话费，连续签到七天再送一元，冒险签到有机会获得三倍奖励。\n详见“更多-每日签到”，活动长期有效，最终解释权归本公司所有。";
		DeviceInfo.saveFavourableInfo(TestApp.app(), text);
		KcFavourableActivity screen = Robolectric.buildActivity(KcFavourableActivity.class).setup().get();
		// Runs tasks posted during setup so the text is set and laid out before it is drawn.
		ShadowLooper.idleMainLooper();
		CustomTextView view = (CustomTextView) screen.findViewById(R.id.favourable_text);
		List<String> lines = new ArrayList<>();
		Paint[] paint = new Paint[1];
		// Records each `drawText` string, in draw order, and the paint it used; all other drawing
		// falls through to the base `Canvas`.
		view.draw(new Canvas() {
			@Override
			public void drawText(String s, float x, float y, Paint p) {
				lines.add(s);
				paint[0] = p;
			}
		});
		DisplayMetrics dm = screen.getResources().getDisplayMetrics();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
		// 8dp in pixels; at density 1.5 this is 12.
		int margin = Math.round(8 * dm.density);
		assertEquals(margin, view.getLeft());
		assertEquals(margin, lp.rightMargin);
		assertEquals(margin, lp.topMargin);
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, dm), paint[0].getTextSize(), 0.01f);
		assertEquals(0xFF333333, paint[0].getColor());

		// Text width allowed: the view width less a margin on each side, e.g. 480 - 2 * 12 = 456.
		int avail = view.getWidth() - 2 * margin;
		assertTrue(lines.size() > 3);
		int broken = 0;
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			joined.append(line);
			assertTrue(line, width(paint[0], line) <= avail);
			// If the source text continues with a newline, this line ended at the explicit break.
			// The newline is never drawn, so it is appended to keep `joined` aligned with `text`.
			if (text.startsWith("\n", joined.length())) {
				joined.append('\n');
				broken++;
			} else if (i < lines.size() - 1) {
				// Greedy check: every line but the last must overflow once the next source
				// character is added.
				assertTrue(line, width(paint[0], line + text.charAt(joined.length())) > avail);
			}
		}
		assertEquals(1, broken);
		assertEquals(text, joined.toString());
		Paint.FontMetrics fm = paint[0].getFontMetrics();
		// Each line is ceil(descent - top) tall, plus 2 overall; for example, descent 4.6 and top
		// -19.0 give 24 per line, so 5 lines give 122.
		assertEquals(lines.size() * (int) Math.ceil(fm.descent - fm.top) + 2, view.getHeight()); // wrap_content: the text's height
	}

	@Test
	public void viewNarrowerThanAGlyphTakesOneALineInAnyParent() throws Exception {
		CustomTextView view = new CustomTextView(TestApp.app(), null);
		view.setSourceText("ab");
		RelativeLayout parent = new RelativeLayout(TestApp.app());
		parent.addView(view);
		List<String> lines = new ArrayList<>();
		Thread t = new Thread(() -> {
			for (int i = 0; i < 2; i++) {
				// Exactly 1px wide, narrower than any glyph, with unlimited height; the measure is
				// repeated, and both passes must finish.
				parent.measure(MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			view.layout(0, 0, 1, view.getMeasuredHeight());
			view.draw(new Canvas() {
				@Override
				public void drawText(String s, float x, float y, Paint p) {
					lines.add(s);
				}
			});
		});
		// A daemon thread cannot keep the JVM alive if the view loops forever. `join` waits at
		// most 5 s, and the assertion then fails on whatever lines were recorded.
		t.setDaemon(true);
		t.start();
		t.join(5000);
		assertEquals("[a, b]", lines.toString());
	}
}
