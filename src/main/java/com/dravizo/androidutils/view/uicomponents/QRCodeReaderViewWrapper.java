/*
 * Runs a camera-to-decoder loop inside one frame layout: a SurfaceView shows the camera preview,
 * and a message layer on top shows a text and a retry button. startCamera releases any open
 * camera, shows the starting text and, through the handler's camera action, opens the camera on
 * the UI thread. openCameraRun then either shows the error with a retry button or feeds each
 * preview frame to decodeQRCode. The camera field is the shared state: stopCamera clears it, and
 * the surface callbacks check it before starting a preview. The camera stays open until stopCamera
 * is called, since nothing else in the class releases it.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * The area of a QR code reader page: it opens the device's camera and shows its preview, or, when
 * the camera can't be started, an error text with a retry button. Each preview frame that holds a
 * QR code (decoded with ZXing) is handed to {@link QRCodeReaderViewWrapperHandler#qrCodeRead(String)}
 * on the UI thread.
 */
public class QRCodeReaderViewWrapper extends FrameLayout {
	
	/**
	 * What the reader asks from its page
	 */
	public static abstract class QRCodeReaderViewWrapperHandler {
		
		/**
		 * @param qrcodeData the text of a QR code read
		 */
		protected abstract void qrCodeRead(String qrcodeData);
		
		/**
		 * Runs the action that opens the camera, e.g. once the camera permission is asked
		 * @param runnable
		 */
		protected abstract void performCameraAction(@NonNull Runnable runnable);
		
		/**
		 * @return the text shown while the camera starts, null for none
		 */
		@Nullable
		protected abstract String getStartingCameraText();
		
		/**
		 * The retry button's click listener receives this; it is asked for only when the camera
		 * fails to open.
		 */
		protected abstract IAnalyticsAppAction getRetryAnalyticsAction();
		
		/**
		 * Label of the retry button shown under the error text.
		 */
		@NonNull
		protected abstract String getRetryActionText();
		
		@NonNull
		protected abstract String getCameraStartErrorText();
	}
	
	/**
	 * Both layers fill the layout; the message layer is added after the preview, so it is drawn
	 * over it.
	 */
	private final SurfaceView previewView;
	private final LinearLayout messageContainer;
	private final TextView messageTextView;
	private final TextView retryButton;
	
	/**
	 * Non-null only from a successful open until stopCamera; startCamera always stops first, so at
	 * most one camera is held.
	 */
	@Nullable
	private Camera camera = null;
	
	public QRCodeReaderViewWrapper(Context context) {
		this(context, null);
	}
	
	public QRCodeReaderViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundColor(Color.BLACK);
		
		this.previewView = new SurfaceView(context);
		// Hidden until a camera is open; stopCamera hides it again.
		this.previewView.setVisibility(View.INVISIBLE);
		this.addView(this.previewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		this.messageContainer = new LinearLayout(context);
		this.messageContainer.setOrientation(LinearLayout.VERTICAL);
		this.messageContainer.setGravity(Gravity.CENTER);
		int padding = (int) AndroidUtils.dipToPixels(context, 16);
		this.messageContainer.setPadding(padding, padding, padding, padding);
		this.addView(this.messageContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		this.messageTextView = new TextView(context);
		this.messageTextView.setTextColor(Color.WHITE);
		this.messageTextView.setGravity(Gravity.CENTER);
		this.messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		this.messageContainer.addView(this.messageTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		this.retryButton = new TextView(context);
		this.retryButton.setTextColor(Color.WHITE);
		this.retryButton.setGravity(Gravity.CENTER);
		this.retryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		this.retryButton.setPadding(padding, padding, padding, padding);
		this.messageContainer.addView(this.retryButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// Starts with nothing shown over the black background: the text and the retry button are
		// both gone.
		this.showMessage(null, null, null, null);
	}
	
	/**
	 * Opens the camera through the handler's camera action and shows its preview; shows the
	 * handler's error text and retry button if it can't be opened.
	 * @param activity
	 * @param handler
	 */
	public void startCamera(@NonNull final Activity activity, @NonNull final QRCodeReaderViewWrapperHandler handler) {
		// Everything below touches views, so it is posted to the UI thread whichever thread calls
		// startCamera.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Releases any camera from an earlier start, so a retry or a second call never
				// holds two cameras.
				QRCodeReaderViewWrapper.this.stopCamera();
				QRCodeReaderViewWrapper.this.showMessage(handler.getStartingCameraText(), null, null, null);
				// The handler may run the runnable later or on another thread, so the open is
				// posted back to the UI thread; if the handler never runs it, the starting text
				// stays shown.
				handler.performCameraAction(new Runnable() {
					@Override
					public void run() {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								QRCodeReaderViewWrapper.this.openCameraRun(activity, handler);
							}
						});
					}
				});
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void openCameraRun(final Activity activity, final QRCodeReaderViewWrapperHandler handler) {
		try {
			// null when the device has no back-facing camera
			this.camera = Camera.open();
		} catch (Throwable t) {
			t.printStackTrace();
			this.camera = null;
		}
		
		// The retry calls startCamera again, so the handler's camera action runs once more before
		// the next open.
		if (this.camera == null) {
			this.showMessage(handler.getCameraStartErrorText(), handler.getRetryActionText(), handler.getRetryAnalyticsAction(), new Runnable() {
				@Override
				public void run() {
					QRCodeReaderViewWrapper.this.startCamera(activity, handler);
				}
			});
			return;
		}
		
		this.showMessage(null, null, null, null);
		this.previewView.setVisibility(View.VISIBLE);
		// Captured so that each callback below acts on the camera of this opening, not on whatever
		// the field holds later.
		final Camera openedCamera = this.camera;
		// Every frame is decoded, so while the same code stays in view, qrCodeRead is called again
		// for each frame until stopCamera. The frame size is read from the camera's current
		// parameters for each frame.
		openedCamera.setPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] frame, Camera previewCamera) {
				final String qrcodeData = decodeQRCode(frame, previewCamera.getParameters().getPreviewSize());
				if (qrcodeData != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							handler.qrCodeRead(qrcodeData);
						}
					});
				}
			}
		});
		SurfaceHolder holder = this.previewView.getHolder();
		// A new callback is added at each opening and is never removed; the identity check lets
		// only the callback for the current camera start a preview, while callbacks from earlier
		// openings do nothing.
		holder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder surfaceHolder) {
				if (QRCodeReaderViewWrapper.this.camera == openedCamera) {
					try {
						openedCamera.setPreviewDisplay(surfaceHolder);
						openedCamera.startPreview();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
			
			// The preview is stopped only through stopCamera, not when the surface goes away.
			@Override
			public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			}
			
			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
			}
		});
		// the surface is kept when the view was only hidden and shown again, so surfaceCreated won't fire
		if (holder.getSurface() != null && holder.getSurface().isValid()) {
			try {
				openedCamera.setPreviewDisplay(holder);
				openedCamera.startPreview();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * @param frame a preview frame (NV21: its first width x height bytes are the luminance)
	 * @return the text of the QR code in the frame, null if it holds none that can be read
	 */
	@Nullable
	@SuppressWarnings("deprecation")
	private static String decodeQRCode(byte[] frame, Camera.Size size) {
		try {
			// The crop covers the whole frame (left 0, top 0, full width and height), and the
			// image is not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, size.width, size.height, 0, 0, size.width, size.height, false);
			// HybridBinarizer turns the luminance into black and white before QRCodeReader
			// searches it.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (Exception e) {
			// no code, or an unreadable one, in this frame
			return null;
		}
	}
	
	/**
	 * Stops the preview and releases the camera
	 */
	@SuppressWarnings("deprecation")
	public void stopCamera() {
		// The field is cleared before release, so the surface callbacks of this opening no longer
		// match it. The finally releases the camera even if stopPreview throws. With no camera
		// open, only the preview is hidden.
		Camera openedCamera = this.camera;
		this.camera = null;
		if (openedCamera != null) {
			try {
				openedCamera.stopPreview();
			} finally {
				openedCamera.release();
			}
		}
		this.previewView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Shows the message over the preview area, with a retry button when a retry action is given;
	 * with no message nor action, nothing is shown.
	 */
	private void showMessage(@Nullable String message, @Nullable String retryText, @Nullable IAnalyticsAppAction retryAction, @Nullable final Runnable retryRunnable) {
		this.messageTextView.setText(message);
		this.messageTextView.setVisibility(message == null ? View.GONE : View.VISIBLE);
		// The listener is cleared along with hiding the button, so a hidden, stale retry cannot
		// run. retryText and retryAction are used only when a runnable is given.
		if (retryRunnable == null) {
			this.retryButton.setVisibility(View.GONE);
			this.retryButton.setOnClickListener(null);
		} else {
			this.retryButton.setVisibility(View.VISIBLE);
			this.retryButton.setText(retryText);
			this.retryButton.setOnClickListener(new OLLAOnClickListener(retryAction) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					retryRunnable.run();
					callback.onUIActionCompleted();
				}
			});
		}
	}
	
}
