/*
 * Counters for app starts and two assessment counts, persisted as a whole object through
 * PreferenceUtils.
 */
package com.dalritor.dealer.data;

import android.content.Context;

import com.dalritor.dealer.util.PreferenceUtils;

/**
 * 用户使用次数数据
 */
public class UseCount {
	PreferenceUtils mPreferenceUtils;

	public UseCount(Context mContext) {
		mPreferenceUtils = new PreferenceUtils(mContext);
	}

	/**
	 * Leaves mPreferenceUtils null, so save and load need an instance built with the Context
	 * constructor.
	 */
	public UseCount() {
	}

	public int appStartCount = 0; // APP启动次数
	public int assessmentCount = 0;
	public int assessmentCountTwo = 0;

	public int getAppStartCount() {
		return appStartCount;
	}

	public void setAppStartCount(int appStartCount) {
		this.appStartCount = appStartCount;
	}

	public int getAssessmentCount() {
		return assessmentCount;
	}

	public void setAssessmentCount(int assessmentCount) {
		this.assessmentCount = assessmentCount;
	}

	public int getAssessmentCountTwo() {
		return assessmentCountTwo;
	}

	public void setAssessmentCountTwo(int assessmentCountTwo) {
		this.assessmentCountTwo = assessmentCountTwo;
	}

	/**
	 * 保存次数
	 */
	public void save(UseCount usecount) {
		// Stores the argument, not this instance; this object only supplies the preference helper.
		mPreferenceUtils.saveObject(usecount);
	}

	public UseCount load() {
		return mPreferenceUtils.loadObject(UseCount.class);
	}
}
