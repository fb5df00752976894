/*
 * Sets up the phone, email and web buttons inside a parent view, all in the constructor. Each
 * non-empty value becomes its button's label, and a click passes it to the controller's call, mail
 * or browser action. A null or empty value hides that button's container instead. The three fields
 * are kept only so the click handlers can read them later, and each click reports its own
 * analytics action before signalling completion.
 */
package com.dravizo.view.uidatainfo;

import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ButtonWithScaledDrawable;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;

public class UICallMailWwwInfo {
	
	
	private final OLLController controller;
	
	@Nullable
	private final String phone;
	@Nullable
	private final String email;
	@Nullable
	private final String www;
	

	public UICallMailWwwInfo(OLLController controller, View parentView, @Nullable String phone, @Nullable String email, @Nullable String www) {
		this.controller = controller;
		this.phone = phone;
		this.email = email;
		this.www = www;
		
		// Phone button
		{
			String co_something = this.phone;
			// A null or empty value hides the whole container, not just the button, and View.GONE
			// frees its layout space. No listener is attached in that case.
			if (Utils.isStringNullOrEmpty(co_something)) {
				parentView.findViewById(R.id.component_call_button_container).setVisibility(View.GONE);
			}
			else {
				ButtonWithScaledDrawable callButton = (ButtonWithScaledDrawable) parentView.findViewById(R.id.component_call_button);
				callButton.setText(co_something);
				// The analytics action passed here is what tells a call click apart from the mail
				// and web clicks, which follow the same pattern below.
				callButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.PHONE_EMAIL_WWW_CALL) {
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback onUIActionListener) {
						actionCallButton();
						// Completion is signalled only after actionCallButton has handed the
						// number to the controller.
						onUIActionListener.onUIActionCompleted();
					}
				});
			}
		}
		
		// Mail button
		{
			String co_something = this.email;
			if (Utils.isStringNullOrEmpty(co_something)) {
				parentView.findViewById(R.id.component_mail_button_container).setVisibility(View.GONE);
			}
			else {
				ButtonWithScaledDrawable mailButton = (ButtonWithScaledDrawable) parentView.findViewById(R.id.component_mail_button);
				mailButton.setText(co_something);
				mailButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.PHONE_EMAIL_WWW_MAIL) {
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback onUIActionListener) {
						actionMailButton();
						onUIActionListener.onUIActionCompleted();
					}
				});
			}
		}
		
		// Web button
		{
			String co_something = this.www;
			if (Utils.isStringNullOrEmpty(co_something)) {
				parentView.findViewById(R.id.component_www_button_container).setVisibility(View.GONE);
			}
			else {
				ButtonWithScaledDrawable wwwButton = (ButtonWithScaledDrawable) parentView.findViewById(R.id.component_www_button);
				wwwButton.setText(co_something);
				wwwButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.PHONE_EMAIL_WWW_BROWSE) {
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback onUIActionListener) {
						actionWWWButton();
						onUIActionListener.onUIActionCompleted();
					}
				});
			}
		}
		
	}
	
	
	/**
	 * Listeners are attached only in the non-empty branches above, so these handlers run only with
	 * a non-empty stored value.
	 */
	private void actionCallButton() {
		controller.startCall(this.phone);
	}
	
	private void actionMailButton() {
		controller.startMail(this.email);
	}
	
	private void actionWWWButton() {
		controller.startWebBrowser(this.www);
	}
	


}
