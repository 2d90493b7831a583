/*
 * Base class for fragments that adds a shortcut for starting an activity by class, using the host
 * activity as the Intent context.
 */
package cn.sytalor.dc.activity;

import android.content.Intent;

import roboguice.fragment.RoboFragment;

/**
 * 所有Fragment的基类
 */
public abstract class BaseFragment extends RoboFragment {

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
	}
}
