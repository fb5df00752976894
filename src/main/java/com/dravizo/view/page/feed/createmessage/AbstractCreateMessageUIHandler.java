/*
 * Drives the message-composition form shared by every create-message page. The constructor reads
 * the post character limit from the school's app configuration, caps the text field with it, and
 * wires the picture uploader and text watcher to recompute the send-enabled state.
 * actionSendButton checks the input and starts a background task with a wait dialog. That task
 * calls the page's blocking request and posts the HTTP code back to the UI thread, where
 * shareActionResultRun clears the form or shows an error. The validateDone flag keeps a second
 * send from starting while one is pending.
 */
package com.dravizo.view.page.feed.createmessage;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.uicomponents.PicturesUploadsView;

import java.net.HttpURLConnection;
import java.util.List;

public abstract class AbstractCreateMessageUIHandler {
	
	private final OLLController controller;
	private final AbstractPage parentPage;
	private final CreateMessageUIHandlerUIParams createMessageUIHandlerUIParams;
	protected EditText messageEditText;	//also accessed by the pages of this package
	
	
	private PicturesUploadsView picturesContainer;
	/**
	 * Stays 0 when the configuration is missing, because the constructor returns before assigning
	 * it.
	 */
	private int charPostLimit = 0;
	
	/**
	 * Set when a send starts and cleared in shareActionResultRun whatever the result, so taps in
	 * between do nothing.
	 */
	private boolean validateDone = false;
	
	/**
	 * Constructor
	 */
	public AbstractCreateMessageUIHandler(OLLController controller, MainView mainView, AbstractPage parentPage, View rootView, @NonNull CreateMessageUIHandlerUIParams createMessageUIHandlerUIParams) {
		this.controller = controller;
		this.parentPage = parentPage;
		
		this.createMessageUIHandlerUIParams = createMessageUIHandlerUIParams;
		
		AppConfiguration configuration = this.controller.getModel().getSchoolInfo().getAppConfiguration();
		// Without configuration the page is closed and the rest of setup is skipped, leaving
		// picturesContainer and messageEditText null; getMessageText covers the null field by
		// returning an empty string.
		if (configuration == null) {
			this.parentPage.closeSubPage();
			return;
		}
		this.charPostLimit = configuration.post_char_limit;
		
		this.picturesContainer = (PicturesUploadsView) rootView.findViewById(createMessageUIHandlerUIParams.picturesUploadViewId);
		this.picturesContainer.init(this.controller, parentPage, createMessageUIHandlerUIParams.picturesUploadsViewParams);
		
		this.messageEditText = (EditText) rootView.findViewById(this.createMessageUIHandlerUIParams.messageTextFieldId);
		// LengthFilter truncates typed or pasted text beyond charPostLimit characters; with a
		// limit of 280, pasting 300 characters keeps only the first 280.
		this.messageEditText.setFilters(new InputFilter[] {
			new InputFilter.LengthFilter(this.charPostLimit)
		});
		
		// Picture add, remove and upload-state changes recompute the enabled state, so a picture
		// alone can enable sending.
		this.picturesContainer.setOnStateChangedRunnable(new Runnable() {
			@Override
			public void run() {
				AbstractCreateMessageUIHandler.this.updateControlsEnabledState();
			}
		});
		
		
		// afterTextChanged fires after each edit, including setText("") after a successful send,
		// keeping the validate button in step with the field.
		this.messageEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				AbstractCreateMessageUIHandler.this.updateControlsEnabledState();
			}
		});
		
		// Sets the initial button state before the user types anything.
		this.updateControlsEnabledState();
	}
	

	/**
	 * Checks run in order: no trimmed text and no pictures, text over the limit, then an upload
	 * still in progress; each failure shows a toast and stops, and only when all pass and no send
	 * is pending does the request start.
	 */
	public final void actionSendButton(OLLAUIActionListenerCallback uiActionListenerCallback) {
		String messageText = this.getMessageText();
		if (Utils.isTrimmedStringNullOrEmpty(messageText) && this.picturesContainer.getImagesUrls().isEmpty()) {
            AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.message_text_cannot_be_empty);
		}
		else if (messageText.length() > this.charPostLimit) {
            AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.message_text_is_too_long);
		}
		else if (this.picturesContainer.hasUploadTaskProgress()) {
            AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.waiting_for_image_upload);
		}
		else if (!this.validateDone){
			// Marks the send as pending before the background task starts, so a repeated tap that
			// arrives before the result is handled falls through all branches.
			this.validateDone = true;
			
			uiActionListenerCallback.onUIActionCompleted();
			
    		this.controller.runTaskInBackgroundWithWaitDialog(R.string.please_wait, R.string.sending_message, new Runnable() {
				@Override
				public void run() {
					// The blocking request runs inside the background task, and its code is handed
					// to the UI thread because shareActionResultRun touches views.
					final int httpErrorCode = AbstractCreateMessageUIHandler.this.shareButtonActionBlocking();
					AbstractCreateMessageUIHandler.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AbstractCreateMessageUIHandler.this.shareActionResultRun(httpErrorCode);
						}
					});
				}
			});
		}
		
		
	}
	

	/**
	 * Handles the result of the post request, on the UI thread
	 */
	private void shareActionResultRun(int httpErrorCode) {
		// 201 clears the text and pictures and reports success; 403 shows a not-allowed toast; any
		// other code, including the -2 the pages return when no result was set, leaves the form as
		// it is.
		if (httpErrorCode == HttpURLConnection.HTTP_CREATED) {
			this.messageEditText.setText("");
			this.picturesContainer.clearAllPicturesRun();
			this.sendingSuccessfull();
		}
		else if (httpErrorCode == HttpURLConnection.HTTP_FORBIDDEN) {
            AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.error_posting_not_allowed);
		}
		// Reset for every outcome so the user can send again after a failure.
		this.validateDone = false;
	}
	
	protected abstract int shareButtonActionBlocking();

	protected abstract void sendingSuccessfull();
	
	public void addImageClicked() {
		this.picturesContainer.addImageClicked(this.controller.getMainActivity());
	}

	private void updateControlsEnabledState() {
		// Text counts here even if it is only whitespace; the trimmed check happens only on send.
		// An uploaded picture alone is enough to send.
		this.controlsEnabledChanged(this.picturesContainer.isAddImageEnabled(), this.messageEditText.getText().length() > 0 || !this.picturesContainer.getImagesUrls().isEmpty());
	}
	protected abstract void controlsEnabledChanged(boolean addPicturesEnabled, boolean shareTextEnabled);
	

	/**
	 * To call when the view is added
	 */
	public void viewAdded() {
		AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.messageEditText);
	}

	/**
	 * To call when the view is removed
	 */
	public void viewRemoved() {
		AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.parentPage.getView());
	}
	
	
	/**
	 * @return the message text to be shared
	 */
	protected String getMessageText() {
		// Returns the raw text, untrimmed; it is empty when the field was never bound.
		return this.messageEditText == null ? "" : this.messageEditText.getText().toString();
	}
	
	protected List<String> getMessageImagesURLs() {
		return this.picturesContainer.getImagesUrls();
	}
	
    /**
     * Holds the view IDs the handler looks up in the root view, plus the parameters passed to the
     * picture uploader's init.
     */
    public static final class CreateMessageUIHandlerUIParams {

    	public final int picturesUploadViewId;
        public final int messageTextFieldId;
        public final PicturesUploadsView.PicturesUploadsViewParams picturesUploadsViewParams;
        
        public CreateMessageUIHandlerUIParams(int picturesUploadViewId, int messageTextFieldId, PicturesUploadsView.PicturesUploadsViewParams picturesUploadsViewParams) {
        	this.picturesUploadViewId = picturesUploadViewId;
        	this.messageTextFieldId = messageTextFieldId;
        	this.picturesUploadsViewParams = picturesUploadsViewParams;
		}
    }
}
