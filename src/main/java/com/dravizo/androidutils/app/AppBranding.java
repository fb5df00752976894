/*
 * Keeps two branding colors, one for the title bar and one for UI controls, as integer entries in
 * the UIState preference file, and pushes changes to an open activity. The static methods get the
 * AppContext singleton from any Context and use the base class's preference accessors, which the
 * two create methods below build. After saving, an update reaches an activity only through a main
 * activity or a main service's current activity, and only when the pair changed.
 */
package com.dravizo.androidutils.app;

import android.content.Context;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.controller.AbstractMainActivity;
import com.dravizo.androidutils.app.controller.AbstractMainService;
import com.dravizo.androidutils.pref.IntegerPrefFilePropertie;
import com.dravizo.utils.app.AbstractAppBranding;
import com.dravizo.utils.app.model.AppSerializedPreference;

public class AppBranding extends AbstractAppBranding<AppContext> {
	
	/**
	 * Last pair sent to an activity, shared across the process; both start at 0, so updating to 0
	 * and 0 before anything else was applied sends nothing.
	 */
	private static int lastActivityAppliedBrandingColor = 0;
	private static int lastActivityAppliedUIBrandingColor = 0;
	
	
	private static void broadcastBrandingColorToActivity(Context context, final int brandingColor, final int uiBrandingColor) {
		//Do not make an event if not needed
		if (brandingColor != lastActivityAppliedBrandingColor || uiBrandingColor != lastActivityAppliedUIBrandingColor) {
			AbstractMainActivity activity = null;
			if (context instanceof AbstractMainActivity) {
				activity = (AbstractMainActivity) context;
			}
			else if (context instanceof AbstractMainService) {
				activity = ((AbstractMainService) context).getCurrentActivity();
			}
			
			// The pair is recorded only when an activity is found, so a call with no activity
			// changes nothing here and an identical later call tries again.
			if (activity != null) {
				lastActivityAppliedBrandingColor = brandingColor;
				lastActivityAppliedUIBrandingColor = uiBrandingColor;
				activity.applyBrandingColorToActivity();
			}
		}
	}
	

	public static int getBrandingColorForTitleBar(Context context) {
		return getBrandingColorPref(AppContext.getInstance(context)).getValue();
	}
	
	
	public static int getBrandingColorForUIControl(Context context) {
		return AbstractAppBranding.getBrandingColorForUIControl(AppContext.getInstance(context));
	}
	
	
	public static void updateBrandingColor(Context context, int brandingColor, int uiBrandingColor) {
		
		final AppContext appContext = AppContext.getInstance(context);
		// Both values are saved before the broadcast, so they are stored even when no activity is
		// reached.
		getBrandingColorPref(appContext).setValue(brandingColor);
		getUIBrandingColorPref(appContext).setValue(uiBrandingColor);
		
		broadcastBrandingColorToActivity(context, brandingColor, uiBrandingColor);
	}
	
	
	@Override
	protected AppSerializedPreference<Integer> createBrandingColorPreference(AppContext appContext, int defaultColor) {
		// The entry falls back to the literal passed here; the defaultColor argument is not passed
		// on.
		final IntegerPrefFilePropertie prefFilePropertie = new IntegerPrefFilePropertie(appContext.platformContext, AbstractMainActivity.PREF_FILE_NAME_UI_STATE, "branding_color", -8947849);
		return new AppSerializedPreference<Integer>() {
			@Nullable
		    @Override
		    public Integer getValue() {
		        return prefFilePropertie.getValue();
		    }
			@Override
	        public void setValue(@Nullable Integer value) {
	            prefFilePropertie.setValue(value);
	        }
		};
	}
	
	
	@Override
	protected AppSerializedPreference<Integer> createUIBrandingColorPreference(AppContext appContext, int defaultColor) {
		final IntegerPrefFilePropertie prefFilePropertie = new IntegerPrefFilePropertie(appContext.platformContext, AbstractMainActivity.PREF_FILE_NAME_UI_STATE, "ui_branding_color", -8947849);
		return new AppSerializedPreference<Integer>() {
			@Nullable
		    @Override
		    public Integer getValue() {
		        return prefFilePropertie.getValue();
		    }
			@Override
	        public void setValue(@Nullable Integer value) {
	            prefFilePropertie.setValue(value);
	        }
		};
	}
	
}
