/*
 * A footer layout for writing a comment with optional pictures. It inflates its own children in
 * onFinishInflate and is wired up later by init. init creates an AbstractCreateMessageUIHandler
 * that handles the text field, picture uploads and button enabling, and it attaches click
 * listeners to the image and send buttons. Sending calls back into the AbstractCommentWriter
 * supplied by the page, which posts the comment and returns the webservice result code. init uses
 * the buttons found in onFinishInflate, so the view has to be inflated from a layout before init
 * is called.
 */
package com.dravizo.view.page.feed.comments;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.createmessage.AbstractCreateMessageUIHandler;
import com.dravizo.view.uicomponents.PicturesUploadsView;

import java.util.List;

/**
 * Component used as a footer to write a new comment
 * 
 *
 */
public class WriteNewCommentFooterView extends LinearLayout {

	/**
	 * Both buttons are null until onFinishInflate has looked them up.
	 */
	private View imageButton;
	private View sendTextButton;
	
	/**
	 * Set by init and used by both click listeners.
	 */
	private AbstractCreateMessageUIHandler createMessageUIHandler;
	
	
	public WriteNewCommentFooterView(Context _context) {
		super(_context);
	}

	public WriteNewCommentFooterView(Context _context, @Nullable AttributeSet _attrs) {
		super(_context, _attrs);
	}

	public WriteNewCommentFooterView(Context _context, @Nullable AttributeSet _attrs, int _defStyleAttr) {
		super(_context, _attrs, _defStyleAttr);
	}
	
	/**
	 * Initialize this view
	 * 
	 * @param _controller
	 * @param _mainView
	 * @param _page page containing the footer
	 * @param _inflatedView inflated view as root view for the page
	 * @param _commentWriter (non-null)
	 */
	public void init(OLLController _controller, MainView _mainView, final AbstractPage _page, final View _inflatedView, final AbstractCommentWriter _commentWriter) {
		
		// The text and picture view ids are resolved by the handler against _inflatedView, the
		// page's root view. The pictures view hides empty image slots and uses a top-right remove
		// button.
		this.createMessageUIHandler = new AbstractCreateMessageUIHandler(_controller, _mainView, _page, _inflatedView,
						new AbstractCreateMessageUIHandler.CreateMessageUIHandlerUIParams(
								R.id.component_write_new_comment_footer_pictures_upload_view,
								R.id.component_write_new_comment_footer_textview,
								new PicturesUploadsView.PicturesUploadsViewParams().setEmptyImagesVisible(false).setUsesTopRightXButton(true)
								)
						) {
			
			@Override
			protected void controlsEnabledChanged(boolean _actionButtonEnabled, boolean _sendButtonEnabled) {
				// The handler's enabled states are copied onto the footer's buttons.
				WriteNewCommentFooterView.this.imageButton.setEnabled(_actionButtonEnabled);
				WriteNewCommentFooterView.this.sendTextButton.setEnabled(_sendButtonEnabled);
			}
			
			@Override
			protected void sendingSuccessfull() {
				//We stay on the comments page
			}
			
			@Override
            protected int shareButtonActionBlocking() {
				String messageText = this.getMessageText();
				List<String> messageImagesURLs = this.getMessageImagesURLs();
				// Reads the current text and picture URLs from the handler and returns the
				// writer's result code to the handler.
				return _commentWriter.shareButtonActionBlocking(messageText, messageImagesURLs);
            }
		};
		
		this.imageButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ADD_COMMENT_IMAGE) {
			@Override
			public void onClickImpl(View _clickedView, OLLAUIActionListenerCallback _callback) {
				WriteNewCommentFooterView.this.createMessageUIHandler.addImageClicked();
				// Adding an image completes the UI action right away, while sending passes the
				// callback to the handler so that it reports completion itself.
				_callback.onUIActionCompleted();
			}
		});
		
		this.sendTextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.POST_COMMENT) {
			@Override
			public void onClickImpl(View _clickedView, OLLAUIActionListenerCallback _callback) {
				WriteNewCommentFooterView.this.createMessageUIHandler.actionSendButton(_callback);
			}
		});
	}
	
	/**
	 * Implemented by the page. It must post the given text and image URLs and return the
	 * webservice result code once the request has completed.
	 */
	public static abstract class AbstractCommentWriter {
		
	    /**
	     * 
	     * @param _messageText
	     * @param _messageImagesURLs
	     * @return webservice result code of the post request
	     */
	    protected abstract int shareButtonActionBlocking(String _messageText, List<String> _messageImagesURLs);
	}
	
	/**
	 * @see android.widget.LinearLayout#onFinishInflate()
	 */
	@Override
	protected void onFinishInflate() {
		// The child layout is inflated into this view after the super call, and the two buttons
		// that init needs are then looked up.
		super.onFinishInflate();
		
		//Inflate component
		AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(R.layout.component_write_new_comment_footer, this);
		
		
		//Get layout components
		this.imageButton = this.findViewById(R.id.component_write_new_comment_footer_image_button);
		this.sendTextButton = this.findViewById(R.id.component_write_new_comment_footer_send_text_button);
	}
	
}
