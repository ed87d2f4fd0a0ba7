package com.renveto.wallet_bellachess.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** SKELETON */
public class ViewPagerTabs extends View implements ViewPager.OnPageChangeListener {

	public interface onPageChangedListener {
		void onChanged(int pos);
	}

	public ViewPagerTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addTabLabels(int... labelResIds) { }
	public void setPageListener(onPageChangedListener listener) { }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
	@Override
	public void onPageSelected(int position) { }
	@Override
	public void onPageScrollStateChanged(int state) { }
}
