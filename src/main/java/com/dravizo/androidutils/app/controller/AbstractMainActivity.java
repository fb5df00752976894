/*
 * Base activity that recolors its branded widgets on request: applyBrandingColorToActivity takes
 * the content root and posts a depth-first walk of the view tree to the UI thread, asking each
 * known component to refresh its branding color. It also names the preference file where
 * AppBranding stores the colors.
 */
package com.dravizo.androidutils.app.controller;

import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.dravizo.androidutils.view.uicomponents.OLLIndeterminateProgressBar;
import com.dravizo.androidutils.view.uicomponents.ratingbar.OLLRatingBar;

public abstract class AbstractMainActivity extends AppCompatActivity {

	public static final String PREF_FILE_NAME_UI_STATE = "UIState";
	
	
	/**
	 * The root is looked up on the calling thread and captured for the posted task, so the walk
	 * itself always runs on the UI thread.
	 */
	public final void applyBrandingColorToActivity() {
		
		final View rootView = findViewById(android.R.id.content);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				applyBrandingColorToUIComponentsRun(rootView);
			}
		});
	}
	
	
	@UiThread
	protected void applyBrandingColorToUIComponentsRun(@Nullable View view) {
		if (view == null) {
			return;
		}
		
		// Kept outside the else-if chain, so a rating bar can still match the branches below.
		if (view instanceof OLLRatingBar) {
			((OLLRatingBar) view).refreshBrandingColor();
		}
		
		// A matched component is refreshed but its children are not visited; only other ViewGroups
		// are descended into.
		if (view instanceof OLLButton) {
			((OLLButton) view).refreshBrandingColor();
		}
		else if (view instanceof OLLIconButton) {
			((OLLIconButton) view).refreshBrandingColor();
		}
		else if (view instanceof OLLIndeterminateProgressBar) {
			((OLLIndeterminateProgressBar) view).refreshBrandingColor();
		}
		else if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				applyBrandingColorToUIComponentsRun(((ViewGroup) view).getChildAt(i));
			}
		}
	}
	
}
