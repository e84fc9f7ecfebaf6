/*
 * Keeps the latest visibility hint in isVisible for subclasses.
 */
package com.lorsara.runningseven.util;

import android.support.v4.app.Fragment;

/** 懒加载：fragment 对用户可见时调用 lazyLoad */
public abstract class BaseFragment extends Fragment {

	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		// A hint that arrives before the view exists only sets isVisible and loads nothing.
		if (isVisibleToUser && getView() != null) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
