/*
 * Shows one image from a URL full screen in a zoomable WebPhotoView, with an optional caption and
 * a header whose share button can be hidden. Tapping the photo shows the header and schedules it
 * to fade out after DELAY_BEFORE_HIDDING_HEADER, and a timestamp lets only the newest schedule
 * act. The share button hands shareActionRun() to a background task. That method asks the
 * controller to load the bitmap on the UI thread and waits on a mutex that the load callbacks
 * notify. The bitmap overload then writes the image to a file under a permission check and starts
 * a PNG share intent.
 */
package com.dravizo.view.page.generic;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebPhotoView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FullImageDisplaySubPage extends AbstractSubPage {

	private final String imageUrl;

	private final String captionText;

	private final boolean showShareOption;

	/**
	 * Looked up in initComponents and read by toggleHeaderVisibility, so toggling must not happen
	 * before initComponents has run.
	 */
	private View headerContainer;

	// for toggle header purpose
	private long lastToggleStartTime = -1;

	/******************************************************/

	public FullImageDisplaySubPage(MainView _mainView, String _imageUrl) {
		// Sharing defaults to off, and the null caption makes initComponents hide the caption
		// view.
		this(_mainView, _imageUrl, null, false);
	}

	public FullImageDisplaySubPage(MainView _mainView, String _imageUrl, boolean _showShareOption) {
		this(_mainView, _imageUrl, null, _showShareOption);
	}

	public FullImageDisplaySubPage(MainView _mainView, String _imageUrl, String _captionText, boolean _showShareOption) {
		super(_mainView);

		this.showShareOption = _showShareOption;
		this.imageUrl = _imageUrl;
		this.captionText = _captionText;
	}

	/******************************************************/

	/**
	 * Called to run the sharing action
	 */
	private void shareActionRun() {

		// A local lock shared only by this call and its load callbacks; both the failure and the
		// success callback notify it, so the waiter is released either way.
		final Object waitMutex = new Object();

		synchronized (waitMutex) {

			// load the image on the UI thread
			this.controller.getMainActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					FullImageDisplaySubPage.this.controller.loadImageFromURL(FullImageDisplaySubPage.this.imageUrl, new Target() {

						@Override
						public void onBitmapFailed(Drawable arg0) {
							AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(FullImageDisplaySubPage.this.controller.getMainActivity())
								.setMessage(R.string.could_not_share));

							// notify wait runnable
							synchronized (waitMutex) {
								waitMutex.notifyAll();
							}
						}

						@Override
						public void onBitmapLoaded(final Bitmap _bitmap, Picasso.LoadedFrom _from) {

							// The waiter is released before sharing starts; the share itself is
							// posted back to the UI thread, and a null bitmap is dropped without
							// any message.
							synchronized (waitMutex) {
								waitMutex.notifyAll();
							}

							if (_bitmap != null) {
								FullImageDisplaySubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {

										FullImageDisplaySubPage.this.shareActionRun(_bitmap);
									}
								});
							}
						}

						@Override
						public void onPrepareLoad(Drawable arg0) {

							// not used
						}
					});
				}
			});

			// Given the same mutex that both load callbacks notify, and called inside the
			// synchronized block that those callbacks also enter.
			Utils.waitOnObject(waitMutex);
		}
	}

	/**
	 * Called to share the loaded bitmap
	 */
	private void shareActionRun(final Bitmap _bitmap) {

		// The file is written only inside the permission-guarded action; if
		// createImageFileFromBitmap returns null, the could_not_share dialog is shown instead of
		// the intent.
		this.controller.getMainActivity().getPermissionsManager().runActionWithPermission(2, true, new Runnable() {

			@Override
			public void run() {

				// create the image file
				File sharedImageFile = AndroidUtils.createImageFileFromBitmap(_bitmap, OLLAppConstants.getAppName(FullImageDisplaySubPage.this.controller.getMainActivity()) + "-SharedImage-");
				if (sharedImageFile == null) {
					AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(FullImageDisplaySubPage.this.controller.getMainActivity())
						.setMessage(R.string.could_not_share));
				}
				else {
					FullImageDisplaySubPage.this.controller.startShareIntent("image/png", sharedImageFile);
				}
			}
		});

	}

	/******************************************************/

	@Override
	public int getLayoutID() {
		return R.layout.subpage_full_image_display;

	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}

	@Override
	public void initComponents(View _parentView) {
		this.headerContainer = _parentView.findViewById(R.id.component_header_container);
		// The header starts gone, so the toggleHeaderVisibility call at the end of this method
		// fades it in.
		this.headerContainer.setVisibility(View.GONE);

		if (this.showShareOption == false) {
			_parentView.findViewById(R.id.header_share_button).setVisibility(View.GONE);
		}

		WebPhotoView photoView = (WebPhotoView) _parentView.findViewById(R.id.subpage_full_image_display_imageview);
		photoView.setBitmapUrlFullQuality(this.imageUrl);


		// display caption text if necessary
		TextView captionTextView = (TextView) _parentView.findViewById(R.id.subpage_full_image_display_caption_textview);
		// Only a null caption hides the text view; an empty string is still set on it.
		if (this.captionText == null) {
			captionTextView.setVisibility(View.GONE);
		}
		else {
			captionTextView.setText(this.captionText);
		}

		// make the entire thing clickable
		photoView.getImageView().setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View _view, float _x, float _y) {

				// toggle header
				FullImageDisplaySubPage.this.toggleHeaderVisibility();
			}
		});

		// initially visible
		this.toggleHeaderVisibility();
	}

	/** if view is visible , give some time to click share */
	private static final long DELAY_BEFORE_HIDDING_HEADER = 3 * 1000;

	/**
	 * Called to toggle the visibility of the header
	 */
	private void toggleHeaderVisibility() {
		// Each call stamps the current time and captures it, and the delayed runnable hides the
		// header only if no later call has replaced the stamp. Example: taps at 0 ms and 2000 ms
		// schedule hides at 3000 and 5000; at 3000 the stamp reads 2000, so only the 5000 runnable
		// hides it.
		this.lastToggleStartTime = System.currentTimeMillis();
		final long currentTime = this.lastToggleStartTime;

		// show header immediately
		AndroidUtils.setViewVisibleWithFadeAnimation(this.headerContainer, View.VISIBLE);

		// hide it 3 seconds later
		new Handler().postDelayed(new Runnable() {
			// The visibility check skips the fade when the header is already not VISIBLE.
			public void run() {

				// check that it is still the same
				// also only hide if it is visible
				if (currentTime == FullImageDisplaySubPage.this.lastToggleStartTime && FullImageDisplaySubPage.this.headerContainer.getVisibility() == View.VISIBLE) {
					AndroidUtils.setViewVisibleWithFadeAnimation(FullImageDisplaySubPage.this.headerContainer, View.GONE);
				}
			}
		}, DELAY_BEFORE_HIDDING_HEADER);

	}

	@Override
	public boolean canBeClosedWithBackButton() {
		return true;
	}



	@Override
	protected void actionShareButton(OLLAUIActionListenerCallback _callback) {
		// shareActionRun, which waits on waitMutex, is passed to this task runner instead of being
		// run directly.
		this.controller.runTaskInBackgroundWithWaitDialog(R.string.please_wait, R.string.sharing_image, new Runnable() {

			@Override
			public void run() {

				FullImageDisplaySubPage.this.shareActionRun();
			}
		});

		// The action is reported complete as soon as the task is handed off, before the image is
		// loaded or shared.
		_callback.onUIActionCompleted();
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.IMAGE_FULL_SCREEN;
	}

	@Override
	public int getInAnimation() {
		return 4;
	}

	@Override
	public int getOutAnimation() {
		return 4;
	}

}
