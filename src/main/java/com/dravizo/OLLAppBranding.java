/*
 * Turns category indices and school records into colors: category colors cycle through a resource
 * integer array, and a school's branding colors are parsed and handed to AppBranding.
 */
package com.dravizo;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.utils.Utils;

public class OLLAppBranding {
	
	
	@NonNull
	private static int[] getCategoriesColors (@NonNull final Context poContext) {
		return poContext.getResources().getIntArray(R.array.categories_colors);
	}

	/**
	 * method to generate a color for the categories based on its index
	 * 
	 * @param poContext
	 *            the application context
	 * @param pnIndex
	 *            the category index
	 * @return a color integer
	 */
	
	public static int getCategoryColorForIndex (@NonNull Context poContext, int pnIndex) {
		
		// The empty check avoids a modulo by zero. Java % keeps the sign of pnIndex, so it must be
		// non-negative; with 5 colors, index 7 gives colors[2].
		int[] colors = getCategoriesColors(poContext);
		
		// if we don't have enough color return black
		return colors.length < 1 ? Color.BLACK : colors[pnIndex % colors.length];
	}
	
	/**
	 * Updates the branding and UI branding color depending on the school.
	 * 
	 * @param poContext
	 * @param poSchool
	 */
	public static void updateBrandingColor (@NonNull final Context poContext, @NonNull final School poSchool) { 
		// White is passed to parseColor as the fallback value for branding_color.
		final int poSchoolBrandingColor = AndroidUtils.parseColor(poSchool.branding_color, Integer.valueOf(Color.WHITE)).intValue();
		final int poSchoolUiBrandingColor;
		// A null or empty ui_branding_color makes the UI color derive from the branding color with
		// its brightness capped at 0.5, instead of being parsed on its own.
		if (Utils.isStringNullOrEmpty(poSchool.ui_branding_color)) {
			poSchoolUiBrandingColor = AndroidUtils.getCapedBrightnessColor(poSchoolBrandingColor, 0.5f);
		} else {
			poSchoolUiBrandingColor = AndroidUtils.parseColor(poSchool.ui_branding_color, Integer.valueOf(Color.WHITE)).intValue();
		}
			
		AppBranding.updateBrandingColor(poContext, poSchoolBrandingColor, poSchoolUiBrandingColor);
	}
	
	
}
