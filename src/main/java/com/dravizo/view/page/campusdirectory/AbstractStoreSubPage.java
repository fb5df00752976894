package com.dravizo.view.page.campusdirectory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnPageChangeListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.feed.IFeedPage;
import com.dravizo.view.page.feed.SocialGroupSettingsSubPage;
import com.dravizo.view.page.feed.ui.SocialGroupFeedUI;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;
import com.dravizo.view.uicomponents.MapLocationDisplayView;
import com.dravizo.view.uidatainfo.UICallMailWwwInfo;

@SuppressLint("InflateParams")
public abstract class AbstractStoreSubPage<T> extends AbstractSubPage implements IFeedPage {

	
	public static final int TAB_CODE_GROUP = 1;
	protected static final int TAB_CODE_ELEMENTS = 2;
	public static final int TAB_CODE_TWITTER = 3;
	
	
	//index of the inflated views
	private static final int INFLATED_TAB_INDEX_GROUP = 0;
	private static final int INFLATED_TAB_INDEX_ELEMENTS = 1;
	private static final int INFLATED_TAB_INDEX_TWITTER = 2;
	private static final int INFLATED_TAB_INDEX_PLUS = 3;
	
	//position index of the tab
	private int groupTabIndex = -1; //-1 indicate that the group tab is not active
	private int elementsTabIndex = -1;
	private int twitterTabIndex = -1; //-1 indicate that the twitter tab is not active
	private int plusTabIndex = -1;
	
	//id of the store
	protected int storeId;
	//store to display
	private Store currentStore = null;
	
	private Boolean elementsListEmpty = null;
	
	
	private WebImageView logoImageView;
	
	private final Integer tabToOpen; //index of the tab to open when the page is displayed
	
	//the map showing the store location
	private MapLocationDisplayView mapView;
	//the view pager containing the tabs
	private OLLViewPagerWrapper viewPager;
	private TextView titleTextView;
	
	private AbstractFeedArrayAdapter<T> listableElementsAdapter;
	
	private OLLAOnPageChangeListener onPageChangeListener;
	
	/**
	 * Constructor
	 * 
	 * @param mainView the MainView
	 */
	protected AbstractStoreSubPage(MainView mainView, int storeId, int tabToOpen) {
		super(mainView);
		
		this.storeId = storeId;
		this.tabToOpen = tabToOpen;
	}
	
	
	/**
	 * Returns the appropriate OLLAAppAction to send to the analytics depending on the page to switch to
	 * 
	 * @param page the page index or null for the tab to open
	 * 
	 * @return the appropriate OLLAAppAction
	 */
	private OLLAAppAction getActionForPageSelect(Integer page) {
		//if the page argument is null, we use the tab to open instead
		if (page == null) {
			page = tabToOpen;
		}
		
		// Visible positions are checked first; inflated indexes are used only when no visible
		// position matches, such as before initUIRun has assigned them.
		if (page == this.groupTabIndex) {
			return OLLAAppAction.GROUP_SUB_TAB;
		} else if (page == this.elementsTabIndex) {
			return this.getAnalyticsActionForListTab();
		} else if (page == this.twitterTabIndex) {
			return OLLAAppAction.TWITTER_SUB_TAB;
		} else if (page == this.plusTabIndex) {
			return OLLAAppAction.PLUS_SUB_TAB;
		}
		
		//fallback on the inflated tab index
		switch (page) {
		case INFLATED_TAB_INDEX_GROUP:
			return OLLAAppAction.GROUP_SUB_TAB;
		case INFLATED_TAB_INDEX_ELEMENTS:
			return this.getAnalyticsActionForListTab();
		case INFLATED_TAB_INDEX_TWITTER:
			return OLLAAppAction.TWITTER_SUB_TAB;
		case INFLATED_TAB_INDEX_PLUS:
			return OLLAAppAction.PLUS_SUB_TAB;
		default:
			return OLLAAppAction.PLUS_SUB_TAB;
		}
	}
	
	
	/**
	 * Returns the appropriate Analytics context depending on the page to switch to
	 * 
	 * @param page the page index or null for the tab to open
	 * 
	 * @return the appropriate context
	 */
	private OLLAAppContext getContextFromTabId(Integer page) {
		//if the page argument is null, we use the tab to open instead
		if (page == null) {
			page = tabToOpen;
		}
		
		// Same lookup order as getActionForPageSelect so actions and contexts stay paired for each
		// tab.
		if (page == this.groupTabIndex) {
			return OLLAAppContext.STORE_GROUP_TAB;
		} else if (page == this.elementsTabIndex) {
			return this.getAnalyticsCurrentContextForListTab();
		} else if (page == this.twitterTabIndex) {
			return OLLAAppContext.STORE_TWITTER;
		} else if (page == this.plusTabIndex) {
			return this.getPlusTabAnalyticsContext();
		}
		
		//fallback on the inflated tab index
		switch (page) {
		case INFLATED_TAB_INDEX_GROUP:
			return OLLAAppContext.STORE_GROUP_TAB;
		case INFLATED_TAB_INDEX_ELEMENTS:
			return this.getAnalyticsCurrentContextForListTab();
		case INFLATED_TAB_INDEX_TWITTER:
			return OLLAAppContext.STORE_TWITTER;
		case INFLATED_TAB_INDEX_PLUS:
			return this.getPlusTabAnalyticsContext();
		default:
			return this.getPlusTabAnalyticsContext();
		}
	}
	
	
	/**
	 * Retrieves the store and inits the ui
	 */
	private void initUI() {
		// The wait view stays until initUIRun finishes, or until the page closes on a failed store
		// load.
		this.setWaitViewVisible(true);
		
		//if we didn't already retrieve the store
		if (this.currentStore == null) {
			//retrieve the store
			performGetStore(new Callback<Store>() {
				@Override
				public void result(@Nullable Store result) {
					// A null store means the request failed; the page closes instead of showing
					// empty data.
					if (result == null) {
						AbstractStoreSubPage.this.closeSubPage();
					} else {
						AbstractStoreSubPage.this.currentStore = result;
						
						initUIRunIfReady();
					}
				}
			});
			
		} else {
			// The store is reused when already loaded; only the elements list state may still be
			// pending.
			initUIRunIfReady();
		}
	}
	
	
	private void initUIRun() {
		// Runs after an asynchronous wait, so the page may have been killed meanwhile.
		if (this.killed) {
			return;
		}
		
		//set sub page title
		this.setTitleComponentText(controller.getMainActivity().getString(this.getTitleStringResId(this.currentStore)));
		
		//Title
		this.titleTextView.setText(this.currentStore.name);
		
		//logo
		this.logoImageView.setBitmapUrl(this.currentStore.logo_url);
		
		//set settings button functionality
		this.updateSettingsButton();
		
		// Tab 1 is the elements tab in inflated order; its title depends on the store.
		this.viewPager.setTabText(controller.getMainActivity(), 1, controller.getMainActivity().getString(getListElementsTabTitleStringResId(currentStore)));
		
		
		// The elements tab shows only once the first load reported a non-empty list; null here
		// never reaches this point because initUIRunIfReady waits for it.
		final boolean showElementsTab = Boolean.FALSE.equals(this.elementsListEmpty);
		
		View groupPageView = this.viewPager.getInflatedPageView(INFLATED_TAB_INDEX_GROUP);
		
		boolean showGroupTab = false;
		// A group_id of zero or less means the store has no group, so the group tab is hidden.
		if (this.currentStore.group_id > 0) {
			showGroupTab = true;
		
			new SocialGroupFeedUI(
				controller,
				this.mainView,
				this,
				groupPageView,
				this.currentStore.group_id
			);
		}
		
		//get a reference to the twitter tab container
		PullToRefreshListViewContainer eventListViewContainer = (PullToRefreshListViewContainer) this.viewPager.getInflatedPageView(INFLATED_TAB_INDEX_TWITTER);
		
		boolean showTwitterTab = false;
		// The twitter tab needs a non-empty handle and is skipped when the pager holds exactly
		// three pages.
		if (this.currentStore.twitter_info != null && Utils.isStringNullOrEmpty(this.currentStore.twitter_info.twitter_handle) == false && this.viewPager.getPagesCount() != 3) {
			showTwitterTab = true;
			
			StoreTwitterInfoTab twitterHandler = new StoreTwitterInfoTab(controller, this.mainView, this.currentStore, eventListViewContainer);
	    	twitterHandler.refreshUI();
		}

		
		final View plusView = this.viewPager.getInflatedPageView(INFLATED_TAB_INDEX_PLUS);
		
		this.mapView = (MapLocationDisplayView) plusView.findViewById(R.id.subpage_store_plus_location_mapview);
		this.mapView.init(this.controller.getMainActivity());
		
		//set call view
		new UICallMailWwwInfo(this.controller, plusView, this.currentStore.phone, this.currentStore.email, this.currentStore.website);
		
		this.mapView.setSelectedLocation(this.controller, Store.getLocationString(this.currentStore), this.currentStore.latitude, this.currentStore.longitude);
		
		View detailsTextViewContainer = plusView.findViewById(R.id.subpage_store_plus_details_textview_container);
		if (Utils.isStringNullOrEmpty(this.currentStore.description)) {
			detailsTextViewContainer.setVisibility(View.GONE);
		} else {
			detailsTextViewContainer.setVisibility(View.VISIBLE);
			TextView detailsTextView = (TextView) plusView.findViewById(R.id.subpage_store_plus_details_textview);
			detailsTextView.setText(this.currentStore.description);
		}

		// Visible positions are handed out in display order group, elements, twitter, plus, so
		// with only group hidden the elements tab gets 0, twitter 1 and plus 2.
		int nextAvailablePosition = 0;
		
		this.groupTabIndex = showGroupTab ? nextAvailablePosition++ : -1;
		this.elementsTabIndex = showElementsTab ? nextAvailablePosition++ : -1;
		this.twitterTabIndex = showTwitterTab ? nextAvailablePosition++ : -1;
		// The plus tab is always present, so its position is the count of shown optional tabs
		// before it.
		this.plusTabIndex = nextAvailablePosition++;
		
		
		// Fallback chains prefer the next shown tab: a requested group tab falls back to elements,
		// then plus; a requested twitter tab falls back to elements, then plus.
		int currentTab = this.plusTabIndex;
		if (this.tabToOpen == INFLATED_TAB_INDEX_GROUP) {
			currentTab = showGroupTab ? this.groupTabIndex : (showElementsTab ? this.elementsTabIndex : this.plusTabIndex);
		} else if (this.tabToOpen == INFLATED_TAB_INDEX_ELEMENTS) {
			currentTab = showElementsTab ? this.elementsTabIndex : this.plusTabIndex;
		} else if (this.tabToOpen == INFLATED_TAB_INDEX_TWITTER) {
			currentTab = showTwitterTab ? this.twitterTabIndex : showElementsTab ? this.elementsTabIndex : this.plusTabIndex;
		}
		
		
		
		//remove the tabs if needed
		if (showTwitterTab == false) {
			this.viewPager.removeTabViewByIndex(INFLATED_TAB_INDEX_TWITTER);
		}
		
		if (showElementsTab == false) {
			this.viewPager.removeTabViewByIndex(INFLATED_TAB_INDEX_ELEMENTS);
		}
		
		if (showGroupTab == false) {
			this.viewPager.removeTabViewByIndex(INFLATED_TAB_INDEX_GROUP); //group tab
		}
		
		// currentTab is a visible position computed above, valid only after the hidden tabs are
		// removed.
		this.viewPager.setCurrentPageByIndex(currentTab);
		
		// Posted so the header margin is measured after the pager has laid out its remaining tabs.
		this.viewPager.post(new Runnable() {
			@Override
			public void run() {
				AbstractStoreSubPage.this.viewPager.updateHeaderMargin();
			}
		});
		
		
		
		this.setWaitViewVisible(false);
	}
	
	/**
	 * Both the store and the first elements load must be known before building the UI; each
	 * callback calls this, and whichever arrives last triggers initUIRun.
	 */
	private void initUIRunIfReady() {
		if (this.currentStore != null && this.elementsListEmpty != null) {
			runOnUiThreadAfterViewAdded(new Runnable() {
				@Override
				public void run() {
					initUIRun();
				}
			});
		} else if (this.elementsListEmpty == null) {
			this.listableElementsAdapter.refreshMostRecent();
		}
	}
	
	
	private void updateSettingsButton() {
		User user = controller.getSessionManager().getCurrentUser();
		Store store = this.currentStore;
		
		// The settings button is shown only for a logged-in user whose unread counter knows a
		// social group for this store.
		boolean hasSettings = user != null && store != null && controller.getModel().getUnreadContentCounter().getSocialGroupByStoreId(store.id) != null;
		this.setSettingsButtonVisible(hasSettings);
	}
	
	
	@Override
	protected void actionSettingsButton(OLLAUIActionListenerCallback callback) {
		// Without a group no page opens, but the callback still completes so the UI action does
		// not hang.
		if (this.currentStore.group_id > 0) {//if we have a group
			SocialGroupSettingsSubPage settingsPage = new SocialGroupSettingsSubPage(this.mainView, this.currentStore.group_id);
			this.openPage(settingsPage);
		}
		callback.onUIActionCompleted();
	}
	
	/**
	 * Returns the main view, for the helper classes of this package
	 * 
	 * @return the main view
	 */
	MainView getPageMainView() {
		return this.mainView;
	}
	

	//*****************************************************************************
	// Building the page view
	//*****************************************************************************
	
	
	@Override
	protected final String getTitleString() {
		return this.controller.getMainActivity().getString(R.string.loading);
	}
	@Override
	protected final int getTitleStringResId() {
		return super.getTitleStringResId();
	}
	
	/**
	 * Returns the string resource id for the title of the sub page
	 * 
	 * @return the string resource id for the title of the sub page
	 */
	protected abstract int getTitleStringResId(@NonNull Store store);
	
	/**
	 * Returns the string resource id for the title of the list elements tab
	 * 
	 * @return the string resource id for the title of the list elements tab
	 */
	protected abstract int getListElementsTabTitleStringResId(Store store);
	
	/**
	 * Returns the subpage layout id
	 * 
	 * @return int - the subpage layout id
	 */
	@Override
	public int getLayoutID() {
		return R.layout.subpage_store;
	}
	
	/**
	 * Sets the subpage views and adapters to show the page data
	 */
	@Override
	protected void initComponents(View view) {
		this.viewPager = (OLLViewPagerWrapper) this.view.findViewById(R.id.subpage_store_pager);
		this.viewPager.setTabsColors(AppBranding.getBrandingColorForUIControl(controller.getMainActivity()), Color.GRAY);
		this.viewPager.setTabText(controller.getMainActivity(), 0, controller.getMainActivity().getString(R.string.group));
		
		View headerView = AndroidUtils.getLayoutInflaterFromContext(controller.getMainActivity()).inflate(R.layout.component_store_header, this.viewPager.getHeaderView());
		
		this.initCommonComponents(headerView);
		
		//set the current tab to be displayed
		this.viewPager.setCurrentPageByIndex(this.tabToOpen);
		
		this.onPageChangeListener = new OLLAOnPageChangeListener(this.viewPager) {
			@Override
			protected OLLAAppAction getActionForPageSelect(Integer page) {
				return AbstractStoreSubPage.this.getActionForPageSelect(page);
			}
			@Override
			protected OLLAAppContext getContextFromPageIndex(Integer page) {
				return AbstractStoreSubPage.this.getContextFromTabId(page);
			}
		};
		this.viewPager.setOnPageChangeListener(this.onPageChangeListener);
		
		
		this.titleTextView = ((TextView) headerView.findViewById(R.id.subpage_store_title_textview));
		this.logoImageView = (WebImageView) headerView.findViewById(R.id.subpage_store_logo_imageview);
		this.logoImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STORE_ORG_LOGO_BUTTON) {
			@Override
			public void onClickImpl(View v,OLLAUIActionListenerCallback callback) {
				if (AbstractStoreSubPage.this.currentStore != null && Utils.isStringNullOrEmpty(AbstractStoreSubPage.this.currentStore.logo_url) == false) {
					AbstractStoreSubPage.this.openPage(new FullImageDisplaySubPage(AbstractStoreSubPage.this.mainView, AbstractStoreSubPage.this.currentStore.logo_url, true));
					callback.onUIActionCompleted(AbstractStoreSubPage.this.currentStore.id);
				}
			}
		});
		
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void socialGroupsListChanged() {
				AbstractStoreSubPage.this.updateSettingsButton();
			}
		});
		
		this.updateSettingsButton();
		
		final PullToRefreshListViewContainer listableElementsListView = (PullToRefreshListViewContainer) this.viewPager.getInflatedPageView(INFLATED_TAB_INDEX_ELEMENTS);
		this.listableElementsAdapter = this.createArrayAdapter(controller.getMainActivity(), listableElementsListView);
		listableElementsListView.setAdapter(this.listableElementsAdapter);
		listableElementsListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				if (AbstractStoreSubPage.this.currentStore != null) {
					// Adapter positions exclude list header views, so the header count is
					// subtracted from the list position.
					T event = AbstractStoreSubPage.this.listableElementsAdapter.getItem(position - listableElementsListView.getListView().getHeaderViewsCount());
					if (event != null) {
						AbstractStoreSubPage.this.onElementClick(event, AbstractStoreSubPage.this.currentStore);
						AnalyticsManager.EventPropertiesBuilder epb = new AnalyticsManager.EventPropertiesBuilder();
						epb.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, getElementName(event));
						callback.onUIActionCompleted(getElementId(event), epb.build());
					}
				}
			}
		});
		
		
		
		// Must run last: initUI depends on the adapter, pager and header views set above.
		this.initUI();
	}
	
	
	
	@Override
	public void kill() {
		super.kill();
		if (this.mapView != null) {
			this.mapView.kill();
		}
	}
	
	/**
	 * @param contentListView
	 * 
	 * @return the appropriate ArrayAdapter
	 */
	protected abstract AbstractFeedArrayAdapter<T> createArrayAdapter(Activity context, PullToRefreshListViewContainer contentListView);
	
	
	/**
	 * Called when the element list is done retrieving the default first page
	 * 
	 * @param listEmpty true when the element list was emptied during the operation, false if it wasn't and null in case of error
	 */
	protected final void elementsListStartLoad(Boolean listEmpty) {
		// Only the first load result counts; later refreshes do not rebuild the tabs.
		if (this.elementsListEmpty == null) {
			// null reports a load error, which closes the page since the tab layout cannot be
			// decided.
			if (listEmpty == null) { //means we have an error
				this.closeSubPage();
			} else {
				this.elementsListEmpty = listEmpty;
				this.initUIRunIfReady();
			}
		}
	}
	
	protected abstract void onElementClick(@NonNull T element, @NonNull Store store);
	
	/**
	 * Gets the name of the element
	 * 
	 * @param element the element
	 * 
	 * @return the name of the element
	 */
	protected abstract String getElementName(@NonNull T element);
	
	/**
	 * Gets the id of the element
	 * 
	 * @param element the element
	 * 
	 * @return the id of the element
	 */
	protected abstract int getElementId(@NonNull T element);
	
	/**
	 * Returns the {@link OLLAAppAction} to use for analytics for when the user click on the tab containing the list of elements.
	 * 
	 * @return the {@link OLLAAppAction} to use for analytics for when the user click on the tab containing the list of elements.
	 */
	protected abstract OLLAAppAction getAnalyticsActionForListTab();
	
	/**
	 * Returns the {@link OLLAAppContext} to use for analytics for when the user click on the tab containing the list of elements.
	 * 
	 * @return the {@link OLLAAppContext} to use for analytics for when the user click on the tab containing the list of elements.
	 */
	protected abstract OLLAAppContext getAnalyticsCurrentContextForListTab();
	
	/**
	 * Returns the {@link OLLAAppContext} to use for analytics for when the user click on the tab containing the store information and details.
	 * 
	 * @return the {@link OLLAAppContext} to use for analytics for when the user click on the tab containing the store information and details.
	 */
	@NonNull
	OLLAAppContext getPlusTabAnalyticsContext() {
		return OLLAAppContext.STORE_PLUS_TAB;
	}

	/**
	 * returns the current context according to currently displayed page
	 *
	 * @return the current context according to currently displayed page
	 */
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		// Before initComponents the listener does not exist, so the requested tab stands in for
		// the current page.
		return getContextFromTabId(this.onPageChangeListener == null ? tabToOpen : this.onPageChangeListener.getCurrentPageIndex());
	}
	
	
	/**
	 * Returns the logo url of the store
	 * 
	 * @return the logo url of the store
	 */
	final protected String getStoreLogoUrl() {
		// An empty string is returned instead of null while the store is not loaded.
		return this.currentStore == null ? "" : this.currentStore.logo_url;
	}
	
	
	//************************************************************************************
    //						feed handler
    //************************************************************************************
	
    @Override
    public void setTitleString(String titleString) {}
    
    @Override
	public Integer getNotifiedPostId() { return null; }
	@Override
	public float getNotifiedPostOffSet() { return 0; }
    
	
	
    
	//************************************************************************************
    //						service calls
	//************************************************************************************
    
	/**
	 * Retrieves the store and returns it in the callback
	 * 
	 * @param resultCallback the callback
	 */
	void performGetStore(@NonNull final Callback<Store> resultCallback) {
		this.controller.getWebserviceAPISubController().getStore(storeId, new GetRequestCallBack<Store>() {
			@Override
			public void requestResult(Store result) {
				resultCallback.result(result);
			}
		});
	}
	
}
