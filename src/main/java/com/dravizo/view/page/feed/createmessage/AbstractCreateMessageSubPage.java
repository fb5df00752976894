/*
 * Shared base for the full-screen pages that compose a post or comment. It picks the back or close
 * layout from the constructor flag. In initComponents it builds an AbstractCreateMessageUIHandler
 * over the inflated view, then relays the handler's events back to the page. The validate button
 * forwards to the handler's send flow. The handler calls the subclass's shareButtonActionBlocking
 * to do the request, and a successful send closes the page before the sendingSuccessfull hook
 * runs.
 */
package com.dravizo.view.page.feed.createmessage;

import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.PicturesUploadsView;

abstract class AbstractCreateMessageSubPage extends AbstractSubPage {
	
	/**
	 * Fixed at construction; getLayoutID reads it to choose between the layout with a back button
	 * and the one with a close button.
	 */
	private final boolean hasBackButton;
	
	/**
	 * Null until initComponents runs, so viewAdded, viewRemoved, the validate action and
	 * subclasses reading getCreateMessageUIHandler all rely on initComponents having run first.
	 */
	private AbstractCreateMessageUIHandler createMessageUIHandler;
	
	
	/**
	 * Constructor
	 * @param mainView the mainView
	 * @param params The params used to build the page
	 * @param hasBackButton <code>true</code> to show the back button on the top left
	 */
	AbstractCreateMessageSubPage(MainView mainView, PageFactory.AbstractPageParams<? extends AbstractCreateMessageSubPage> params, boolean hasBackButton) {
		super(mainView, params);
		this.hasBackButton = hasBackButton;
	}
	
    @Override
	public int getLayoutID() {
		if (this.hasBackButton) {
			return R.layout.subpage_new_message_with_back;
		}
		return R.layout.subpage_new_message_with_close;
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	@Override
	protected void initComponents(View view) {
		// An anonymous subclass ties the handler's abstract callbacks to this page: the enabled
		// state goes to the validate button, the blocking send goes to the concrete page, and
		// success closes the page.
		this.createMessageUIHandler = new AbstractCreateMessageUIHandler(this.controller, this.mainView, this, view, new AbstractCreateMessageUIHandler.CreateMessageUIHandlerUIParams(R.id.new_message_pictures_upload_view, R.id.new_message_textfield, new PicturesUploadsView.PicturesUploadsViewParams())) {
			@Override
			protected void controlsEnabledChanged(boolean addImageEnabled, boolean hasTextMessage) {
				// The validate button follows whether there is text or an uploaded picture to send.
				AbstractCreateMessageSubPage.this.setValidateButtonEnabled(hasTextMessage);
			}

			@Override
			protected int shareButtonActionBlocking() {
				return AbstractCreateMessageSubPage.this.shareButtonActionBlocking();
			}

			@Override
			protected void sendingSuccessfull() {
				// The page is closed before the subclass hook runs, so the hook runs after
				// closeSubPage has been called.
				AbstractCreateMessageSubPage.this.closeSubPage();
				AbstractCreateMessageSubPage.this.sendingSuccessfull();
			}
		};
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// The base page's viewAdded runs first, then the handler shows the soft keyboard on the
		// message field.
		this.createMessageUIHandler.viewAdded();
	}

	@Override
	public void viewRemoved() {
		this.createMessageUIHandler.viewRemoved();
	}

	@Override
	protected final void actionValidateButton(OLLAUIActionListenerCallback uiActionListenerCallback) {
		this.createMessageUIHandler.actionSendButton(uiActionListenerCallback);
	}
	
	/**
	 * Empty by default; subclasses override it to react after a send returned HTTP 201 and the
	 * page was closed.
	 */
	protected void sendingSuccessfull() {
		
	}
	
	/**
	 * Implementations make the post request and return its HTTP status code; the handler calls
	 * this from its background task, not on the UI thread.
	 */
	protected abstract int shareButtonActionBlocking();
	
	public AbstractCreateMessageUIHandler getCreateMessageUIHandler() {
		return this.createMessageUIHandler;
	}

}
