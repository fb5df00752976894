/*
 * Builds the home page, whose pager holds a recommendation feed and a schedule and is switched
 * only by two header buttons. A refresh fetches one store announcement, then the recommendation
 * feed. Both results become titled card sets, flattened into one adapter list of section titles
 * followed by their cards. Each feed card carries click and vote runnables: a vote is shown at
 * once, sent as a PUT, then settled to the server's vote or reverted. The page refreshes when the
 * current user changes or a store-announcement push arrives, and its QR and security buttons
 * follow the school info.
 */
package com.dravizo.view.page.rcview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.AnalyticsEvent;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.SchoolInfoSubModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.CampusWallThreadBasicRecommendation;
import com.dravizo.studentlifemobileapi.resource.EventBasicRecommendation;
import com.dravizo.studentlifemobileapi.resource.RecommendationFeed;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserContentVote;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.attendance.QRScanningSubPage;
import com.dravizo.view.page.campusguide.CampusSecurityV2SubPage;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.page.feed.comments.FeedCommentsSubPage;
import com.dravizo.view.page.inbox.CampusAnnouncementsSubPage;
import com.dravizo.view.page.onboarding.setup.OnBoardingSetupSubPage;
import com.dravizo.view.page.schedule.SchedulePageContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root page for the home tab; it owns the schedule content object and the feed adapter built in
 * initComponents.
 */
public class RCViewPage extends AbstractRootPage{

	/**
	 * The page builder
	 */
	public static final PageFactory.AbstractPageBuilder<RCViewPage> BUILDER = new PageFactory.AbstractPageBuilder<RCViewPage>() {
		@Override
		public RCViewPage buildPage(MainView _mainView, PageFactory.AbstractPageParams<RCViewPage> _params) {
			// The params are ignored, so every build gives a fresh page bound only to the main
			// view.
			return new RCViewPage(_mainView);
		}

		@Override
		public PageFactory.AbstractPageParams<RCViewPage> buildPageParams(JSONObject _jsonObject) {
			// The page takes no parameters from JSON, so there is nothing to parse.
			return null;
		}
	};


	/**
	 * Field initializers run after super(_mainView) returns, so this sees the controller and
	 * mainView the superclass constructor left in place.
	 */
	private final SchedulePageContent schedulePageContent = new SchedulePageContent(this.controller, this.mainView, this);


	/**
	 * Pager page 0 is the recommendation feed and page 1 is the schedule; several methods below
	 * treat any index other than 0 as "schedule showing".
	 */
	private OLLViewPagerWrapper mainViewPager;
	/**
	 * Created in initComponents; refreshUI dereferences it, so refreshUI must not run before
	 * initComponents has assigned it.
	 */
	private AbstractFeedArrayAdapter mainListViewCardAdapter;

	/**
	 * Welcome panel that invites the user to set up a persona; refreshUIRun hides it once the
	 * user's persona attributes are initialized.
	 */
	private View personaSetupContainer;



	public RCViewPage(@NonNull MainView _mainView) {
		super(_mainView);
	}


	@Override
	protected int getTitleStringResId() {
		return R.string.main_tab_home;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.page_recommended_content;
	}

	/**
	 * Wires views, buttons and listeners, and ends with a first header update and refresh once the
	 * adapter exists.
	 */
	@Override
	protected void initComponents(View _rootView) {
		this.mainViewPager = (OLLViewPagerWrapper) _rootView.findViewById(R.id.page_recommended_content_main_pager);
		// Registers both inflated pager pages with the page's view lookup before the findViewById
		// calls below, which look up views inside those pages.
		this.addViewToFindViewsById(this.mainViewPager.getInflatedPageView(0));
		this.addViewToFindViewsById(this.mainViewPager.getInflatedPageView(1));

		final View rcfeedHeader = this.findViewById(R.id.page_recommended_content_rcfeed_header);
		final View scheduleHeader = this.findViewById(R.id.page_recommended_content_schedule_header);
		// With swiping off, the page changes only through the calendar and feed buttons, which
		// also swap the headers.
		this.mainViewPager.setSwipeable(false);
		// The schedule content sets up its own views once the pager pages are registered.
		this.schedulePageContent.initComponents();


		this.personaSetupContainer = this.findViewById(R.id.page_recommended_content_welcome_container);

		final PullToRefreshListViewContainer containerListView = (PullToRefreshListViewContainer) this.findViewById(R.id.page_recommended_content_main_listview);
		// The adapter is given the container so its refreshes can drive that list; it must be set
		// before refreshUI is called at the end.
		this.mainListViewCardAdapter = this.createAdapter(containerListView);
		containerListView.setAdapter(this.mainListViewCardAdapter);

		View schedulePickerButton = this.findViewById(R.id.page_recommended_content_calendar_button);
		final View goToRCViewButton = this.findViewById(R.id.page_recommended_content_rcfeed_button);

		// Goes to the schedule (page 1), shows the back-to-feed button and swaps the feed header
		// for the schedule header.
		schedulePickerButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RECOMMENDATION_VIEW_CALENDAR_BUTTON) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				RCViewPage.this.mainViewPager.setCurrentPageByIndex(1, true);
				AndroidUtils.setViewVisibleWithFadeAnimation(goToRCViewButton, View.VISIBLE);
				AndroidUtils.setViewVisibleWithFadeAnimation(rcfeedHeader, View.GONE);

				AndroidUtils.setViewVisibleWithFadeAnimation(scheduleHeader, View.VISIBLE);
			}
		});
		// Reverse of the calendar button: returns to page 0, hides this button and restores the
		// feed header.
		goToRCViewButton.setOnClickListener(new  OLLAOnClickListener(OLLAAppAction.RECOMMENDATION_VIEW_CALENDAR_BUTTON) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				RCViewPage.this.mainViewPager.setCurrentPageByIndex(0, true);
				AndroidUtils.setViewVisibleWithFadeAnimation(goToRCViewButton, View.INVISIBLE);
				AndroidUtils.setViewVisibleWithFadeAnimation(rcfeedHeader, View.VISIBLE);
				AndroidUtils.setViewVisibleWithFadeAnimation(scheduleHeader, View.GONE);
			}
		});



		{
			// Removes all dividers, including header and footer ones, so only the card views
			// themselves separate items.
			ListView listview = containerListView.getListView();
			listview.setDividerHeight(0);
			listview.setDivider(null);

			listview.setHeaderDividersEnabled(false);
			listview.setFooterDividersEnabled(false);
		}

		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void onPushNotificationReceived(PushNotification _pushNotification) {
				// Only pushes tagged as store announcements trigger a refresh, since those change
				// the first section of the feed.
				if (OLLNotificationsManager.NotificationsTag.STORE_ANNOUNCEMENT.name().equals(_pushNotification.getNotificationTag())) {
					RCViewPage.this.refreshUI();
				}
			}

			@Override
			public void schoolChanged() {
				// A school change can toggle attendance or the security service, so the header
				// buttons are recomputed.
				RCViewPage.this.updateHeaderWithSchoolInfo();
			}
		});
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				// A different user has a different persona and votes, so the panel and feed are
				// reloaded.
				RCViewPage.this.refreshUI();
			}
		});


		// First pass: header buttons from the current school info, then the welcome panel and
		// feed.
		this.updateHeaderWithSchoolInfo();
		this.refreshUI();
	}

	/**
	 * Posts the header update to the main activity's UI thread, since it changes button
	 * visibility.
	 */
	private void updateHeaderWithSchoolInfo() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RCViewPage.this.updateHeaderWithSchoolInfoRun();
			}
		});
	}

	private void updateHeaderWithSchoolInfoRun() {
		SchoolInfoSubModel schoolInfo = this.controller.getModel().getSchoolInfo();
		// The QR button shows only when attendance is enabled, and the security button only when a
		// version-2 security service exists.
		this.setQRButtonVisible(schoolInfo.isAttendanceEnabled());
		this.setSecurityButtonVisible(schoolInfo.getSchoolSecurityServiceV2() != null);
	}

	/**
	 * Posts refreshUIRun to the UI thread, while the feed reload is started directly on the
	 * calling thread without waiting for it.
	 */
	@Override
	public void refreshUI() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RCViewPage.this.refreshUIRun();
			}
		});
		this.mainListViewCardAdapter.refreshMostRecent();
	}

	@Override
	protected void refreshUIRun() {
		// A null current user is handled like a user without persona attributes: the welcome panel
		// is set up instead of hidden.
		final User currentUser = this.controller.getSessionManager().getCurrentUser();

		if ((currentUser != null) && currentUser.persona_attributes_initialized) {
			this.personaSetupContainer.setVisibility(View.GONE);
		} else {
			// Tints the welcome image with the branding color and loads the personalization
			// drawable into it, then wires the get-started button.
			ViewWithFlatScaledBackground imageView = (ViewWithFlatScaledBackground) this.personaSetupContainer.findViewById(R.id.page_recommended_content_welcome_imageview);
			imageView.setPaintColor(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()));
			AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), imageView, R.drawable.ic_personalization);
			this.personaSetupContainer.findViewById(R.id.page_recommended_content_welcome_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RECOMMENDATION_GET_STARTED) {
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					RCViewPage.this.openPersonaSetup();
				}
			});
		}
	}

	/**
	 * Opens the persona setup; when it closes, the feed is emptied and reloaded so the
	 * recommendations follow the new persona.
	 */
	private void openPersonaSetup() {
		this.openPage(new OnBoardingSetupSubPage(this.mainView) {
			@Override
			public void closeSubPage() {
				super.closeSubPage();
				RCViewPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Clearing first and notifying keeps the list from showing the old
						// recommendations while the new query runs.
						RCViewPage.this.mainListViewCardAdapter.clear();
						RCViewPage.this.mainListViewCardAdapter.notifyDataSetChanged();
						RCViewPage.this.refreshUI();
					}
				});
			}
		});
	}

	@Override
	public AbstractPage.MultiPaneMode getMultiPaneMode() {
		return AbstractPage.MultiPaneMode.ON_SUBPAGE_OPEN;
	}


	@Override
	public boolean interceptBackButtonAction() {
		// Back is handled only while the schedule page is showing, and then the schedule content
		// decides; on the feed page the default back behaviour applies.
		if ((this.mainViewPager != null) && (this.mainViewPager.getCurrentPageByIndex() != 0)) {
			return this.schedulePageContent.interceptBackButtonAction();
		}
		return false;
	}


	@Override
	protected void actionQRButton(OLLAUIActionListenerCallback _callback) {
		// Opens the attendance QR scanner and reports the UI action as done right away.
		this.openPage(new QRScanningSubPage(this.mainView));
		_callback.onUIActionCompleted();
	}


	@Override
	protected void actionSecurityButton(OLLAUIActionListenerCallback _callback) {
		// The service is read again at click time because the school info may have changed since
		// the button was shown.
		CampusService securityServiceV2 = this.controller.getModel().getSchoolInfo().getSchoolSecurityServiceV2();

		// The callback is completed only when the security page is actually opened.
		if (securityServiceV2 != null) {
			this.openPage(new CampusSecurityV2SubPage(this.mainView, securityServiceV2));
			_callback.onUIActionCompleted();
		}
	}

	@Override
	public void viewAdded() {
		super.viewAdded();

		// The schedule content is told after the superclass has handled the view being added.
		this.schedulePageContent.viewAdded();
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		// Analytics context follows the visible pager page: the schedule's own context on page 1,
		// otherwise the recommendation view.
		if ((this.mainViewPager != null) && (this.mainViewPager.getCurrentPageByIndex() != 0)) {
			return this.schedulePageContent.getAnalyticsCurrentContext();
		}

		return  OLLAAppContext.RC_VIEW;
	}




	/**
	 * @param _containerListView the list container the adapter feeds
	 * @return a new feed adapter showing announcements and recommended cards
	 */
	@NonNull
	private AbstractFeedArrayAdapter createAdapter(PullToRefreshListViewContainer _containerListView) {
		return new AbstractFeedArrayAdapter(this.controller.getMainActivity(), _containerListView) {

			// Chains two requests: announcements first, then the feed. If either result is null,
			// queryResult gets no list. The _start and _end range is not used to build either
			// request; it is only passed back to queryResult.
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// Requests page 1 with a page size of 1, so at most one announcement is shown in
				// its section.
				final int maxCount = 1;
				RCViewPage.this.controller.getWebserviceAPISubController().getStoreAnnouncements(1,
						maxCount, new GetRequestCallBack<ResourcesListResource<StoreAnnouncement>>() {
					@Override
					protected void requestResult(@Nullable final ResourcesListResource<StoreAnnouncement> _campusAnnouncementList) {
						if (_campusAnnouncementList == null) {
							queryResult(_start, _end, _preRunnable, _postRunnable);
						} else {
							RCViewPage.this.controller.getWebserviceAPISubController().getRecommendationFeedContent(
									new GetRequestCallBack<ResourcesListResource<RecommendationFeed>>() {
								@Override
								protected void requestResult(@Nullable ResourcesListResource<RecommendationFeed> _rcFeedList) {
									if (_rcFeedList == null) {
										queryResult(_start, _end, _preRunnable, _postRunnable);
									} else {
										 // Both lists are non-null here, so the helper returns a
										 // list rather than null and the loop below is safe.
										 List<RecommendedCardsSet> recommendedCardsSetList =
												 RCViewPage.this.createRecommendedCardsSetListFromRCFeedContent(
														_campusAnnouncementList, _rcFeedList);

										 // Flattens sets into titles and cards. Example: one
										 // announcement card and two feed cards plus the feedback
										 // card give [announcements title, card, recommended
										 // title, card, card, yes/no card].
										 List<Object> resultList = new ArrayList<>();
										 for (RecommendedCardsSet t : recommendedCardsSetList) {
											 resultList.add(t.title);
											 resultList.addAll(t.recommendedCardList);
										 }
										 queryResult(_start, _end, _preRunnable, _postRunnable, resultList);
									}
								}
							});
						}
					}
				});
			}

			// Every item gets id 0 and none counts as a duplicate, so the adapter keeps the
			// flattened list exactly as built, titles included.
			@Override
			protected int getObjectId(Object _object) {
				return 0;
			}

			@Override
			protected boolean isDuplicateObject(Object _object) {
				return false;
			}

			// No finite limit is given for a most-recent refresh; the query above ignores the
			// range anyway.
			@Override
			protected int getListRefreshMostRecentItemCount() {
				return Integer.MAX_VALUE;
			}

			// Five view types, matching the values 0 to 4 returned by getItemViewType, so convert
			// views are only reused for the same card kind.
			@Override
			public int getViewTypeCount() {
				return 5;
			}

			@Override
			public int getItemViewType(int _position) {
				Object o = this.getItem(_position);
				if (o instanceof RecommendedCard.RecommendedCardRegular) {
					return 1;
				} else if (o instanceof RecommendedCard.RecommendedCardPost) {
					return 2;
				} else if (o instanceof RecommendedCard.RecommendedCardBigText){
					return 3;
				} else if (o instanceof RecommendedCard.RecommendedCardYesNoTY){
					return 4;
				} else {
					// Anything that is not a card, in practice the section title strings, uses
					// type 0.
					return 0;
				}
			}

			// Each branch mirrors getItemViewType, so the convert view handed to a view holder
			// comes from an item of the same kind.
			@Override
			protected View createView(int _position, Object _object, ViewGroup _parent, final View _convertView) {
				Object o = this.getItem(_position);
				View view = null;

				if (o instanceof RecommendedCard.RecommendedCardRegular) {
					RecommendedCard.RecommendedCardRegular card = (RecommendedCard.RecommendedCardRegular)o;
					view = RecommmendedCardRegularViewHolder.getViewHolder(RCViewPage.this.mainView, _parent, _convertView, card).rootView;
				} else if (o instanceof RecommendedCard.RecommendedCardPost) {
					RecommendedCard.RecommendedCardPost card = (RecommendedCard.RecommendedCardPost)o;
					view = RecommmendedCardPostViewHolder.getViewHolder(RCViewPage.this.mainView, _parent, _convertView, card).rootView;
				} else if (o instanceof RecommendedCard.RecommendedCardBigText) {
					RecommendedCard.RecommendedCardBigText card = (RecommendedCard.RecommendedCardBigText)o;
					view = RecommmendedCardBigTextViewHolder.getViewHolder(RCViewPage.this.mainView, _parent, _convertView, card).rootView;
				} else if (o instanceof RecommendedCard.RecommendedCardYesNoTY) {
					RecommendedCard.RecommendedCardYesNoTY card = (RecommendedCard.RecommendedCardYesNoTY)o;
					view = RecommmendedCardYesNoTYViewHolder.getViewHolder(RCViewPage.this.mainView, _parent, _convertView, card).rootView;
				} else {
					// Title items are Strings, so toString yields the section title itself.
					String title = o.toString();
					view = RecommmendedCardTitleViewHolder.getViewHolder(RCViewPage.this.mainView, _parent, _convertView, title).rootView;
				}
				return view;
			}
		};
	}

	/**
	 * Returns null only when either input is null; otherwise returns a list with the announcement
	 * set first and the recommendation set second, each only when it has cards.
	 */
	@Nullable
	private List<RecommendedCardsSet> createRecommendedCardsSetListFromRCFeedContent(
			@Nullable ResourcesListResource<StoreAnnouncement> _campusAnnouncementList,
			@Nullable ResourcesListResource<RecommendationFeed> _rcFeedList) {

		List<RecommendedCardsSet> resultList = null;

		if ((_rcFeedList != null) && (_campusAnnouncementList != null)) {
			resultList = new ArrayList<>();

			List<RecommendedCard> announcementRecommendedCardList = new ArrayList<>();
			for (StoreAnnouncement campusAnnouncement : _campusAnnouncementList.resourcesList) {
				// Null announcements give null and are skipped, so the section holds only real
				// entries.
				RecommendedCard.RecommendedCardBigText bigText = this.campusAnnouncementToRegularCard(campusAnnouncement);
				if (bigText != null) {
					announcementRecommendedCardList.add(bigText);
				}
			}

			List<RecommendedCard> basicRecommendedCardList = new ArrayList<>();
			for (RecommendationFeed content : _rcFeedList.resourcesList) {
				// Each feed item is converted on its own; a parse error or any other throwable
				// skips just that item and keeps the rest.
				try {
					RecommendedCard recommendedCard = this.recommendationFeedToRecommendedCard(content);
					if (recommendedCard != null) {
						basicRecommendedCardList.add(recommendedCard);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			if (!announcementRecommendedCardList.isEmpty()) {
				resultList.add(new RecommendedCardsSet(this.controller.getMainActivity().getString(R.string.campus_announcements), announcementRecommendedCardList));
			}
			if (!basicRecommendedCardList.isEmpty()) {
				// The feedback card is added only while not dismissed and only when there are feed
				// cards to judge; every answer path below sets the dismissed flag, so later builds
				// leave it out.
				if (!this.controller.getSettingsManager().isRecommendationFeedbackDismissed()) {
					RecommendedCard.RecommendedCardYesNoTY yesNoArea = new RecommendedCard.RecommendedCardYesNoTY();
					yesNoArea.questionText = this.controller.getMainActivity().getString(R.string.are_these_recommendations_relevant_to_you);
					// Up arrow means "relevant": dismiss the question and record a useful-feedback
					// event.
					yesNoArea.cardUpArrowClickRunnable = new Runnable() {
						@Override
						public void run() {
							IAnalyticsAppScreen currentAnalyticsContext = RCViewPage.this.controller.getCurrentAnalyticsContext();

							RCViewPage.this.controller.getSettingsManager().setRecommendationFeedbackDismissed(true);
							RCViewPage.this.controller.getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(
									currentAnalyticsContext,
									OLLAAppAction.PERSONALIZATION_FEEDBACK_USEFUL, null, null));
						}
					};

					// Down arrow records a not-useful event at once and asks whether the user will
					// give feedback; the dialog's Yes and No each dismiss the question.
					yesNoArea.cardDownArrowClickRunnable = new Runnable() {
						@Override
						public void run() {
							AndroidUtils.OLLDialogParams params = new AndroidUtils.OLLDialogParams(RCViewPage.this.controller.getMainActivity());
							params.setMessage(R.string.would_you_like_to_provide_feedback_question);
							params.setYesOptionText(R.string.yes);
							params.setNoOptionText(R.string.no);

							// Yes opens an external survey page with the system default handler
							// and records that the survey was accepted.
							params.setYesActionRunnable(new Runnable() {
								@Override
								public void run() {
									IAnalyticsAppScreen currentAnalyticsContext = RCViewPage.this.controller.getCurrentAnalyticsContext();

									RCViewPage.this.controller.openUrlWithSystemDefault("https://www.research.net/r/3DSRYGZ");
									RCViewPage.this.controller.getSettingsManager().setRecommendationFeedbackDismissed(true);
									RCViewPage.this.controller.getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(
											currentAnalyticsContext,
											OLLAAppAction.PERSONALIZATION_FEEDBACK_ACCEPT_SURVEY, null, null));
								}
							});
							params.setNoActionRunnable(new Runnable() {
								@Override
								public void run() {
									IAnalyticsAppScreen currentAnalyticsContext = RCViewPage.this.controller.getCurrentAnalyticsContext();

									RCViewPage.this.controller.getSettingsManager().setRecommendationFeedbackDismissed(true);
									RCViewPage.this.controller.getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(
											currentAnalyticsContext,
											OLLAAppAction.PERSONALIZATION_FEEDBACK_DECLINE_SURVEY, null, null));
								}
							});

							// The context is captured before the dialog is shown, so the
							// not-useful event is tied to the screen the user voted from.
							IAnalyticsAppScreen currentAnalyticsContext = RCViewPage.this.controller.getCurrentAnalyticsContext();
							AndroidUtils.showOLLDialog(params);
							RCViewPage.this.controller.getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(
									currentAnalyticsContext,
									OLLAAppAction.PERSONALIZATION_FEEDBACK_NOT_USEFUL, null, null));

						}
					};

					// Appended last, so the feedback card follows all recommended cards in the
					// list.
					basicRecommendedCardList.add(yesNoArea);
				}

				// The set title comes from the activity's string resources, as with the
				// announcements set.
				resultList.add(new RecommendedCardsSet(this.controller.getMainActivity().getString(R.string.recommended_for_you), basicRecommendedCardList));
			}
		}

		return resultList;
	}

	@Nullable
	private RecommendedCard.RecommendedCardBigText campusAnnouncementToRegularCard(@Nullable final StoreAnnouncement _campusAnnouncement) {
		if (_campusAnnouncement == null) {
			return null;
		}

		// The announcement is known to be non-null here, which filterAnnouncementMessageString
		// relies on since it reads the message directly.
		String text =this.filterAnnouncementMessageString(_campusAnnouncement);

		RecommendedCard.RecommendedCardBigText card = new RecommendedCard.RecommendedCardBigText();
		card.bgImage = new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_announcementcard);
		card.bgImageUnderlayDrawableId = R.drawable.campus_announcement_card_background_gradient;
		card.titleText = _campusAnnouncement.subject;
		card.bodyText = text;
		// Clicking an announcement card opens the announcements list page rather than that single
		// announcement.
		card.cardClickRunnable = new Runnable() {
			@Override
			public void run() {
				RCViewPage.this.mainView.openPage(new CampusAnnouncementsSubPage(RCViewPage.this.mainView));
			}
		};
		return card;
	}

	/**
	 * A null, empty or blank message is returned as is, and so is a one-line message.
	 */
	private String filterAnnouncementMessageString(@Nullable final StoreAnnouncement _campusAnnouncement) {
		String text = _campusAnnouncement.message;
		if (!Utils.isTrimmedStringNullOrEmpty(text)) {
			// Keep the first line and the non-blank lines after it, without the last line
			String[] split = text.split("\n");
			// Java's split drops trailing empty strings. Example: "A\n\nB\nC" splits into four
			// parts and becomes "A\nB"; "A\nB\n" splits into ["A", "B"] and becomes "A".
			if (split.length != 1) {
				StringBuilder newText = new StringBuilder();
				newText.append(split[0]);
				for (int i = 1; i < split.length - 1; i++) {
					String s = split[i];
					if (!Utils.isTrimmedStringNullOrEmpty(s)) {
						newText.append("\n").append(s);
					}
				}
				text = newText.toString();
			}
		}
		return text;
	}

	/**
	 * Maps a feed item by obj_type: 3 gives an event card, 1 gives a wall-post card, any other
	 * type gives null and gets no vote runnables.
	 */
	@SuppressWarnings("boxing")
	@Nullable
	private RecommendedCard recommendationFeedToRecommendedCard(@Nullable final RecommendationFeed _recommendationFeed) throws JSONException {
		if (_recommendationFeed == null) {
			return null;
		}
		RecommendedCard card = null;
		if (_recommendationFeed.obj_type == 3) {
			final EventBasicRecommendation event = new EventBasicRecommendation(_recommendationFeed.rawJSONObject);
			String imageUrl = event.getThumbImageUrl();
			// The gradient overlay is used only when the event has no thumbnail URL, to give the
			// card a background.
			Integer overlayImageResource = null;
			if (Utils.isTrimmedStringNullOrEmpty(imageUrl)) {
				overlayImageResource = R.drawable.event_card_background_gradient;
			}

			RecommendedCard.RecommendedCardRegular regularCard = new RecommendedCard.RecommendedCardRegular();
			{
				regularCard.bgImage = new AndroidImageLoaderUtils.OLLLoadableImage(imageUrl);
				regularCard.fgDrawableResId = overlayImageResource;
				regularCard.titleText = event.title;
				// event.start is taken as seconds and scaled to milliseconds; for example 1,000
				// becomes 1,000,000 ms.
				regularCard.descriptionText = DateFormatUtils.getLongDateTimeStringFromTimeEpochMillis(event.start * 1000L);
				regularCard.cardClickRunnable = new Runnable() {
					@Override
					public void run() {
						RCViewPage.this.openPage(new EventDetailsSubPage(RCViewPage.this.mainView, event.id));
					}
				};
			}
			card = regularCard;
		} else if (_recommendationFeed.obj_type == 1) {
			// Parses the raw JSON as a wall thread; its id is what the comments page is opened
			// with.
			final CampusWallThreadBasicRecommendation wallThread = new CampusWallThreadBasicRecommendation(_recommendationFeed.rawJSONObject);
			RecommendedCard.RecommendedCardPost postCard = new RecommendedCard.RecommendedCardPost();
			{
				postCard.userAvatarImage = new AndroidImageLoaderUtils.OLLLoadableImage(wallThread.avatar_thumb);
				postCard.userNameText = wallThread.display_name;
				postCard.postText = wallThread.message;
				postCard.postImage = new AndroidImageLoaderUtils.OLLLoadableImage(wallThread.image_thumb_url);
				postCard.commentsCount = wallThread.comment_count;
				postCard.cardClickRunnable = new Runnable() {
					@Override
					public void run() {
						RCViewPage.this.mainView.openPage(new FeedCommentsSubPage(RCViewPage.this.mainView, wallThread.id));
					}
				};
			}

			card = postCard;
		}

		// Create voting runnables
		if (card != null) {
			// Seeds the arrows from the item's current vote_type, using the feed item's id and
			// type for the later PUT.
			this.createVoteRecommendedContentRunnables(card, _recommendationFeed.id, _recommendationFeed.obj_type, _recommendationFeed.vote_type);
		}
		return card;
	}

	/**
	 * Arrow state: vote 1 fills up, -1 fills down, 0 fills neither. A filled arrow's click sends 0
	 * (remove vote); an empty one sends its own direction. Example: vote -1 gives up target 1 and
	 * down target 0.
	 */
	private void createVoteRecommendedContentRunnables(@Nullable final RecommendedCard _recommendedCard, int _id, int _objType, int _vote) {


		if (_recommendedCard != null) {
			_recommendedCard.cardUpArrowFilled = (_vote == 1);
			_recommendedCard.cardDownArrowFilled = (_vote == -1);
			// The runnables are replaced on each call, so after a vote the next click starts from
			// the newly shown vote.
			_recommendedCard.cardUpArrowClickRunnable = this.createVoteRecommendedContentRunnable(_recommendedCard,
					_id, _objType, _vote,
					_recommendedCard.cardUpArrowFilled ? 0 :  1);

			_recommendedCard.cardDownArrowClickRunnable = this.createVoteRecommendedContentRunnable(_recommendedCard,
					_id, _objType, _vote,
					_recommendedCard.cardDownArrowFilled ? 0 : -1);

		}
	}

	/**
	 * Builds one arrow's click action, holding the vote shown before the click (source) and the
	 * vote to send (target).
	 */
	@NonNull
	private Runnable createVoteRecommendedContentRunnable(@NonNull final RecommendedCard _recommendedCard,
			final int _recommendationFeedId, final int _recommendationFeedObjType, final int _sourceVoteType, final int _targetVoteType) {
		return new Runnable() {
			@Override
			public void run() {
				// Show the target vote right away, before the request completes
				RCViewPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						RCViewPage.this.createVoteRecommendedContentRunnables(_recommendedCard, _recommendationFeedId, _recommendationFeedObjType, _targetVoteType);
						RCViewPage.this.mainListViewCardAdapter.notifyDataSetInvalidated();
					}
				});
				// Sends the target vote. On failure the card goes back to the source vote; on
				// success it takes the server's vote_type, which may differ from the target.
				RCViewPage.this.controller.getWebserviceAPISubController().putUserContentVote(_recommendationFeedId, _recommendationFeedObjType, _targetVoteType, new PutRequestCallBack<UserContentVote>() {
					@Override
					protected void requestResult(@Nullable final UserContentVote _resource) {
						if (_resource == null) { // if put failed, revert back to the original source vote type
							RCViewPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									RCViewPage.this.createVoteRecommendedContentRunnables(_recommendedCard, _recommendationFeedId, _recommendationFeedObjType, _sourceVoteType);
									RCViewPage.this.mainListViewCardAdapter.notifyDataSetInvalidated();
								}
							});
						} else {
							RCViewPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Rebuilding from the server's value keeps arrow fill and the
									// next click's targets consistent with what was stored.
									RCViewPage.this.createVoteRecommendedContentRunnables(_recommendedCard, _recommendationFeedId, _recommendationFeedObjType, _resource.vote_type);
									RCViewPage.this.mainListViewCardAdapter.notifyDataSetInvalidated();
								}
							});

						}
					}

				});
				// The analytics action follows the target only: 1 is up, -1 is down, and 0 counts
				// as unvoted.
				OLLAAppAction appRecord = OLLAAppAction.RECOMMENDATION_CARD_UNVOTED;
				if (_targetVoteType == 1) {
					appRecord = OLLAAppAction.RECOMMENDATION_CARD_UP;
				} else if (_targetVoteType == -1) {
					appRecord = OLLAAppAction.RECOMMENDATION_CARD_DOWN;
				}
				RCViewPage.this.controller.getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(RCViewPage.this.controller.getCurrentAnalyticsContext(), appRecord, null, null));
			}
		};
	}

}
