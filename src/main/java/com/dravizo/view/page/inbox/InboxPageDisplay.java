/*
 * Builds and drives the inbox list. It is a pull-to-refresh list whose single adapter mixes three
 * row kinds in one row layout: section title strings, users with an incoming friend request, and
 * conversation summaries. Pages come from the web service through the controller. The first page
 * joins two parallel requests, friend requests and inbox, into one row list, and later pages shift
 * their inbox indexes by the extra rows the first page added. Clicks open a user's page or chat,
 * and long clicks offer deletion. Push notifications, closed chat pages and friend request answers
 * each trigger either a one-row update or a reload. initComponents must run before anything else,
 * since it creates the list view and adapter the handlers use.
 */
package com.dravizo.view.page.inbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.vdurmont.emoji.EmojiParser;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemLongClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.UserInbox;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.userprofile.userpage.FriendshipRequestButtonManager;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.dravizo.view.uicomponents.OLLFABMenuOverlay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Works on behalf of an InboxPage, through which it registers its model listener, and holds only
 * the list view and its adapter as state.
 */
class InboxPageDisplay {
	
	//max number of friend requests to display
	private static final int FRIEND_REQUESTS_MAX_DISPLAY_COUNT = 10;
	
	private final MainView mainView;
	/**
	 * Taken from the main view in the constructor. All web service calls and the activity used for
	 * strings, inflation and UI-thread posts go through it.
	 */
	private final OLLController controller;
	private final InboxPage parent;
	
	/**
	 * Null until initComponents. The adapter is built around it, and the item listeners and
	 * updateInboxWithUserId read rows from it.
	 */
	private PullToRefreshListViewContainer inboxListView;
	/**
	 * Null until initComponents. refreshUI, push handling and deletion call refreshMostRecent on
	 * it, so they must not run before that.
	 */
	private AbstractFeedArrayAdapter<Object> inboxListViewAdapter;
	
	/**
	 * Constructor
	 * 
	 * @param _mainView the main view
	 * @param _parent the parent page
	 */
	public InboxPageDisplay(MainView _mainView, InboxPage _parent){
		super();
		
		this.mainView = _mainView;
		this.controller = this.mainView.getController();
		this.parent = _parent;
	}
	
	@NonNull
    private AbstractFeedArrayAdapter<Object> createArrayAdapter(){
		
		// The adapter is built with the current inboxListView, so initComponents must assign the
		// list view before calling this method.
		return new AbstractFeedArrayAdapter<Object>(this.controller.getMainActivity(), this.inboxListView) {
			
			//the friend request list
			private final List<User> friendRequestList = new ArrayList<User>();

			// The row kind is chosen from the item's class, so getViewTypeCount must stay equal to
			// the number of these constants.
			private static final int ITEM_TYPE_TITLE = 0;
			private static final int ITEM_TYPE_FRIEND_REQUEST = 1;
			private static final int ITEM_TYPE_INBOX_ITEM = 2;
			
			@Override
			public boolean ollIsEnabled(int position) {
				// Title rows are not selectable, so only friend request and inbox rows react to
				// clicks.
				return getItemViewType(position) != ITEM_TYPE_TITLE;
			}

			@Override
			public int getViewTypeCount() {
				return 3;
			}
			
			@Override
			public int getItemViewType(int position) {
				Object obj = this.getItem(position);
				if(obj instanceof String) {
					return ITEM_TYPE_TITLE;
				}
				else if(obj instanceof User) {
					return ITEM_TYPE_FRIEND_REQUEST;
				}
				else {
					// Any object that is neither a String nor a User, a null item included, is
					// treated as an inbox entry and cast to UserInbox in createView.
					return ITEM_TYPE_INBOX_ITEM;
				}
			}
			
			@Override
			protected int getObjectId(Object obj) {
				if ((obj instanceof UserInbox)) {
					return ((UserInbox) obj).id;
				}
				else if((obj instanceof User)) {
					return ((User) obj).id;
				}
				else {
					// Title strings carry no id and yield 0.
					return 0;
				}
			}

			@Override
			protected boolean isDuplicateObject(Object obj) {
				// Only users and inbox entries go through the base duplicate check, so title rows
				// are never rejected as duplicates.
				if ((obj instanceof UserInbox) || (obj instanceof User)) {
					return super.isDuplicateObject(obj);
				} else {
					return false;
				}
			}
			
			@Override
			protected View createView(int _position, Object _obj, ViewGroup _parent, View _convertView) {

				View resultView;
				
				int type = this.getItemViewType(_position);
				if(type == ITEM_TYPE_TITLE) {
					resultView = SlidingTitleListViewAdapter.getDefaultTitleView(
							InboxPageDisplay.this.controller.getMainActivity(), 
							_convertView, 
							_parent, 
							(String)_obj);
				}
				else if(type == ITEM_TYPE_FRIEND_REQUEST) {
					// Runs after a friend request is accepted or rejected. On the UI thread it
					// empties the adapter, notifies the list and reloads through
					// refreshMostRecent, so the rows are rebuilt from fresh server data.
					Runnable onActionRunnable = new Runnable() {
						@Override
						public void run() {
							InboxPageDisplay.this.controller.getMainActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									clear();
									notifyDataSetChanged();
									refreshMostRecent();
								}
							});
						}
					};
					// The runnable is handed on to the accept and reject buttons of this row.
					resultView = getFriendRequestView(
							InboxPageDisplay.this.controller, 
							_convertView, 
							_parent, 
							(User)_obj, 
							onActionRunnable);
				}
				else {
					resultView = getInboxView(
							InboxPageDisplay.this.controller, 
							_convertView, 
							_parent, 
							(UserInbox)_obj);
				}
				
				return resultView;
			}


			@Override
			protected View getEmptyStateFooterView() {
				// Footer for the empty state, made of an icon and one hint string, with both
				// trailing arguments null.
				return this.createFooterView(
						InboxPageDisplay.this.controller.getMainActivity(),
						R.drawable.flat_icon_empty_inbox,
						InboxPageDisplay.this.controller.getMainActivity().getString(R.string.send_private_messages_to_other_students), null, null);
			}
			
			@Override
			protected View getLoadFailedStateFooterView() {
				// Footer for a failed load, offering a refresh action labelled with the refresh
				// string.
				return this.createFooterViewForRefreshAction(
						InboxPageDisplay.this.controller.getMainActivity(), 
						InboxPageDisplay.this.controller.getMainActivity().getString(R.string.refresh));
			}
			
			@Override
			protected void refreshQuery(final int _itemId) {
				// Fetches one inbox entry by its id and hands it to queryResult under the same id,
				// or hands null when nothing came back.
				InboxPageDisplay.this.controller.getWebserviceAPISubController().getCurrentUserInboxById(_itemId, new GetRequestCallBack<UserInbox>() {
					@Override
					public void requestResult(UserInbox result) {
						if(result == null) {
							queryResult(_itemId, null);
						}
						else {
							queryResult(_itemId, result);
						}
					}
				});
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				
				//first, refresh the list of friend requests
				//but, we only query and show them ONLY when _start == 1
				if(_start == 1) {
					//we clear the list
					this.friendRequestList.clear();
					
					// One final array serves as both the completion flag and the lock. A captured
					// local must be effectively final, so the flag is kept in the array rather
					// than reassigned. Both requests start at once, and the inbox callback waits
					// on this one.
					final boolean [] waitingForFriendRequestsQuery = new boolean[]{true};
					// Asks for incoming requests 1 to FRIEND_REQUESTS_MAX_DISPLAY_COUNT and keeps
					// only the other user of each, which is what a request row shows.
					InboxPageDisplay.this.controller.getWebserviceAPISubController().getFriendRequestIncoming(
							1, 
							FRIEND_REQUESTS_MAX_DISPLAY_COUNT, 
							new GetRequestCallBack<ResourcesListResource<FriendRequest>>() {
								
								@Override
								protected void requestResult(ResourcesListResource<FriendRequest> _result) {
									try {
										if(_result != null) {
											for(FriendRequest fr : _result.resourcesList) {
												friendRequestList.add(fr.other_user);
											}
										}
									}
									finally {
										// Cleared in finally so the waiting inbox callback is
										// released even when reading the result throws. A null
										// result just leaves the list empty.
										waitingForFriendRequestsQuery[0] = false;
										synchronized (waitingForFriendRequestsQuery) {
											waitingForFriendRequestsQuery.notifyAll();
										}
										
									}
								}
							});
					
					// Requests the full page range of inbox entries. The extra title and request
					// rows are trimmed off afterwards.
					InboxPageDisplay.this.controller.getWebserviceAPISubController().getCurrentUserInbox(
							_start, 
							_end, 
							new GetRequestCallBack<ResourcesListResource<UserInbox>>() {
								@Override
								protected void requestResult(ResourcesListResource<UserInbox> _result) {
									
									//waits on the friend requests query to be complete
									synchronized(waitingForFriendRequestsQuery) {
										// The flag is checked while holding the lock, and
										// Utils.waitOnObject is called only if the friend request
										// callback has not finished. This way friendRequestList is
										// complete before it is read below.
										if(waitingForFriendRequestsQuery[0]) {
											Utils.waitOnObject(waitingForFriendRequestsQuery);
										}
									}
									
									//what is displayed will depend on the result
									List<Object> adapterObject;
									// A failed inbox request gives queryResult a null list even if
									// friend requests loaded. A failed friend request query only
									// leaves that section out.
									if(_result == null) {
										//in case of failure
										adapterObject = null;
									}
									else {
										adapterObject = new ArrayList<Object>();
										
										//friend requests
										if(!friendRequestList.isEmpty()) {
											adapterObject.add(InboxPageDisplay.this.controller.getMainActivity().getString(R.string.friend_requests));
											adapterObject.addAll(friendRequestList);
										}
										
										//inbox items
										if(!_result.resourcesList.isEmpty()) {
											adapterObject.add(InboxPageDisplay.this.controller.getMainActivity().getString(R.string.messages));
											adapterObject.addAll(_result.resourcesList);
										}
										
										//we might have more because we also show the friend request list
										int expectedSize = _end - _start + 1;
										while(!adapterObject.isEmpty() && adapterObject.size() > expectedSize) {
											adapterObject.remove(adapterObject.size() - 1);
										}
									}
									// The positions given to queryResult are row positions, not
									// inbox indexes.
									queryResult(_start, _end, _preRunnable, _postRunnable, adapterObject);
								}
							});
					
				}
				else {
					//we do not show the titles and friend requests in this case
					int offset = 1; //"messages title". We always show it if we have pages with differents start index.
					// Continuing the example, 3 requests give an offset of 1 + 3 + 1 = 5. Rows 21
					// to 40 then ask for inbox entries 16 to 35, right after the 15 shown first.
					// With no requests the offset is 1, and the 19 entries of the first page are
					// followed by entry 20. This relies on friendRequestList still holding the
					// count from the latest first-page load.
					if(!this.friendRequestList.isEmpty()) {
						offset += this.friendRequestList.size() + 1; //we also need to take the "friend requests" title into account
					}
					//querying...
					InboxPageDisplay.this.controller.getWebserviceAPISubController().getCurrentUserInbox(
							_start - offset, 
							_end - offset, 
							new GetRequestCallBack<ResourcesListResource<UserInbox>>() {
								@Override
								protected void requestResult(ResourcesListResource<UserInbox> _result) {
									// Later pages pass the inbox result straight through, with no
									// titles or request rows.
									queryResult(_start, _end, _preRunnable, _postRunnable, _result);
								}
							});
				}
				
			}
		};
	}
	
	/**
	 * Binds a friend request row in the shared row layout. A new view gets a fresh holder stored
	 * in its tag, and a recycled view reuses its stored holder. The request buttons are shown and
	 * the message part is hidden.
	 */
	private static View getFriendRequestView(OLLController _controller, View _convertView, ViewGroup _parent, final User _user, final Runnable _onActionRunnable) {
		View resultView;
		InboxViewHolder holder;
		if(_convertView == null) {
			//inflates view
			resultView = _controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_inbox_list_element_display, _parent, false);
			
			//initializes holder
			holder = new InboxViewHolder(resultView);
			resultView.setTag(holder);
		}
		else {
			resultView = _convertView;
			holder = (InboxViewHolder)resultView.getTag();
		}
		
		holder.avatarImageView.setBitmapUrl(_user.avatar_thumb_url);
		holder.userNameTextView.setText(_user.username);
		holder.messageContainer.setVisibility(View.GONE);
		holder.friendRequestContainer.setVisibility(View.VISIBLE);
		
		// Listeners are set on every bind because a recycled view may have shown another user
		// before. Each click sends the answer for the user captured here, together with the reload
		// runnable, then completes the UI action at once without waiting for the answer.
		holder.friendRequestAcceptButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ACCEPT_FRIENDSHIP) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				FriendshipRequestButtonManager.putFriendRequestAnswer(_controller, _user.id, true, _onActionRunnable);
				_callback.onUIActionCompleted();
			}
		});
		holder.friendRequestRejectButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.REJECT_FRIENDSHIP) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				FriendshipRequestButtonManager.putFriendRequestAnswer(_controller, _user.id, false, _onActionRunnable);
				_callback.onUIActionCompleted();
			}
		});
		
		return resultView;
	}
	
	/**
	 * Static method to get the view for an inbox item.
	 * 
	 * @param _controller the controller
	 * @param _convertView the convert view (maybe null)
	 * @param _parent the parent
	 * @param _inbox the inbox
	 * 
	 * @return the view
	 */
	private static View getInboxView(OLLController _controller, View _convertView, ViewGroup _parent, UserInbox _inbox) {
		//result view
		View resultView;
		
		//empty holder
		InboxViewHolder holder;
		
		// A view recycled from a friend request row works as well, since both kinds share one
		// layout and holder.
		if(_convertView == null) {
			//inflates view and set the tag
			resultView = _controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_inbox_list_element_display, _parent, false);
			holder = new InboxViewHolder(resultView);
			resultView.setTag(holder);
		}
		else {
			//uses tag
			resultView = _convertView;
			holder = (InboxViewHolder)resultView.getTag();
		}
		
		//loads avatar
		holder.avatarImageView.setBitmapUrl(_inbox.other_user.avatar_thumb_url);
		
		//username
		holder.userNameTextView.setText(_inbox.other_user.username);
		// Both containers get their visibility set on every bind, because a recycled view may have
		// shown the other row kind.
		holder.messageContainer.setVisibility(View.VISIBLE);
		
		//last message or label
		if(_inbox.last_message_time == -1) {
			//we are in a state where no chat occurred yet
			holder.lastMessageTextView.setText(_controller.getMainActivity().getString(R.string.chat_with, _inbox.other_user.firstname));
			// Without any message there is no date to show, and the label uses the other user's
			// first name instead.
			holder.lastMessageDateTextView.setVisibility(View.GONE);
		}
		else {
			//we have some messages
			holder.lastMessageTextView.setText(EmojiParser.parseToUnicode(_inbox.last_message));
			holder.lastMessageDateTextView.setVisibility(View.VISIBLE);
			// last_message_time is in seconds, and lastMessageDateToString scales it to
			// milliseconds.
			holder.lastMessageDateTextView.setText(InboxPageDisplay.lastMessageDateToString(_controller.getMainActivity(), _inbox.last_message_time));
		}
		
		//unread
		if(_inbox.num_unread > 0) {
			// A positive unread count is written by AndroidUtils.updateTextViewWithNumber. Zero or
			// less hides the counter.
			AndroidUtils.updateTextViewWithNumber(_controller.getMainActivity(), holder.unreadCounterTextView, _inbox.num_unread);
		}
		else {
			holder.unreadCounterTextView.setVisibility(View.GONE);
		}
		
		holder.friendRequestContainer.setVisibility(View.GONE);
		
		return resultView;
	}
	
	/**
	 * Method reacting to long clic over an inbox item
	 * 
	 * @param _callback the UI action callback
	 * @param _userInbox the user inbox
	 */
	private void handleInboxLongClick(@NonNull final OLLAUIActionListenerCallback _callback, @NonNull final UserInbox _userInbox) {
		
		//requires multi dialog choice
		AndroidUtils.OLLMultiChoiceDialogParams dialogParams = new AndroidUtils.OLLMultiChoiceDialogParams(this.controller.getMainActivity(), 2);
		
		//delete option
		dialogParams.addChoice(OLLAAppAction.DIALOG_OPTION_DELETE)
		.setName(R.string.delete_conversation)
		.setRunnable(new Runnable() {
			// Choosing delete does not delete yet. It opens a yes/no confirmation whose yes action
			// calls performConversationDeletion with the captured inbox entry.
			@Override
			public void run() {
				AndroidUtils.showOLLDialog(
						new AndroidUtils.OLLDialogParams(InboxPageDisplay.this.controller.getMainActivity())
				.setTitle(R.string.delete_conversation)
				.setMessage(R.string.delete_conversation_confirmation_message)
				.setYesOptionText(R.string.yes)
				.setNoOptionText(R.string.no)
				.setYesActionRunnable(new Runnable() {
					@Override
					public void run() {
						InboxPageDisplay.this.performConversationDeletion(_userInbox);
					}
				}));
			}
		});
		
		//we show the dialog
		AndroidUtils.showMultiChoiceDialog(dialogParams);
		// The UI action is reported complete as soon as the dialog is shown, not after the user
		// picks an option.
		_callback.onUIActionCompleted();
		
	}
	
	
	/**
	 * Every page close arrives here, but only a closed OtherUserSubPage matters. For it, the most
	 * recent chat message with that user is fetched, range 1 to 1. The message itself is unused: a
	 * non-null result only gates the refresh of that user's inbox row.
	 */
	private void handlePageClosed(AbstractPage _page) {
		if(_page instanceof OtherUserSubPage) {
			final int otherUserId = ((OtherUserSubPage)_page).getPageParams().otherUserId;
			
			//updates the last message info
			this.controller.getWebserviceAPISubController().getUserChatMessages(otherUserId, 1, 1, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {
				@Override
				protected void requestResult(ResourcesListResource<UserChatMessage> _result) {
					if(_result != null) {
						InboxPageDisplay.this.updateInboxWithUserId(otherUserId);
					}
				}
			});
		}
	}
	
	/**
	 * Static method to nicely format the last message date
	 * 
	 * @param _timestamp the timestamp
	 * @return the string
	 */
	private static String lastMessageDateToString(Context _context, long _timestamp) {
		
		//time stamp to calendar
		GregorianCalendar lastMessageDate = new GregorianCalendar();
		// Scales the timestamp from seconds to milliseconds.
		lastMessageDate.setTimeInMillis(1000l * _timestamp);
		
		GregorianCalendar now = new GregorianCalendar();
		now.setTimeInMillis(System.currentTimeMillis());
		//today at 00:00:00.00
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH);
		int dayOfMonth = now.get(Calendar.DATE);
		// clear resets every field, so once year, month and day are set again the calendar stands
		// at local midnight today, the boundary between today and yesterday.
		now.clear();
		now.set(Calendar.YEAR, year);
		now.set(Calendar.MONTH, month);
		now.set(Calendar.DATE, dayOfMonth);
		
		//yesterday time at 00:00:00.00
		GregorianCalendar yesterday = new GregorianCalendar();
		yesterday.clear();
		yesterday.set(Calendar.YEAR, year);
		yesterday.set(Calendar.MONTH, month);
		// GregorianCalendar is lenient by default, so day 0 or a negative day rolls back into the
		// previous month. On the first of a month, yesterday becomes the last day of the month
		// before.
		yesterday.set(Calendar.DATE, dayOfMonth - 1);
		
		//4 days ago at 00:00:00.00
		GregorianCalendar fourDaysAgo = new GregorianCalendar();
		fourDaysAgo.clear();
		fourDaysAgo.set(Calendar.YEAR, year);
		fourDaysAgo.set(Calendar.MONTH, month);
		fourDaysAgo.set(Calendar.DATE, dayOfMonth - 4);
		
		//day before the start of the month 4 months ago, at 00:00:00.00
		GregorianCalendar fourMonthsAgo = new GregorianCalendar();
		fourMonthsAgo.clear();
		fourMonthsAgo.set(Calendar.YEAR, year);
		fourMonthsAgo.set(Calendar.MONTH, month - 4);
		// Day 0 means the last day of the previous month. If today is in June, month - 4 is
		// February and the result is the last day of January. In February the month goes negative
		// and rolls into the previous year, giving the last day of September.
		fourMonthsAgo.set(Calendar.DATE, 0);
		
		// Checks run from the oldest boundary to the newest. Before fourMonthsAgo gives the medium
		// date with year, and before fourDaysAgo the medium date without year. Before yesterday
		// gives the short weekday name, and before today the yesterday-at string with the time.
		// Anything later, future times included, shows the time of day alone.
		if(lastMessageDate.before(fourMonthsAgo)) {
			return DateFormatUtils.getMediumDateFormat().format(lastMessageDate.getTime());
		}
		else if(lastMessageDate.before(fourDaysAgo)) {
			return DateFormatUtils.getMediumDateFormatWithoutYear().format(lastMessageDate.getTime());
		}
		else if(lastMessageDate.before(yesterday)) {
			return lastMessageDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
		}
		else if(lastMessageDate.before(now)) {
			return _context.getString(R.string.yesterday_at_x, DateFormatUtils.getTimeOfDayString(lastMessageDate.getTime()));
		}
		else {
			return DateFormatUtils.getTimeOfDayString(lastMessageDate.getTime());
		}
	}
	
	/**
	 * Method to handle push notification
	 * 
	 * @param _notification the push notification
	 */
	private void managePushNotification(PushNotification _notification) {
		// Only two notification types are acted on, and any other is ignored. Type -1 with a user
		// id refreshes that user's row, unless that user's OtherUserSubPage is the top page. Type
		// 201 reloads the list.
		if(_notification.type == -1) {
			AbstractPage topPage = this.mainView.getPagesContainer().getTopPage();
			if(_notification.user_id != null) {
				if(topPage instanceof OtherUserSubPage) {
					if(((OtherUserSubPage)topPage).getOtherUserId() != _notification.user_id) {
						this.updateInboxWithUserId(_notification.user_id);
					}
				}
				else {
					this.updateInboxWithUserId(_notification.user_id);
				}
			}
		}
		else if(_notification.type == 201) {
			this.inboxListViewAdapter.refreshMostRecent();
		}
	}
	
	/**
	 * Method executed when the user clicks the "add" button to create a new chat conversation
	 * 
	 * @param _callback the UI callback
	 */
	private void newMessageAction(OLLAUIActionListenerCallback _callback) {
		this.mainView.openPage(new SelectMessageRecipientSubPage(mainView));
		// The callback completes right after the recipient picker page is opened.
		_callback.onUIActionCompleted();
	}
	
	/**
	 * Method handling long clic delete option
	 * 
	 * @param _userInbox  the user inbox
	 */
	private void performConversationDeletion(@NonNull final UserInbox _userInbox) {
		
		//gets the other user id
		int other_user_id = _userInbox.other_user_id;
		
		//deletes the entire chat
		this.controller.getWebserviceAPISubController().deleteChatMessageBulk(other_user_id, new DeleteRequestCallBack<UserChatMessage>() {
			// On success the whole list is reloaded rather than a single row updated. On failure a
			// short toast is shown and the list is left as is.
			@Override
			public void requestResult(boolean success) {
				if(success) {
					InboxPageDisplay.this.inboxListViewAdapter.refreshMostRecent();
				}
				else {
					AndroidUtils.showShortToastMessage(InboxPageDisplay.this.controller.getMainActivity(), R.string.could_not_delete_chat_message);
				}
			}
		});
	}
	
	/**
	 * Method updating the list with a particular user id
	 * @param _userId the user id
	 */
	private void updateInboxWithUserId(final int _userId) {
		// Posted to the UI thread because its callers include a web service callback and the push
		// handler. It scans the list view's adapter for the first inbox entry with this other
		// user, asks the feed adapter to refresh it by inbox id, and stops. If no loaded row
		// matches, nothing happens.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ListAdapter adapter = InboxPageDisplay.this.inboxListView.getListView().getAdapter();
				for(int i = 0; i < adapter.getCount(); ++i){
					Object obj = adapter.getItem(i);
					// Title strings and friend request users are skipped, since only inbox entries
					// carry other_user_id.
					if(obj == null || !(obj instanceof UserInbox)) {
						continue;
					}
					UserInbox uie = (UserInbox)obj;
					if(uie.other_user_id == _userId) {
						InboxPageDisplay.this.inboxListViewAdapter.updateItemWithId(uie.id);
						return;
					}
				}
			}
		});
	}
	
	//INTERNAL VIEW HOLDER CLASS
	
	/**
	 * View Holder to optimize Inbox View
	 */
	private static class InboxViewHolder {
		/**
		 * One holder serves both row kinds. The message fields are used by inbox rows and the
		 * three request fields by friend request rows.
		 */
		public final WebRoundImageView avatarImageView;
		public final View messageContainer;
		public final TextView userNameTextView;
		public final TextView lastMessageTextView;
		public final TextView lastMessageDateTextView;
		public final TextView unreadCounterTextView;
		
		public final View friendRequestContainer;
		public final View friendRequestAcceptButton;
		public final View friendRequestRejectButton;
		
		/**
		 * 
		 * Constructor fetching component from a parent view
		 */
		public InboxViewHolder(View _parent){
			super();
			// Lookups happen once per inflated view, and the bind methods reuse these references
			// through the view's tag.
			this.avatarImageView = (WebRoundImageView)_parent.findViewById(R.id.component_inbox_list_element_display_avatar_imageview);
			this.messageContainer = _parent.findViewById(R.id.component_inbox_list_element_display_message_container);
			this.userNameTextView = (TextView)_parent.findViewById(R.id.component_inbox_list_element_display_user_name);
			this.lastMessageTextView = (TextView)_parent.findViewById(R.id.component_inbox_list_element_display_last_message_textview);
			this.lastMessageDateTextView = (TextView)_parent.findViewById(R.id.component_inbox_list_element_display_last_message_date_textview);
			this.unreadCounterTextView = (TextView)_parent.findViewById(R.id.component_inbox_list_element_display_unread_counter_textview);
			
			this.friendRequestContainer = _parent.findViewById(R.id.component_inbox_list_element_display_friend_request_container);
			this.friendRequestAcceptButton = _parent.findViewById(R.id.component_inbox_list_element_display_friend_request_accept_button);
			this.friendRequestRejectButton = _parent.findViewById(R.id.component_inbox_list_element_display_friend_request_reject_button);
		}
	}
	
	/**
	 * Opens the OtherUserSubPage of another user.
	 */
	void openChatSubPageWithUser(int _otherUserId) {
		// Opens the user page with a third argument of 1, unlike the friend request click, which
		// uses the two-argument form.
		OtherUserSubPage.openOtherUserSubPage(
			this.mainView, 
			_otherUserId, 
			1);
	}
	
	
	// INIT
	
	/**
	 * Method to initialize the components
	 * 
	 * @param _parentView the parent view
	 */
	public void initComponents(View _parentView){
		
		//inbox
		this.inboxListView = (PullToRefreshListViewContainer)_parentView.findViewById(R.id.page_students_inbox_list);
		
		//array adapter
		this.inboxListViewAdapter = this.createArrayAdapter();
		
		//sets adapter and action listeners
		this.inboxListView.setAdapter(this.inboxListViewAdapter);
		// The item is read back from the list view's adapter at the clicked position. A User opens
		// that user's page, and an inbox entry opens the chat with its other user. A title does
		// nothing. The chosen id is passed to the callback.
		this.inboxListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(
					AdapterView<?> _parent, View _view, int _position,
					long _id, OLLAUIActionListenerCallback _callback) {
				
				Object itemAtPosition = InboxPageDisplay.this.inboxListView.getListView().getAdapter().getItem(_position);
				
				if(itemAtPosition instanceof User) {
					final Integer userId = ((User)itemAtPosition).id;
					OtherUserSubPage.openOtherUserSubPage(
							InboxPageDisplay.this.mainView, 
							userId);
					_callback.onUIActionCompleted(userId);
				}
				else if(itemAtPosition instanceof UserInbox) {
					final Integer otherUserId = ((UserInbox)itemAtPosition).other_user_id;
					InboxPageDisplay.this.openChatSubPageWithUser(otherUserId);
					_callback.onUIActionCompleted(otherUserId);
				}
			}
			
		});
		this.inboxListView.getListView().setOnItemLongClickListener(new OLLAOnItemLongClickListener(OLLAAppAction.ROW_LONG_CLICK) {
			@Override
			protected boolean onItemLongClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, @NonNull OLLAUIActionListenerCallback _callback) {
				
				final Object itemAtPosition = InboxPageDisplay.this.inboxListView.getListView().getItemAtPosition(_position);
				// Titles, friend requests and entries without any message return false, leaving
				// the long click unhandled. Only entries with messages open the delete dialog.
				if (itemAtPosition != null) {
					if(itemAtPosition instanceof UserInbox) {

						final UserInbox userInbox = (UserInbox) itemAtPosition;
						
						if(userInbox.last_message_time == -1) {
							return false;
						}
						
						InboxPageDisplay.this.handleInboxLongClick(_callback, userInbox);
						
						return true;
					}
				}
				
				return false;
			}
		});
		
		// The add button opens the recipient picker for a new conversation.
		OLLFABMenuOverlay fabLayer = (OLLFABMenuOverlay)_parentView.findViewById(R.id.page_inbox_fab_menu_overlay);
		fabLayer.setOnAddButtonClickListener(this.controller.getMainActivity(), new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				newMessageAction(_callback);
			}
		});
		
		// Registered through the parent page, so push notifications and closed pages reach this
		// display.
		this.parent.addModelListener(new OLLModelAdapter(){
			@Override
			public void onPushNotificationReceived(PushNotification _notification) {
				managePushNotification(_notification);
			}
			@Override
			public void pageClosed(final AbstractPage _page) {
				handlePageClosed(_page);
			}
		});

		// The first load starts only after the adapter and all listeners are in place.
		this.inboxListViewAdapter.refreshMostRecent();
	}
	
	/**
	 * Method to refresh the UI
	 */
	public void refreshUI(){
		// Must only be called after initComponents, because the adapter is null before it.
		this.inboxListViewAdapter.refreshMostRecent();
	}
}
