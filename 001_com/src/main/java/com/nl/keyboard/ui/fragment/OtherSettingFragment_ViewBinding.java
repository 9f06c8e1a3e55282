/*
 * Fills OtherSettingFragment's five view fields from ids under the inflated layout and clears them
 * on unbind. All five use the untyped required lookup, so only the presence of each view is
 * checked. After the target is cleared, a further unbind throws.
 */
package com.nl.keyboard.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nl.keyboard.R;

public class OtherSettingFragment_ViewBinding<T extends OtherSettingFragment> implements Unbinder {
	protected T target;

	public OtherSettingFragment_ViewBinding(T target, View view) {
		this.target = target;

		target.mRoot = Utils.findRequiredView(view, R.id.fragment_other_setting, "field 'mRoot'");
		target.mHelp = Utils.findRequiredView(view, R.id.help, "field 'mHelp'");
		target.mSound = Utils.findRequiredView(view, R.id.sound, "field 'mSound'");
		target.mFont = Utils.findRequiredView(view, R.id.font, "field 'mFont'");
		target.mShare = Utils.findRequiredView(view, R.id.share, "field 'mShare'");
	}

	@Override
	public void unbind() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mRoot = null;
		target.mHelp = null;
		target.mSound = null;
		target.mFont = null;
		target.mShare = null;

		this.target = null;
	}
}
