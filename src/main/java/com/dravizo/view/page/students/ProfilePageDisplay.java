/*
 * Builds and fills a user's profile header. The header has a cover picture, a round avatar, the
 * user's name, a status line and a block of tappable rows that open the user's own content and
 * academic integrations. ProfileDisplay finds and holds the header's views. updateHeaderView sends
 * the filling work to the UI thread, where updateHeaderViewRun sets the pictures and text and then
 * rebuilds both row lists. An instance ties this to the session's current user, and initComponents
 * must run before refreshUI because refreshUIRun reads the profileDisplay field it sets. Row
 * creation goes through a chain of overloads that all end in one that builds, styles and attaches
 * a single row.
 */
package com.dravizo.view.page.students;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.events.MyAttendedEventsSubPage;
import com.dravizo.view.page.events.MyUpcomingEventsSubPage;
import com.dravizo.view.page.feed.MyFeedPostsSubPage;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;
import com.dravizo.view.page.integration.IntegrationConfigPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.SchoolCourseListSubPage;

import java.util.Iterator;

@SuppressLint("InflateParams")
public class ProfilePageDisplay {
	
	
	private final MainView mainView;
	private final OLLController controller;
	private final ProfilePage parent;
	
	/**
	 * Set only by initComponents and null until then; refreshUIRun passes it on without a check.
	 */
	private ProfileDisplay profileDisplay;
	
	public ProfilePageDisplay(MainView mainView, ProfilePage parent) {
		this.mainView = mainView;
		// The controller is taken from mainView once and kept for the instance's lifetime.
		this.controller = mainView.getController();
		this.parent = parent;
	}

	/**
	 * Opens full screen for picture.
	 * 
	 * @param _url
	 */
	private static void actionOpenUserPictureUrl(OLLController controller, String _url) {
		// A null or empty URL makes the tap do nothing. For example, a user with no cover photo
		// gets the avatar as background, but tapping that background passes the empty cover URL
		// and opens nothing.
		if (!Utils.isStringNullOrEmpty(_url)) {
			MainView mainView = controller.getMainView();
			mainView.openPage(new FullImageDisplaySubPage(mainView, _url, true));
		}
	}
	
	
	private static void addHorizontalSeparatorViewToLinearLayout(OLLController controller, LinearLayout _parent) {
		// The separator is inflated against _parent so it gets that parent's layout params, but
		// with attachToRoot false, so the explicit addView appends exactly one separator at the
		// end.
		_parent.addView(controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, _parent, false));
	}

	/**
	 * @param _controller
	 * @param _profileDisplay
	 * @param _courseAcademicAccountInfo
	 * @param _courseIntegrationData
	 */
	private static void addIntegrationRowRowToProfileOptionsLinearLayout(@NonNull final OLLController _controller, @NonNull ProfileDisplay _profileDisplay, @NonNull final AcademicAccountInfo _courseAcademicAccountInfo, @NonNull final IntegrationData _courseIntegrationData) {
		// Each integration row brings its own leading separator, so the integration list starts
		// with a separator even before its first row.
		addHorizontalSeparatorViewToLinearLayout(_controller, _profileDisplay.integrationContainer);

		OLLAOnClickListener onClickListener = new OLLAOnClickListener(OLLAAppAction.INTEGRATION_DETAILS) {
			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
				MainView mainView = _controller.getMainView();
				// The page is opened for the same account and integration that built this row, and
				// completion is reported only after openPage returns.
				mainView.openPage(new IntegrationConfigPage(mainView, _courseAcademicAccountInfo, _courseIntegrationData));
				_callback.onUIActionCompleted();
			}
		};

		String row_text_string;
		// A null academic account means the integration is not linked yet, so the row offers the
		// connect action. Otherwise it shows the connected status. Both strings take the
		// integration's short name as their format argument.
		if (_courseAcademicAccountInfo.getAcademicAccount() == null) {
			row_text_string = _controller.getMainActivity().getString(R.string.integration_connect_action_text, _courseIntegrationData.integration_short_name);
		} else {
			row_text_string = _controller.getMainActivity().getString(R.string.integration_connected_status_text, _courseIntegrationData.integration_short_name);
		}
		addRowToProfileOptionsLinearLayout(_controller, _profileDisplay.integrationContainer, new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_integrations), row_text_string, onClickListener);
	}
	
	/**
	 * 
	 * @param controller
	 * @param _layout
	 * @param res
	 * @param _stringResId
	 */
	private static void addRowToProfileOptionsLinearLayout(OLLController controller, LinearLayout _layout, int res, int _stringResId, OLLAOnClickListener _onClickListener) {
		// Resolves the string resource and passes it down the overload chain: string id, then
		// string, then loadable image, then builder, then the final row insertion.
		addRowToProfileOptionsLinearLayout(controller, _layout, res, controller.getMainActivity().getString(_stringResId), _onClickListener);
	}
	
	/**
	 * 
	 * @param controller 
	 * @param _layout
	 * @param res
	 * @param _string
	 */
	private static void addRowToProfileOptionsLinearLayout(OLLController controller, LinearLayout _layout, int res, String _string, OLLAOnClickListener _onClickListener) {
		addRowToProfileOptionsLinearLayout(controller, _layout, new AndroidImageLoaderUtils.OLLLoadableImage(res), _string, _onClickListener);
	}
	
	private static void addRowToProfileOptionsLinearLayout(OLLController controller, LinearLayout _layout, AndroidImageLoaderUtils.OLLLoadableImage _img, String _string, OLLAOnClickListener _onClickListener) {
		// Plain option rows use the medium layout with a 24-size icon and no icon outline; badge
		// rows are built separately with a side-hint layout.
		SimpleListElementDisplay.SLEDParams.Builder row_params = new SimpleListElementDisplay.SLEDParams.Builder().setLayout(SimpleListElementDisplay.RowLayout.MEDIUM_ROW).setIconSize(24)
				.setIconBackgroundOutline(false).setIcon(_img)
				.setTitle(_string);

		addRowToProfileOptionsLinearLayout(controller, _layout, row_params, _onClickListener);
	}
	
	/**
	 * 
	 * @param controller 
	 * @param _layout The linearlayout container
	 * @param _params The param to build the row
	 * @param _onClickListener The onclicklistener for the implication to be done if clicked
	 */
	private static void addRowToProfileOptionsLinearLayout(OLLController controller, LinearLayout _layout, SimpleListElementDisplay.SLEDParams.Builder _params, OLLAOnClickListener _onClickListener) {
		// A fresh standalone view holder is made for every row, with no parent or recycled view.
		// The font and the 16sp text size are set afterwards, so they override whatever the row
		// layout defines.
		SimpleListElementDisplay.SimpleListElementViewHolder vh = SimpleListElementDisplay.getViewHolderForListAdapter(controller.getMainActivity(), null, null, _params);
		vh.titleTextView.setTypeface(Fonts.getLatoRegular(controller.getMainActivity()));
		vh.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		
		View view = vh.rootView;
		
		// The background drawable is applied to the row before it is added, so that drawable
		// decides the pressed look of the whole row.
		OLLRFBGDrawable.createSquareLightBgNoBorder(view);
		_layout.addView(view);
		view.setOnClickListener(_onClickListener);
	}

	/**
	 * Badge-row variant: it always adds to myAppThingsContainer, whatever _profileDisplay holds,
	 * and shows an unread counter beside the title.
	 */
	private static void addRowToProfileOptionsLinearLayout(OLLController controller, ProfileDisplay _profileDisplay, int _iconRes, int _stringResId, int unreadCounter, OLLAOnClickListener _onClickListener) {
		
		String hintText = null;
		AndroidImageLoaderUtils.OLLLoadableImage hintIcon = null;
		// A counter of zero or below leaves hint text and hint icon null, so no badge is set. A
		// positive count is formatted by getUnreadCounter2DigitStrings and placed on a red circle.
		if(unreadCounter > 0){
			hintText = AndroidUtils.getUnreadCounter2DigitStrings(unreadCounter);
			hintIcon = new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.red_circle_background);
		}
		SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
				.setLayout(SimpleListElementDisplay.RowLayout.MEDIUM_ROW_SIDE_HINT)
				.setIconSize(24)
				.setIconBackgroundOutline(false)
				.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(_iconRes))
				.setHintIcon(hintIcon)
				.setHintText(hintText)
				.setTitle(controller.getMainActivity().getString(_stringResId));
		addRowToProfileOptionsLinearLayout(controller, _profileDisplay.myAppThingsContainer, params, _onClickListener);
	}

	/**
	 * Wraps an already inflated header view and gives the avatar a white outline 2dp wide. The dp
	 * value is converted to pixels and truncated by the int cast; at density 3 this gives 6px.
	 */
	public static ProfileDisplay createProfileHeaderView(View componentView) {
		ProfileDisplay profileDisplay = new ProfileDisplay(componentView);
		profileDisplay.profileImageView.getImageView().setOutlineColor(Color.WHITE);
		profileDisplay.profileImageView.getImageView().setOutlineWidth((int)AndroidUtils.dipToPixels(componentView.getContext(), 2));
		return profileDisplay;
	}

	/**
	 * Refresh the header view on the Ui thread
	 */
	private void refreshUIRun() {
		// With no logged-in user nothing is changed, and the header keeps whatever it showed
		// before. Passing false marks this as the profile page itself, so the option rows are
		// built.
		final User currentUser = this.controller.getSessionManager().getCurrentUser();
		if (currentUser != null) {
			updateHeaderView(this.controller, this.profileDisplay, currentUser, false);
		}
	}

	/**
	 * Method to update the header view with the info of the corresponding User
	 * object.
	 * @param _controller
	 * @param _profileDisplay
	 * @param _currentUser
	 * @param _notOnProfilePage
	 */
	public static void updateHeaderView(final OLLController _controller, final ProfileDisplay _profileDisplay, final User _currentUser, final boolean _notOnProfilePage) {
		// runOnUiThread runs the work at once when the caller is already on the UI thread and
		// queues it otherwise. The captured user object is also used later by the picture click
		// listeners.
		_controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateHeaderViewRun(_controller, _profileDisplay, _currentUser, _notOnProfilePage);
			}
		});
	}
	/**
	 * @param _controller
	 * @param _profileDisplay
	 * @param _notOnProfilePage 
	 */
	private static void updateHeaderViewMyProfileContainerRun(final OLLController _controller, final ProfileDisplay _profileDisplay, boolean _notOnProfilePage) {
		// Both containers are emptied first so that repeated refreshes replace the rows instead of
		// appending duplicates.
		_profileDisplay.myAppThingsContainer.removeAllViews();
		_profileDisplay.integrationContainer.removeAllViews();

		// Becomes true if the feature block runs or at least one integration row is added; it
		// decides whether the whole block is shown.
		boolean visible = false;
		AppConfiguration appConf = _controller.getModel().getSchoolInfo().getAppConfiguration();
		// Off the profile page, or with no app configuration, no feature rows are added.
		// Integrations can still make the block visible in the second case.
		if (!_notOnProfilePage && appConf != null) {
			visible = true;
			
			// Add features to the corresponding list if they are enabled
			
			OLLAOnClickListener friendsOnClickListener = new OLLAOnClickListener(OLLAAppAction.VIEW_MY_FRIENDS) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
					MainView mainView = _controller.getMainView();
					mainView.openPage(new MyFriendsSubPage(mainView));
					_callback.onUIActionCompleted();
				}
			};
			OLLAOnClickListener myPostsOnClickListener = new OLLAOnClickListener(OLLAAppAction.VIEW_MY_POSTS) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
					MainView mainView = _controller.getMainView();
					mainView.openPage(new MyFeedPostsSubPage(mainView));
					_callback.onUIActionCompleted();
				}
			};
			OLLAOnClickListener myCoursesOnClickListener = new OLLAOnClickListener(OLLAAppAction.VIEW_MY_COURSES) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
					MainView mainView = _controller.getMainView();
					mainView.openPage(new SchoolCourseListSubPage(mainView));
					_callback.onUIActionCompleted();
				}
			};
			OLLAOnClickListener myGroupsOnClickListener = new OLLAOnClickListener(OLLAAppAction.VIEW_MY_GROUPS) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
					MainView mainView = _controller.getMainView();
					mainView.openPage(new MyGroupsSubPage(mainView));
					_callback.onUIActionCompleted();
				}
			};
			OLLAOnClickListener myUpcomingEventsOnClickListener = new OLLAOnClickListener(OLLAAppAction.VIEW_MY_UPCOMING_EVENTS) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
					MainView mainView = _controller.getMainView();
					mainView.openPage(new MyUpcomingEventsSubPage(mainView));
					_callback.onUIActionCompleted();
				}
			};
			OLLAOnClickListener myAttendedEventsOnClickListener = new OLLAOnClickListener(OLLAAppAction.VIEW_MY_ATTENDED_EVENTS) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
					MainView mainView = _controller.getMainView();
					mainView.openPage(new MyAttendedEventsSubPage(mainView));
					_callback.onUIActionCompleted();
				}
			};
			
			// The features added to the profile page
			
			if (_controller.getModel().getSchoolInfo().isChatEnabled()) {
				addRowToProfileOptionsLinearLayout(_controller, _profileDisplay.myAppThingsContainer, R.drawable.ic_profile, R.string.my_friends, friendsOnClickListener);
			}
			if (_controller.getModel().getSchoolInfo().isCampusWallEnabled()) {
				addHorizontalSeparatorViewToLinearLayout(_controller, _profileDisplay.myAppThingsContainer);
				addRowToProfileOptionsLinearLayout(_controller, _profileDisplay.myAppThingsContainer, R.drawable.ic_all, R.string.my_feed_posts, myPostsOnClickListener);
			}
			addHorizontalSeparatorViewToLinearLayout(_controller, _profileDisplay.myAppThingsContainer);
			// The courses row does not depend on any school flag, so whenever this block runs the
			// block holds at least one row.
			addRowToProfileOptionsLinearLayout(_controller, _profileDisplay.myAppThingsContainer, R.drawable.ic_courses, R.string.my_courses, myCoursesOnClickListener);
			if (_controller.getModel().getSchoolInfo().isGroupWallEnabled()) {
				addHorizontalSeparatorViewToLinearLayout(_controller, _profileDisplay.myAppThingsContainer);
				// Groups use the badge overload, which takes the whole ProfileDisplay and shows
				// the current unread count of the group feed.
				addRowToProfileOptionsLinearLayout(_controller, _profileDisplay, R.drawable.ic_groups, R.string.my_groups, _controller.getModel().getUnreadContentCounter().getCurrentCounterSGFeed(), myGroupsOnClickListener);
			}
			if (_controller.getModel().getSchoolInfo().isEventsEnabled()) {
				addHorizontalSeparatorViewToLinearLayout(_controller, _profileDisplay.myAppThingsContainer);
				addRowToProfileOptionsLinearLayout(_controller, _profileDisplay.myAppThingsContainer, R.drawable.ic_eventsupcoming, R.string.my_upcoming_events, myUpcomingEventsOnClickListener);
			}
			if (_controller.getModel().getSchoolInfo().isAttendanceEnabled()) {
				addHorizontalSeparatorViewToLinearLayout(_controller, _profileDisplay.myAppThingsContainer);
				addRowToProfileOptionsLinearLayout(_controller, _profileDisplay.myAppThingsContainer, R.drawable.ic_eventsattended, R.string.my_attended_events, myAttendedEventsOnClickListener);
			}
		}
		// Integration rows appear only on the profile page. Null entries and entries without
		// integration data are skipped. A row is added only when the integration has user data,
		// user event data or course data, and each such row makes the block visible.
		if (!_notOnProfilePage) {
			Iterator<AcademicAccountInfo> it = _controller.getAcademicAccountManager().getAcademicAccountInfoList().iterator();
			while (it.hasNext()) {
				AcademicAccountInfo next = it.next();
				IntegrationData courseIntegrationData = next == null ? null : next.getIntegrationData();
				if(courseIntegrationData != null){
					if (courseIntegrationData.has_user_data || courseIntegrationData.has_user_event_data || courseIntegrationData.has_course_data) {
						addIntegrationRowRowToProfileOptionsLinearLayout(_controller, _profileDisplay, next, courseIntegrationData);
						visible = true;
					}
				}
			}
		}
		if(visible){
			_profileDisplay.myProfileContainer.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the block from layout entirely, so no empty space is left below the
			// header.
			_profileDisplay.myProfileContainer.setVisibility(View.GONE);
		}
	}

	/**
	 *  Update the header view with the info of the corresponding User object.
	 *  Must be run on UI thread
	 * @param _controller
	 * @param _profileDisplay
	 * @param _currentUser
	 * @param _notOnProfilePage
	 */
	private static void updateHeaderViewRun(final OLLController _controller, final ProfileDisplay _profileDisplay, @NonNull final User _currentUser, boolean _notOnProfilePage) {

		String backgroundPic = _currentUser.cover_photo_url;
		// Null and empty are treated alike, so an empty cover URL also falls back to the avatar.
		if (Utils.isStringNullOrEmpty(backgroundPic)) {
			// Default background picture is the profile picture
			backgroundPic = _currentUser.avatar_url;
		}

		// Size the top container holding the background picture
		ViewGroup.LayoutParams layoutParam = _profileDisplay.topContainer.getLayoutParams();

		// height of the top container is the smallest side of the screen divided by 2.5
		layoutParam.height = (int)((Math.min(AndroidUtils.getScreenWidth(_controller.getMainActivity()), AndroidUtils.getScreenHeight(_controller.getMainActivity())) / 2.5));
		// Example: on a 1080x1920 screen the smaller side is 1080, and 1080 / 2.5 gives a height
		// of 432 pixels, in either orientation.
		_profileDisplay.topContainer.setLayoutParams(layoutParam);
		
		// Center the profile picture vertically on the bottom edge of the background
		ViewGroup.MarginLayoutParams profileImageLayoutParam = (ViewGroup.MarginLayoutParams) _profileDisplay.profileImageView.getLayoutParams();
		// Putting the avatar's top at container height minus half its own height centres it on the
		// bottom edge: 432 - 200/2 = 332. This needs a fixed pixel height in the avatar's layout
		// params and a parent that gives MarginLayoutParams, or the cast fails.
		profileImageLayoutParam.topMargin = layoutParam.height - profileImageLayoutParam.height / 2;
		_profileDisplay.profileImageView.setLayoutParams(profileImageLayoutParam);
		
		// Uses the resolved URL, which may be the avatar fallback chosen above.
		_profileDisplay.backgroundImageView.setBitmapUrl(backgroundPic);

		_profileDisplay.backgroundImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_PROFILE_VIEW_BACKGROUND_PICTURE) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
				// Opens the original cover URL, not the fallback, so a tap only works when a real
				// cover photo exists.
				actionOpenUserPictureUrl(_controller, _currentUser.cover_photo_url);
				_callback.onUIActionCompleted();
			}
		});

		_profileDisplay.nameTextView.setText(_currentUser.username);
		// The small thumbnail fills the round view; a tap opens the full avatar_url instead.
		_profileDisplay.profileImageView.setBitmapUrl(_currentUser.avatar_thumb_url);
		_profileDisplay.profileImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_PROFILE_VIEW_PROFILE_PICTURE) {
			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
				actionOpenUserPictureUrl(_controller, _currentUser.avatar_url);
				_callback.onUIActionCompleted();
			}
		});

		_profileDisplay.statusTextView.setLinksClickable(true);
		_profileDisplay.statusTextView.setText(_currentUser.looking_for);
		// An empty status hides the view, so no blank line is left under the name.
		int visibility = Utils.isStringNullOrEmpty(_currentUser.looking_for) ? View.GONE : View.VISIBLE;
		_profileDisplay.statusTextView.setVisibility(visibility);

		// Rows are rebuilt last, on the same UI-thread pass, after the header content.
		updateHeaderViewMyProfileContainerRun(_controller, _profileDisplay, _notOnProfilePage);
	}

	/**
	 * Create the view by calling createProfileHeaderView(view) and refresh the UI
	 * @param view
	 */
	public void initComponents(View view) {
		// Wraps the given view in a ProfileDisplay and applies the current user to it.
		this.profileDisplay = createProfileHeaderView(view);
		refreshUI();
	}

	/**
	 *  Refresh the header view info on the UI Thread
	 */
	void refreshUI() {
		// Only posts the work; the current user is read when refreshUIRun runs, not when refreshUI
		// is called.
		ProfilePageDisplay.this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProfilePageDisplay.this.refreshUIRun();
			}
		});
	}


	/**
	 * Object containing all the UI views to display for a user
	 *
	 */
	public static final class ProfileDisplay{

		/**
		 * The root of the inflated header; every other field is looked up inside it.
		 */
		public final View view;

		/**
		 * Parameters related to the background view
		 */
		public final View topContainer;
		public final WebImageView backgroundImageView;
		/**
		 * Parameters related to the header view
		 */
		public final WebRoundImageView profileImageView;
		public final TextView nameTextView;
		public final TextView statusTextView;
		
		/**
		 * Parameters related to the my profile view
		 */
		public final View myProfileContainer;
		
		/**
		 * These two containers are private and are filled only by the row builders in the
		 * enclosing class; every header update empties and refills them.
		 */
		private final LinearLayout myAppThingsContainer;
		private final LinearLayout integrationContainer;

		/**
		 * 
		 * @param view
		 */
		public ProfileDisplay(View view) {
			this.view = view;
			
			// Every lookup uses a fixed id in the given view. The casts throw ClassCastException
			// if the layout uses other view types for these ids.
			topContainer = this.view.findViewById(R.id.component_profile_display_top_container);

			backgroundImageView = (WebImageView) this.view.findViewById(R.id.component_profile_display_background_imageview);

			profileImageView = (WebRoundImageView) this.view.findViewById(R.id.component_profile_display_profile_imageview);
			nameTextView = (TextView) this.view.findViewById(R.id.component_profile_display_name_textview);
			statusTextView = (TextView)this.view.findViewById(R.id.component_profile_display_status_textview);

			myProfileContainer = this.view.findViewById(R.id.component_profile_display_my_profile_container);
			AndroidUtils.createDummyInterceptingClickListener(myProfileContainer);
			
			myAppThingsContainer = (LinearLayout) this.view.findViewById(R.id.component_profile_display_my_profile_my_app_things_container);

			integrationContainer = (LinearLayout)this.view.findViewById(R.id.component_profile_display_my_profile_integration_container);
		}
	}
}
