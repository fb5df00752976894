/*
 * Hosts the camera QR reader and sends each accepted code to the web service, either as a
 * service-provider check-in or as an event attendance verification. Reads arrive off the UI thread
 * and are moved onto it before anything is done with them. The ignoringQRCodeRead flag blocks
 * further reads from the moment one code is accepted until a failure dialog is dismissed. On
 * success the page records an analytics event, shows a confirmation dialog and closes itself. The
 * camera starts shortly after the view is added and is stopped in kill.
 */
package com.dravizo.view.page.attendance;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.CameraCursorDrawable;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.QRCodeReaderViewWrapper;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.AnalyticsEvent;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public class QRScanningSubPage extends AbstractSubPage {
	
	private QRCodeReaderViewWrapper qrCodeReaderViewWrapper;
	/**
	 * Set to true when a code is accepted and set back to false only by the retry runnables of the
	 * failure dialogs. It is read on both the reader thread and the UI thread.
	 */
	private boolean ignoringQRCodeRead = false;
	
	
	/**
	 * @param parentView
	 */
	public QRScanningSubPage(@NonNull MainView parentView) {
		super(parentView);
	}
	
	
	/**
	 * Report attendance verification.
	 * 
	 * Only called in case of success.
	 * 
	 * @param event
	 */
	protected void attendanceVerified(@NonNull Event event) {
		// do nothing
	}
	
	/**
	 * Callback, called when the qr code reader reads a qr code
	 * 
	 * NOT called on UI thread
	 */
	private void actionQRCodeRead(final String qrcodeData) {
		
		// This check only avoids posting work to the UI thread. Several reads can be queued before
		// the flag is set, so actionQRCodeReadRun checks it again.
		if (this.ignoringQRCodeRead == false) {
			
			this.controller.getMainActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					actionQRCodeReadRun(qrcodeData);
				}
			});
		}
	}
	
	private void actionQRCodeReadRun(String qrcodeData) {
		// Null or empty data is dropped without touching the flag or the wait view.
		if (this.ignoringQRCodeRead == false && Utils.isStringNullOrEmpty(qrcodeData) == false) {
			
			this.setWaitViewVisible(true);
			
			// Set before any request is sent, so that reads already queued behind this one drop
			// out in the check above.
			this.ignoringQRCodeRead = true;
			if (qrcodeData.contains("sp$")) {
				// The last piece after the marker is the code. For example "xsp$123" splits to
				// ["x","123"], so "123" is sent. Split drops trailing empty strings, so data made
				// only of markers, such as "sp$", gives length 0.
				String[] split = qrcodeData.split("sp\\$");
				if (split.length < 1) {
					return;
				}
				String spCode = split[split.length - 1];
				this.controller.getWebserviceAPISubController().putCampusServiceProviderQRContent(spCode, new PutRequestCallBack<CampusServiceProvider>() {
					
					@Override
					protected void requestResult(final @Nullable CampusServiceProvider csp) {
						QRScanningSubPage.this.serviceProviderCheckinResult(csp);
					}
				});
				
			} else {
				// The same last-piece rule applies to the event marker. Data with neither marker
				// is sent unchanged.
				if (qrcodeData.contains("ea$")) {
					String[] split = qrcodeData.split("ea\\$");
					if (split.length < 1) {
						return;
					}
					qrcodeData = split[split.length - 1];
				}
				
				
				this.controller.getWebserviceAPISubController().putEventAttendVerification(qrcodeData, new PutRequestCallBack<Event>() {
					
					@Override
					protected void requestResult(final @Nullable Event event) {
						QRScanningSubPage.this.attendanceVerifiedAttempt(event);
					}
				});
			}
		}
		
	}
	
	private void serviceProviderCheckinResult(@Nullable CampusServiceProvider csp) {
		
		// Success needs a non-null provider with at least one verified check-in. Any other result
		// takes the failure branch.
		if (csp != null && csp.user_verified_checkins.isEmpty() == false) {
			
			// Record analytic
			IAnalyticsAppScreen screen = this.controller.getCurrentAnalyticsContext();
			AnalyticsManager.EventPropertiesBuilder builder = new AnalyticsManager.EventPropertiesBuilder();
			builder.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, csp.provider_name);
			// The value 1 is recorded for a provider check-in, while event attendance records 0.
			this.controller.getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(screen, OLLAAppAction.ATTENDANCE_SCAN, screen, 1, builder.build()));
			
			// Add SP to list to be rated if rate-able
			if (csp.rating_scale_maximum >= 0) {
				this.controller.getModel().getUnreadContentCounter().addUnratedServiceProviderToList(csp);
			}
			
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
					.setMessage(R.string.checked_in_successfully));
			
			this.closeSubPage();
		} else {
			// an error occurred while attempting to check in to the SP via QR code
			
			this.setWaitViewVisible(false);
			
			// The same runnable is bound to the yes, no and cancel actions, so any way of
			// dismissing the dialog re-enables scanning.
			Runnable retryRunnable = new Runnable() {
				
				@Override
				public void run() {
					QRScanningSubPage.this.ignoringQRCodeRead = false;
				}
			};
			
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
					.setMessage(R.string.could_not_process_qr_code_please_try_again)
					.setYesOptionText(android.R.string.ok)
					.setYesActionRunnable(retryRunnable)
					.setNoActionRunnable(retryRunnable)
					.setCancelActionRunnable(retryRunnable));
		}
	}
	
	
	/**
	 * Called with the result of the event attendance verification request.
	 * 
	 * @param event
	 */
	private void attendanceVerifiedAttempt(final @Nullable Event event) {
		
		// A null event is the failure result of the verification request.
		if (event == null) {
			this.setWaitViewVisible(false);
			
			Runnable retryRunnable = new Runnable() {
				
				@Override
				public void run() {
					QRScanningSubPage.this.ignoringQRCodeRead = false;
				}
			};
			
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
					.setMessage(R.string.could_not_check_in_to_the_event_please_try_again)
					.setYesOptionText(android.R.string.ok)
					.setYesActionRunnable(retryRunnable)
					.setNoActionRunnable(retryRunnable)
					.setCancelActionRunnable(retryRunnable));
			
		} else {
			
			// Record analytic
			IAnalyticsAppScreen screen = this.controller.getCurrentAnalyticsContext();
			AnalyticsManager.EventPropertiesBuilder builder = new AnalyticsManager.EventPropertiesBuilder();
			builder.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, event.title);
			this.controller.getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(screen, OLLAAppAction.ATTENDANCE_SCAN, screen, 0, builder.build()));
			
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
					.setMessage(R.string.you_ve_been_checked_in));
			
			// This hook runs before the page closes. Here it does nothing, but subclasses can
			// override it to act on the verified event.
			this.attendanceVerified(event);
			this.closeSubPage();
		}
	}
	
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.QR_SCAN;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_qr_scanning;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.scan;
	}
	
	@Override
	protected void actionHelpButton(OLLAUIActionListenerCallback callback) {
		// The callback is signalled after the help page has been opened.
		this.openPage(new QRScanningHelpSubPage(this.mainView));
		
		callback.onUIActionCompleted();
	}
	
	
	@NonNull
	private QRCodeReaderViewWrapper.QRCodeReaderViewWrapperHandler createHandler() {
		return new QRCodeReaderViewWrapper.QRCodeReaderViewWrapperHandler() {
			
			@Override
			protected void qrCodeRead(String qrcodeData) {
				QRScanningSubPage.this.actionQRCodeRead(qrcodeData);
			}
			
			@Override
			protected void performCameraAction(@NonNull final Runnable runnable) {
				// Camera actions go through the permissions manager with request code 5. The same
				// runnable is passed in both of the last two positions.
				QRScanningSubPage.this.controller.getMainActivity().getPermissionsManager().runActionWithPermission(5, true, runnable, runnable);
			}
			
			@Override
			protected String getStartingCameraText() {
				return null;
			}
			
			@Override
			protected IAnalyticsAppAction getRetryAnalyticsAction() {
				return OLLAAppAction.RETRY_START_CAMERA;
			}
			
			@Override
			@NonNull
			protected String getRetryActionText() {
				return QRScanningSubPage.this.controller.getMainActivity().getString(R.string.retry);
			}
			
			@Override
			@NonNull
			protected String getCameraStartErrorText() {
				return QRScanningSubPage.this.controller.getMainActivity().getString(R.string.could_not_start_camera);
			}
		};
	}
	
	
	@Override
	protected void initComponents(View parentView) {
		
		// The camera is started from viewAdded and stopped in kill, so this field must be set
		// before either of them runs.
		this.qrCodeReaderViewWrapper = (QRCodeReaderViewWrapper) parentView.findViewById(R.id.subpage_scan_event_attendance_qr_code_reader_view_wrapper);
		
		AndroidUtils.setBackgroundDrawable(parentView.findViewById(R.id.subpage_scan_event_attendance_cursor), new CameraCursorDrawable(this.controller.getMainActivity().getResources()));
		
		// The wait view starts hidden and is shown again only when a code is accepted.
		this.setWaitViewVisible(false);
	}
	
	@Override
	public synchronized void kill() {
		super.kill();
		// The camera is stopped after the base kill runs. That kill is what isKilled checks in the
		// delayed start below.
		this.qrCodeReaderViewWrapper.stopCamera();
	}
	
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// The camera starts after a 300 ms sleep on a background task and then runs back on the UI
		// thread. The isKilled check stops the camera from being started for a page that was
		// closed during the delay. A new handler is created for each start.
		this.controller.runTaskInBackground(new Runnable() {
			
			@Override
			public void run() {
				Utils.sleep(300);
				QRScanningSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (QRScanningSubPage.this.isKilled() == false) {
							QRScanningSubPage.this.qrCodeReaderViewWrapper.startCamera(QRScanningSubPage.this.controller.getMainActivity(), createHandler());
						}
					}
				});
			}
		});
	}
	
}
