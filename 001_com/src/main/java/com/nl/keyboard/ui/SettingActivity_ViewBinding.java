/*
 * Assigns SettingActivity's five view fields from views found by id under the given root, and
 * clears them on unbind. The constructor sets all fields at once. unbind nulls them and then the
 * stored target, so a second unbind throws.
 */
package com.nl.keyboard.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nl.keyboard.R;

public class SettingActivity_ViewBinding<T extends SettingActivity> implements Unbinder {
	protected T target;

	public SettingActivity_ViewBinding(T target, View view) {
		this.target = target;

		// Each lookup is required: ButterKnife fails, quoting the field name, if the id is absent
		// or if a typed lookup finds a view of a different class.
		target.mRoot = Utils.findRequiredView(view, R.id.activity_setting, "field 'mRoot'");
		target.mTheme = Utils.findRequiredViewAsType(view, R.id.theme, "field 'mTheme'", LinearLayout.class);
		target.mSetting = Utils.findRequiredViewAsType(view, R.id.setting, "field 'mSetting'", LinearLayout.class);
		target.mViewPager = Utils.findRequiredViewAsType(view, R.id.logo, "field 'mViewPager'", ViewPager.class);
		target.mFab = Utils.findRequiredViewAsType(view, R.id.fab, "field 'mFab'", ImageView.class);
	}

	@Override
	public void unbind() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mRoot = null;
		target.mTheme = null;
		target.mSetting = null;
		target.mViewPager = null;
		target.mFab = null;

		// Clearing the target is what makes a repeated unbind reach the exception above.
		this.target = null;
	}
}
