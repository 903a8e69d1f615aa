/*
 * Draws text with its own wrapping: each character is measured alone with a Paint built from
 * styled attributes, the widths are summed, and a line breaks at a newline or before the character
 * that would overflow. onMeasure takes the width from the spec, then computeTextHeight wraps the
 * text the same way to size the height, and onDraw wraps again and draws each line. The width and
 * height sit in static fields shared by every instance.
 */
package com.zalteza.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.base.AppLog;

import java.util.Vector;

public class CustomTextView extends TextView {

	/**
	 * Shared by all instances; computeTextHeight sets it from the wrapped line count,
	 * measureHeight reads it and onDraw logs it.
	 */
	public static int textHeight;
	/**
	 * Wrap width in pixels, shared by all instances: screen width minus margins at construction,
	 * then spec width minus margins in measureWidth, then actual width minus margins in onDraw.
	 */
	public static int availableWidth;

	private Paint paint = null;
	/**
	 * Empty means not yet loaded; onDraw and computeTextHeight copy getText() into it once, and
	 * after that only setSourceText changes it.
	 */
	private String text = "";
	private int marginTop;
	private int marginBottom;
	private int marginLeft;
	private int marginRight;

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs); // 必须
		// 获取自定义属性和默认值
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CYTextView);

		float textSize = a.getDimension(R.styleable.CYTextView_textSize, 23);
		int textColor = a.getColor(R.styleable.CYTextView_textColor,
				0xAA000000);
		// The typeface index is read as an int; 0 to 3 pick DEFAULT, SANS_SERIF, SERIF and
		// MONOSPACE, and any other value falls back to DEFAULT.
		int textFontType = a.getColor(R.styleable.CYTextView_typeface, 0);

		marginTop = (int) a.getDimension(R.styleable.CYTextView_marginTop, 0);
		marginBottom = (int) a.getDimension(R.styleable.CYTextView_marginBottom,
				0);
		marginLeft = (int) a.getDimension(R.styleable.CYTextView_marginLeft, 0);
		marginRight = (int) a.getDimension(R.styleable.CYTextView_marginRight,
				0);

		a.recycle();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		availableWidth = dm.widthPixels - marginLeft - marginRight;

		paint = new Paint();
		paint.setAntiAlias(true); // 抗锯齿
		paint.setColor(textColor);
		paint.setTextSize(textSize);

		switch (textFontType) {
		case 0:
			paint.setTypeface(Typeface.DEFAULT);
			break;

		case 1:
			paint.setTypeface(Typeface.SANS_SERIF);
			break;
		case 2:
			paint.setTypeface(Typeface.SERIF);
			break;
		case 3:
			paint.setTypeface(Typeface.MONOSPACE);
			break;

		default:
			paint.setTypeface(Typeface.DEFAULT);
			break;
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		Vector<String> vector = new Vector<String>(); // 保存拆分后每行字符串
		FontMetrics fm = paint.getFontMetrics();
		// Line height spans top to descent, rounded up: a top of -25.3 and a descent of 5.1 give
		// 30.4, so 31 px.
		float iTextHeight1 = fm.descent - fm.top;
		int iTextHeight = (int) Math.ceil(iTextHeight1); // 单行文本的高度
		int iLineCount = 0; // 记录行数
		int iLineBreak = 0; // 记录换行的位置
		int iTotalWidth = 0; // 记录以经画过的文字宽度
		float[] widths = null;
		String sFont = null;

		if (text.equals("")) {
			text = getText().toString(); // 得到字符串
		}

		if (this.getWidth() > 0) {
			availableWidth = this.getWidth() - marginLeft - marginRight;
		}

		// A character that pushes the sum past availableWidth starts a new line, and i-- measures
		// it again there. With 100 px available and 30 px characters the sums run 30, 60, 90, 120,
		// so the first line holds three characters.
		for (int i = 0; i < text.length(); i++) {
			char chTemp = text.charAt(i); // 记录当前的字符

			// widths[0]中保存的是当前的字符的宽度
			widths = new float[1];
			sFont = String.valueOf(chTemp);
			paint.getTextWidths(sFont, widths);
			// 判断是要换行。遇到\n要换行
			if (chTemp == '\n') {
				iLineCount++;
				vector.addElement(text.substring(iLineBreak, i));
				iLineBreak = i + 1;
				iTotalWidth = 0;
				continue;
			}

			// 累计以经画过的文字宽度,如果加上当前这行超过了总宽度，需要换行。
			iTotalWidth += (int) Math.ceil(widths[0]);
			// 一行至少放一个字符，否则过窄时会反复检查同一个字符
			if (iTotalWidth > (availableWidth) && iTotalWidth > (int) Math.ceil(widths[0])) {
				vector.addElement(text.substring(iLineBreak, i));
				iLineBreak = i;
				iLineCount++;
				iTotalWidth = 0;
				i--;
				continue;
			}

			// Flushes the last segment; empty text adds no line and draws nothing.
			if (i == text.length() - 1) {
				iLineCount++;
				vector.addElement(text.substring(iLineBreak, text.length()));
			}
		}
		int y = 0;
		for (int i = 0; i < iLineCount; i++) {
			y += iTextHeight;
			// The baseline of line k, counted from one, sits at k line heights minus 4 with x at
			// 0, so marginLeft is not applied when drawing.
			canvas.drawText(vector.elementAt(i), 0, y - 4, paint);
		}
		AppLog.debug("CustomTextView", "m_iTextHeight = " + textHeight
				+ ";m_iTextWidth = " + availableWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// measureWidth runs first because it resets availableWidth, which computeTextHeight wraps
		// against.
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		AppLog.debug("CustomTextView", "measuredHeight = " + height
				+ ";measuredWidth = " + width);

		setMeasuredDimension(width, height); // 设置宽度、高度

		// 只在LinearLayout中、尺寸变化时设置一次，否则每次测量都会重新布局
		if (getLayoutParams() instanceof LinearLayout.LayoutParams
				&& (getLayoutParams().width != width || getLayoutParams().height != height)) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			layoutParams.topMargin = marginTop;
			layoutParams.bottomMargin = marginBottom;
			layoutParams.leftMargin = marginLeft;
			layoutParams.rightMargin = marginRight;

			this.setLayoutParams(layoutParams);
		}
	}

	/**
	 * 计算控件的高度
	 */
	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 0;
		computeTextHeight();
		result = textHeight;
		// EXACTLY takes the spec size, AT_MOST the smaller of the spec and the text height,
		// UNSPECIFIED the text height: 95 px of text under AT_MOST 80 gives 80.
		if (specMode == MeasureSpec.EXACTLY || (specMode == MeasureSpec.AT_MOST && specSize < result)) {
			result = specSize;
		}
		return result;
	}

	/**
	 * 计算文本的高度
	 */
	private void computeTextHeight() {
		// Repeats onDraw's wrap rule step for step so the measured line count matches the drawn
		// lines, and the two must change together. Three lines of 31 px give 95.
		textHeight = 0;
		if (text.equals("")) {
			text = getText().toString(); // 与onDraw相同的文本
		}
		FontMetrics fm = paint.getFontMetrics();
		float iTextHeight1 = fm.descent - fm.top;
		int iTextHeight = (int) Math.ceil(iTextHeight1); // 行高
		int iLineCount = 0; // 记录行数
		int iTotalWidth = 0; // 记录以经画过的文字宽度
		float[] widths = null;
		String sFont = null;

		for (int i = 0; i < this.text.length(); i++) {
			char chTemp = this.text.charAt(i); // 记录当前的字符

			// widths[0]中保存的是当前的字符的宽度
			widths = new float[1];
			sFont = String.valueOf(chTemp);
			paint.getTextWidths(sFont, widths);
			// 判断是否需要一行
			if (chTemp == '\n') {
				iLineCount++;
				iTotalWidth = 0;
				continue;
			}

			iTotalWidth += (int) Math.ceil(widths[0]);
			if (iTotalWidth > (availableWidth) && iTotalWidth > (int) Math.ceil(widths[0])) {
				iLineCount++;
				i--;
				iTotalWidth = 0;
				continue;
			}

			if (i == text.length() - 1) {
				iLineCount++;
			}
		}
		// 记录下行数 最后加上两个像素的间距
		textHeight = (iLineCount) * iTextHeight + 2;
	}

	/**
	 * 测量控件的宽度
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec); // wrap_content,match_parent
		int specSize = MeasureSpec.getSize(measureSpec);

		// wrap_content and match_parent both take the full spec size; only UNSPECIFIED falls back
		// to 500 px.
		if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = 500;
		}
		availableWidth = result - marginLeft - marginRight; // 与onDraw相同的可用宽度
		return result;
	}

	/**
	 * Replaces the cached text without requesting layout or redraw; an empty string makes the next
	 * measure or draw reload getText().
	 */
	public void setSourceText(String text) {
		this.text = text;
	}

}
