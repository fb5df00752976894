/*
 * Runs a one-to-one chat between the current user and one other user. It loads message history
 * from the webservice into a feed adapter shown through an inverted list, sends text and image
 * messages through the chat sub-controller, and reacts to live chat events: incoming messages,
 * typing indicators, delivery and read receipts, blocked messages and reconnection. The event
 * handlers and createView share the composing flag, the sending flag, the status text and the
 * unsent queue, so every row redraw reflects the latest event. The constructor registers the chat
 * and activity listeners, and kill() must be called to remove them.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.vdurmont.emoji.EmojiParser;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.InvertedListAdapter;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ResizeListenableFrameLayout;
import com.dravizo.androidutils.view.uicomponents.ResizeListenableFrameLayoutListener;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.chat.ChatEventAdapter;
import com.dravizo.controller.chat.ChatEventListener;
import com.dravizo.controller.chat.message.AbstractChatMessage;
import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Killable;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.inbox.ChatDisplay;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every outgoing message, including images and queued resends, goes through
 * performSendChatMessage. That method inserts the message into the list right away and queues it
 * for a later resend when the controller reports a failure.
 */
class UserPageDisplayChatManager implements Killable {

    // Other components
    private static final UserChatMessage COMPOSING_MESSAGE = new UserChatMessage(-1, null, 0, 0, null, 0, false, null, true);

    /**
     * Holds messages whose send reported false. The reconnect and blocked handlers drain it while
     * synchronized on this list and then resend each message.
     */
    private final List<UserChatMessage> unsentChatMessages = new ArrayList<>();

    /**
     * Set and cleared by the composing events. Each insertion of a new message checks it so the
     * typing placeholder can be put back as the newest row.
     */
    private boolean otherUserComposing = false;

    /**
     * True from the start of a send until the controller reports success. While it is true,
     * createView asks the newest row to show its sending state.
     */
    private boolean sendingMessage = false;

    /**
     * Status line shown under the current user's newest message only. It is set from the first
     * history page and from receipts, and a new send resets it to null.
     */
    private String currentMessageStatusText = null;

    @NonNull
    private final OLLController controller;

    @NonNull
    private final MainView mainView;

    @NonNull
    private final AbstractPage parentPage;

    @NonNull
    private final AppConfiguration appConfiguration;

    @NonNull
    private final User currentUser;

    @NonNull
    private final User otherUser;

    // UI
    private final ListView chatList;

    private final View chatEmptyMessageContainer;

    private final EditText inputTextView;

    private final AbstractFeedArrayAdapter<UserChatMessage> chatMessageListViewAdapter;

    private final ChatEventListener chatEventsListener;

    private final OLLActivityListener activityListener;

    /**
     * Ends by sending _imageToSend, if one is given, after every field and listener is in place,
     * because the send path needs the adapter and the list.
     */
    public UserPageDisplayChatManager(@NonNull OLLController _controller, @NonNull MainView _mainView, @NonNull AbstractPage _parentPage, @NonNull AppConfiguration _appConfiguration, @NonNull User _currentUser, @NonNull User _otherUser, View _viewWithComponentIds, @Nullable Bitmap _imageToSend) {
        this.controller = _controller;
        this.mainView = _mainView;
        this.parentPage = _parentPage;
        this.appConfiguration = _appConfiguration;
        this.currentUser = _currentUser;
        this.otherUser = _otherUser;

        // The wait view stays visible until listContentChanged first runs, which happens after the
        // adapter's first load.
        View wait_view = _viewWithComponentIds.findViewById(R.id.page_wait_component);
        this.chatList = (ListView) _viewWithComponentIds.findViewById(R.id.page_component_chat_list);
        // Both calls are needed to fully remove row separators, so the message bubbles sit
        // directly against each other.
        this.chatList.setDivider(null);
        this.chatList.setDividerHeight(0);

        this.chatEmptyMessageContainer = _viewWithComponentIds.findViewById(R.id.page_component_chat_empty_message_content);

        _viewWithComponentIds.findViewById(R.id.page_component_chat_send_image_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHAT_PICTURE_SEND) {

            @Override
            public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
                // The chosen picture comes back through a path outside this class;
                // actionImageMessage is the entry point that sends it.
                UserPageDisplayChatManager.this.controller.selectPictureFromCameraOrGalery(3);
                _callback.onUIActionCompleted();
            }
        });

        View send_text_btn = _viewWithComponentIds.findViewById(R.id.page_component_chat_send_text_button);
        // Starts disabled because the input is empty; onTextChanged enables it once the field
        // holds any text.
        send_text_btn.setEnabled(false);
        send_text_btn.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHAT_MESSAGE_SEND) {

            @Override
            public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
                actionSendTextMessage();
                _callback.onUIActionCompleted();
            }
        });

        this.inputTextView = (EditText) _viewWithComponentIds.findViewById(R.id.page_component_chat_input_textview);
        this.inputTextView.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(this.appConfiguration.chat_char_limit)
        });
        // Fires on every edit, including the clear done by actionSendTextMessage. Clearing
        // disables the send button again and also sends one more composing notice.
        this.inputTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself rather than the callback arguments, so the button state
                // always matches the full current text.
                send_text_btn.setEnabled(!"".equals(UserPageDisplayChatManager.this.inputTextView.getText().toString()));
                UserPageDisplayChatManager.this.controller.getChatSubController().actionComposingText(UserPageDisplayChatManager.this.otherUser);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing
            }
        });

        // The adapter keeps its newest message at position 0. Both insertAtStart and a refresh
        // starting at index 1 operate on that end, and the inverted wrapper draws it at the
        // bottom.
        this.chatMessageListViewAdapter = new AbstractFeedArrayAdapter<UserChatMessage>(this.controller.getMainActivity(), this.chatList) {

            @Override
            protected int getObjectId(UserChatMessage _chatMessage) {
                // Incoming messages and locally sent messages are all built with id 0, and the
                // composing row uses -1, so this id is only unique for server-loaded rows.
                return _chatMessage.id;
            }

            @Override
            protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
                // Fetches the slice _start.._end of the history with the other user, then hands
                // the page back to the adapter through queryResult.
                UserPageDisplayChatManager.this.controller.getWebserviceAPISubController().getUserChatMessages(UserPageDisplayChatManager.this.otherUser.id, _start, _end, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {

                    @Override
                    protected void requestResult(ResourcesListResource<UserChatMessage> _newList) {
                        // A null page still goes to queryResult, using the overload without a
                        // list, so the adapter can finish the request and run _postRunnable.
                        if (_newList == null) {
                            queryResult(_start, _end, _preRunnable, _postRunnable);
                        }
                        else {
                            // Only the first page, which starts at 1, carries the newest message,
                            // so only it can set the status text. For example, if the newest
                            // message has is_read false and time 1,000,000 seconds, the text
                            // becomes the sent-at string for the date built from 1,000,000,000 ms.
                            if (_start == 1) {
                                if (!_newList.resourcesList.isEmpty()) {
                                    // The status is taken from the newest message no matter who
                                    // sent it, but createView shows it only when that row belongs
                                    // to the current user.
                                    UserChatMessage last_read_chat_message = _newList.resourcesList.get(0);
                                    if (last_read_chat_message.is_read) {
                                        UserPageDisplayChatManager.this.currentMessageStatusText = UserPageDisplayChatManager.this.controller.getMainActivity().getText(R.string.chat_message_status_read).toString();
                                    }
                                    else {
                                        // Message times are stored in seconds. The long literal
                                        // keeps the multiplication from overflowing int before it
                                        // reaches Date.
                                        Date d = new Date(last_read_chat_message.time * 1000L);
                                        UserPageDisplayChatManager.this.currentMessageStatusText = UserPageDisplayChatManager.this.controller.getMainActivity().getString(R.string.sent_at_time, DateFormatUtils.getMediumDateFormat().format(d) + " " + DateFormatUtils.getTimeOfDayString(d));
                                    }
                                }
                            }

                            // The status text is set before queryResult so the rows the adapter
                            // builds from this page already see it.
                            queryResult(_start, _end, _preRunnable, _postRunnable, _newList);
                        }
                    }
                });

            }

            @Override
            protected View createView(int _position, UserChatMessage _chatMessage, ViewGroup _parent, View _viewToRecycle) {
                // Logs a null item to analytics before the assert, because assertions may not run
                // and the next line would then throw on the null.
                if (_chatMessage == null) {
                    AnalyticsManager.logExceptionWithGA(UserPageDisplayChatManager.this.controller.getMainActivity(), new RuntimeException("UserSubPageChatTab.createView - _chatMessage is null"));
                }
                assert (_chatMessage != null);

                // The placeholder is checked first so it is never treated as the current user's
                // own message, whatever its from_user_id holds.
                boolean isSelectedMessageComposingMessage = _chatMessage.id == UserPageDisplayChatManager.COMPOSING_MESSAGE.id;
                boolean isSelectedMessageFromCurrentUser = false;
                if (!isSelectedMessageComposingMessage && UserPageDisplayChatManager.this.currentUser.id == _chatMessage.from_user_id) {
                    isSelectedMessageFromCurrentUser = true;
                }

                // Position 0 is the newest row, so only that row can show the sending state or the
                // status text.
                boolean isFirstMessageForThisUser = _position == 0;
                // This is just the next older item at _position + 1, or null at the oldest row; no
                // sender check is made here.
                UserChatMessage nextMessageFromSameUser = _position + 1 < getCount() ? getItem(_position + 1) : null;

                // The avatar, the sending flag and the status text are all chosen here from shared
                // fields, so changing those fields and then calling notifyDataSetChanged redraws
                // rows with the new state.
                return ChatDisplay.createChatMessageViewForArrayAdapter(
                        UserPageDisplayChatManager.this.mainView,
                        UserPageDisplayChatManager.this.parentPage,
                        _position,
                        _chatMessage,
                        nextMessageFromSameUser,
                        _viewToRecycle,
                        _parent,
                        isSelectedMessageFromCurrentUser,
                        isSelectedMessageComposingMessage,
                        isSelectedMessageFromCurrentUser ? UserPageDisplayChatManager.this.currentUser.avatar_thumb_url : UserPageDisplayChatManager.this.otherUser.avatar_thumb_url,
                        UserPageDisplayChatManager.this.sendingMessage && isFirstMessageForThisUser,
                        isSelectedMessageFromCurrentUser && isFirstMessageForThisUser ? UserPageDisplayChatManager.this.currentMessageStatusText : null);
            }

            @Override
            protected int getListWaitViewPosition() {
                return -1;
            }

            @Override
            protected void listContentChanged() {
                // Posted to the UI thread because the adapter may report changes from a request
                // callback thread.
                UserPageDisplayChatManager.this.controller.getMainActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Shows the empty-chat message only when no rows exist; a visible typing
                        // placeholder counts as a row.
                        if (getCount() == 0) {
                            UserPageDisplayChatManager.this.chatEmptyMessageContainer.setVisibility(View.VISIBLE);
                        }
                        else {
                            UserPageDisplayChatManager.this.chatEmptyMessageContainer.setVisibility(View.GONE);
                        }
                        // Hides the wait view on the first content change; later changes find it
                        // already gone.
                        if (wait_view.getVisibility() == View.VISIBLE) {
                            wait_view.setVisibility(View.GONE);
                        }

                    }
                });
            }

            @Override
            protected void setSelectionAfterAdding(int _startIndex, int _count) {
                // For example, adding 3 items at index 0 gives last_pos 3: the list jumps to
                // position 3 and then scrolls smoothly to position 2.
                int last_pos = _startIndex + _count;
                this.listView.setSelection(last_pos);
                this.listView.smoothScrollToPosition(last_pos - 1);
            }

            @Override
            protected int getListRefreshMostRecentItemCount() {
                // The number of rows the adapter requests when it refreshes the newest end; the
                // older-page count below is 100.
                return 40;
            }

            @Override
            protected int getListRefreshOlderItemCount() {
                return 100;
            }

            @Override
            protected Integer getPositionAfterClearRefresh() {
                // For example, with 40 rows this returns 39, the last position of the list.
                return this.getCount() - 1;
            }

            @Override
            public boolean ollIsEnabled(int _position) {
                // Returns false for every position, so no chat row is reported as enabled.
                return false;
            }

        };

        // Stacking from the bottom keeps a short conversation against the input area instead of at
        // the top of the screen.
        this.chatList.setStackFromBottom(true);
        //inverted chat-list so the most recent messages appear at the bottom
        this.chatList.setAdapter(new InvertedListAdapter(this.chatMessageListViewAdapter));

        ResizeListenableFrameLayout rev = (ResizeListenableFrameLayout) _viewWithComponentIds.findViewById(R.id.page_component_chat_list_container);
        rev.setOnResizeListener(new ResizeListenableFrameLayoutListener() {

            @Override
            public void sizeChanged(int w, int h, int oldw, int oldh) {
                // A height drop such as 1800 to 1000 only scrolls when the newest row was already
                // visible, so the user's reading position is kept otherwise.
                if (oldh > h) { // View resize, useful for keyboard hide and show
                    UserPageDisplayChatManager.this.scrollToBottomIfOnLastElement();
                }

            }
        });

        this.parentPage.addModelListener(new OLLModelAdapter() {

            // Returning true swallows the push notification for a chat with this same user while
            // this page is on top; any other notification is left for other handlers.
            @Override
            public boolean onPushNotificationIntercepted(PushNotification _notification) {
                if (_notification.type == -1 // is a chat notification
                        && UserPageDisplayChatManager.this.mainView.getPagesContainer().getTopPage() == UserPageDisplayChatManager.this.parentPage // this page is visible
                        && Integer.valueOf(UserPageDisplayChatManager.this.otherUser.id).equals(_notification.user_id) // the other user matches
                ) {
                    return true; // just discard the notification
                }
                return false;
            }
        });

        this.chatEventsListener = new ChatEventAdapter() {

            @Override
            public void regularChatMessageReceived(@Nullable RegularChatMessage _newMessage) {
                // A null message, or one from any other sender, is ignored, so a message from a
                // third person never enters this conversation.
                if (_newMessage != null && UserPageDisplayChatManager.this.isMessageFromCurrentOtherUser(_newMessage)) {
                    // Uses id 0 and the local clock in seconds, for example 1,700,000,500 ms
                    // becomes 1,700,000 s, because the event carries no server time.
                    final UserChatMessage chatMessage = new UserChatMessage(
                            0,
                            _newMessage.id,
                            UserPageDisplayChatManager.this.otherUser.id,
                            UserPageDisplayChatManager.this.currentUser.id,
                            _newMessage.body,
                            System.currentTimeMillis() / 1000,
                            _newMessage.image != null,
                            _newMessage.image,
                            true);

                    // Send a "message_read" only if the app is visible
                    if (UserPageDisplayChatManager.this.controller.getMainActivity().isFrontActivity()) {
                        // Passes the incoming message id, so only this message is acknowledged.
                        UserPageDisplayChatManager.this.controller.getChatSubController().actionNotifyMessageRead(_newMessage.id, UserPageDisplayChatManager.this.otherUser);
                    }

                    UserPageDisplayChatManager.this.controller.getMainActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Inserts the new message first and then re-adds the placeholder, so
                            // the typing row stays newest rather than sitting under the new
                            // message.
                            UserPageDisplayChatManager.this.chatMessageListViewAdapter.insertAtStart(chatMessage);
                            if (UserPageDisplayChatManager.this.otherUserComposing) {
                                UserPageDisplayChatManager.this.insertComposingMessageAtStart();
                            }
                        }
                    });
                }
            }

            @Override
            public void connectionStateChanged(boolean _isConnected) {
                // Disconnection needs no action here; failed sends simply stay queued until this
                // runs with true.
                if (_isConnected) {
                    Runnable r = new Runnable() {

                        @Override
                        public void run() {
                            // Copies and clears the queue before resending, because a resend that
                            // fails again adds itself back to this same list from its callback.
                            // Iterating the copy means a re-queued message waits for the next
                            // reconnect instead of looping now.
                            synchronized (UserPageDisplayChatManager.this.unsentChatMessages) {
                                List<UserChatMessage> messagesToSend = new ArrayList<>(UserPageDisplayChatManager.this.unsentChatMessages);
                                UserPageDisplayChatManager.this.unsentChatMessages.clear();
                                for (UserChatMessage message : messagesToSend) {
                                    UserPageDisplayChatManager.this.performSendChatMessage(message);
                                }
                            }
                        }
                    };
                    // Resends run only after the newest messages are reloaded, so the queued
                    // messages are inserted on top of fresh history.
                    UserPageDisplayChatManager.this.chatMessageListViewAdapter.refreshMostRecent(r);
                    // Called with an empty id, unlike the incoming-message case that passes a
                    // specific message id.
                    UserPageDisplayChatManager.this.controller.getChatSubController().actionNotifyMessageRead("", UserPageDisplayChatManager.this.otherUser);
                }
            }

            @Override
            public void userComposingMessageReceived(UserComposing _composing) {
                if (UserPageDisplayChatManager.this.isMessageFromCurrentOtherUser(_composing)) {
                    UserPageDisplayChatManager.this.controller.getMainActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The flag is set before inserting, so any message that arrives
                            // afterwards also re-adds the placeholder.
                            UserPageDisplayChatManager.this.otherUserComposing = true;
                            UserPageDisplayChatManager.this.insertComposingMessageAtStart();
                            // Requests a layout of the whole page view so the list's height change
                            // is measured before the scroll check below.
                            UserPageDisplayChatManager.this.parentPage.getView().requestLayout();

                            // Posting the selection defers it until after layout. For example,
                            // with 12 rows and the last visible position at 11, the list
                            // re-selects the bottom row once the placeholder is laid out.
                            if (UserPageDisplayChatManager.this.chatList.getLastVisiblePosition() == UserPageDisplayChatManager.this.chatList.getCount() - 1) {
                                UserPageDisplayChatManager.this.chatList.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        UserPageDisplayChatManager.this.chatList.setSelection(UserPageDisplayChatManager.this.chatList.getLastVisiblePosition());
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void userStoppedComposingMessageReceived(UserStoppedComposing _stoppedComposing) {
                if (UserPageDisplayChatManager.this.isMessageFromCurrentOtherUser(_stoppedComposing)) {
                    UserPageDisplayChatManager.this.controller.getMainActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            UserPageDisplayChatManager.this.otherUserComposing = false;
                            // Removes the placeholder by reference; if it is not in the list, the
                            // adapter is left as it is.
                            UserPageDisplayChatManager.this.chatMessageListViewAdapter.remove(UserPageDisplayChatManager.COMPOSING_MESSAGE);
                            UserPageDisplayChatManager.this.parentPage.getView().requestLayout();
                        }
                    });
                }
            }

            @Override
            public void messageBlockedMessageReceived(MessageBlocked _chatMessage) {
                UserPageDisplayChatManager.this.controller.getMainActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The reload and resend run only when the event carries a uniqueId; the
                        // toast below is shown in every case.
                        if (_chatMessage != null && _chatMessage.uniqueId != null) {
                            Runnable r = new Runnable() {

                                @Override
                                public void run() {
                                    synchronized (UserPageDisplayChatManager.this.unsentChatMessages) {
                                        List<UserChatMessage> messagesToSend = new ArrayList<>(UserPageDisplayChatManager.this.unsentChatMessages);
                                        UserPageDisplayChatManager.this.unsentChatMessages.clear();
                                        for (UserChatMessage message : messagesToSend) {
                                            UserPageDisplayChatManager.this.performSendChatMessage(message);
                                        }
                                    }
                                }
                            };
                            UserPageDisplayChatManager.this.chatMessageListViewAdapter.refreshMostRecent(r);
                            UserPageDisplayChatManager.this.controller.getChatSubController().actionNotifyMessageRead("", UserPageDisplayChatManager.this.otherUser);
                        }
                        // Runs on the UI thread as part of the same Runnable, so the toast can be
                        // shown safely from a chat event.
                        AndroidUtils.showShortToastMessage(UserPageDisplayChatManager.this.controller.getMainActivity(), R.string.chat_message_blocked_toast_message);
                    }
                });
            }

            @Override
            public void messageDeliveryReceiptReceived(final MessageDeliveryReceipt _chatMessage) {
                if (UserPageDisplayChatManager.this.isMessageFromCurrentOtherUser(_chatMessage)) {
                    UserPageDisplayChatManager.this.controller.getMainActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The received time is in seconds, so it is scaled to milliseconds
                            // before it is formatted into the sent-at text.
                            Date d = new Date(_chatMessage.received * 1000L);
                            UserPageDisplayChatManager.this.currentMessageStatusText = UserPageDisplayChatManager.this.controller.getMainActivity().getString(R.string.sent_at_time, DateFormatUtils.getMediumDateFormat().format(d) + " " + DateFormatUtils.getTimeOfDayString(d));
                            UserPageDisplayChatManager.this.notifyDataSetChanged();
                            UserPageDisplayChatManager.this.scrollToBottomIfOnLastElement();
                        }
                    });
                }
            }

            @Override
            public void messageReadReceiptReceived(MessageReadReceipt _chatMessage) {
                if (UserPageDisplayChatManager.this.isMessageFromCurrentOtherUser(_chatMessage)) {
                    // Replaces any sent-at text with the read label, then redraws and follows the
                    // bottom in the same way as a delivery receipt.
                    UserPageDisplayChatManager.this.currentMessageStatusText = UserPageDisplayChatManager.this.controller.getMainActivity().getText(R.string.chat_message_status_read).toString();
                    UserPageDisplayChatManager.this.notifyDataSetChanged();
                    UserPageDisplayChatManager.this.scrollToBottomIfOnLastElement();
                }
            }

        };
        // Stays registered until kill() removes it, so this manager keeps receiving chat events
        // until then.
        this.controller.getChatSubController().addChatEventListener(this.chatEventsListener);

        // Acknowledges messages that arrived while the app was in the background, because
        // regularChatMessageReceived only sends a read notice while the activity is in front.
        this.activityListener = new OLLActivityAdapter() {

            @Override
            public void activityForegroundStatusChanged(boolean _isFront) {
                // If the app became visible, notify that we read the last message
                if (_isFront) {
                    UserPageDisplayChatManager.this.controller.getChatSubController().actionNotifyMessageRead("", UserPageDisplayChatManager.this.otherUser);
                }
            }
        };
        this.controller.getMainActivity().addOLLActivityListener(this.activityListener);

        // Runs last so the image upload starts only after the adapter and all listeners exist.
        if (_imageToSend != null) {
            this.actionImageMessage(_imageToSend);
        }
    }

    private void actionSendTextMessage() {
        // Emoji are turned into text aliases, which can make the string longer than the typed
        // text. For example, one emoji can become an alias several characters long, so the message
        // can exceed chat_char_limit even though the length filter allowed the input.
        String message = EmojiParser.parseToAliases(this.inputTextView.getText().toString());

        // Validate input
        if (!Utils.isStringNullOrEmpty(message)) {
            // Too long a message is rejected with a dialog and the input is kept, so the user can
            // shorten it.
            if (message.length() > this.appConfiguration.chat_char_limit) {
                AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.cannot_send_chat_message_too_long));
            }
            else {

                // Clear input field
                this.inputTextView.setText("");

                // Built with id 0, no image and the local time in seconds; the controller later
                // sets its message_ref_id.
                final UserChatMessage chatMessage = new UserChatMessage(0, null, this.currentUser.id, this.otherUser.id, message, System.currentTimeMillis() / 1000, false, null, false);

                // The Handler is bound to the calling thread's Looper, which here is the UI thread
                // of the click. The send therefore runs on a later turn, after the cleared field's
                // text change has been handled.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        UserPageDisplayChatManager.this.performSendChatMessage(chatMessage);
                    }
                });
            }
        }
    }

    private void insertComposingMessageAtStart() {
        // Removing first keeps a single placeholder even when this runs several times in a row.
        this.chatMessageListViewAdapter.remove(UserPageDisplayChatManager.COMPOSING_MESSAGE);

        //Only scroll if the user sees the bottom of the list
        if (this.chatList.getLastVisiblePosition() == this.chatList.getAdapter().getCount() - 1) {
            // getAdapter() here is the inverted wrapper, so its last position is the newest row at
            // the bottom. For example, with 8 rows and position 7 visible, the insert scrolls to
            // keep the placeholder in view.
            this.chatMessageListViewAdapter.insertAtStart(UserPageDisplayChatManager.COMPOSING_MESSAGE);
        }
        else {
            // When the user is reading older messages, the placeholder is added without moving the
            // list.
            this.chatMessageListViewAdapter.insertAtStartWithoutScrolling(UserPageDisplayChatManager.COMPOSING_MESSAGE);
        }
    }

    private boolean isMessageFromCurrentOtherUser(AbstractChatMessage message) {
        // Matches any sender string that begins with the other user's jid, so a sender string
        // carrying a suffix after the jid still counts.
        return message != null && message.from != null && message.from.startsWith(this.otherUser.jid);
    }

    private void notifyDataSetChanged() {
        // Always posts to the UI thread, so receipt handlers and send callbacks can call it from
        // any thread.
        this.controller.getMainActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                UserPageDisplayChatManager.this.chatMessageListViewAdapter.notifyDataSetChanged();
            }
        });
    }

    private void performSendChatMessage(final UserChatMessage _chatMessage) {
        // Both flags are set before the row is inserted, so the new row draws in the sending state
        // with no old status line.
        this.sendingMessage = true;
        this.currentMessageStatusText = null;

        // The optimistic insert happens on the UI thread, while the network send below starts at
        // once from the calling thread.
        this.controller.getMainActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                UserPageDisplayChatManager.this.chatMessageListViewAdapter.insertAtStart(_chatMessage);
                if (UserPageDisplayChatManager.this.otherUserComposing) {
                    UserPageDisplayChatManager.this.insertComposingMessageAtStart();
                }
            }
        });

        // The reference returned by the controller is stored on the message object the list
        // already holds, so the row can be matched to its send.
        _chatMessage.message_ref_id = this.controller.getChatSubController().actionSendMessage(_chatMessage.message, _chatMessage.image_url, this.otherUser, new Callback<Boolean>() {

            @Override
            public void result(@Nullable Boolean _sent) {
                // Only an explicit false queues the message for a resend; true and null both count
                // as sent.
                if (Boolean.FALSE.equals(_sent)) {
                    UserPageDisplayChatManager.this.unsentChatMessages.add(_chatMessage);
                }
                else {
                    // Clearing the flag and redrawing removes the sending state from the newest
                    // row.
                    UserPageDisplayChatManager.this.sendingMessage = false;
                    UserPageDisplayChatManager.this.notifyDataSetChanged();
                }
            }
        });
    }

    private void scrollToBottomIfOnLastElement() {
        // Compares the last visible position with the last index of the inverted wrapper, which is
        // the newest row at the bottom.
        if (this.chatList.getLastVisiblePosition() == this.chatList.getAdapter().getCount() - 1) {
            // Posted so the selection runs after pending layout passes. For example, with 25 rows
            // the list is set to position 24.
            this.chatList.post(new Runnable() {

                @Override
                public void run() {
                    UserPageDisplayChatManager.this.chatList.setSelection(UserPageDisplayChatManager.this.chatList.getAdapter().getCount() - 1);
                }

            });
        }
    }

    @Override
    public void kill() {
        // Removes both listeners added in the constructor. The model listener on the parent page
        // is not removed here.
        this.controller.getChatSubController().removeChatEventListener(this.chatEventsListener);
        this.controller.getMainActivity().removeOLLActivityListener(this.activityListener);
    }

    void actionImageMessage(Bitmap _bitmap) {
        if (_bitmap != null) {
            // When the upload gives no image reference, no message is created and nothing is
            // shown.
            this.controller.getWebserviceAPISubController().postImage(2, _bitmap, 1, new PostRequestCallBack<UploadedImage>() {

                @Override
                public void requestResult(UploadedImage _imageRef, int _status, String _errorMessage) {
                    if (_imageRef != null) {
                        // An image message carries "-" as its body together with the uploaded
                        // image_url, and goes through the same send path as text.
                        final UserChatMessage chatMessage = new UserChatMessage(0, null, UserPageDisplayChatManager.this.currentUser.id, UserPageDisplayChatManager.this.otherUser.id, "-", System.currentTimeMillis() / 1000, true, _imageRef.image_url, false);
                        UserPageDisplayChatManager.this.performSendChatMessage(chatMessage);
                    }
                }

            });
        }
    }

    void refreshUI() {
        // Reloads the newest messages and then, as on reconnect, sends a read notice with an empty
        // id.
        this.chatMessageListViewAdapter.refreshMostRecent();
        this.controller.getChatSubController().actionNotifyMessageRead("", this.otherUser);
    }

}
