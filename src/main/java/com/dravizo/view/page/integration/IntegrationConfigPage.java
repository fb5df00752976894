/*
 * Builds and refreshes the settings page for one academic account integration: a sign-in header
 * shown while no account is linked, an account row, a sync row and a current-term row.
 * initComponents creates the rows once and registers a model listener, so each academic account
 * change calls refreshUI. refreshUIImpl loads all local calendars through a callback, and
 * refreshUIRun then applies them and the account state on the UI thread. Sign-in and sync clicks
 * may first show the integration's prompt dialog and then run IntegrationAuth. Sign-in stores the
 * result through configureAcademicAccount and shows any returned error, while sync starts a sync
 * directly. While the sync status reads 2, a delayed handler checks again after three seconds.
 */
package com.dravizo.view.page.integration;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.AndroidUtils.OLLDialogParams;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.RowLayout;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SLEDParams;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SimpleListElementViewHolder;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.login.integration.IntegrationAuth;
import com.dravizo.view.page.schedule.subpage.calendars.TermSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Page allowing the user to configure an academic account
 */
public class IntegrationConfigPage extends AbstractSubPage {
	
	/**
	 * Delay in milliseconds passed to runHandleMessageWithDelay each time refreshUIRun sees sync
	 * status 2.
	 */
	private static final long SYNC_STATUS_REFRESH_INTERVAL = 3000l;
	
	
	/**
	 * Queried on every refresh and click for account, sync and client-side auth state;
	 * integrationData below supplies the title, prompt text and auth parameters.
	 */
	private final @NonNull AcademicAccountInfo academicAccountInfo;
	private final @NonNull IntegrationData integrationData;
	
	
	/**
	 * Delayed message target that calls startAcademicAccountSync(null) again if the page is still
	 * alive and not killed and the sync status is still 2. It schedules nothing itself, so a
	 * further check comes only when refreshUIRun runs again and re-posts it.
	 */
	private static class PageRefreshHandler extends MainActivity.OLLHandler<IntegrationConfigPage> {
		public PageRefreshHandler(IntegrationConfigPage _weakReference) {
			super(_weakReference);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// get() may return null, and then the message does nothing.
			IntegrationConfigPage page = this.weakReference.get();
			if(page != null && !page.killed){
				if (page.academicAccountInfo.getSyncStatus() == 2) {
					page.academicAccountInfo.startAcademicAccountSync(null);
				}
			}
		}
	};
	private final MainActivity.OLLHandler<IntegrationConfigPage> startSyncStatusUpdateHandler;
	
	
	
	private IntegrationSignInHeader integrationSignInHeader;
	
	private SimpleListElementViewHolder accountViewHolder;
	private LinearLayout syncDataRowContainer;
	private SimpleListElementViewHolder syncMyDataViewHolder;
	private OLLAOnClickListener syncActionClickListener;
	
	private LinearLayout viewCurrentTermRowContainer;
	private SimpleListElementViewHolder currentTermViewHolder;
	
	@Nullable
	private UserCalendar currentTerm = null;
	private final @NonNull List<UserCalendar> currentTermList = new ArrayList<>();
	
	/**
	 * Set the first time refreshUIRun sees sync status 2, so the immediate
	 * startAcademicAccountSync(null) call there happens once per page instance; later checks go
	 * through the handler.
	 */
	private boolean firstUpdateDone = false;
	
	
	
	public IntegrationConfigPage(MainView _mainView, @NonNull AcademicAccountInfo _academicAccountInfo, @NonNull IntegrationData _integrationData) {
		super(_mainView);
		this.academicAccountInfo = _academicAccountInfo;
		this.integrationData = _integrationData;
		
		// Created here rather than in initComponents so the field can be final and exists before
		// any refresh schedules it.
		this.startSyncStatusUpdateHandler = new PageRefreshHandler(this);
	}
	
	@Override
	protected String getTitleString() {
		return this.integrationData.integration_short_name;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_integration_config;
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.INTEGRATION_CONFIG;
	}

	@Override
	public void initComponents(View _pageView) {
		
		//top part
		this.integrationSignInHeader = new IntegrationSignInHeader(this.controller.getMainActivity(), _pageView, this.academicAccountInfo.getIntegrationData(), false) {
			// The header click shows the optional prompt and runs auth through
			// startConfigureAction, then reports the analytics action with type "integration" at
			// once, without waiting for auth to finish.
			@Override
			protected void signInButtonAction(OLLAUIActionListenerCallback _ollActionListenerCallback) {
				IntegrationConfigPage.this.startConfigureAction();
				
				AnalyticsManager.EventPropertiesBuilder eventPropertiesBuilder = new AnalyticsManager.EventPropertiesBuilder();
				eventPropertiesBuilder.set(AnalyticsManager.EventProperties.TYPE.friendlyName, "integration");
				_ollActionListenerCallback.onUIActionCompleted(null, eventPropertiesBuilder.build());
			}
			@Override
			protected String getSignInButtonText() {
				// Called from the header constructor, so it can rely only on page state set in the
				// page constructor, such as integrationData.
				return IntegrationConfigPage.this.controller.getMainActivity().getString(R.string.connect_with_x, IntegrationConfigPage.this.integrationData.integration_short_name);
			}
		};
		
		//middle part
		LinearLayout accountContainer = _pageView.findViewById(R.id.subpage_integration_config_account_container);
		// Each row starts from a template with an empty long description, which refreshUIRun later
		// fills with the username, the sync status text or the term name.
		this.accountViewHolder = OLLListElementDisplay.getViewHolderForListAdapter(this.controller, null, accountContainer,
				new SLEDParams.Builder().setLayout(RowLayout.BIG_ROW).setIconSize(32).setIconBackgroundOutline(false)
				.setIcon(new OLLLoadableImage(R.drawable.flat_icon_account))
				.setTitle(this.controller.getMainActivity().getString(R.string.account)).setLongDescription("")); //template is overwritten
		OLLRFBGDrawable.createSquareLightBgNoBorder(this.accountViewHolder.rootView);
		accountContainer.addView(this.accountViewHolder.rootView);
		accountContainer.addView(this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, accountContainer, false));
		// Completion is reported even when accountButtonAction opens nothing because the account
		// state isn't one it accepts.
		this.accountViewHolder.rootView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.INTEGRATION_CONFIG_ACCOUNT) {
			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _ollActionListenerCallback) {
				IntegrationConfigPage.this.accountButtonAction();
				_ollActionListenerCallback.onUIActionCompleted();
			}
		});
		
		
		this.syncDataRowContainer = _pageView.findViewById(R.id.subpage_integration_config_sync_data_container);
		this.syncMyDataViewHolder = OLLListElementDisplay.getViewHolderForListAdapter(this.controller, null, this.syncDataRowContainer,
				new SLEDParams.Builder().setLayout(RowLayout.BIG_ROW).setIconSize(32).setIconBackgroundOutline(false)
				.setIcon(new OLLLoadableImage(R.drawable.flat_icon_syncterm))
				.setTitle(this.controller.getMainActivity().getString(R.string.sync_data)).setLongDescription("")); //template is overwritten
		OLLRFBGDrawable.createSquareLightBgNoBorder(this.syncMyDataViewHolder.rootView);
		this.syncDataRowContainer.addView(this.syncMyDataViewHolder.rootView);
		this.syncDataRowContainer.addView(this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, this.syncDataRowContainer, false));
		// Kept in a field because refreshUIRun detaches it while a sync is in progress and
		// reattaches it afterwards, so the row can't request a second sync mid-run.
		this.syncActionClickListener = new OLLAOnClickListener(OLLAAppAction.SYNC_NOW) {
			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _ollActionListenerCallback) {
				IntegrationConfigPage.this.syncButtonAction();
				_ollActionListenerCallback.onUIActionCompleted();
			}
		};
		this.syncMyDataViewHolder.rootView.setOnClickListener(this.syncActionClickListener);
		
		
		
		this.viewCurrentTermRowContainer = _pageView.findViewById(R.id.subpage_integration_config_view_current_term_row_container);
		
		this.currentTermViewHolder = OLLListElementDisplay.getViewHolderForListAdapter(this.controller, null, this.viewCurrentTermRowContainer,
				new SLEDParams.Builder().setLayout(RowLayout.BIG_ROW).setIconSize(32).setIconBackgroundOutline(false)
				.setIcon(new OLLLoadableImage(R.drawable.flat_icon_term))
				.setTitle(this.controller.getMainActivity().getString(R.string.current_term)).setLongDescription("")); //template is overwritten
		View rootView = this.currentTermViewHolder.rootView;
		OLLRFBGDrawable.createSquareLightBgNoBorder(rootView);
		this.viewCurrentTermRowContainer.addView(rootView);
		this.viewCurrentTermRowContainer.addView(this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, this.viewCurrentTermRowContainer, false));
		rootView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.VIEW_ALL_TERMS) {
			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _ollActionListenerCallback) {
				// With no current term nothing opens and no completion is reported; refreshUIRun
				// hides the row in that case.
				if (IntegrationConfigPage.this.currentTerm != null) {
					// Passes every term calendar, not just the current one, so TermSubPage gets
					// the full list.
					IntegrationConfigPage.this.openPage(new TermSubPage(IntegrationConfigPage.this.mainView, IntegrationConfigPage.this.currentTerm, IntegrationConfigPage.this.currentTermList));
					_ollActionListenerCallback.onUIActionCompleted(IntegrationConfigPage.this.currentTerm == null ? null : IntegrationConfigPage.this.currentTerm.id);
				}
			}
		});
		
		
		
		// Every academic account change recomputes the whole page through refreshUI.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void academicAccountChanged() {
				IntegrationConfigPage.this.refreshUI();
			}
		});
		
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIImpl(Runnable _refreshEndRunnable) {
		// runOnUiThread makes refreshUIRun touch views on the UI thread whatever thread delivers
		// the calendar list; _refreshEndRunnable runs from the callback itself.
		this.controller.getScheduleManager().getAllCalendarsListFromLocalDB(new CallbackNN<List<UserCalendar>>() {
			@Override
			public void result(@NonNull List<UserCalendar> _result) {
				IntegrationConfigPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						IntegrationConfigPage.this.refreshUIRun(_result);
					}
				});
				_refreshEndRunnable.run();
			}
		});
	}
	
	
	/**
	 * Recomputes all page state from scratch; the term fields are cleared first so a term gone
	 * from the database doesn't linger.
	 */
	private void refreshUIRun(@NonNull List<UserCalendar> _allCalendars) {
		this.currentTerm = null;
		this.currentTermList.clear();
		
		// Unix seconds, the unit active_from and active_until are compared in; -1 in either bound
		// leaves that side open.
		long now = System.currentTimeMillis() / 1000;
		
		for (UserCalendar uc : _allCalendars) {
			// type 10 marks a term calendar
			if (uc.type == 10) {
				this.currentTermList.add(uc);
				
				// Only the first matching term in list order becomes current, while every type-10
				// calendar joins currentTermList.
				if (this.currentTerm == null) {
					// Example: now=1000 with active_from=-1 and active_until=2000 qualifies;
					// active_from=1000 does not, since both bounds are strict.
					if ((uc.active_from == -1 || uc.active_from < now) && (uc.active_until == -1 || now < uc.active_until)) {
						this.currentTerm = uc;
					}
				}
			}
		}
		
		// top part
		int status = this.academicAccountInfo.getAccountStatus();
		boolean clientSideAuth = this.academicAccountInfo.isClientSideAuth();
		int syncStatus = this.academicAccountInfo.getSyncStatus();
		AcademicAccount academicAccount = this.academicAccountInfo.getAcademicAccount();
		
		// The sign-in header and the account row are never visible together: one shows exactly
		// when no account is linked.
		if (academicAccount == null) {
			// not signed in
			this.integrationSignInHeader.mainContainer.setVisibility(View.VISIBLE);
			this.accountViewHolder.rootView.setVisibility(View.GONE);
		}else {
			// signed in
			this.integrationSignInHeader.mainContainer.setVisibility(View.GONE);
			this.accountViewHolder.rootView.setVisibility(View.VISIBLE);
			this.accountViewHolder.longDescriptionTextView.setText(academicAccount.username);
		}
		
		
		// The sync part below sets this visibility again in every branch, so its value is the one
		// that shows.
		if (status == 1) {
			// hide sync my data option
			this.syncDataRowContainer.setVisibility(View.GONE);
		}else if (status == 2) {
			this.syncDataRowContainer.setVisibility(View.VISIBLE);
		}else if (status == 5) {
			this.syncDataRowContainer.setVisibility(View.VISIBLE);
		}else {
			this.syncDataRowContainer.setVisibility(View.VISIBLE);
		}
		
		
		
		//term
		this.currentTermViewHolder.longDescriptionTextView.setText(this.currentTerm == null ? "" : this.currentTerm.name);
		// The term row is hidden whenever no term covers now.
		this.viewCurrentTermRowContainer.setVisibility(this.currentTerm == null ? View.GONE : View.VISIBLE);
		
		
		
		
		//sync part
		if (status == 4 || status == 3) {
			
			// Text and clickability follow the sync status; the listener is removed only while a
			// sync is in progress or when the row is hidden.
			if(syncStatus == 1) {
				// sync failed
				this.syncDataRowContainer.setVisibility(View.VISIBLE);
				this.syncMyDataViewHolder.longDescriptionTextView.setText(R.string.sync_status_start_failed);
				this.syncMyDataViewHolder.rootView.setOnClickListener(this.syncActionClickListener);
			}else if(syncStatus == 2) {
				// sync in progress
				this.syncMyDataViewHolder.longDescriptionTextView.setText(R.string.sync_status_start_succeded);
				this.syncDataRowContainer.setVisibility(View.VISIBLE);
				// Without a listener a tap can't request another sync while one is running.
				this.syncMyDataViewHolder.rootView.setOnClickListener(null);
			}else if(syncStatus == 4) {
				//sync failed
				this.syncMyDataViewHolder.longDescriptionTextView.setText(this.controller.getMainActivity().getString(R.string.sync_status_finish_failed, this.academicAccountInfo.getLastSuccessfullSyncTimeToString()));
				this.syncDataRowContainer.setVisibility(View.VISIBLE);
				this.syncMyDataViewHolder.rootView.setOnClickListener(this.syncActionClickListener);
			}else if(syncStatus == 3) {
				// sync done and was successfull
				this.syncMyDataViewHolder.longDescriptionTextView.setText(this.controller.getMainActivity().getString(R.string.sync_status_succeeded, this.academicAccountInfo.getLastSuccessfullSyncTimeToString()));
				this.syncDataRowContainer.setVisibility(View.VISIBLE);
				this.syncMyDataViewHolder.rootView.setOnClickListener(this.syncActionClickListener);
			}else {
				// normal state default
				if(clientSideAuth) {
					// With no sync status to report, the row shows only for client-side auth
					// accounts.
					this.syncDataRowContainer.setVisibility(View.VISIBLE);
					this.syncMyDataViewHolder.rootView.setOnClickListener(this.syncActionClickListener);
				}else {
					this.syncDataRowContainer.setVisibility(View.GONE);
					this.syncMyDataViewHolder.rootView.setOnClickListener(null);
				}
			}
			
			// The first refresh that sees a running sync also restarts it once, and each refresh
			// that sees one asks for a handler check 3000 ms later.
			if (syncStatus == 2) {
				if (!this.firstUpdateDone) {
					this.firstUpdateDone = true;
					this.academicAccountInfo.startAcademicAccountSync(null);
				}
				this.startSyncStatusUpdateHandler.runHandleMessageWithDelay(SYNC_STATUS_REFRESH_INTERVAL);
			}
		}else {
			this.syncDataRowContainer.setVisibility(View.GONE);
		}
		
		// The wait view stays up only while the account status is 3 and no sync is running, so one
		// shown by startConfigureActionRun2 or syncButtonActionRun is cleared by the next refresh
		// otherwise.
		if (status == 3 && syncStatus != 2) {
			this.setWaitViewVisible(true);
		}else {
			this.setWaitViewVisible(false);
		}
		
	}
	
	
	/**
	 * Opens the details page only for account statuses 2, 4 and 5 and only when both the
	 * integration data and the linked account are present; any other case does nothing.
	 */
	private void accountButtonAction() {
		int status = this.academicAccountInfo.getAccountStatus();
		if (status == 2 || status == 4 || status == 5) {
			IntegrationData integrationData = this.academicAccountInfo.getIntegrationData();
			AcademicAccount academicAccount = this.academicAccountInfo.getAcademicAccount();
			if (integrationData != null && academicAccount != null) {
				this.openPage(new AcademicAccountDetailsPage(this.mainView, this.academicAccountInfo, integrationData, academicAccount));
			}
		}
	}
	
	
	/**
	 * Turns an error tuple from configureAcademicAccount into a dialog: 403 with field "username"
	 * offers a support contact, any other 403 reports bad credentials, and 504 reports the server
	 * down. A null code or any other code shows nothing, and a killed page returns at once.
	 */
	private void showErrorMessage(@Nullable Integer errorCode, @Nullable String errorField) {
		if (this.killed) {
			return;
		}
		
		if (errorCode != null) {
			if (errorCode == 403) {
				//Integration error
				if ("username".equals(errorField)) {
					
					// Webkit cookies are cleared before the dialog unless the keep-cookies setting
					// is on.
					if(!this.controller.getSettingsManager().isKeepCookies()) {
						AndroidUtils.clearWebkitCookies(this.controller.getMainActivity());
					}
					
					final IntegrationData integrationData = this.academicAccountInfo.getIntegrationData();
					final User currentUser = this.controller.getSessionManager().getCurrentUser();
					
					// The dialog is skipped when either is missing, since the message and the
					// support email body use both.
					if (integrationData != null && currentUser != null) {
						OLLDialogParams params = new OLLDialogParams(this.controller.getMainActivity());
						params.setMessage(this.controller.getMainActivity().getString(R.string.integration_error_message_username, integrationData.integration_short_name));
						params.setYesOptionText(this.controller.getMainActivity().getString(R.string.contact_support));
						params.setNoOptionText(this.controller.getMainActivity().getString(R.string.ok));
						params.setYesActionRunnable(new Runnable() {
							@Override
							public void run() {
								OLLController.actionFeedBackSuggestion(
										IntegrationConfigPage.this.controller.getMainActivity(),
										IntegrationConfigPage.this.controller.getMainActivity().getString(R.string.integration_error_username_support_email_body, currentUser.email, integrationData.integration_short_name)
										);
							}
						});
						AndroidUtils.showOLLDialog(params);
					}
				}else {
					OLLDialogParams params = new OLLDialogParams(this.controller.getMainActivity());
					params.setMessage(R.string.integration_error_message_credentials);
					AndroidUtils.showOLLDialog(params);
				}
			}else if (errorCode == 504) {
				// Server temporarily down
				OLLDialogParams params = new OLLDialogParams(this.controller.getMainActivity());
				params.setMessage(R.string.integration_error_message_server);
				AndroidUtils.showOLLDialog(params);
			}
		}
	}
	
	
	/**
	 * When the integration has prompt text it becomes a confirmation dialog: Cancel does nothing,
	 * and Yes continues as if there were no prompt.
	 */
	private void startConfigureAction() {
		if (Utils.isStringNullOrEmpty(this.integrationData.app_sync_prompt_text)) {
			this.startConfigureActionRun();
		}else {
			AndroidUtils.showOLLDialog(new OLLDialogParams(this.controller.getMainActivity())
					.setMessage(this.integrationData.app_sync_prompt_text)
					.setYesOptionText(this.controller.getMainActivity().getString(R.string.yes_continue))
					.setNoOptionText(this.controller.getMainActivity().getString(R.string.cancel))
					.setYesActionRunnable(new Runnable() {
						@Override
						public void run() {
							IntegrationConfigPage.this.startConfigureActionRun();
						}
					}));
		}
	}
	/**
	 * The page refreshes after auth whether or not it succeeded; a null result carries no
	 * credentials, so nothing is stored.
	 */
	private void startConfigureActionRun() {
		IntegrationAuth.performIntegrationAuth(this.controller, this.academicAccountInfo, this.integrationData, new Callback<IntegrationAuthData>() {
			@Override
			public void result(@Nullable IntegrationAuthData _result) {
				IntegrationConfigPage.this.refreshUI();
				if (_result != null) {
					// store credential on our server
					IntegrationConfigPage.this.startConfigureActionRun2(_result);
				}
			}
		});
	}
	/**
	 * Shows the wait view until a later refresh clears it. A non-null callback result is an error
	 * pair (code, field), shown on the UI thread only if the page isn't killed; a null result
	 * shows nothing here.
	 */
	private void startConfigureActionRun2(@NonNull IntegrationAuthData _authData) {
		this.setWaitViewVisible(true);
		this.academicAccountInfo.configureAcademicAccount(_authData, new Callback<Tuple2<Integer, String>>() {
			@Override
			public void result(@Nullable Tuple2<Integer, String> _result) {
				if (_result != null) {
					if (!IntegrationConfigPage.this.killed) {
						//show error on main thread
						IntegrationConfigPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								IntegrationConfigPage.this.showErrorMessage(_result.get1(), _result.get2());
							}
						});
					}
				}
			}
		});
	}
	
	
	
	
	
	/**
	 * Same prompt-then-run pattern as startConfigureAction, ending in syncButtonActionRun.
	 */
	private void syncButtonAction() {
		if (Utils.isStringNullOrEmpty(this.integrationData.app_sync_prompt_text)) {
			this.syncButtonActionRun();
		}else {
			AndroidUtils.showOLLDialog(new OLLDialogParams(this.controller.getMainActivity())
					.setMessage(this.integrationData.app_sync_prompt_text)
					.setYesOptionText(this.controller.getMainActivity().getString(R.string.yes_continue))
					.setNoOptionText(this.controller.getMainActivity().getString(R.string.cancel))
					.setYesActionRunnable(new Runnable() {
						@Override
						public void run() {
							IntegrationConfigPage.this.syncButtonActionRun();
						}
					}));
		}
	}
	/**
	 * Unlike the sign-in path, the wait view goes up before auth. The sync starts only when auth
	 * returned data and an app user is signed in.
	 */
	private void syncButtonActionRun() {
		this.setWaitViewVisible(true);
		IntegrationAuth.performIntegrationAuth(this.controller, this.academicAccountInfo, this.integrationData, new Callback<IntegrationAuthData>() {
			@Override
			public void result(@Nullable IntegrationAuthData _result) {
				IntegrationConfigPage.this.refreshUI();
				if (IntegrationConfigPage.this.controller.getSessionManager().getCurrentUser() != null && _result != null) {
					IntegrationConfigPage.this.academicAccountInfo.startAcademicAccountSync(_result);
				}
			}
		});
	}
}
