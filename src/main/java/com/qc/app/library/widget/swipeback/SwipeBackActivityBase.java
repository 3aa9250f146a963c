/*
 * Declares what an activity exposes for swipe-back: its layout, an enable switch,
 * scroll-to-finish.
 */
package com.qc.app.library.widget.swipeback;

public interface SwipeBackActivityBase {
	/**
	 * 获得滑动返回的布局
	 */
	public SwipeBackLayout getSwipeBackLayout();
	/**
	 * 设置是否可以滑动返回
	 */
	public void setSwipeBackEnable(boolean enable);
	/**
	 * 滑动并结束当前页面
	 */
	public void scrollToFinishActivity();
	
}
