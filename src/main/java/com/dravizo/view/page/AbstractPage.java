package com.dravizo.view.page;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.dravizo.OLLAndroidUtils;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.map.LocationFinderListener;
import com.dravizo.controller.service.schedule.listener.OLLScheduleListener;
import com.dravizo.controller.service.session.listener.OLLSessionManagerListener;
import com.dravizo.controller.service.settings.OLLSettingsListener;
import com.dravizo.model.listener.OLLModelListener;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Killable;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.MainViewPagesContainer;
import com.dravizo.view.PageFactory;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *         Abstract class for the page of the application.
 *
 */
public abstract class AbstractPage {

    /* Predefined animation modes */

    public static final int ANIMATION_BOTH_PAGES_SLIDE_LEFT = 0;
    public static final int ANIMATION_BOTH_PAGES_SLIDE_RIGHT = 1;
    public static final int ANIMATION_TOP_PAGE_SLIDES_UP = 2;
    public static final int ANIMATION_TOP_PAGE_SLIDES_DOWN = 3;
    public static final int ANIMATION_TOP_PAGE_FADE = 4;
    protected static final int ANIMATION_NONE = -1;

    public static final long PAGE_ANIMATION_DURATION = 300;//milliseconds

    //remapped UI Components or button from the header
    private TextView titleView;
    private View titleViewContainer;
    private View waitView;
    private View headerWaitView; // wait view shown in the header
    private View backButton, closeButton, editButton, shareButton, contextButton, addButton, validateButton, securityButton, qrButton,
            settingsButton, searchButton;
    private UITitleSearchInfo titleSearchInfo = null;
    private OLLIconButton alertButton;
    private final PageFactory.AbstractPageParams pageInitialParams;

    private final Object refreshUIMutex = new Object();
    private final Object viewAddedMutex = new Object();
    private final List<Runnable> viewAddedPendingRunnables = new ArrayList<Runnable>();
    private boolean viewAddedDone = false;

    protected boolean killed = false;
    @NonNull
    protected final OLLController controller;

    /* MainView objects */
    protected final MainView mainView;
    protected final MainViewPagesContainer parent;

    @NonNull
    private final List<View> usedViewsToFindViewsById = new ArrayList<View>();

    protected View view = null;
    private boolean fullscreen = false;

    //to customize the header texts
    private String titleString = null;

    /* Listener lists */
    private final List<OLLActivityListener> activityListenerList;
    private final List<OLLSessionManagerListener> sessionManagerListenerList;
    private final List<OLLModelListener> modelListenerList;
    private final List<OLLScheduleListener> scheduleListenerList;
    private final List<OLLSettingsListener> settingsListenerList;
    private final List<Killable> killableResourceList;

    /* Multi-threading booleans */
    private boolean refreshUIInProgress = false;
    private boolean refreshUIQueued = false;

    /**
     * Simple constructor
     * @param _mainView
     */
    AbstractPage(@NonNull final MainView _mainView) {
        this(_mainView, null);
    }

    /**
     * @param _mainView
     * @param _pageParams parameters that were used to initiate this page, optional. can be null
     */
    AbstractPage(@NonNull final MainView _mainView, final PageFactory.AbstractPageParams _pageParams) {
        this.pageInitialParams = _pageParams;

        this.mainView = _mainView;
        this.controller = this.mainView.getController();
        this.parent = this.mainView.getPagesContainer();

        this.activityListenerList = new ArrayList<OLLActivityListener>();
        this.sessionManagerListenerList = new ArrayList<OLLSessionManagerListener>();
        this.modelListenerList = new ArrayList<OLLModelListener>();
        this.scheduleListenerList = new ArrayList<OLLScheduleListener>();
        this.settingsListenerList = new ArrayList<OLLSettingsListener>();
        this.killableResourceList = new ArrayList<Killable>();
    }

    /**
     * The layout ID associated with this page.
     * @return
     */
    protected abstract int getLayoutID();

    /**
     * Return the analytics context object of this page.
     * @return
     */
    @NonNull
    public abstract OLLAAppContext getAnalyticsCurrentContext();

    /**
     * Return the string resource id of the title of this page, or -1 if there is none. Can be overridden in the pages.
     * @return
     */
    protected int getTitleStringResId() {
        return -1;
    }

    /**
     * Returns the title of the page to be displayed in the header.
     * @return
     */
    protected String getTitleString() {
        // An explicit title set through setTitleString takes precedence over the resource id. With
        // neither, the result is null. This needs this.view to be set when the resource path is
        // used, which getView guarantees before initCommonComponents runs.
        String res = null;
        if (titleString == null) {
            int titleReId = this.getTitleStringResId();
            res = titleReId == -1 ? null : this.view.getContext().getString(titleReId);
        }
        else {
            res = this.titleString;
        }
        return res;
    }

    /**
     * Kills this page. Removes all listeners.
     */
    public synchronized void kill() {
        killed = true;
        //Activity listener
        for (final OLLActivityListener listener : this.activityListenerList) {
            this.controller.getMainActivity().removeOLLActivityListener(listener);
        }
        //Session listener
        for (final OLLSessionManagerListener listener : this.sessionManagerListenerList) {
            this.controller.getSessionManager().removeSessionManagerListener(listener);
        }
        //Model listener
        for (final OLLModelListener listener : this.modelListenerList) {
            this.controller.getModel().removeOLLModelListener(listener);
        }
        //Schedule listener
        for (final OLLScheduleListener listener : this.scheduleListenerList) {
            this.controller.getScheduleManager().removeScheduleListener(listener);
        }
        //Settings listener
        for (final OLLSettingsListener listener : this.settingsListenerList) {
            this.controller.getSettingsManager().removeOLLSettingsListener(listener);
        }

        for (Killable killable : this.killableResourceList) {
            killable.kill();
        }
    }

    /**
     * Returns true if the page is killed, false otherwise.
     * @return
     */
    public boolean isKilled() {
        return this.killed;
    }

    /* Listeners */

    /**
     * Called once the view associated to the page has been added.
     * Runs the runnables that were waiting for this on the UI thread.
     */
    public void viewAdded() {
        // The flag is set and the pending list drained under the same mutex that
        // runOnUiThreadAfterViewAdded uses. A runnable is therefore either queued before this
        // point and posted here, or posted directly afterwards, never dropped. The list is cleared
        // so nothing is posted twice.
        synchronized (this.viewAddedMutex) {
            this.viewAddedDone = true;
            for (Runnable r : this.viewAddedPendingRunnables) {
                this.controller.getMainActivity().runOnUiThread(r);
            }
            this.viewAddedPendingRunnables.clear();
        }
    }

    /**
     * Called once the view associated to the page has been displayed.
     * Hides the notifications viewed on this page.
     */
    public void viewDisplayed() {
        this.hideViewedNotification();
    }

    /**
     * Called once this page has been removed. Hides the soft keyboard.
     */
    public void viewRemoved() {
        AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.view);
    }

    /**
     * Override this method if you would like to be notified as soon as the removal animation for this page has finished.
     */
    public void viewAnimationRemovalOver() {
        //empty default implementation
    }

    /* UI component */

    /**
     * If not already created, creates the page's view (calls #getLayoutID) and initializes it (i.e. calls the initComponents).
     * @return
     */
    @NonNull
    public final View getView() {
        // Lazy creation. The view is inflated once, and the first call performs the common header
        // setup and then the subclass initComponents. That order means initComponents can override
        // header state, such as button visibility. Repeat calls return the same view.
        if (this.view == null) {
            //the page's view is not yet created so create it
            this.view = this.controller.getMainActivity().getLayoutInflater().inflate(this.getLayoutID(), null);
            // The page's own view is always the first entry, so findViewById searches it before
            // any view added later through addViewToFindViewsById.
            this.usedViewsToFindViewsById.add(this.view);

            this.initCommonComponents(this.view);

            this.initComponents(this.view);
            // Applied after initComponents, which sees the view before this call.
            AndroidUtils.createDummyInterceptingClickListener(view);
        }
        return this.view;
    }

    /**
     * Gets called when the page's view needs to be created.
     * The page is expected to initialize its view in this method, for example by finding its sub views and adding listeners.
     * @param view
     */
    protected abstract void initComponents(View view);

    /**
     * Returns the first sub view with the provided id that is not null (in the order of view getting added)
     * @param id
     * @return
     */
    public View findViewById(int id) {
        View res = null;
        // Returns the first match in insertion order, or null if no registered view contains the
        // id.
        for (View v : this.usedViewsToFindViewsById) {
            res = v.findViewById(id);
            if (res != null) {
                break;
            }
        }
        return res;
    }

    /**
     * Call this method in case the page uses some other view to find sub views that this page will need to use later
     * @param _view
     */
    protected void addViewToFindViewsById(final @Nullable View _view) {
        if (_view != null) {
            this.usedViewsToFindViewsById.add(_view);
        }
    }

    /**
     * Initialize the common component like the header.
     * @param _view
     */
    protected final void initCommonComponents(final View _view) {
        //title part
        this.titleViewContainer = _view.findViewById(R.id.component_header_container);
        // Header parts are optional. Each lookup may return null for layouts without that element,
        // and every later use of these fields checks for null.
        if (this.titleViewContainer != null) {
            //Color the background of the header with the branding color.
            this.titleViewContainer.setBackgroundColor(AppBranding.getBrandingColorForTitleBar(this.controller.getMainActivity()));
        }
        this.titleView = (TextView) _view.findViewById(R.id.header_title_textview);
        if (this.titleView != null) {
            // The title is read once, at view creation. A later setTitleString does not update the
            // header by itself; setTitleComponentText does that.
            String title = this.getTitleString();
            if (title != null) {
                this.titleView.setText(title);
            }
        }
        View waitComponent = _view.findViewById(R.id.page_wait_component);
        // Only assigned when found, so waitView stays null for layouts without a wait component
        // and setWaitViewVisible then does nothing.
        if (waitComponent != null) {
            this.waitView = waitComponent;
        }
        //Add listener to buttons
        this.initHeaderButtonListeners(_view);
    }

    /**
     * Initialize the button listeners and associates them to its proper action handler.
     * @param _view
     */
    private void initHeaderButtonListeners(final View _view) {
        //back button
        this.backButton = _view.findViewById(R.id.header_back_button);
        if (this.backButton != null) {
            this.backButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
                @Override
                public void onClickImpl(final View _view, final OLLAUIActionListenerCallback _callback) {
                    actionBackButton(_callback);
                }
            });
        }
        //close button
        this.closeButton = _view.findViewById(R.id.header_close_button);
        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
                @Override
                public void onClickImpl(final View _view, final OLLAUIActionListenerCallback _callback) {
                    actionCloseButton(_callback);
                }
            });
        }
        //edit button
        this.editButton = _view.findViewById(R.id.header_edit_button);
        if (this.editButton != null) {
            this.editButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.EDIT_HEADER_BUTTON) {
                @Override
                public void onClickImpl(final View _view, final OLLAUIActionListenerCallback _callback) {
                    actionEditButton(_callback);
                }
            });
        }
        //settings button
        this.settingsButton = _view.findViewById(R.id.header_settings_button);
        if (this.settingsButton != null) {
            this.settingsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SETTINGS_BUTTON) {
                @Override
                public void onClickImpl(final View _view, final OLLAUIActionListenerCallback _callback) {
                    actionSettingsButton(_callback);
                }
            });
        }
        //share button
        this.shareButton = _view.findViewById(R.id.header_share_button);
        if (this.shareButton != null) {
            this.shareButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SHARE_BUTTON) {
                @Override
                public void onClickImpl(final View _view, final OLLAUIActionListenerCallback _callback) {
                    actionShareButton(_callback);
                }
            });
        }

        //validate button
        this.validateButton = _view.findViewById(R.id.header_validate_button);
        if (this.validateButton != null) {
            this.validateButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SAVE_BUTTON) {
                @Override
                public void onClickImpl(final View _view, final OLLAUIActionListenerCallback _callback) {
                    actionValidateButton(_callback);
                }
            });
        }
        //context button
        this.contextButton = _view.findViewById(R.id.header_context_button);
        if (this.contextButton != null) {
            this.contextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.MORE_OPTIONS_TOP) {
                @Override
                public void onClickImpl(final View _view, final OLLAUIActionListenerCallback _callback) {
                    actionContextButton(_callback);
                }
            });
        }
        //search button
        this.searchButton = _view.findViewById(R.id.header_search_button);
        if (this.searchButton != null) {
            this.searchButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SEARCH_HEADER_BUTTON) {
                @Override
                public void onClickImpl(final View _view, final OLLAUIActionListenerCallback _callback) {
                    actionSearchButton(_callback);
                }
            });
        }
        //add button
        this.addButton = _view.findViewById(R.id.header_add_button);
        if (this.addButton != null) {
            this.addButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {
                @Override
                public void onClickImpl(final View _view, final OLLAUIActionListenerCallback _callback) {
                    actionAddButton(_callback);
                }
            });
        }

        this.headerWaitView = _view.findViewById(R.id.header_wait_view);

        //help button
        final View helpButton = _view.findViewById(R.id.header_help_button);
        if (helpButton != null) {
            helpButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HELP) {
                @Override
                public void onClickImpl(final View _view, final OLLAUIActionListenerCallback _callback) {
                    actionHelpButton(_callback);
                }
            });
        }

        //skip text button
        final View skipTextButton = _view.findViewById(R.id.header_skip_text_button);
        if (skipTextButton != null) {
            skipTextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SKIP) {
                @Override
                public void onClickImpl(final View _view, final OLLAUIActionListenerCallback _callback) {
                    actionSkipTextButton(_callback);
                }
            });
        }

        this.alertButton = (OLLIconButton) _view.findViewById(R.id.header_alert_button);
        if (this.alertButton != null) {
            this.alertButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NOTIFICATION_CENTER_OPEN) {
                @Override
                public void onClickImpl(final View _view, final OLLAUIActionListenerCallback _callback) {
                    actionAlertButton(_callback);
                }
            });
        }

        this.qrButton = _view.findViewById(R.id.header_qr_button);
        if (this.qrButton != null) {
            this.qrButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HEADER_QR) {
                @Override
                public void onClickImpl(final View _view, final OLLAUIActionListenerCallback _callback) {
                    actionQRButton(_callback);
                }
            });
        }

        this.securityButton = _view.findViewById(R.id.header_security_button);
        if (this.securityButton != null) {
            this.securityButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HEADER_SECURITY) {
                @Override
                public void onClickImpl(final View _view, final OLLAUIActionListenerCallback _callback) {
                    actionSecurityButton(_callback);
                }
            });
        }

    }

    /**
     * Handle back button click action.
     * Executed on the UI thread
     * Can be overridden by classes that inherit from AbstractPage to handle header's button callback.
     * @param _callback
     */
    void actionBackButton(final OLLAUIActionListenerCallback _callback) {
        //empty default implementation
    }

    /**
     * Handle close button click action.
     * Executed on the UI thread
     * Can be overridden by classes that inherit from AbstractPage to handle header's button callback.
     * @param _callback
     */
    void actionCloseButton(final OLLAUIActionListenerCallback _callback) {
        //empty default implementation
    }

    /**
     * Handle settings button click action.
     * Executed on the UI thread
     * Can be overridden by classes that inherit from AbstractPage to handle header's button callback.
     * @param _callback
     */
    protected void actionSettingsButton(final OLLAUIActionListenerCallback _callback) {
        //empty default implementation
    }

    /**
     * Handle Edit button click action
     * Executed on the UI thread
     * Can be overridden by classes that inherit from AbstractPage to handle header's button callback.
     *
     * @param _callback
     */
    protected void actionEditButton(final OLLAUIActionListenerCallback _callback) {
        //empty default implementation
    }

    /**
    * Handle Share button click action.
    * Executed on the UI thread
    * Can be overridden by classes that inherit from AbstractPage to handle header's button callback.
    * @param _callback
    */
    protected void actionShareButton(final OLLAUIActionListenerCallback _callback) {
        //empty default implementation
    }

    /**
     * Handle validateButton button click action.
     * Executed on the UI thread
     * Can be overridden by classes that inherit from AbstractPage to handle header's button callback.
     * @param _callback
     */
    protected void actionValidateButton(final OLLAUIActionListenerCallback _callback) {
        //empty default implementation
    }

    /**
     * Handle context button click action.
     * Executed on the UI thread
     * Can be overridden by classes that inherit from AbstractPage to handle header's button callback.
     * @param _callback
     */
    protected void actionContextButton(final OLLAUIActionListenerCallback _callback) {
        //empty default implementation
    }

    /**
     * Handle search button click action.
     * Executed on the UI thread
     * Can be overridden by classes that inherit from AbstractPage to handle header's button callback.
     * @param _callback
     */
    protected void actionSearchButton(final OLLAUIActionListenerCallback _callback) {
        //empty default implementation
    }

    /**
     * Handle add button click action.
     * Executed on the UI thread
     * Can be overridden by classes that inherit from AbstractPage to handle header's button callback.
     * @param _callback
     */
    protected void actionAddButton(final OLLAUIActionListenerCallback _callback) {
        //empty default implementation
    }

    /**
     * Handle help button click action.
     * Executed on the UI thread
     * Can be overridden by classes that inherit from AbstractPage to handle header's button callback.
     * @param _callback
     */
    protected void actionHelpButton(final OLLAUIActionListenerCallback _callback) {
        //empty default implementation
    }

    /**
     * Handle skip text button click action.
     * Executed on the UI thread
     * Can be overridden by classes that inherit from AbstractPage to handle header's button callback.
     * @param _callback
     */
    protected void actionSkipTextButton(final OLLAUIActionListenerCallback _callback) {
        //empty default implementation
    }

    /**
     * Handle alert button click action.
     * Executed on the UI thread
     * Can be overridden by classes that inherit from AbstractPage to handle header's button callback.
     * @param _callback
     */
    protected void actionAlertButton(final OLLAUIActionListenerCallback _callback) {
        //empty default implementation
    }

    /**
     * Handle QR button click action.
     * Executed on the UI thread
     * Can be overridden by classes that inherit from AbstractPage to handle header's button callback.
     * @param _callback
     */
    protected void actionQRButton(final OLLAUIActionListenerCallback _callback) {
        //empty default implementation
    }

    /**
     * Handle Security button click action.
     * Executed on the UI thread
     * Can be overridden by classes that inherit from AbstractPage to handle header's button callback.
     * @param _callback
     */
    protected void actionSecurityButton(final OLLAUIActionListenerCallback _callback) {
        //empty default implementation
    }

    /**
     * Returns true if this page has a visible close or back button in its header, false otherwise.
     * @return
     */
    public boolean canBeClosedWithBackButton() {
        // A button that is present but GONE or INVISIBLE does not count. Both buttons absent gives
        // false.
        return (this.closeButton != null && this.closeButton.getVisibility() == View.VISIBLE) ||
                (this.backButton != null && this.backButton.getVisibility() == View.VISIBLE);
    }

    /**
     * Shows or hides the wait view ("View.GONE" when hidden)
     */
    public void setWaitViewVisible(boolean _visible) {
        AbstractPage.setViewVisible(this.controller, this.waitView, _visible);
    }

    protected void setValidateButtonEnabled(boolean _enabled) {
        AbstractPage.setViewEnabled(this.controller, this.validateButton, _enabled);
    }

    protected void setValidateButtonVisible(boolean _visible) {
        AbstractPage.setViewVisible(this.controller, this.validateButton, _visible);
    }

    protected void setAddButtonVisible(boolean _visible) {
        AbstractPage.setViewVisible(this.controller, this.addButton, _visible);
    }

    public void setSettingsButtonVisible(boolean _visible) {
        AbstractPage.setViewVisible(this.controller, this.settingsButton, _visible);
    }

    protected void setHeaderWaitViewVisible(boolean _visible) {
        AbstractPage.setViewVisible(this.controller, this.headerWaitView, _visible);
    }

    protected void setEditButtonVisible(boolean _visible) {
        AbstractPage.setViewVisible(this.controller, this.editButton, _visible);
    }

    /**
     * Takes a raw View visibility constant, such as VISIBLE, INVISIBLE or GONE, not a boolean,
     * unlike the other setters.
     */
    protected void setBackButtonVisibility(int _index) {
        AbstractPage.setViewVisible(this.controller, this.backButton, _index);
    }

    protected void setShareButtonVisible(boolean _visible) {
        AbstractPage.setViewVisible(this.controller, this.shareButton, _visible);
    }

    protected void setContextButtonVisible(boolean _visible) {
        AbstractPage.setViewVisible(this.controller, this.contextButton, _visible);
    }

    protected void setSearchButtonVisible(boolean _visible) {
        AbstractPage.setViewVisible(this.controller, this.searchButton, _visible);
    }

    protected void setQRButtonVisible(boolean _visible) {
        AbstractPage.setViewVisible(this.controller, this.qrButton, _visible);
    }

    protected void setSecurityButtonVisible(boolean _visible) {
        AbstractPage.setViewVisible(this.controller, this.securityButton, _visible);
    }

    /**
     * Both the normal and the pressed paint use the same color, so the icon does not change color
     * while pressed.
     */
    protected void setAlertButtonIconAndColor(final int _res, int color) {
        if (this.alertButton != null) {
            ViewWithFlatScaledBackground iconImageView = this.alertButton.getIconImageView();
            if (iconImageView != null) {
                AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), iconImageView, _res);
                iconImageView.setPaintColor(color);
                iconImageView.setPaintPressedColor(color);
            }
        }
    }

    /**
     * false maps to GONE, not INVISIBLE, so the hidden view takes no space in the layout.
     */
    private static void setViewVisible(@NonNull final OLLController _controller, @Nullable final View _view, final boolean _visible) {
        setViewVisible(_controller, _view, _visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A null view does nothing, which lets pages whose layout lacks the button call the setters
     * freely. The change is always posted to the UI thread, so these setters may be called from
     * any thread. The change applies later, not immediately.
     */
    private static void setViewVisible(@NonNull final OLLController _controller, @Nullable final View _view, final int _visibility) {
        if (_view != null) {
            _controller.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _view.setVisibility(_visibility);
                }
            });
        }
    }

    private static void setViewEnabled(@NonNull final OLLController _controller, @Nullable final View _view, final boolean _enabled) {
        if (_view != null) {
            _controller.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _view.setEnabled(_enabled);
                }
            });
        }
    }

    /**
     * Set a new title for this page.
     * @param _titleString
     */
    public void setTitleString(String _titleString) {
        this.titleString = _titleString;
    }

    /**
     * Sets the new text of the title component.
     * The change is run on the UI thread.
     * @param _textId
     */
    protected final void setTitleComponentText(final int _textId) {
        // The resource text is resolved on the UI thread, then the String overload posts one more
        // runnable, so the title changes two UI-loop passes later.
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTitleComponentText(controller.getMainActivity().getResources().getText(_textId).toString());
            }
        });
    }

    /**
     * Sets the new text of the title component.
     * The change is run on the UI thread.
     * @param _titleText
     */
    public final void setTitleComponentText(final String _titleText) {
        // Does nothing when the layout has no title view. The null check happens at call time, so
        // calling this before getView() has no effect.
        if (this.titleView != null) {
            this.controller.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(_titleText);
                }
            });
        }
    }

    /**
     * Sets the new background color of the title component.
     * The change is run on the UI thread.
     * @param _backgroundColor
     */
    protected final void setTitleComponentBackgroundColor(final int _backgroundColor) {
        if (this.titleViewContainer != null) {
            this.controller.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleViewContainer.setBackgroundColor(_backgroundColor);
                }
            });
        }
    }

    /**
     * Returns the title component of the current page or null if there is no title.
     *
     * @return
     */
    @Nullable
    public TextView getTitleView() {
        return this.titleView;
    }

    /* Listener management */

    /**
     * Add an OLLActivityListener to this page. This listener will automatically be removed when this page is killed.
     * @param _listener
     */
    public synchronized void addActivityListener(final OLLActivityListener _listener) {
        // Once the page is killed, new listeners are silently ignored rather than registered,
        // because kill() would never remove them.
        if (this.killed == false) {
            this.activityListenerList.add(_listener);
            this.controller.getMainActivity().addOLLActivityListener(_listener);
        }
    }

    /**
     * Add an OLLSessionManagerListener to this page. This listener will automatically be removed when this page is killed.
     * @param _listener
     */
    public synchronized void addSessionManagerListener(final OLLSessionManagerListener _listener) {
        if (this.killed == false) {
            this.sessionManagerListenerList.add(_listener);
            this.controller.getSessionManager().addSessionManagerListener(_listener);
        }
    }

    /**
     * Add an OLLModelListener to this page. This listener will automatically be removed when this page is killed.
     * @param _listener
     */
    public synchronized void addModelListener(final OLLModelListener _listener) {
        if (this.killed == false) {
            this.modelListenerList.add(_listener);
            this.controller.getModel().addOLLModelListener(_listener);
        }
    }

    /**
     * Add an OLLScheduleListener to this page. This listener will automatically be removed when this page is killed.
     * @param _listener
     */
    public synchronized void addScheduleListener(final OLLScheduleListener _listener) {
        if (this.killed == false) {
            this.scheduleListenerList.add(_listener);
            this.controller.getScheduleManager().addScheduleListener(_listener);
        }
    }

    /**
     * Add an OLLSettingsListener to this page. This listener will automatically be removed when this page is killed.
     * @param _listener
     */
    public synchronized void addSettingsListener(final OLLSettingsListener _listener) {
        if (this.killed == false) {
            this.settingsListenerList.add(_listener);
            this.controller.getSettingsManager().addOLLSettingsListener(_listener);
        }
    }

    /**
     * Adds an object to be killed when this page is killed.
     * If the page is already killed, the object is killed right away.
     *
     * @param _killable
     */
    public synchronized void addKillableResource(@Nullable final Killable _killable) {
        // A null resource is ignored. After kill, the resource is killed immediately instead of
        // being stored, since the kill loop has already run.
        if (_killable != null) {
            if (this.killed) {
                _killable.kill();
            }
            else {
                this.killableResourceList.add(_killable);
            }
        }
    }

    /**
     * Adds a listener to the location updates.
     * Requests the location permission if needed.
     *
     * @param _locationGetter
     */
    protected void addLocationListener(final LocationFinderListener _locationGetter) {
        this.addLocationListener(_locationGetter, null);
    }

    /**
     * Adds a listener to the location updates.
     * Requests the location permission if needed.
     *
     * @param _locationGetter
     */
    protected void addLocationListener(final LocationFinderListener _locationGetter, @Nullable final GoogleMap _googleMap) {
        this.addLocationListener(_locationGetter, false, _googleMap, null);
    }

    /**
     * Adds a listener to the location updates.
     * Requests the location permission if needed.
     *
     * @param _locationGetter
     * @param _relanunchApp passed to the permissions manager along with the permission request
     * @param _googleMap If not null, we will use the permission to show the user's location on the map
     */
    protected void addLocationListener(final LocationFinderListener _locationGetter, final boolean _relanunchApp, @Nullable final GoogleMap _googleMap, final @Nullable Callback<Boolean> _permissionRequestResultCallback) {
        // The first runnable is the granted path and the second the denied path. The result
        // callback is invoked before any location work, and outside the page lock.
        this.controller.getMainActivity().getPermissionsManager().runActionWithPermission(1, _relanunchApp, new Runnable() {
            @Override
            public void run() {
                if (_permissionRequestResultCallback != null) {
                    _permissionRequestResultCallback.result(true);
                }

                // The grant may arrive after the page was killed. Checking killed under the page
                // monitor keeps a dead page from enabling map location or subscribing to updates.
                // Because kill() is synchronized too, the two cannot interleave.
                synchronized (AbstractPage.this) {
                    if (!AbstractPage.this.killed) {
                        if (_googleMap != null) {
                            OLLAndroidUtils.enableGoogleMapLocation(AbstractPage.this.controller.getMainActivity(), _googleMap);
                        }
                        // Any failure while requesting updates is only printed, so a permission
                        // grant never crashes the caller.
                        try {
                            AbstractPage.this.controller.getMainActivity().getService().getMapManager().requestLocationUpdates(2, _locationGetter);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (_permissionRequestResultCallback != null) {
                    _permissionRequestResultCallback.result(false);
                }
            }
        });

    }

    /* Keyboard */

    /**
     * Applies the soft input mode of this page to the activity's window.
     */
    public final void applySoftInputMode() {
        this.controller.getMainActivity().getWindow().setSoftInputMode(this.getSoftInputMode());
    }

    /**
     * We do by default adjust resize.
     * If the current page needs another mode this method can be overridden.
     *
     * @return
     */
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    /* MainView management */

    /**
     * Returns the animations that should be applied when this page's view is added.
     * @return
     */
    public int getInAnimation() {
        // Pages without a back button slide up on entry and down on exit, while pages with one
        // fade. The choice depends only on whether the layout contains the back button, not on its
        // visibility.
        return  this.backButton == null ? ANIMATION_TOP_PAGE_SLIDES_UP : ANIMATION_TOP_PAGE_FADE;
    }

    /**
     * Returns the animations that should be applied when this page is being removed.
     * @return
     */
    public int getOutAnimation() {
        return this.backButton == null ? ANIMATION_TOP_PAGE_SLIDES_DOWN : ANIMATION_TOP_PAGE_FADE;
    }

    /* Transparency management */

    /**
     * Returns true if this page should be transparent.
     * @return
     */
    public boolean isTransparent() {
        return false;
    }

    /**
     * Returns true if this page is displayed in full screen, i.e. it was set to full screen or it has a close button.
     * @return
     */
    public boolean isFullScreen() {
        // Having a close button in the layout is enough to count as full screen, even after
        // setFullScreen(false).
        return this.fullscreen || this.closeButton != null;
    }

    /**
     * Requests or unrequest fullscreen for this page.
     * @param _fullscreen
     */
    public void setFullScreen(final boolean _fullscreen) {
        // Only a real change does anything. The margin is applied only if the view is already
        // attached. Otherwise only the flag changes, and the layout params are not touched here.
        if (this.fullscreen != _fullscreen) {
            this.fullscreen = _fullscreen;
            if (this.view != null && this.view.getParent() != null) {
                // Assumes the attached view's params are FrameLayout params. Full screen removes
                // the bottom margin, and otherwise the margin equals the tabs container height,
                // keeping the page clear of the tabs.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.view.getLayoutParams();
                if (params != null) {
                    if (_fullscreen) {
                        params.bottomMargin = 0;
                    }
                    else {
                        params.bottomMargin = this.controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.main_view_tabs_container_height);
                    }
                    this.view.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Tells MainView which multi pane mode this page uses.
     * defaults to NONE
     * @return
     */
    public MultiPaneMode getMultiPaneMode() {
        return MultiPaneMode.NONE;
    }

    /**
     * Override to tell that this page overrides the multi pane system when it is displayed in full screen.
     * @return
     */
    protected boolean isFullScreenOverridesMultiPane() {
        return false;
    }

    /**
     * Returns TRUE if this page is displayed in full screen and this page overrides the multi pane system
     * @return
     */
    public final boolean isFullScreenAndOverridesMultiPane() {
        // Both conditions are required. A full-screen page that does not override multi-pane still
        // takes part in it.
        return this.isFullScreen() && this.isFullScreenOverridesMultiPane();
    }

    /**
     * Multi pane modes a page can use.
     */
    public enum MultiPaneMode {
        NONE,
        ALWAYS,
        ON_SUBPAGE_OPEN,

    }

    /* Page management */

    /**
     * Returns the unique ID of this page, based on its layout ID.
     * @return
     */
    public String getPageUniqueID() {
        // Derived from the layout id alone, so two instances of a page with the same layout share
        // this ID. For example, layout id 2131361800 gives "2131361800".
        return Integer.toString(this.getLayoutID());
    }

    /**
     * Opens a page in this page's parent.
     * Note: this method is the preferred way to call openPage from a page's view (e.g. inside an onClick listener).
     * @param _page
     */
    public final void openPage(final AbstractPage _page) {
        // Posted to the UI thread so it can be called from any thread, including listener
        // callbacks. The page is opened on a later loop pass, not synchronously.
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                parent.openPage(_page);
            }
        });
    }

    /**
     * Closes this page by closing it in the parent page's container. This does NOT close the parent page!
     * Note: this method is the preferred way to call closeSubPage from a sub page's view (e.g. inside an onClick listener).
     */
    public void closeSubPage() {
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                parent.closeSubPage(AbstractPage.this);
            }
        });
    }

    /**
     * Similar to closeSubPage but without any animation.
     */
    public void closeSubPageWithoutAnimation() {
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                parent.closeSubPageWithoutAnimation(AbstractPage.this);
            }
        });
    }

    /* Data finder */

    public void refreshUI() {
        // Coalesces concurrent refresh requests: while one refresh is running, further calls only
        // set refreshUIQueued, so any number of calls made during a run collapse into a single
        // extra run afterwards. The flags are only read and written under refreshUIMutex.
        synchronized (this.refreshUIMutex) {
            if (this.refreshUIInProgress) {
                this.refreshUIQueued = true;
                return;
            }
            this.refreshUIInProgress = true;
        }

        // The end runnable clears the in-progress flag and, if a request arrived meanwhile, passes
        // itself back into refreshUIImpl, so queued refreshes chain one after another without ever
        // overlapping.
        this.refreshUIImpl(new Runnable() {
            @Override
            public void run() {
                boolean refreshQueued = false;
                // The flag is cleared and the queued flag consumed inside the lock, so a refreshUI
                // call racing with the end of a run either sets the queue flag before it is read
                // here or sees refreshUIInProgress false and starts its own run; no request is
                // lost.
                synchronized (AbstractPage.this.refreshUIMutex) {
                    AbstractPage.this.refreshUIInProgress = false;
                    if (AbstractPage.this.refreshUIQueued) {
                        AbstractPage.this.refreshUIQueued = false;
                        refreshQueued = true;
                    }
                }

                // The re-run happens outside the lock so the mutex is not held while more UI work
                // is posted. refreshUIInProgress is already false at this point, so a refreshUI
                // call arriving in between can start its own run as well.
                if (refreshQueued) {
                    AbstractPage.this.refreshUIImpl(this);
                }
            }
        });
    }

    /**
     * Subclasses that override this must always call _refreshEndRunnable exactly once when done.
     * Otherwise refreshUIInProgress stays true and every later refreshUI call is only queued,
     * never run.
     */
    protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUIRun();
                // Runs after refreshUIRun on the same UI-thread pass. If refreshUIRun throws, this
                // is skipped and refreshes stay blocked as described above.
                _refreshEndRunnable.run();
            }
        });
    }

    /**
     * Override to refresh the UI when the data in the data model has changed.
     */
    protected void refreshUIRun() {
        //empty default implementation
    }

    /**
     * Override to add the notifications (tag and id) that should be hidden once this page is displayed.
     * @param _returnObject list to fill
     */
    protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> _returnObject) {
        //empty default implementation
    }

    /**
     * calls getViewedNotification and calls the notificationsManager to hide these notifications!
     */
    private void hideViewedNotification(){
        // Subclasses fill this list. An empty list hides nothing. Each entry is hidden by its
        // tag's enum name plus its integer id.
        List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> objectToReturn = new ArrayList<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>>();
        this.getViewedNotification(objectToReturn);
        for (Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer> tuple2NN : objectToReturn) {
            final OLLNotificationsManager.NotificationsTag tag = tuple2NN.get1();
            final Integer id = tuple2NN.get2();
            OLLNotificationsManager.hideNotification(this.controller.getMainActivity().getService(), tag.name(), id);
        }
    }

    public PageFactory.AbstractPageParams getPageParams() {
        return this.pageInitialParams;
    }

    public boolean interceptBackButtonAction() {
        // False when no title search info is set. Otherwise the search info decides whether it
        // consumes the back action.
        return this.titleSearchInfo != null && this.titleSearchInfo.interceptBackButtonAction();
    }

    public void setTitleSearchInfo(UITitleSearchInfo _titleSearchInfo) {
        this.titleSearchInfo = _titleSearchInfo;
    }

    /**
     * Runs the runnable on the UI thread once the view has been added (right away if it already has been).
     * @param _HasBeenAdded
     */
    protected final void runOnUiThreadAfterViewAdded(@NonNull Runnable _HasBeenAdded) {
        // Shares viewAddedMutex with viewAdded(). Before the view is added, runnables are held in
        // order. Afterwards they are posted straight to the UI thread, never run inline, even when
        // called from the UI thread.
        synchronized (this.viewAddedMutex) {
            if (this.viewAddedDone) {
                this.controller.getMainActivity().runOnUiThread(_HasBeenAdded);
            }
            else {
                this.viewAddedPendingRunnables.add(_HasBeenAdded);
            }
        }
    }
}
