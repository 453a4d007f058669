/*
 * Base for the app's activities, which sets the layout from getLayoutId and then calls initViews,
 * and keeps one static list, shared by every subclass, of registered activities so one can finish
 * all the others.
 */
package com.mibenia.ehanex.base;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before initViews so that findViewById calls there find the inflated views.
		setContentView(getLayoutId());
		initViews();
	}

	protected abstract void initViews();

	/**
	 * Content View Layout ID(int)를 반환해준다
	 */
	protected abstract int getLayoutId();

	public static ArrayList<Activity> mActivities;

	/**
	 * 액티비티 생성될 때 등록한다
	 * @param activity
	 * @param isActivitiesClear
	 */
	protected void register(Activity activity, boolean isActivitiesClear) {
		// Clearing happens before the add, so the activity being registered is not finished with
		// the others.
		if (isActivitiesClear)
			finishAll();
		if (mActivities == null) {
			mActivities = new ArrayList<Activity>();
		}
		mActivities.add(activity);
	}

	/**
	 * 등록된 activity들을 모두 종료한다
	 */
	protected void finishAll() {
		if (mActivities != null && mActivities.size() > 0) {
			for (int i = 0; i < mActivities.size(); i++) {
				Activity activity = mActivities.get(i);
				activity.finish();
			}
			mActivities.clear();
		}
	}
}
