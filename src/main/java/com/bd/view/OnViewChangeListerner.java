package com.bd.view;

/**
 * 引导页切换回调：GuideScollLayout每换一页调用一次
 */
public interface OnViewChangeListerner {

	void OnViewChange(int view);

}
