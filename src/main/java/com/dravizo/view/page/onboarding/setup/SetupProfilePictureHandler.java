/*
 * Runs the profile picture step of the onboarding setup. Tapping the picture or the select button
 * asks the controller to open the camera or gallery chooser with picture type 4. The picked bitmap
 * comes back later through an activity listener registered on the parent page. That listener
 * accepts only results of this type that carry a bitmap, then on the UI thread shows the bitmap,
 * reports it as the step's selected value and marks it valid. The next button moves on whether or
 * not a picture was picked, and setLastState changes its label.
 */
package com.dravizo.view.page.onboarding.setup;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Setup handler where the user picks a profile picture from the camera or the gallery. The selected value is the picked
 * bitmap; the parent page uploads it. The step can be skipped.
 */
public class SetupProfilePictureHandler extends AbstractSetupHandler<Bitmap> {

	/** The picture type asked to the activity, told apart from the other picture requests (cover 1, profile 2, chat 3) */
	private static final int SETUP_PROFILE_PICTURE_TYPE = 4;

	/**
	 * Set in initializeView and null before it, so nothing that touches the views may run earlier.
	 */
	private ImageView pictureImageView;
	private TextView nextButton;

	/**
	 * Creates the SetupProfilePictureHandler
	 */
	public SetupProfilePictureHandler(@NonNull MainView mainView, @NonNull AbstractSubPage parentPage, @Nullable OLLViewPagerWrapper viewPagerWrapper) {
		super(mainView, parentPage, viewPagerWrapper);

		// the picked picture comes back through the activity; the listener goes with the parent page
		this.parentPage.addActivityListener(new OLLActivityAdapter() {
			@Override
			public void imageSelected(@NonNull OLLActivityListener.SelectedImageInfo selectedImageInfo) {
				// Results for every picture request reach this listener, so the type check keeps
				// other pictures out of this step; a result without a bitmap is ignored and leaves
				// any earlier picture and validity as they were.
				if (selectedImageInfo.pictureType == SETUP_PROFILE_PICTURE_TYPE && selectedImageInfo.selectedBitmap != null) {
					SetupProfilePictureHandler.this.pictureSelected(selectedImageInfo.selectedBitmap);
				}
			}
		});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.subpage_onboarding_setup_profile_picture;
	}

	@Override
	protected void initializeView(View view) {
		this.pictureImageView = (ImageView) view.findViewById(R.id.subpage_onboarding_setup_profile_picture_imageview);
		this.nextButton = (TextView) view.findViewById(R.id.subpage_onboarding_setup_profile_picture_next_button);

		// One listener instance serves both the image and the select button, so both log the same
		// analytics action.
		OLLAOnClickListener selectPictureListener = new OLLAOnClickListener(OLLAAppAction.DIALOG_OPTION_CHANGE_PROFILE_PICTURE) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiListenerCallback) {
				// This only opens the chooser, and the picture arrives asynchronously through the
				// listener added in the constructor, so the UI action is reported complete right
				// away.
				SetupProfilePictureHandler.this.controller.selectPictureFromCameraOrGalery(SETUP_PROFILE_PICTURE_TYPE, true);
				uiListenerCallback.onUIActionCompleted();
			}
		};
		this.pictureImageView.setOnClickListener(selectPictureListener);
		view.findViewById(R.id.subpage_onboarding_setup_profile_picture_select_button).setOnClickListener(selectPictureListener);

		// moves to the next tab, with or without a picture
		this.nextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SETUP_NEXT) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiListenerCallback) {
				SetupProfilePictureHandler.this.animateToNext();
			}
		});

		// if we are not in a view pager, we hide the next button
		if (this.viewPagerWrapper == null) {
			this.nextButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void setLastState() {
		// Only swaps the next button label; nextButton is assigned in initializeView, so calling
		// this before the view is built throws a NullPointerException.
		this.nextButton.setText(this.controller.getMainActivity().getString(R.string.lets_get_started));
	}

	/**
	 * Shows and stores the picked picture
	 */
	private void pictureSelected(@NonNull final Bitmap bitmap) {
		// Posting through runOnUiThread keeps the view and value updates on the UI thread whatever
		// thread the activity listener was called on; the bitmap is final so the Runnable can
		// capture it.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SetupProfilePictureHandler.this.pictureImageView.setImageBitmap(bitmap);
				// Nothing here sets the step back to invalid, so once a picture is picked the step
				// stays valid and a later pick only replaces the value.
				SetupProfilePictureHandler.this.selectedValueChanged(bitmap);
				SetupProfilePictureHandler.this.setValueValid(true);
			}
		});
	}
}
