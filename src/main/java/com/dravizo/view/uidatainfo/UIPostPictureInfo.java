/*
 * Manages one picture slot for a post: picking a picture from camera or gallery, uploading it
 * through the controller's web-service sub-controller, and showing an add button, upload progress
 * or the uploaded image. The current step is held in currentState. Click handlers, the page's
 * imageSelected listener and the upload callback move it between states, and updateUI redraws the
 * views on the UI thread. The optional state callback gets false when an upload starts and true
 * when the slot is cleared or the upload succeeds. getSelectedImage returns the uploaded resource
 * after success.
 */
package com.dravizo.view.uidatainfo;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.uicomponents.PicturesUploadsView;

public class UIPostPictureInfo {

	/**
	 * The two PENDING states mark that a picker was opened from this slot, and only then does the
	 * page-wide imageSelected event affect it. ENABLED_EMPTY is reached only through
	 * setCurrentState.
	 */
	public enum UIPostPictureInfoState {
		
		DISABLED_EMPTY,
		ENABLED_EMPTY,
		PENDING_IMAGE_SELECTION,
		PENDING_IMAGE_RE_SELECTION,
		UPLOADING,
		WITH_IMAGE,
		
	}
	
	/**
	 * Applied as alpha to the whole root view in the DISABLED_EMPTY state, and restored to 1.0 in
	 * every other drawn state.
	 */
	private static final float VIEW_DISABLED_ALPHA = 0.4f;
	private static final float VIEW_ENABLED_ALPHA = 1.0f;
	
	
	
	private final OLLController controller;
	private final View rootView;
	@NonNull
	private final PicturesUploadsView.PicturesUploadsViewParams viewParams;
	
	private final View addPictureButton;
	private final WebImageView imageView;
	private final View progressBar;
	private final View changePictureButton;
	private final WebImageView closeImageView;
	
	@NonNull
	private UIPostPictureInfoState currentState;
	@Nullable
	private Callback<Boolean> onStateChangedRunnable = null;
	
	@Nullable
	private UploadedImage currentImage = null;
	

	public UIPostPictureInfo(OLLController controller, AbstractPage associatedPage, View rootView, @NonNull PicturesUploadsView.PicturesUploadsViewParams viewParams) {
		
		this.controller = controller;
		this.rootView = rootView;
		this.viewParams = viewParams;
		
		//Set the actual margins
		{
			// The top margin comes from its own parameter, while left, right and bottom all use
			// the base margin.
			View subContainer = rootView.findViewById(R.id.component_pictures_upload_view__sub_container);
			ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams) subContainer.getLayoutParams();
			lparams.topMargin = this.viewParams.getTopMargin();
			lparams.leftMargin = this.viewParams.getBaseMargin();
			lparams.rightMargin = this.viewParams.getBaseMargin();
			lparams.bottomMargin = this.viewParams.getBaseMargin();
			subContainer.setLayoutParams(lparams);
		}
		
		
		this.addPictureButton = this.rootView.findViewById(R.id.component_pictures_upload_view__picture_button_add_picture_button);
		this.imageView = (WebImageView) this.rootView.findViewById(R.id.component_pictures_upload_view__picture_button_image);
		this.progressBar = this.rootView.findViewById(R.id.component_pictures_upload_view__picture_button_progressbar);
		this.closeImageView = (WebImageView) this.rootView.findViewById(R.id.component_pictures_upload_view__close_imageview);
		this.changePictureButton = this.rootView.findViewById(R.id.component_pictures_upload_view__picture_button_change_picture_button);
		
		//Init the right top X 
		if (this.viewParams.isUsesTopRightXButton()) {
			// The X-button setting also changes what the change-picture button does; see its click
			// handler.
			this.closeImageView.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_scanclose));
		}
		else {
			this.closeImageView.setVisibility(View.GONE);
		}
		
		this.addPictureButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NEW_FEED_MESSAGE_ADD_PHOTO_BUTTON) {
			@Override
			public void onClickImpl(View v, final OLLAUIActionListenerCallback onUIActionListener) {
				// Completion is signalled only when the picker was launched. When an upload is
				// already running, a toast is shown, true is returned and completion is not
				// signalled here.
				boolean showingPendingDialog = performAddImageAction();
				if (!showingPendingDialog) {
					onUIActionListener.onUIActionCompleted();
				}
			}
		});
		
		this.changePictureButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NEW_FEED_MESSAGE_EDIT_PHOTO_BUTTON) {
			@Override
			public void onClickImpl(View v, final OLLAUIActionListenerCallback onUIActionListener) {
				
				// With the X-button layout, the change button only asks to delete the picture.
				// Otherwise it opens the picker with an extra delete choice.
				if (UIPostPictureInfo.this.viewParams.isUsesTopRightXButton()) {
					AndroidUtils.OLLDialogParams params = new AndroidUtils.OLLDialogParams(UIPostPictureInfo.this.controller.getMainActivity());
					
					params.setMessage(R.string.delete_question);
					
					params.setYesOptionText(R.string.yes);
					params.setYesActionRunnable(new Runnable() {
						@Override
						public void run() {
							setMessageImage(null);
						}
					});
					params.setCancelOptionText(R.string.cancel);
					
					AndroidUtils.showOLLDialog(params);
					
				}
				
				else {
					AndroidUtils.OLLMultiChoiceDialogParams params = new AndroidUtils.OLLMultiChoiceDialogParams(UIPostPictureInfo.this.controller.getMainActivity(), 2);
					params.addChoice(OLLAAppAction.NEW_FEED_MESSAGE_DELETE_PHOTO_BUTTON).setName(R.string.delete_photo).setRunnable(new Runnable() {
						@Override
						public void run() {
							setMessageImage(null);
						}
					});
					
					// The state is set before the picker opens so the imageSelected listener
					// accepts the result. updateUI is not called, so the current image stays on
					// screen.
					UIPostPictureInfo.this.currentState = UIPostPictureInfoState.PENDING_IMAGE_RE_SELECTION;
					UIPostPictureInfo.this.controller.selectPictureFromCameraOrGalery(params, 0, false);
				}
				onUIActionListener.onUIActionCompleted();
			}
		});
		
		// The slot starts with its add button disabled and stays that way until a caller switches
		// it with setCurrentState(ENABLED_EMPTY).
		this.currentState = UIPostPictureInfoState.DISABLED_EMPTY;
		this.updateUI();
		
		associatedPage.addActivityListener(new OLLActivityAdapter() {
			@Override
			public void imageSelected(@NonNull OLLActivityListener.SelectedImageInfo info) {
				
				// Selections are ignored unless this slot opened the picker, which keeps other
				// pickers on the same page from touching it.
				if (UIPostPictureInfo.this.currentState == UIPostPictureInfoState.PENDING_IMAGE_SELECTION ||
						UIPostPictureInfo.this.currentState == UIPostPictureInfoState.PENDING_IMAGE_RE_SELECTION) {
					
					
					// A null bitmap while re-selecting restores WITH_IMAGE and keeps the existing
					// upload. In PENDING_IMAGE_SELECTION, a null bitmap with pictureType 0 instead
					// clears the slot through setMessageImage(null).
					if (info.selectedBitmap == null && UIPostPictureInfo.this.currentState == UIPostPictureInfoState.PENDING_IMAGE_RE_SELECTION) {
						//Restore state to normal
						UIPostPictureInfo.this.currentState = UIPostPictureInfoState.WITH_IMAGE;
						UIPostPictureInfo.this.updateUI();
					}
					else if (info.pictureType == 0) {
						setMessageImage(info.selectedBitmap);
					}
				}
			}
		});
		
		
		
	}
	
	
	private void fireOnStateChanged(boolean enableButton) {
		if (this.onStateChangedRunnable != null) {
			this.onStateChangedRunnable.result(enableButton);
		}
	}
	
	
	private void updateUI() {
		// Rendering is posted to the UI thread because state changes can come from network
		// callbacks and views must be touched on that thread.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateUIRun();
			}
		});
	}
	
	//Should be run on the UI thread
	private void updateUIRun() {
		
		//Disabled State 
		if (this.currentState == UIPostPictureInfoState.DISABLED_EMPTY) {
			// The root view's visibility is changed only when empty images are not to be shown: it
			// is hidden in the empty states and shown while uploading or holding an image. The
			// PENDING states have no branch, so the UI keeps whatever the previous state drew.
			if (!this.viewParams.isEmptyImagesVisible()) {
				this.rootView.setVisibility(View.GONE);
			}
			this.addPictureButton.setVisibility(View.VISIBLE);
			this.addPictureButton.setEnabled(false);
			AndroidUtils.setViewAlpha(this.rootView, VIEW_DISABLED_ALPHA);
			
			//Hide the image view
			this.imageView.setVisibility(View.GONE);
			this.progressBar.setVisibility(View.GONE);
			this.changePictureButton.setVisibility(View.GONE);
			this.changePictureButton.setEnabled(false);
		}
		
		//Enabled and empty
		else if (this.currentState == UIPostPictureInfoState.ENABLED_EMPTY) {
			if (!this.viewParams.isEmptyImagesVisible()) {
				this.rootView.setVisibility(View.GONE);
			}
			this.addPictureButton.setVisibility(View.VISIBLE);
			this.addPictureButton.setEnabled(true);
			AndroidUtils.setViewAlpha(this.rootView, VIEW_ENABLED_ALPHA);
			
			//Hide the image view
			this.imageView.setVisibility(View.GONE);
			this.progressBar.setVisibility(View.GONE);
			this.changePictureButton.setVisibility(View.GONE);
			this.changePictureButton.setEnabled(false);
		}
		
		//Uploading
		else if (this.currentState == UIPostPictureInfoState.UPLOADING) {
			if (!this.viewParams.isEmptyImagesVisible()) {
				this.rootView.setVisibility(View.VISIBLE);
			}
			this.addPictureButton.setVisibility(View.GONE);
			this.addPictureButton.setEnabled(false);
			AndroidUtils.setViewAlpha(this.rootView, VIEW_ENABLED_ALPHA);
			
			//Show the image view
			this.imageView.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.VISIBLE);
			this.changePictureButton.setVisibility(View.VISIBLE);
			// During upload the change button is visible but disabled, so the picture cannot be
			// replaced or deleted mid-upload.
			this.changePictureButton.setEnabled(false);
		}
		
		//Image uploaded
		else if (this.currentState == UIPostPictureInfoState.WITH_IMAGE) {
			if (!this.viewParams.isEmptyImagesVisible()) {
				this.rootView.setVisibility(View.VISIBLE);
			}
			this.addPictureButton.setVisibility(View.GONE);
			this.addPictureButton.setEnabled(false);
			AndroidUtils.setViewAlpha(this.rootView, VIEW_ENABLED_ALPHA);
			
			//Show the image view
			this.imageView.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.GONE);
			this.changePictureButton.setVisibility(View.VISIBLE);
			this.changePictureButton.setEnabled(true);
		}

		

		
		
	}
	
	
	
	
	@NonNull
	public UIPostPictureInfoState getCurrentState() {
		return this.currentState;
	}
	
	/**
	 * Null until an upload succeeds, and null again after the slot is cleared or an upload fails.
	 */
	public UploadedImage getSelectedImage() {
		return this.currentImage;
	}
	
	public boolean performAddImageAction() {
		boolean showingPendingDialog = false;
		
		// The check is on the controller, so an upload started anywhere through it blocks a new
		// pick here.
		if (this.controller.hasUploadTaskProgress()) {
			AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.waiting_for_image_upload);
			showingPendingDialog = true;
		}
		else {
			this.currentState = UIPostPictureInfoState.PENDING_IMAGE_SELECTION;
			this.controller.selectPictureFromCameraOrGalery(0);
		}
		
		return showingPendingDialog;
	}
	
	
	public void setCurrentState(@NonNull UIPostPictureInfoState currentState) {
		this.currentState = currentState;
		this.updateUI();
	}
	
	public void setMessageImage(@Nullable final Bitmap selectedImage) {
		//Just clear the message
		if (selectedImage == null) {
			// Clearing returns to DISABLED_EMPTY, not ENABLED_EMPTY, yet fires true so the
			// listener can re-enable its own button.
			this.currentImage = null;
			this.imageView.setImage(null);
			this.currentState = UIPostPictureInfoState.DISABLED_EMPTY;
			this.updateUI();
			this.fireOnStateChanged(true);
		}
		//Init the upload
		else {
			this.imageView.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(selectedImage));
			this.currentState = UIPostPictureInfoState.UPLOADING;
			this.updateUI();
			this.fireOnStateChanged(false);
			// currentImage is set only on success. A null resource clears the slot through
			// setMessageImage(null), which resets the state and fires true.
			this.controller.getWebserviceAPISubController().postImage(1, selectedImage, 0, false, new PostRequestCallBack<UploadedImage>() {
				@Override
				public void requestResult(final UploadedImage resource, int resultCode, String errorMessage) {
					// The result is handled on the UI thread before state and views are changed.
					UIPostPictureInfo.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (resource == null) {
								setMessageImage(null);
							}
							else {
								UIPostPictureInfo.this.currentImage = resource;
								UIPostPictureInfo.this.currentState = UIPostPictureInfoState.WITH_IMAGE;
								updateUI();
								fireOnStateChanged(true);
							}
						}
					});
				}
			});
		}
	}
	
	
	/**
	 * Only one listener is kept: each call replaces the previous one, and null removes it.
	 */
	public void setOnStateChanged(@Nullable Callback<Boolean> onStateChangedRunnable) {
		this.onStateChangedRunnable = onStateChangedRunnable;
	}
	
	
	
	
}
