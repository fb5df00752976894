/*
 * Builds the rows of a chat list: user chat messages, store announcements and a "user is
 * composing" indicator all share one inflated layout with a left and a right bubble. Public entry
 * points turn a UserChatMessage or StoreAnnouncement into a ChatMessageUIInfo, which the private
 * row builder reads to choose a side, a text or a picture, a timestamp header and a send-status
 * line. Each content view is tagged with its ChatMessageUIInfo, and a long-click listener reads
 * that tag back to offer copy and delete. Deletion calls the web service by message id, or first
 * looks the id up from nearby messages by reference id.
 */
package com.dravizo.view.page.inbox;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vdurmont.emoji.EmojiParser;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnLongClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;

import java.util.Iterator;

public class ChatDisplay {

	/**
	 * Half-width of the window of message positions fetched when a message must be found by its
	 * reference id; for position 3 the window is max(1, 3+1-10)=1 to 3+1+10=14, for position 20 it
	 * is 11 to 31.
	 */
	private static final int REFRESH_ON_DELETE_RANGE_INTERVAL = 10;


	/**
	 * Creates a view for a {@link ChatMessageUIInfo} instance.
	 */
	private static View createViewForArrayAdapter(final MainView _mainView, 
			final AbstractPage _parentPage, 
			final int position, 
			final ChatMessageUIInfo _chatMessage, 
			@Nullable final ChatMessageUIInfo previousMessageInfo, 
			@Nullable View convertView, 
			ViewGroup root,
			boolean isSending,
			String messageStatus) {
		// Rows are recycled by the list, so every branch below sets the visibility of each
		// sub-view it relies on; otherwise a row would keep parts shown for the message it
		// displayed before.
		final OLLController controller = _mainView.getController();

		ChatMessageViewHolder chatMessageViewHolder;
		if(convertView == null){
			LayoutInflater inflater = controller.getMainActivity().getLayoutInflater();

			convertView = inflater.inflate(
					R.layout.component_chat_list_element_display, 
					root, 
					false);
			// The holder is stored as the row's tag so a recycled row skips the findViewById
			// lookups; the content views inside get a different tag, the ChatMessageUIInfo,
			// further down.
			convertView.setTag(new ChatMessageViewHolder(convertView));
		}
		chatMessageViewHolder = (ChatMessageViewHolder) convertView.getTag();


		//setting a timestamp between chat bubbles if necessary
		String timeStampText = chatTimeStampToString(_chatMessage.sentTime);
		// The header is compared as formatted text, so two messages whose times format to the same
		// medium date-time string share one header; the first row, or any row with no previous
		// message, always gets one.
		if(previousMessageInfo == null || !chatTimeStampToString(previousMessageInfo.sentTime).equals(timeStampText)){
			//new timestamp
			chatMessageViewHolder.timeStampTextView.setVisibility(View.VISIBLE);
			chatMessageViewHolder.timeStampTextView.setText(timeStampText);
		}
		else{
			//no need for the timestamp
			chatMessageViewHolder.timeStampTextView.setVisibility(View.GONE);
		}



		// The left layout is chosen whenever messageRight is null, which covers store
		// announcements and messages built with messageRight false.
		if (_chatMessage.messageRight == null) {
			chatMessageViewHolder.leftContainer.setVisibility(View.VISIBLE);
			chatMessageViewHolder.leftContainer.setBackgroundResource(R.drawable.oll4chatbubble);
			chatMessageViewHolder.leftAvatarImageView.setVisibility(View.VISIBLE);

			chatMessageViewHolder.rightContainer.setVisibility(View.GONE);
			chatMessageViewHolder.rightTextView.setVisibility(View.GONE);
			chatMessageViewHolder.rightAvatarImageView.setVisibility(View.GONE);

			// Empty URLs were turned into null by ChatMessageUIInfo, so this null check also
			// catches an empty avatar URL and shows the alert icon instead.
			if(_chatMessage.avatarURLLeft == null) {
				chatMessageViewHolder.leftAvatarImageView.setImageResource(R.drawable.ic_alert);
			} else {
				chatMessageViewHolder.leftAvatarImageView.setBitmapUrl(_chatMessage.avatarURLLeft);
			}

			//if this is a chat picture
			if(_chatMessage.imageLeftUrl == null){
				chatMessageViewHolder.leftTextView.setVisibility(View.VISIBLE);
				chatMessageViewHolder.leftImageView.setVisibility(View.GONE);

				// Only store announcements carry a subject; it is put on its own line above the
				// message and the whole text is coloured blue, e.g. subject "Sale" and message
				// "Today" give "Sale\nToday".
				if(_chatMessage.subject == null){
					setChatTextViewText(chatMessageViewHolder.leftTextView, _chatMessage.messageLeft);
					chatMessageViewHolder.leftTextView.setTextColor(AndroidUtils.getColor(controller.getMainActivity(), 
							R.color.default_text_color));
				} else {
					String subjectAndMessage = _chatMessage.subject + "\n" + _chatMessage.messageLeft;
					setChatTextViewText(chatMessageViewHolder.leftTextView, subjectAndMessage);
					chatMessageViewHolder.leftTextView.setTextColor(AndroidUtils.getColor(controller.getMainActivity(), 
							R.color.blue));
				}
			} else {
				//Picture of left user
				chatMessageViewHolder.leftTextView.setVisibility(View.GONE);
				chatMessageViewHolder.leftImageView.setVisibility(View.VISIBLE);
				chatMessageViewHolder.leftImageView.setBitmapUrl(_chatMessage.imageLeftUrl);
				// The click listener is set only when the row shows a picture; tapping opens the
				// image full screen in a sub-page of the parent page.
				chatMessageViewHolder.leftImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHAT_PICTURE_CLICK) {
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback onUIActionCompletedCallback) {
						_parentPage.openPage(new FullImageDisplaySubPage(_mainView, _chatMessage.imageLeftUrl, true));

						// Reports completion of the action with the message id, which is null when
						// the server id was 0.
						onUIActionCompletedCallback.onUIActionCompleted(_chatMessage.id);
					}
				});
			}


		}
		else {
			//right ui
			chatMessageViewHolder.leftContainer.setVisibility(View.GONE);
			chatMessageViewHolder.leftAvatarImageView.setVisibility(View.GONE);
			chatMessageViewHolder.leftTextView.setVisibility(View.GONE);

			chatMessageViewHolder.rightContainer.setVisibility(View.VISIBLE);
			chatMessageViewHolder.rightAvatarImageView.setVisibility(View.VISIBLE);

			//if this is a chat picture
			if(_chatMessage.imageRightUrl == null){
				chatMessageViewHolder.rightTextView.setVisibility(View.VISIBLE);
				chatMessageViewHolder.rightImageView.setVisibility(View.GONE);
				
				setChatTextViewText(chatMessageViewHolder.rightTextView, _chatMessage.messageRight);
				// The right avatar is set only in the text branch; in the picture branch the
				// avatar view stays visible with whatever image it already had.
				chatMessageViewHolder.rightAvatarImageView.setBitmapUrl(_chatMessage.avatarURLRight);

			} else {
				//Picture of right user
				chatMessageViewHolder.rightTextView.setVisibility(View.GONE);
				chatMessageViewHolder.rightImageView.setVisibility(View.VISIBLE);
				chatMessageViewHolder.rightImageView.setBitmapUrl(_chatMessage.imageRightUrl);
				chatMessageViewHolder.rightImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHAT_PICTURE_CLICK) {
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback onUIActionCompletedCallback) {
						_parentPage.openPage(new FullImageDisplaySubPage(_mainView, _chatMessage.imageRightUrl, true));

						onUIActionCompletedCallback.onUIActionCompleted(_chatMessage.id);
					}
				});
			}
		}

				
		//Set up the message status of the chat message (for the sender)
			if(isSending) {
				chatMessageViewHolder.messageStatusContainer.setVisibility(View.VISIBLE);
				chatMessageViewHolder.messageSendProgressBar.setVisibility(View.VISIBLE);
				chatMessageViewHolder.messageStatusCheckmark.setVisibility(View.GONE);

				chatMessageViewHolder.messageStatusTextView.setVisibility(View.INVISIBLE);
			} 
			else {
				if(messageStatus == null){
					chatMessageViewHolder.messageStatusContainer.setVisibility(View.GONE);
					chatMessageViewHolder.messageStatusCheckmark.setVisibility(View.GONE);
				}
				else{
					chatMessageViewHolder.messageStatusContainer.setVisibility(View.VISIBLE);
					chatMessageViewHolder.messageSendProgressBar.setVisibility(View.GONE);
					chatMessageViewHolder.messageStatusTextView.setVisibility(View.VISIBLE);

					chatMessageViewHolder.messageStatusTextView.setText(messageStatus);
					chatMessageViewHolder.messageStatusCheckmark.setVisibility(View.VISIBLE);
				}
			}
		

		// Tagging all four content views, hidden or not, lets the long-click listener find the
		// current message from whichever view is pressed.
		chatMessageViewHolder.leftTextView.setTag(_chatMessage);
		chatMessageViewHolder.leftImageView.setTag(_chatMessage);
		chatMessageViewHolder.rightTextView.setTag(_chatMessage);
		chatMessageViewHolder.rightImageView.setTag(_chatMessage);
		
		// The row position is captured here and later used to centre the lookup window when a
		// message must be deleted by reference id.
		setChatMessageLongClickListener(controller, _parentPage, chatMessageViewHolder.leftTextView, position);
		setChatMessageLongClickListener(controller, _parentPage, chatMessageViewHolder.leftImageView, position);
		setChatMessageLongClickListener(controller, _parentPage, chatMessageViewHolder.rightTextView, position);
		setChatMessageLongClickListener(controller, _parentPage, chatMessageViewHolder.rightImageView, position);

		return convertView;
	}


	/**
	 * Reuses the chat row layout for the typing indicator: only the left bubble with the composing
	 * background and the composing user's avatar is shown, with no text, picture, timestamp or
	 * status.
	 */
	private static View createViewForArrayAdapterComposing(MainView _mainView,
			View convertView,
			ViewGroup root, String _composingtUserAvatarUrl) {
		OLLController controller = _mainView.getController();

		ChatMessageViewHolder chatMessageViewHolder;
		if(convertView == null){
			LayoutInflater inflater = controller.getMainActivity().getLayoutInflater();

			convertView = inflater.inflate(
					R.layout.component_chat_list_element_display, 
					root, 
					false);
			convertView.setTag(new ChatMessageViewHolder(convertView));
		}
		chatMessageViewHolder = (ChatMessageViewHolder) convertView.getTag();


		//no timestamp for the composing indicator
		chatMessageViewHolder.timeStampTextView.setVisibility(View.GONE);

		chatMessageViewHolder.leftContainer.setVisibility(View.VISIBLE);
		chatMessageViewHolder.leftContainer.setBackgroundResource(R.drawable.oll4inputcomposing);
		chatMessageViewHolder.leftAvatarImageView.setVisibility(View.VISIBLE);

		chatMessageViewHolder.rightContainer.setVisibility(View.GONE);
		chatMessageViewHolder.rightTextView.setVisibility(View.GONE);
		chatMessageViewHolder.rightAvatarImageView.setVisibility(View.GONE);

		//set the picture of the user composing
		chatMessageViewHolder.leftAvatarImageView.setBitmapUrl(_composingtUserAvatarUrl);
		chatMessageViewHolder.leftTextView.setVisibility(View.GONE);
		chatMessageViewHolder.leftImageView.setVisibility(View.GONE);

		//no status tag for the composing tag
		chatMessageViewHolder.messageStatusContainer.setVisibility(View.GONE);

		return convertView;
	}



	/**
	 * Side-neutral view model of one row: exactly one side's text, picture and avatar fields are
	 * filled, and the side is read from whether messageRight is null.
	 */
	private static final class ChatMessageUIInfo {

		/**
		 * Null when the source id was 0, i.e. when no server id is known yet.
		 */
		@Nullable       public final Integer id;

		@Nullable 		public final String messageRefId;

		public final long sentTime;

		public final String avatarURLLeft;
		public final String subject;
		public final String messageLeft;
		public final String imageLeftUrl;

		public final String messageRight;
		public final String imageRightUrl;
		public final String avatarURLRight;

		private final boolean isDeletable;

		/**
		 * Empty URLs are stored as null so the row builder can test URLs with a single null check.
		 */
		private ChatMessageUIInfo(int _id, @Nullable String messageRefId,
				long _sentTime,
				String _avatarURLLeft, String _subject, String _messageLeft, String _imageLeftUrl,
				String _messageRight, String _imageRightUrl, String _avatarURLRight, boolean isDeletable) {
			this.id = _id == 0 ? null : _id;
			this.messageRefId = messageRefId;

			this.sentTime = _sentTime;

			this.avatarURLLeft = toNullUrlIfEmpty(_avatarURLLeft);
			this.subject = _subject;
			this.messageLeft = _messageLeft;
			this.imageLeftUrl = toNullUrlIfEmpty(_imageLeftUrl);
			this.messageRight = _messageRight;
			this.imageRightUrl = toNullUrlIfEmpty(_imageRightUrl);
			this.avatarURLRight = toNullUrlIfEmpty(_avatarURLRight);

			this.isDeletable = isDeletable;
		}

		/**
		 * Announcements are always shown on the left with their subject and are never deletable.
		 */
		public ChatMessageUIInfo(StoreAnnouncement storeAnnouncement){
			this(
					storeAnnouncement.id,
					null,

					storeAnnouncement.sent_time,
					
					null,
					storeAnnouncement.subject,
					storeAnnouncement.message,
					null,
					
					null,
					null,
					null,

					false);
		}

		/**
		 * messageRight decides which side's fields get the message text, picture URL and avatar;
		 * the other side's fields are all null.
		 */
		public ChatMessageUIInfo(@NonNull UserChatMessage userChatMessage, boolean messageRight, String avatarURL){
			this(
					userChatMessage.id,
					userChatMessage.message_ref_id,

					userChatMessage.time,
					
					messageRight ? null : avatarURL,
					null,
					messageRight ? null : userChatMessage.message,
					messageRight ? null : userChatMessage.image_url,
					
					messageRight ? userChatMessage.message : null,
					messageRight ? userChatMessage.image_url : null,
					messageRight ? avatarURL : null,

					true);
		}

		private static String toNullUrlIfEmpty(String _url) {
			return Utils.isStringNullOrEmpty(_url) ? null : _url;
		}

		/**
		 * A message can be deleted only if it was built as deletable and has either a server id or
		 * a reference id to find it by.
		 */
		public boolean isDeletable() {
			return this.isDeletable && (this.id != null || this.messageRefId != null);
		}

	}

	/**
	 * Caches the child views of one inflated chat row so they are looked up once per row view, not
	 * on each bind.
	 */
	public static final class ChatMessageViewHolder {

		public final TextView timeStampTextView;
		public final View leftContainer;
		public final WebRoundImageView leftAvatarImageView;
		public final TextView leftTextView;
		public final WebImageView leftImageView;

		public final View rightContainer;
		public final TextView rightTextView;
		public final WebImageView rightImageView;
		public final WebRoundImageView rightAvatarImageView;

		public final View messageStatusContainer;
		public final TextView messageStatusTextView;
		public final View messageStatusCheckmark;
		public final View messageSendProgressBar;

		public ChatMessageViewHolder(View _view) {
			this.timeStampTextView = (TextView) _view.findViewById(R.id.component_chat_list_element_timestamp_textview);

			this.leftContainer = _view.findViewById(R.id.component_chat_list_element_left_container);
			this.leftAvatarImageView = (WebRoundImageView) _view.findViewById(R.id.component_chat_list_element_left_avatar_imageview);
			this.leftTextView = (TextView) _view.findViewById(R.id.component_chat_list_element_left_textview);
			this.leftImageView = (WebImageView) _view.findViewById(R.id.component_chat_list_element_left_imageView);

			this.rightContainer = _view.findViewById(R.id.component_chat_list_element_right_container);
			this.rightTextView = (TextView) _view.findViewById(R.id.component_chat_list_element_right_textview);
			this.rightImageView = (WebImageView) _view.findViewById(R.id.component_chat_list_element_right_imageView);
			this.rightAvatarImageView = (WebRoundImageView) _view.findViewById(R.id.component_chat_list_element_right_avatar_imageview);


			this.messageStatusContainer = _view.findViewById(R.id.component_chat_list_element_message_status_container);
			this.messageStatusTextView = (TextView)  _view.findViewById(R.id.component_chat_list_element_read_message_status);
			this.messageStatusCheckmark = _view.findViewById(R.id.component_chat_list_element_read_message_status_check);
			this.messageSendProgressBar = _view.findViewById(R.id.component_chat_list_element_send_message_progressbar);
		}			
	}

	/**
	 * A composing row ignores the message arguments; otherwise both the current and the previous
	 * message are wrapped with the same side and avatar URL, and the previous one is only needed
	 * for its sent time to decide the timestamp header.
	 */
	public static View createChatMessageViewForArrayAdapter(MainView _mainView, 
			AbstractPage _parentPage, 
			int position, 
			UserChatMessage _userChatMessage, 
			@Nullable UserChatMessage previousChatMessage, 
			View convertView, 
			ViewGroup root, 
			boolean messageRight,
			boolean composing,
			String _composingtUserAvatarUrl,
			boolean isSending,
			String messageStatus) {

		if(composing){
			return createViewForArrayAdapterComposing(_mainView, convertView, root, _composingtUserAvatarUrl);
		}
		else{
			return createViewForArrayAdapter(_mainView, 
					_parentPage,
					position,
					new ChatMessageUIInfo(_userChatMessage, messageRight, _composingtUserAvatarUrl),
					(previousChatMessage == null ? null : new ChatMessageUIInfo(previousChatMessage, messageRight, _composingtUserAvatarUrl)), 
					convertView, 
					root,
					isSending,
					messageStatus);
		}
	}

	/**
	 * An announcement is passed with no previous message, so its row always shows a timestamp
	 * header, and with no sending state or status, so its status line is hidden.
	 */
	public static View createStoreAnnouncementViewForArrayAdapter(MainView _mainView, 
			AbstractPage _parentPage, 
			int position, 
			StoreAnnouncement storeAnnouncement, 
			View convertView, 
			ViewGroup root) {

		return createViewForArrayAdapter(_mainView, 
				_parentPage, 
				position, 
				new ChatMessageUIInfo(storeAnnouncement), 
				null,
				convertView, 
				root,
				false, 
				null);
	}

	/**
	 * To set the text in the TextView into the TextView
	 * 
	 * @param _chatTextView The TextView to set the text to
	 * @param _text The text to set
	 */
	private static void setChatTextViewText(TextView _chatTextView, String _text){
		// EmojiParser.parseToUnicode turns emoji aliases such as ":smile:" in the text into their
		// Unicode characters before display.
		_chatTextView.setText(EmojiParser.parseToUnicode(_text));
	}






	private static void setChatMessageLongClickListener(final OLLController _controller, 
			final AbstractPage _parentPage, 
			final View _view, 
			final int position) {
		// Builds a choice dialog on long press: copy is offered when the pressed view is a
		// TextView with non-empty text, delete when the message is deletable, and delete asks for
		// confirmation before running.
		_view.setOnLongClickListener(new OLLAOnLongClickListener(OLLAAppAction.ROW_LONG_CLICK) {

			@Override
			public boolean onLongClickImpl(View view, OLLAUIActionListenerCallback onUIActionCompleteListener) {
				boolean ret = false;
				// The tag is read at press time rather than captured, so a recycled view acts on
				// the message it currently shows.
				Object tag = _view.getTag();
				if (tag != null && tag instanceof ChatMessageUIInfo){

					final ChatMessageUIInfo chatMessageUIInfo = (ChatMessageUIInfo) tag;
					

					String text;
					if(_view instanceof TextView){
						text = ((TextView)_view).getText().toString();
					}
					else{
						text = null;
					}

					AndroidUtils.OLLMultiChoiceDialogParams params = new AndroidUtils.OLLMultiChoiceDialogParams(_controller.getMainActivity(), 0);

					if(!Utils.isStringNullOrEmpty(text)){
						// A final copy is needed because the anonymous Runnable below can capture
						// only final locals.
						final String actualText = text;
						params.addChoice(OLLAAppAction.COPY_TO_CLIPBOARD)
							.setName(R.string.copy_to_clipboard)
							.setRunnable(new Runnable(){
								@Override
								public void run() {
									AndroidUtils.copyTextToClipboard(_controller.getMainActivity(), actualText);
								}});
					}


					if(chatMessageUIInfo.isDeletable()) {
						params.addChoice(OLLAAppAction.DELETE_CHAT_MESSAGE)
						.setName(R.string.delete_chat_message)
						.setRunnable(new Runnable(){
							@Override
							public void run() {
								AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(_controller.getMainActivity())
										.setTitle(R.string.delete_chat_message)
										.setMessage(R.string.delete_chat_message_confirmation)
										.setYesOptionText(R.string.yes)
										.setNoOptionText(R.string.no)
										.setYesActionRunnable(new Runnable(){
											@Override
											public void run() {
												actionDeleteChatMessage(_controller, _parentPage, position, chatMessageUIInfo);
											}}));
							}});
					}

					AndroidUtils.showMultiChoiceDialog(params);
					
					// The event is consumed, returning true, only when the view carried a
					// ChatMessageUIInfo; otherwise it returns false and the press is not handled
					// here.
					onUIActionCompleteListener.onUIActionCompleted();
					ret = true;
				}
				return ret;
			}});
	}

	/**
	 * On success the parent page refreshes its UI; on failure a toast is shown. Deletion needs the
	 * parent page to be an OtherUserSubPage with a known other user id, and otherwise fails at
	 * once.
	 */
	private static void actionDeleteChatMessage(final OLLController _controller, final AbstractPage _parentPage, final int position, final ChatMessageUIInfo _chatMessageUIInfo) {
		final DeleteRequestCallBack deleteRequestCallBack = new DeleteRequestCallBack<UserChatMessage>() {
			@Override
			public void requestResult(boolean success) {
				if(success) {
					_parentPage.refreshUI();
				} else {
					AndroidUtils.showShortToastMessage(_controller.getMainActivity(), R.string.could_not_delete_chat_message);
				}
			}
		};
		
		
		
		Integer otherUserId = null;
		if(_parentPage instanceof OtherUserSubPage){
			otherUserId = ((OtherUserSubPage) _parentPage).getOtherUserId();
		}
		
		if(otherUserId == null) {
			deleteRequestCallBack.requestResult(false);
		}
		else if(_chatMessageUIInfo.id != null) {
			// With a server id known, the message is deleted directly.
			_controller.getWebserviceAPISubController().deleteChatMessage(_chatMessageUIInfo.id, deleteRequestCallBack);
		} 
		else if(_chatMessageUIInfo.messageRefId != null){
			//look up the message id around the message position using its reference id
			int startRange = Math.max(1, position + 1 - REFRESH_ON_DELETE_RANGE_INTERVAL);
			_controller.getWebserviceAPISubController().getUserChatMessages(otherUserId, startRange, position + 1 + REFRESH_ON_DELETE_RANGE_INTERVAL, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {
				@Override
				protected void requestResult(@Nullable ResourcesListResource<UserChatMessage> resource, int statusCode, String errorMessage) {
					if(resource != null) {
						// Only the first message with a matching reference id is deleted.
						for(UserChatMessage userChatMessage : resource.resourcesList) {
							if(Utils.isObjectsEqual(userChatMessage.message_ref_id, _chatMessageUIInfo.messageRefId)){
								_controller.getWebserviceAPISubController().deleteChatMessage(userChatMessage.id, deleteRequestCallBack);
								break;
							}
						}
					}
					else {
						// A failed fetch is reported through the same delete callback, so the user
						// sees the failure toast.
						deleteRequestCallBack.requestResult(false);
					}
				}
			});
		}
	}

	private static String chatTimeStampToString(long timeInSeconds){
		// Sent times are in seconds and the formatter takes milliseconds, hence the
		// multiplication, e.g. 1500 seconds becomes 1500000 ms.
		return DateFormatUtils.timeMilisToMediumDateTimeFormat(timeInSeconds * 1000);
	}
}
