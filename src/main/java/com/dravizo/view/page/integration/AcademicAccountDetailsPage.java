/*
 * Shows read-only details of a linked academic account, with a footer button for unlinking it.
 * initComponents builds a header naming the integration, then one row per detail. The rows come
 * from the account username and from the current session user's secondary emails, name, academic
 * year and addresses. The unlink button is hidden when the integration allows app auth. Otherwise
 * it opens a confirmation dialog whose yes action deletes the account through academicAccountInfo
 * and closes the page. The three fields are set once in the constructor.
 */
package com.dravizo.view.page.integration;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.AndroidUtils.OLLDialogParams;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SLEDParams;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SimpleListElementViewHolder;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.subresource.UserPersonalAddress;
import com.dravizo.studentlifemobileapi.resource.subresource.UserSecondaryEmail;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

public class AcademicAccountDetailsPage extends AbstractSubPage {
	
	@NonNull
	private final AcademicAccountInfo academicAccountInfo;
	@NonNull
	private final IntegrationData integrationData;
	@NonNull
	private final AcademicAccount academicAccount;
	
	
	AcademicAccountDetailsPage(MainView mainView, @NonNull AcademicAccountInfo academicAccountInfo, @NonNull IntegrationData integrationData, @NonNull AcademicAccount academicAccount) {
		super(mainView);
		this.academicAccountInfo = academicAccountInfo;
		this.integrationData = integrationData;
		this.academicAccount = academicAccount;
	}
	
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_academic_account_details;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.account;
	}
	
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext(){
		return OLLAAppContext.ACADEMIC_ACCOUNT_DETAILS;
	}
	
	
	/**
	 * Builds the params for one detail row: the label goes in the title slot and the value in the
	 * long description, which the adapter lets wrap across several lines.
	 */
	private static SLEDParams.Builder createSLLEDParam(String title, String content) {
		SLEDParams.Builder paramsBuilder = new SLEDParams.Builder();
		paramsBuilder.setTitle(title);
		paramsBuilder.setLongDescription(content);
		return paramsBuilder;
	}
	
	@Override
	protected void initComponents(View rootView) {
		final ListView listView = (ListView)rootView.findViewById(R.id.subpage_academic_account_details_listview);
		
		listView.setFooterDividersEnabled(false);
		
		// Inflates against the list view with attachToRoot false, so the header gets layout params
		// suited to the list without being added to it; addHeaderView adds it below.
		View headerView = this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_academic_account_details_header, listView, false);
		((TextView)headerView.findViewById(R.id.subpage_academic_account_details_header_prompt_textview)).setText(this.controller.getMainActivity().getString(R.string.academic_profile_info_prompt_text, this.integrationData.integration_short_name));
		
		View footerView = this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_academic_account_details_footer, listView, false);
		
		// The header and footer are added before setAdapter, which older Android ListView versions
		// require.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		
		View unbindButton = footerView.findViewById(R.id.subpage_academic_account_details_unbind_button);
		
		// When allow_app_auth is true the button is removed from the layout (GONE) and never gets
		// a listener; otherwise a click leads to the confirmation dialog.
		if(integrationData.allow_app_auth) {
			unbindButton.setVisibility(View.GONE);
		} else {
			unbindButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNBIND_INTEGRATION) {
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback uiActionListenerCallback) {
					AcademicAccountDetailsPage.this.disconnectAccountAction();
					uiActionListenerCallback.onUIActionCompleted();
				}
			});
		}
		
		
		// The account username row is always first. If there is no current session user it is the
		// only row.
		List<SLEDParams.Builder> params = new ArrayList<SLEDParams.Builder>();
		params.add(createSLLEDParam(this.controller.getMainActivity().getString(R.string.account), this.academicAccount.username));
		
		User user = this.controller.getSessionManager().getCurrentUser();
		if (user != null) {
			
			// All secondary emails share one row, joined by newlines; two emails give a single row
			// with two lines.
			if(!user.secondary_emails.isEmpty()) {
				List<String> secondaryEmails = new ArrayList<String>();
				for(UserSecondaryEmail email : user.secondary_emails) {
					secondaryEmails.add(email.secondary_email);
				}
				params.add(createSLLEDParam(this.controller.getMainActivity().getString(R.string.secondary_emails), Utils.objectCollectionToStringWithSeparator(secondaryEmails, "\n")));
			}
			
			params.add(createSLLEDParam(this.controller.getMainActivity().getString(R.string.name), user.username));
			
			if(!Utils.isStringNullOrEmpty(user.academic_year)) {
				params.add(createSLLEDParam(this.controller.getMainActivity().getString(R.string.academic_year), user.academic_year));
			}
			
			// With no addresses, a row appears only if the controller supplies a non-empty special
			// message; otherwise the addresses section is simply absent.
			if(user.addresses.isEmpty()) {
				
				String specialNoAddressesInAcademicAccountMesssage = OLLController.getSpecialNoAddressesInAcademicAccountMesssage(this.controller.getMainActivity());
				if (!Utils.isStringNullOrEmpty(specialNoAddressesInAcademicAccountMesssage)) {
					params.add(createSLLEDParam(this.controller.getMainActivity().getString(R.string.addresses), specialNoAddressesInAcademicAccountMesssage));
				}
			
			} else {
				
				// Address types other than 1 and 0 add no row.
				for(UserPersonalAddress address : user.addresses) {
					// 1 = primary address, 0 = secondary address
					if (address.address_type == 1) {
						params.add(createSLLEDParam(this.controller.getMainActivity().getString(R.string.primary_address), User.getAddressToString(address)));
					} else if (address.address_type == 0) {
						params.add(createSLLEDParam(this.controller.getMainActivity().getString(R.string.secondary_address), User.getAddressToString(address)));
					}
				}
				
			}
			
			
		}
		
		listView.setAdapter(new OLLArrayAdapter<SLEDParams.Builder>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1, params) {
			@Override
			protected boolean ollIsEnabled(int position) {
				// Every row is disabled, so list rows cannot be selected or clicked.
				return false;
			}
			
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				SLEDParams.Builder params = this.getItem(position);
				SimpleListElementViewHolder viewHolder = OLLListElementDisplay.getViewHolderForListAdapter(AcademicAccountDetailsPage.this.controller, convertView, parent, params);
				
				// Rows are forced to wrap their content so multi-line values fit. An 8 dp margin,
				// converted to pixels for the screen, is set above the title and below the
				// description, and descriptions are capped at ten lines.
				viewHolder.rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				int paddingVertical = (int)AndroidUtils.dipToPixels(AcademicAccountDetailsPage.this.controller.getMainActivity(), 8);
				
				ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) viewHolder.titleTextView.getLayoutParams();
				ViewGroup.MarginLayoutParams longDescriptionLayoutParams = (ViewGroup.MarginLayoutParams) viewHolder.longDescriptionTextView.getLayoutParams();
				
				titleLayoutParams.topMargin = paddingVertical;
				longDescriptionLayoutParams.bottomMargin = paddingVertical;
				
				viewHolder.longDescriptionTextView.setMaxLines(10);
				
				return viewHolder.rootView;
			}
		});
		
	}
	
	
	/**
	 * Asks for confirmation before unlinking. Only the yes action deletes the academic account and
	 * closes the page; no action is attached to no.
	 */
	private void disconnectAccountAction(){
		AndroidUtils.showOLLDialog(new OLLDialogParams(this.controller.getMainActivity())
			.setTitle(R.string.unlink_account)
			.setMessage(R.string.unlink_account_confirmation_message)
			.setYesOptionText(R.string.yes)
			.setNoOptionText(R.string.no)
			.setYesActionRunnable(new Runnable() {
				@Override
				public void run() {
					AcademicAccountDetailsPage.this.academicAccountInfo.deleteAcademicAccount();
					AcademicAccountDetailsPage.this.closeSubPage();
				}
			})
		);
	}
	
	
}
