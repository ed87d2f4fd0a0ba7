/*
 * Keeps a list of label strings and the selected page index. onPageSelected stores the index, asks
 * for a redraw and passes the index to the optional listener. onDraw splits the width evenly among
 * the labels. The scroll callbacks do nothing, so the highlight moves only when a page is
 * selected, not while dragging.
 */
package com.renveto.wallet_bellachess.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab strip above a ViewPager: draws the tab labels side by side, the current page's label bold
 * and underlined. Set as the pager's OnPageChangeListener, it follows the pager and tells its own
 * page listener the new page.
 */
public class ViewPagerTabs extends View implements ViewPager.OnPageChangeListener
{
	/**
	 * Given the new page index after the strip has stored it.
	 */
	public interface onPageChangedListener
	{
		void onChanged(int pos);
	}

	private final List<String> labels = new ArrayList<String>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Starts at 0, so the first tab is highlighted before any page is selected; the index is not
	 * checked against the number of labels.
	 */
	private int pagePosition = 0;
	private onPageChangedListener pageListener;

	public ViewPagerTabs(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		// 15 sp goes through the display metrics, so the label size follows the user's font scale.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Each id is resolved to its string at once; labels from a second call are added after those
	 * of the first.
	 */
	public void addTabLabels(final int... labelResIds)
	{
		for (final int resId : labelResIds)
			labels.add(getContext().getString(resId));
		requestLayout();
		invalidate();
	}

	public void setPageListener(final onPageChangedListener listener)
	{
		pageListener = listener;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		final Paint.FontMetrics fm = paint.getFontMetrics();
		// The height is twice the font's full line height, cut to an int before doubling, plus
		// padding. A 20.6 px line with no padding asks for 40 px, and resolveSize keeps to the
		// parent's limit.
		final int height = (int) (fm.bottom - fm.top) * 2 + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);

		if (labels.isEmpty())
			return;

		final float tabWidth = (float) getWidth() / labels.size();
		// The baseline puts the text's vertical middle at the view's middle: ascent is negative,
		// so subtracting half of descent + ascent moves the baseline down.
		final float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;

		for (int i = 0; i < labels.size(); i++)
		{
			final boolean current = i == pagePosition;
			paint.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			paint.setColor(current ? Color.BLACK : Color.GRAY);
			canvas.drawText(labels.get(i), tabWidth * i + tabWidth / 2f, y, paint);
			if (current)
				canvas.drawRect(tabWidth * i, getHeight() - 4, tabWidth * (i + 1), getHeight(), paint);
		}
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(final int position)
	{
		pagePosition = position;
		invalidate();
		if (pageListener != null)
			pageListener.onChanged(position);
	}

	@Override
	public void onPageScrollStateChanged(final int state)
	{
	}
}
