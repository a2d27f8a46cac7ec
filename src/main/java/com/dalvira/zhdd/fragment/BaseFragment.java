/*
 * Base fragment that stores the context from onAttach in mContext, so it is set before any view is
 * created. onCreateView is final and forwards to the abstract variant with the bundle first.
 * Subclasses therefore supply their views only through that variant.
 */
package com.dalvira.zhdd.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面片段的基类：mContext 在建视图前就有，子类实现 onCreateView(Bundle, LayoutInflater, ViewGroup)
 */
public abstract class BaseFragment extends Fragment {
	protected Context mContext;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateView(savedInstanceState, inflater, container);
	}

	public abstract View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container);
}
