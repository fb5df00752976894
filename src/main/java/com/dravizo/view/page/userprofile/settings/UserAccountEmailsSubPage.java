/*
 * Account sub-page that lists the signed-in user's email addresses under a primary heading and,
 * when there are any, a secondary heading. refreshUIRun rebuilds the list from the session
 * manager's current user, and the session listener calls it again whenever a user modification
 * starts or ends or the current user changes. Tapping a row opens a confirmation dialog that
 * either resends the verification link for an unverified primary address or removes a secondary
 * address. A footer button opens AddSchoolEmailSubPage when the school lists official suffixes.
 * isSchoolOfficialEmail checks addresses against those suffixes and also backs the static lookup
 * of a verified official address.
 */
package com.dravizo.view.page.userprofile.settings;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.UserSecondaryEmail;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

import java.util.List;

public class UserAccountEmailsSubPage extends AbstractSubPage {
	
	/**
	 * Given by the caller and used only to flag official addresses when the list is rebuilt;
	 * initComponents reads the model's school on its own to decide on the add button.
	 */
	private final @NonNull School school;

	public UserAccountEmailsSubPage(@NonNull MainView mainView, @NonNull School school) {
		super(mainView);
		
		this.school = school;
	}
	
	//
	// UI Components
	//
	private OLLArrayAdapter<Object> emailAddressesAdapter;
	/**
	 * True from the start of actionVerifyEmail until its user reload answers; it keeps the wait
	 * view up across that request.
	 */
	private boolean verifyRequestOnGoing = false;

	@Override
	protected int getTitleStringResId() {
		return R.string.account_email_addresses;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_user_account_emails;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initComponents(View mainView) {
		final ListView emailAddressesListView = (ListView) mainView.findViewById(R.id.subpage_user_account_emails_listview);
		// This local hides the field, so whether the footer button appears depends on the model's
		// school when the components are built, not on the constructor argument.
		final School school = controller.getModel().getSchoolInfo().getSchool();
		
		// adding the add email button if add email is allowed
		if (school != null && !school.official_email_suffixes.isEmpty()) {
			
			// Inflated with no parent because the ListView attaches it as a footer, which happens
			// here before setAdapter below.
			OLLButton addEmailButton = (OLLButton) controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_user_account_emails_add_button, null);
			addEmailButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ADD_EMAIL) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback actionCallback) {
					UserAccountEmailsSubPage.this.actionAddSchoolEmail(school.official_email_suffixes);
					actionCallback.onUIActionCompleted();
				}
			});
			
			emailAddressesListView.addFooterView(addEmailButton);
		}
		
		// Items are mixed: each String is a heading and each UserAccountEmailEntry is an address
		// row, and the private getItemViewType picks the row type from the item's class.
		this.emailAddressesAdapter = new OLLArrayAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			
			private static final int VIEW_TYPE_TITLE = 0;
			private static final int VIEW_TYPE_EMAIL = 1;
			
			private int getItemViewType(Object item) {
				if(item instanceof String) {
					return VIEW_TYPE_TITLE;
				} else {
					return VIEW_TYPE_EMAIL;
				}
			}
			
			@Override
			public int getItemViewType(int position) {
				return this.getItemViewType(this.getItem(position));
			}
			
			@Override
			public int getViewTypeCount() {
				// This must be at least one more than the largest type returned; only types 0 and
				// 1 are ever produced.
				return 3;
			}
			
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				Object item = this.getItem(position);
				if(item instanceof String) {
					//account title view holder
					SimpleListElementDisplay.SimpleListTitleViewHolder accountTitle = SimpleListElementDisplay.getTitleViewHolderForListAdapter(UserAccountEmailsSubPage.this.controller.getMainActivity(), convertView, parent);
					accountTitle.titleTextView.setText(item.toString());
					return accountTitle.rootView;
				} else {
					// Any item that is not a String is cast to an entry; separate view types keep
					// a recycled heading view from being handed to an address row.
					return UserAccountEmailViewHolder.getViewHolderRootView(UserAccountEmailsSubPage.this.mainView, parent, convertView, (UserAccountEmailEntry)item);
				}
			}
			
			@Override
			protected boolean ollIsEnabled(int position) {
				Object item = this.getItem(position);
				// Headings and rows with nothing to do are disabled. For example, a verified
				// primary address cannot be clicked, but an unverified primary or any secondary
				// address can.
				return item instanceof UserAccountEmailEntry && UserAccountEmailsSubPage.hasAvailableActions((UserAccountEmailEntry)item);
			}
			
		};
		emailAddressesListView.setAdapter(this.emailAddressesAdapter);
		
		emailAddressesListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback actionCallback) {
				Object item = emailAddressesListView.getItemAtPosition(position);
				// The footer button and headings also come through here; the footer's item is null
				// and a heading is a String, so both stop at this check.
				if (item == null || !(item instanceof UserAccountEmailEntry)) {
					return;
				}
				UserAccountEmailsSubPage.this.actionClickedUserAccountEmail((UserAccountEmailEntry)item);
				actionCallback.onUIActionCompleted();
			}
		});
		
		// Both callbacks only refresh: a modification starting or ending toggles the wait view,
		// and a user change rebuilds the rows.
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void currentUserModificationOnGoing(boolean started) {
				UserAccountEmailsSubPage.this.refreshUI();
			}
			
			@Override
			public void currentUserChanged() {
				UserAccountEmailsSubPage.this.refreshUI();
			}
		});
		
		// Fills the list for the first time from whatever user the session holds now.
		this.refreshUI();
	}
	
	@Override
	public void viewAdded() {
		// Asks for the current user again with no callback, so any update reaches this page only
		// through its session listener.
		super.viewAdded();
		
		//updating the current user 
		controller.getWebserviceAPISubController().getUserFromId(
				controller.getSessionManager().getUserId(),
				null
		);
	}
	
	private void actionClickedUserAccountEmail(@NonNull final UserAccountEmailEntry entry) {
		// A verified primary address has no action, which matches hasAvailableActions, so the tap
		// is ignored.
		if (entry.primaryEmail && entry.verifiedEmail) {
			return;
		}
		
		final int yesTextResId;
		final int messageResId;
		final Runnable yesActionRunnable;
		
		// The primary address can only be unverified at this point, so it gets a resend. Any other
		// row is secondary, whether verified or not, and offers removal.
		if (entry.primaryEmail) {
			yesTextResId = R.string.resend;
			messageResId = R.string.resend_link_confirmation_question;
			yesActionRunnable = new Runnable() {
				@Override
				public void run() {
					UserAccountEmailsSubPage.this.actionVerifyEmail(entry);
				}
			};
		} else {
			yesTextResId = R.string.remove;
			messageResId = R.string.remove_email_confirmation_question;
			yesActionRunnable = new Runnable() {
				@Override
				public void run() {
					UserAccountEmailsSubPage.this.controller.getWebserviceAPISubController().putCurrentUserSecondaryEmailRemove(entry.email);
				}
			};
		}

		AndroidUtils.showOLLDialog(
				new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
				.setMessage(messageResId)
				.setYesOptionText(yesTextResId)
				.setNoOptionText(R.string.no)
				.setYesActionRunnable(yesActionRunnable)
		);
	}
	
	/**
	 * Reloads the user before sending, so a link goes out only if the fresh user still has this
	 * address unverified. A null result sends nothing. The flag and a refresh bracket the request
	 * so the wait view covers it.
	 */
	private void actionVerifyEmail(@NonNull final UserAccountEmailEntry entry) {
		this.verifyRequestOnGoing = true;
		this.refreshUI();
		controller.getWebserviceAPISubController().getUserFromId(
				controller.getSessionManager().getUserId(),
				new GetRequestCallBack<User>() {
					@Override
					protected void requestResult(User requestResult) {
						UserAccountEmailsSubPage.this.verifyRequestOnGoing = false;
						UserAccountEmailsSubPage.this.refreshUI();
						if (requestResult != null && !requestResult.isEmailVerified(entry.email)) {
							UserAccountEmailsSubPage.this.controller.actionSendVerificationEmail(entry.email);
						}
					}
				}
		);
	}
	
	private void actionAddSchoolEmail(List<String> officialEmailSuffixes) {
		
		// The footer button is only added when this list has entries, so this guard only covers
		// other callers.
		if (officialEmailSuffixes.isEmpty()) {
			//should not happen
			return;
		}
		
		this.openPage(new AddSchoolEmailSubPage(this.mainView, officialEmailSuffixes));
	}
	
	@Override
	protected void refreshUIRun() {
		// The wait view shows while either this page's verify check or a session-wide user
		// modification is running.
		boolean onGoing = this.verifyRequestOnGoing || this.controller.getSessionManager().isCurrentUserModificationOnGoing();
		this.setWaitViewVisible(onGoing);
		
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		
		// The list is emptied on every refresh; with no current user it stays empty after the
		// final notify.
		this.emailAddressesAdapter.clear();
		
		if (currentUser != null) {
			this.emailAddressesAdapter.notifyDataSetChanged();

			// Order of the adds sets the layout: primary heading, primary row, then the secondary
			// heading and one row per secondary address in the user's list order.
			this.emailAddressesAdapter.add(this.controller.getMainActivity().getString(R.string.primary_email));
						
			this.emailAddressesAdapter.add(new UserAccountEmailEntry(
					currentUser.email, 
					true, 
					currentUser.primary_email_verified,
					UserAccountEmailsSubPage.isSchoolOfficialEmail(this.school, currentUser.email))
			);
			
			if (!currentUser.secondary_emails.isEmpty()) {
				this.emailAddressesAdapter.add(this.controller.getMainActivity().getString(R.string.secondary_emails));
				
				for (UserSecondaryEmail email : currentUser.secondary_emails) {
					// status 1 marks a verified secondary email
					this.emailAddressesAdapter.add(new UserAccountEmailEntry(
							email.secondary_email, 
							false, 
							email.status == 1,
							UserAccountEmailsSubPage.isSchoolOfficialEmail(this.school, email.secondary_email))
					);
				}
			}
			
		}
		this.emailAddressesAdapter.notifyDataSetChanged();
	}
	
	/**
	 * True for any unverified address and for any secondary address. Verified primary gives false,
	 * unverified primary gives true (resend), and verified secondary gives true (remove).
	 */
	private static boolean hasAvailableActions(@Nullable UserAccountEmailEntry userAccountEmailEntry) {
		return userAccountEmailEntry != null && (!userAccountEmailEntry.verifiedEmail || !userAccountEmailEntry.primaryEmail);
	}
	
	/**
	 * Fixed data for one address row; the flags are worked out when refreshUIRun builds it and are
	 * not changed afterwards.
	 */
	private static class UserAccountEmailEntry {
		public final String email;
		public final boolean primaryEmail;
		public final boolean verifiedEmail;
		public final boolean schoolOfficialEmail;
		
		public UserAccountEmailEntry(String email, boolean primaryEmail, boolean verifiedEmail, boolean schoolOfficialEmail) {
			this.email = email;
			this.primaryEmail = primaryEmail;
			this.verifiedEmail = verifiedEmail;
			this.schoolOfficialEmail = schoolOfficialEmail;
		}
	}
	
	/**
	 * The sub-views are looked up from rootView as fields are initialised, once per holder.
	 */
	public static final class UserAccountEmailViewHolder extends AbstractOLLViewHolder<UserAccountEmailEntry> {
		
		public final TextView emailTextView = (TextView) this.rootView.findViewById(R.id.component_user_email_view_email_textview);
		public final View verifiedTextView = this.rootView.findViewById(R.id.component_user_email_view_verified_textview);
		public final View notVerifiedTextView = this.rootView.findViewById(R.id.component_user_email_view_not_verified_textview);
		public final View officialEmailTextView = this.rootView.findViewById(R.id.component_user_email_view_official_email_textview);
		public final View actionHintIcon = this.rootView.findViewById(R.id.component_user_email_view_action_hint_icon);
		
		public UserAccountEmailViewHolder(@NonNull MainView mainView, ViewGroup parent) {
			super(mainView, parent);
		}

		/**
		 * Passes this holder class, the recycled view and the entry to the base class helper,
		 * which returns the root view to show.
		 */
		public static View getViewHolderRootView(MainView mainView, ViewGroup parent, View convertView, UserAccountEmailEntry entry) {
			return AbstractOLLViewHolder.getViewHolderRootView(UserAccountEmailViewHolder.class, mainView, parent, convertView, entry);
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.component_user_email_view;
		}
		
		@Override
		protected void setViewHolderContent(UserAccountEmailEntry entry) {
			this.emailTextView.setText(entry.email);
			
			// Exactly one of the verified and not-verified labels is visible for a given entry.
			if(entry.verifiedEmail) {
				this.verifiedTextView.setVisibility(View.VISIBLE);
				this.notVerifiedTextView.setVisibility(View.GONE);
			} else {
				this.verifiedTextView.setVisibility(View.GONE);
				this.notVerifiedTextView.setVisibility(View.VISIBLE);
			}
			
			// The hint icon follows the same rule the adapter uses to enable the row, so only
			// clickable rows show it.
			this.actionHintIcon.setVisibility(hasAvailableActions(entry) ? View.VISIBLE : View.GONE);	
			this.officialEmailTextView.setVisibility(entry.schoolOfficialEmail ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Returns the primary address if it is official and verified. Otherwise it returns the first
	 * secondary address, in list order, that is official with status 1. It returns null when there
	 * is no school, no user or no match. A school with no suffixes counts every address as
	 * official, so then any verified address qualifies.
	 */
	public static @Nullable String getVerifiedOfficialSchoolUserEmail(@NonNull OLLController controller) {
		String verifiedEmail = null;
		
		School school = controller.getModel().getSchoolInfo().getSchool();
		User currentUser = controller.getSessionManager().getCurrentUser();

		if (school != null && currentUser != null) {
			if (UserAccountEmailsSubPage.isSchoolOfficialEmail(school, currentUser.email) && currentUser.primary_email_verified) {
				verifiedEmail = currentUser.email;
			} else {
				for (UserSecondaryEmail secondaryEmail : currentUser.secondary_emails) {
					if (UserAccountEmailsSubPage.isSchoolOfficialEmail(school, secondaryEmail.secondary_email) 
							&& secondaryEmail.status == 1) {
						verifiedEmail = secondaryEmail.secondary_email;
						break;
					}
				}
			}
		}
		
		return verifiedEmail;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.USER_ACCOUNT_EMAILS;
	}
	
	private static boolean isSchoolOfficialEmail(@Nullable School school, @Nullable String emailAddress) {
		// With no school or no suffixes to match against, every address counts as official, even
		// null or empty ones.
		if (school == null) {
			// if no school found, consider official
			return true;
		}
		
		if (school.official_email_suffixes.isEmpty()) {
			// if no official email suffixes, consider official
			return true;
		}
		
		if (Utils.isStringNullOrEmpty(emailAddress)) {
			return false;
		}
		
		for (String emailSuffix : school.official_email_suffixes) {
			if (Utils.toLowerCase(emailAddress).endsWith("@" + Utils.toLowerCase(emailSuffix))) {
				return true;
			}
		}
		
		return false;
	}


}
