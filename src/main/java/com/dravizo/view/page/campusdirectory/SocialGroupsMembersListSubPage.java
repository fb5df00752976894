/*
 * Shows a paged, pull-to-refresh list of one social group's members, with a join button above it.
 * When no positive group id is given, the adapter's first query looks up the group by store id and
 * keeps its id in socialGroupId before asking for users. Each page of users is processed on the UI
 * thread, where String title rows are inserted before the first leader and before the first
 * regular member, so the adapter holds a mix of User and String items. The join button follows
 * joinRequestOnGoing and the model's known groups. Tapping a User row opens that user's page.
 */
package com.dravizo.view.page.campusdirectory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.UserGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This sub page represents the list of members of a social group
 * 
 */
public class SocialGroupsMembersListSubPage extends AbstractSubPage {
	
	private final Store store;
	/**
	 * Set to -1 when store is null; it is only read by the group lookup in refreshQuery.
	 */
	private final int storeId;
	/**
	 * Not final because refreshQuery stores the looked-up group id here when it is zero or below;
	 * the join action and the membership check read it afterwards.
	 */
	private int socialGroupId;

	private View joinGroupContainer;
	private View joinGroupButton;
	private View joinGroupProgressBar;

	/**
	 * Blocks a second join request while one is pending, and makes updateJoinGroupUIRun show the
	 * progress bar instead of the button.
	 */
	private boolean joinRequestOnGoing = false;

	/**
	 * User ids in this set are skipped by isIgnoredObject, removed from fetched pages, and never
	 * count as regular members when placing the members title.
	 */
	private final Set<Integer> executiveAppUserIdSet = new TreeSet<>();

	/**
	 * Items are either User rows or String title rows; createView and the click listener branch on
	 * this.
	 */
	private AbstractFeedArrayAdapter<Object> listAdapter;

	/**
	 * @param mainView
	 * @param store
	 * @param socialGroupId
	 */
	public SocialGroupsMembersListSubPage(MainView mainView, Store store, int socialGroupId) {
		super(mainView);

		this.store = store;
		this.storeId = this.store == null ? -1 : this.store.id;
		this.socialGroupId = socialGroupId;
	}

	private void actionJoinGroupButton() {

		// Proceeds only when the controller's login check returns false and no join request is
		// already pending.
		if (this.controller.actionIsPromptForLoginIfNecessary() == false && this.joinRequestOnGoing == false) {

			// The flag is set before the request so that the spinner shows at once and further
			// taps are ignored until the callback clears it.
			this.joinRequestOnGoing = true;
			this.updateJoinGroupUI();

			this.controller.getWebserviceAPISubController().actionSetSocialGroupMembership(this.socialGroupId, true, new Callback<Boolean>() {
				@Override
				public void result(@Nullable Boolean result) {

					// The flag is cleared whatever the outcome, so the button can be tapped again.
					// Only Boolean.TRUE reloads the list; a null or false result leaves it as it
					// is.
					SocialGroupsMembersListSubPage.this.joinRequestOnGoing = false;
					SocialGroupsMembersListSubPage.this.updateJoinGroupUI();
					if (Boolean.TRUE.equals(result)) {
						SocialGroupsMembersListSubPage.this.refreshUI();
					}

				}
			});

		}
	}

	/**
	 * @param store
	 * @return the title for the leaders list
	 */
	private static int getLeadersListHeaderTextResId(Store store) {
		// A null store gives the generic leaders title, category 16 gives players, and any other
		// category gives executives.
		if (store == null) {
			return R.string.store_leaders;
		}
		else if (store.category_id == 16) {
			return R.string.store_players;
		}
		else {
			return R.string.store_executives;
		}
	}

	/**
	 * @param store
	 * @return the leaders and members count text
	 */
	public static String getLeadersMembersCountTextResId(Context context, Store store, String ldrsCountText, String mbrsCountText, boolean isPrivate) {
		// Example: for a store outside category 16 with ldrsCountText "3" and mbrsCountText "40",
		// this gives x_executives formatted with "3", then ", ", then x_members formatted with
		// "40". The leader part is dropped when its text is null, empty or "0". When isPrivate is
		// true, the member part is private_members whatever the count.
		String leadersString = null;
		String memberString = null;
		String ldrsCountTextAndSeparator;
		if (store == null) {

			ldrsCountTextAndSeparator = "";
			if (Utils.isStringNullOrEmpty(ldrsCountText) == false && "0".equals(ldrsCountText) == false) {
				ldrsCountTextAndSeparator = context.getString(R.string.x_leaders, ldrsCountText) + ", ";
			}

			leadersString = ldrsCountTextAndSeparator;
			memberString = isPrivate ? context.getString(R.string.private_members) : context.getString(R.string.x_members, mbrsCountText);

		}
		else if (store.category_id == 16) {
			ldrsCountTextAndSeparator = "";
			if (Utils.isStringNullOrEmpty(ldrsCountText) == false && "0".equals(ldrsCountText) == false) {
				ldrsCountTextAndSeparator = context.getString(R.string.x_players, ldrsCountText) + ", ";
			}

			leadersString = ldrsCountTextAndSeparator;
			memberString = isPrivate ? context.getString(R.string.private_members) : context.getString(R.string.x_fans, mbrsCountText);
		}
		else {
			ldrsCountTextAndSeparator = "";
			if (Utils.isStringNullOrEmpty(ldrsCountText) == false && "0".equals(ldrsCountText) == false) {
				ldrsCountTextAndSeparator = context.getString(R.string.x_executives, ldrsCountText) + ", ";
			}

			leadersString = ldrsCountTextAndSeparator;
			memberString = isPrivate ? context.getString(R.string.private_members) : context.getString(R.string.x_members, mbrsCountText);
		}

		// Every branch assigns both parts, so neither is null at this point.
		return leadersString + memberString;
	}

	/**
	 * @param store
	 * @return the title for the members list
	 */
	private static int getRegularMembersListHeaderTextResId(Store store) {
		// Category 16 gets the fans title. Every other store, and a null store, gets the plain
		// members title.
		if (store != null && store.category_id == 16) {
			return R.string.store_fans;
		}
		return R.string.members;
	}

	private void updateJoinGroupUI() {
		// Posted to the UI thread because this is reached from network callbacks and model
		// listeners. The view fields it uses are set in initComponents, so it must not run before
		// that.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SocialGroupsMembersListSubPage.this.updateJoinGroupUIRun();
			}
		});
	}

	private void updateJoinGroupUIRun() {
		// INVISIBLE rather than GONE keeps the button's space, so the spinner takes its place
		// without shifting the layout.
		if (this.joinRequestOnGoing) {
			this.joinGroupContainer.setVisibility(View.VISIBLE);
			this.joinGroupProgressBar.setVisibility(View.VISIBLE);
			this.joinGroupButton.setVisibility(View.INVISIBLE);
		}
		else {
			// If we are already a member of this group, we hide the button
			if (this.controller.getModel().getUnreadContentCounter().hasSocialGroupWithId(this.socialGroupId)) {
				this.joinGroupContainer.setVisibility(View.GONE);
			}
			else {
				// otherwise, we display the button
				this.joinGroupContainer.setVisibility(View.VISIBLE);
				this.joinGroupProgressBar.setVisibility(View.INVISIBLE);
				this.joinGroupButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SOCIAL_GROUP_MEMBERS_LIST;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_group_members_list;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.members_list;
	}
	
	@Override
	public void initComponents(View contentView) {
		
		this.joinGroupContainer = contentView.findViewById(R.id.subpage_group_members_join_group_container);
		
		this.joinGroupButton = contentView.findViewById(R.id.subpage_group_members_join_group_button);
		this.joinGroupButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.JOIN_GROUP) {
			@Override
			public void onClickImpl(View v, final OLLAUIActionListenerCallback ollUIActionListenerCallback) {
				SocialGroupsMembersListSubPage.this.actionJoinGroupButton();
				// Completion is reported to the analytics listener straight away, before the join
				// request returns.
				ollUIActionListenerCallback.onUIActionCompleted();
			}
		});

		this.joinGroupProgressBar = contentView.findViewById(R.id.subpage_group_members_join_group_progressbar);

		final PullToRefreshListViewContainer listViewContainer = (PullToRefreshListViewContainer) contentView.findViewById(R.id.subpage_group_members_listview);

		this.listAdapter = new AbstractFeedArrayAdapter<Object>(this.controller.getMainActivity(), listViewContainer) {

			private static final int VIEW_TYPE_USER = 1;
			private static final int VIEW_TYPE_TITLE = 2;

			// These are positions within the page where each title was inserted; -1 means the
			// title has not been inserted since the last refresh that started at 1.
			private int leadersTitleIndex = -1;
			private int membersTitleIndex = -1;

			@Override
			protected int getListRefreshMostRecentItemCount() {
				// Asks for two more items than the default on a refresh from the top, the same two
				// slots that the title rows may take in the first page.
				return super.getListRefreshMostRecentItemCount() + 2;
			}

			@Override
			protected boolean isDuplicateObject(Object object) {

				// Only User objects go through the inherited duplicate check. Title strings are
				// never reported as duplicates.
				if (object instanceof User) {
					return super.isDuplicateObject(object);
				}

				return false;
			}

			@Override
			public int getViewTypeCount() {
				// Returns 3 even though only types 1 and 2 are used, because Android requires each
				// view type value to be below the view type count.
				return 3;
			}

			private int getItemViewType(Object object) {
				if (object instanceof User) {
					return VIEW_TYPE_USER;
				}
				else {
					return VIEW_TYPE_TITLE;
				}
			}

			@Override
			public int getItemViewType(int position) {
				return getItemViewType(this.getItem(position));
			}

			@Override
			public boolean ollIsEnabled(int position) {
				// Title rows are disabled, so only User rows respond as list items.
				return this.getItemViewType(position) != VIEW_TYPE_TITLE;
			}

			@Override
			protected boolean isIgnoredObject(Object object) {
				if (object instanceof User) {
					int userId = ((User) object).id;
					return SocialGroupsMembersListSubPage.this.executiveAppUserIdSet.contains(userId);
				}
				return false;
			}

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// When the group id is unknown, groups are fetched for storeId and the first one's
				// id is used. A null response goes to queryResult as a failure, and an empty list
				// becomes an empty page.
				if (SocialGroupsMembersListSubPage.this.socialGroupId <= 0) {
					SocialGroupsMembersListSubPage.this.controller.getWebserviceAPISubController().getSocialGroupByStoreId(SocialGroupsMembersListSubPage.this.storeId, 6, new GetRequestCallBack<ResourcesListResource<SocialGroup>>() {

						@Override
						protected void requestResult(ResourcesListResource<SocialGroup> resources) {
							if (resources == null) {
								queryResult(_start, _end, _preRunnable, _postRunnable);
							}
							else if (resources.resourcesList.isEmpty()) {
								intermediateQueryResult(_start, _end, _preRunnable, _postRunnable, new ArrayList<Object>());
							}
							else {
								// The id is kept so that later pages, the join action and the
								// membership check use it without another lookup.
								SocialGroupsMembersListSubPage.this.socialGroupId = resources.resourcesList.get(0).id;
								refreshQuery2(_start, _end, _preRunnable, _postRunnable);
							}
						}
					});
				}
				else {
					this.refreshQuery2(_start, _end, _preRunnable, _postRunnable);
				}

			}

			/**
			 * @param _start
			 * @param _end
			 * @param _preRunnable
			 * @param _postRunnable
			 */
			private void refreshQuery2(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {

				// Worked values: _start 1 gives offset -1, which Math.max turns into 1; _start 22
				// gives offset 20. _end itself is passed as the limit.
				int offset = _start - 2;
				int limit = _end;

				// When the limit is zero or less, no request is sent and an empty page is
				// delivered.
				if (limit > 0) {
					SocialGroupsMembersListSubPage.this.controller.getWebserviceAPISubController().getUsersFromSocialGroupId(SocialGroupsMembersListSubPage.this.socialGroupId, Math.max(1, offset), limit, new GetRequestCallBack<ResourcesListResource<User>>() {

						@Override
						protected void requestResult(ResourcesListResource<User> requestResult, int responseCode, String responseMessage) {

							List<Object> result = null;

							// A not-member error becomes a one-element list holding null, which
							// intermediateQueryResultRun turns into a single "visible to members"
							// title. A null result stays null and is treated as a failed query.
							if (UserGetRequestParamSet.isNotMemberErrorResponse(responseCode, responseMessage)) {
								result = new ArrayList<>();
								result.add(null);
							}
							else if (requestResult == null) {
								result = null;
							}
							else {
								result = new ArrayList<>();
								result.addAll(requestResult.resourcesList);
							}

							intermediateQueryResult(_start, _end, _preRunnable, _postRunnable, result);

						}
					});
				}
				else {
					this.intermediateQueryResult(_start, _end, _preRunnable, _postRunnable, new ArrayList<Object>());
				}

			}

			private void intermediateQueryResult(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable, final List<Object> _subList) {
				// Moved to the UI thread because the title indices and the adapter's list are
				// changed there.
				SocialGroupsMembersListSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						intermediateQueryResultRun(_start, _end, _preRunnable, _postRunnable, _subList);
					}

				});
			}

			private void intermediateQueryResultRun(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable, List<Object> _subList) {

				// If the query start is 1, the list was refreshed from its origin, so we need to reset
				// the leaders title index and members title index.
				if (_start == 1) {
					this.leadersTitleIndex = -1;
					this.membersTitleIndex = -1;
				}

				if (_subList == null) {
					this.queryResult(_start, _end, _preRunnable, _postRunnable);
					return;
				}

				// The null marker is replaced by one String such as the members title followed by
				// " - " and the visible_to_members text. That page is then delivered without any
				// further processing.
				if (_subList.size() == 1 && _subList.get(0) == null) {
					_subList.clear();
					_subList.add(SocialGroupsMembersListSubPage.this.controller.getMainActivity().getString(SocialGroupsMembersListSubPage.getRegularMembersListHeaderTextResId(SocialGroupsMembersListSubPage.this.store)) + " - " +
							SocialGroupsMembersListSubPage.this.controller.getMainActivity().getString(R.string.visible_to_members));

					this.queryResult(_start, _end, _preRunnable, _postRunnable, _subList);
					return;
				}

				// Check for leaders list header
				if (this.leadersTitleIndex == -1 && _start == 1 && _subList.isEmpty() == false) {
					Object object = _subList.get(0);
					if (this.isObjectLeader(object)) {

						this.leadersTitleIndex = 0;
						_subList.add(this.leadersTitleIndex, SocialGroupsMembersListSubPage.this.controller.getMainActivity().getString(SocialGroupsMembersListSubPage.getLeadersListHeaderTextResId(SocialGroupsMembersListSubPage.this.store)));
					}
				}

				// Check for members list header
				if (this.leadersTitleIndex != -1 && this.membersTitleIndex == -1) {
					// Search within the list for un-special members
					for (int i = 0; i < _subList.size(); i++) {
						Object object = _subList.get(i);
						if (this.isObjectRegularMember(object)) {
							// A members title is only placed once a leaders title exists, so a
							// group without leaders gets no titles at all. Example: [L1, L2, M1]
							// becomes [leaders, L1, L2, members, M1], with membersTitleIndex 3. If
							// a page holds only leaders, the search carries on into later pages.
							this.membersTitleIndex = i;
							_subList.add(this.membersTitleIndex, SocialGroupsMembersListSubPage.this.controller.getMainActivity().getString(SocialGroupsMembersListSubPage.getRegularMembersListHeaderTextResId(SocialGroupsMembersListSubPage.this.store)));
							break;
						}
					}
				}

				// Example: _start 1 and _end 20 give 20.
				final int requestedCount = _end + 1 - _start;

				// Walks backward so that each removal does not shift the indices still to be
				// visited.
				int i = _subList.size() - 1;
				while (i > 0) {
					Object object = _subList.get(i);
					if (object instanceof User && SocialGroupsMembersListSubPage.this.executiveAppUserIdSet.contains(((User) object).id)) {
						_subList.remove(i);
					}
					i--;
				}

				// Trims from the end to requestedCount. With 20 requested, 20 users plus 2 titles
				// lose their last 2 users.
				while (_subList.isEmpty() == false && _subList.size() > requestedCount) {
					_subList.remove(_subList.size() - 1);
				}

				this.queryResult(_start, _end, _preRunnable, _postRunnable, _subList);
			}

			// A regular member is a User that is not in executiveAppUserIdSet and is not a special
			// member.
			private boolean isObjectRegularMember(Object object) {
				if (object instanceof User) {
					int userId = ((User) object).id;
					return (SocialGroupsMembersListSubPage.this.executiveAppUserIdSet.contains(userId) == false && ((User) object).isSpecialMember() == false);
				}
				else {
					return false;
				}
			}

			private boolean isObjectLeader(Object object) {
				if (object instanceof User) {
					return ((User) object).isSpecialMember() == true;
				}
				else {
					return false;
				}
			}

			@Override
			protected int getObjectId(Object object) {
				// Every non-User row, that is every title, gets id 0.
				if (object instanceof User) { return ((User) object).id; }
				return 0;
			}

			@Override
			protected View createView(int position, Object object, ViewGroup parent, View convertView) {
				Object item = this.getItem(position);
				assert item != null;
				// The item is re-read through getItem(position), and its type decides whether a
				// user row or a title row is built.
				int viewType = this.getItemViewType(item);
				if (viewType == VIEW_TYPE_USER) {
					return OLLListElementDisplay.getViewForUser(SocialGroupsMembersListSubPage.this.controller, convertView, parent, (User) item);
				}
				else {
					// Title rows display the String item's text.
					return SlidingTitleListViewAdapter.getDefaultTitleView(SocialGroupsMembersListSubPage.this.controller.getMainActivity(), convertView, parent, item.toString());
				}
			}
		};

		listViewContainer.setAdapter(this.listAdapter);

		// We listen for clicks on the list items and we open the user sub page when a member is clicked.
		listViewContainer.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				Object item = SocialGroupsMembersListSubPage.this.listAdapter.getItem(position);
				// If the item is a fake object like "member list" or "leader list", or empty string, we don't register a click event for analytics
				if (item != null && (item instanceof String == false)) {
					// The cast assumes every non-null, non-String item is a User, which is all the
					// adapter ever inserts.
					int userId = ((User) item).id;
					OtherUserSubPage.openOtherUserSubPage(SocialGroupsMembersListSubPage.this.mainView, userId);
					callback.onUIActionCompleted(userId);
				}
			}
		});

		// Membership can change outside this page, so the join button is recomputed whenever the
		// model's group list changes.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void socialGroupsListChanged() {
				SocialGroupsMembersListSubPage.this.updateJoinGroupUI();
			}
		});

		// The join button's state is set first, then the first load of the list starts.
		this.updateJoinGroupUI();

		this.refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		
		super.refreshUIRun();
		
		// After the base refresh, the list is reloaded from its most recent items.
		this.listAdapter.refreshMostRecent();
	}

}
