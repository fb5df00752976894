/*
 * Binds the shared sign-in header views found inside a parent view. With no integration data it
 * hides the whole header; otherwise it fills the prompt text (registration or credential variant),
 * loads the banner icon and wires the button. Subclasses supply the button label, read once during
 * construction, and the click action, called on each tap.
 */
package com.dravizo.view.page.integration;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ViewWithScaledBackground;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.utils.Utils;

public abstract class IntegrationSignInHeader {
	
	/**
	 * Public so the owning page can show or hide the header after construction, as
	 * IntegrationConfigPage does from the sign-in state.
	 */
	public final View mainContainer;
	
	public IntegrationSignInHeader(@NonNull Context _context, @NonNull View _parent, @Nullable IntegrationData _integrationData, boolean _registration) {
		this.mainContainer = _parent.findViewById(R.id.component_integration_sign_in_header_container);
		
		ViewWithScaledBackground bannerIcon = _parent.findViewById(R.id.component_integration_sign_in_header_banner_icon);
		TextView facultyPromptTextView = _parent.findViewById(R.id.component_integration_sign_in_header_prompt_text);
		TextView signInButton = _parent.findViewById(R.id.component_integration_sign_in_header_sign_in_button);
		// With no integration data the button keeps no listener and no label is requested.
		if (_integrationData == null) {
			// hide it
			this.mainContainer.setVisibility(View.GONE);
		}else {
			
			// text set
			String promptText = _registration ? _integrationData.app_register_prompt_text : _integrationData.app_credential_prompt_text;
			// An empty or null prompt hides the text view instead of showing a blank line.
			if (Utils.isStringNullOrEmpty(promptText)) {
				facultyPromptTextView.setVisibility(View.GONE);
			}else {
				facultyPromptTextView.setText(promptText);
			}
			
			// button set
			AndroidImageLoaderUtils.loadImageIntoImageView(_context, bannerIcon, R.drawable.ic_integration);
			// Runs inside the superclass constructor, before any subclass field initializers, so
			// implementations must not depend on their own fields.
			signInButton.setText(this.getSignInButtonText());
			signInButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.INTEGRATION_SIGN_IN) {
				@Override
				public void onClickImpl(View _view, OLLAUIActionListenerCallback _ollActionListenerCallback) {
					IntegrationSignInHeader.this.signInButtonAction(_ollActionListenerCallback);
				}
			});
		}
	}

	
	protected abstract String getSignInButtonText();
	
	protected abstract void signInButtonAction(OLLAUIActionListenerCallback _ollActionListenerCallback);
	
}
