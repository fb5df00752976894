package com.dravizo.androidutils.view.uicomponents.listview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.utils.ListableResource;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class can be used by PullToRefreshListViewContainer
 *
 * Act as an OLLArrayAdapter but also provides several method for keeping list
 * content up to date and requesting new data if necessary
 *
 * The abstract methods should be implemented to get data from web server.
 *
 * @param <T> type of the listed objects
 */
public abstract class AbstractFeedArrayAdapter<T> extends OLLArrayAdapter<T> {

	protected boolean endReached = false;
	private int objectsOffset = 0;

	private boolean requestOnGoing = false;

	private final Set<Integer> objectsIdSet = new TreeSet<Integer>();
	protected final ListView listView;

	private int listWaitViewHeight = 0;
	private View listWaitView = null;

	private static final int DEFAULT_LIST_REFRESH_ITEM_COUNT = 20;

	@Nullable
	private final View emptyStateFooterView;

	@Nullable
	private final View loadFailedStateFooterView;

	private final Runnable onRefreshCompleteRunnable;
	private final Activity activity;


	public AbstractFeedArrayAdapter(Activity activity, final PullToRefreshListViewContainer _pullListView){
		this( activity, _pullListView.getListView(), new Runnable() {
			@Override
			public void run() {
				_pullListView.onRefreshComplete();
			}
		});

		_pullListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshMostRecent();
				hideWaitView();
			}
		});
	}

	public AbstractFeedArrayAdapter(Activity activity, ListView listView) {
		this(activity, listView, null);
	}


	private AbstractFeedArrayAdapter(Activity activity, ListView listView, Runnable _onRefreshComplete){
		super(activity, android.R.layout.simple_list_item_1);

		this.activity = activity;
		this.listView = listView;
		this.onRefreshCompleteRunnable = _onRefreshComplete;

		// Zero means no wait view; a negative value puts it in a header and a positive one in a
		// footer.
		if(this.getListWaitViewPosition() != 0){
			this.listWaitView = AndroidUtils.getLayoutInflaterFromContext(this.activity).inflate(R.layout.component_list_progressbar, listView, false);

			// The inflated height is remembered so the wait view can be shown again after it is
			// collapsed to 1 pixel.
			this.listWaitViewHeight = this.listWaitView.getLayoutParams().height;

			// If list wait view position is smaller than 0, we assume it should be displayed before the first item
			if(this.getListWaitViewPosition() < 0){
				this.listView.setHeaderDividersEnabled(false);
				listView.addHeaderView(this.listWaitView, null, false);
			}
			else{
				this.listView.setFooterDividersEnabled(false);
				listView.addFooterView(this.listWaitView, null, false);
			}
		}

		{
			this.emptyStateFooterView = this.getEmptyStateFooterView();
			if(this.emptyStateFooterView != null){
				// Each footer is wrapped in a FrameLayout so its own height and visibility can
				// change while the list keeps the wrapper.
				FrameLayout emptyStateFooterViewLayout = new FrameLayout(this.activity);
				emptyStateFooterViewLayout.addView(this.emptyStateFooterView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				listView.addFooterView(emptyStateFooterViewLayout);
			}
		}

		{
			this.loadFailedStateFooterView = this.getLoadFailedStateFooterView();
			if(this.loadFailedStateFooterView != null){
				FrameLayout loadFailedStateFooterViewLayout = new FrameLayout(this.activity);
				loadFailedStateFooterViewLayout.addView(this.loadFailedStateFooterView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				listView.addFooterView(loadFailedStateFooterViewLayout);
			}
		}

		// Both state footers start hidden and are shown only by queryResult.
		this.setFooterViewVisible(this.loadFailedStateFooterView, false);
		this.setFooterViewVisible(this.emptyStateFooterView, false);
	}

	/**
	 * Hides wait view
	 */
	private void hideWaitView(){
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(AbstractFeedArrayAdapter.this.listWaitView != null){
					ViewGroup.LayoutParams params = AbstractFeedArrayAdapter.this.listWaitView.getLayoutParams();
					// The wait view is collapsed to 1 pixel rather than removed, so it stays
					// attached to the list.
					params.height = 1;
					AbstractFeedArrayAdapter.this.listWaitView.setLayoutParams(params);
				}
			}
		});
	}

	/**
	 * if there was a pull to refresh listener passed to the contructor, just call it.
	 * Else do nothing
	 */
	private void onRefreshComplete(){
		if(this.onRefreshCompleteRunnable != null){
			this.onRefreshCompleteRunnable.run();
		}
	}

	/**
	 * Shows the matching footer and adds the received objects to the list on the UI thread
	 * @param _resource can be null if there was a failure
	 */
	private void queryResult(final List<T> _resource, final int _initialObjectCount) {
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null list means the request failed and an empty list means there is nothing to
				// show; each shows its own footer.
				if(_resource == null){
					AbstractFeedArrayAdapter.this.setFooterViewVisible(AbstractFeedArrayAdapter.this.loadFailedStateFooterView, true);
				}
				else if(_resource.isEmpty()){
					AbstractFeedArrayAdapter.this.setFooterViewVisible(AbstractFeedArrayAdapter.this.emptyStateFooterView, true);
				}
			}
		});

		// On failure only the request flag is cleared; endReached is left unchanged, so scrolling
		// to the last row retries.
		if(_resource == null){
			this.setRequestOnGoing(false);
		}
		else{
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// A short page means the server ran out of older items; once set, endReached
					// stops further paging until refreshMostRecent clears it.
					if(_resource.size() < _initialObjectCount){
						// Fewer objects were received than requested,
						// that means there are no older objects left
						AbstractFeedArrayAdapter.this.endReached = true;
					}

					//we need to keep the current view between the same elements before and after adding elements to fill the before-list queue
					int firstVisiblePosition = AbstractFeedArrayAdapter.this.listView.getFirstVisiblePosition();

					//this boolean set if at least one on the list received from web-server is a fresh and never added object
					boolean oneFreshListElement = false;
					//this integer store the amount of element added to adjust firstVisiblePosition
					int addedObjectsCount = 0;


					for(T object : _resource){
						int objectId = AbstractFeedArrayAdapter.this.getObjectId(object);
						boolean duplicate = AbstractFeedArrayAdapter.this.isDuplicateObject(object);
						boolean ignoredObject = AbstractFeedArrayAdapter.this.isIgnoredObject(object);
						// Ignored items are checked before duplicates, so an item that is both
						// still advances the offset here, and it is never added.
						if(ignoredObject){
							// if the adapter considers the objects should be ignored (for example if a user has blocked another one)
							//we need to also adjust offset
							AbstractFeedArrayAdapter.this.objectsOffset += 1;
						}
						else if(!oneFreshListElement){
							// Only duplicates seen before the first fresh item shift the offset;
							// those after it are dropped without counting, since they overlap
							// items already loaded.
							if(duplicate){
								//here we have a duplicated and been seen element before any fresh one
								//so the adapter has to actually increase the offset

								AbstractFeedArrayAdapter.this.objectsOffset += 1;
								// we wait for next element to skip this one
								continue;
							}
							else{
								oneFreshListElement = true;
							}

						}
						// we check for ignored object first, because even if duplicated , we can consider them as objects to ignore and not a duplicated one
						if(!duplicate && !ignoredObject){
							addedObjectsCount += 1;
							AbstractFeedArrayAdapter.this.add(object);
							AbstractFeedArrayAdapter.this.objectsIdSet.add(objectId);
						}
					}

					AbstractFeedArrayAdapter.this.notifyDataSetChanged();

					AbstractFeedArrayAdapter.this.setSelectionAfterAdding(firstVisiblePosition, addedObjectsCount);


					AbstractFeedArrayAdapter.this.setRequestOnGoing(false);

					// A page made only of duplicates or ignored items adds nothing that would make
					// the last row visible and trigger paging, so the next older page is requested
					// straight away.
					if( (!oneFreshListElement) && (!AbstractFeedArrayAdapter.this.endReached)){
						AbstractFeedArrayAdapter.this.refreshOlder();
					}
				}
			});
		}
	}


	/**
	 * Requests the next page of older elements
	 */
	private void refreshOlder(){
		this.setRequestOnGoing(true);
		// Indexes are 1-based: with 20 items loaded and an offset of 3 (skipped duplicates or
		// ignored items), the next page starts at 20 + 1 + 3 = 24 and ends at 43 for a page size
		// of 20.
		int firstIndex = this.getCount() + 1 + this.objectsOffset;
		int lastIndex = (firstIndex + this.getListRefreshOlderItemCount()) - 1;
		this.refreshQuery(firstIndex, lastIndex, null, null);
	}

	private void setFooterViewVisible(@Nullable final View _view, final boolean _visible){
		if(_view != null){
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ViewGroup.LayoutParams layoutParams = _view.getLayoutParams();
					if(layoutParams != null){
						// A hidden footer keeps a 1-pixel height and INVISIBLE visibility, so it
						// still takes part in layout.
						layoutParams.height = _visible ? ViewGroup.LayoutParams.WRAP_CONTENT : 1;
						_view.setLayoutParams(layoutParams);
					}
					int visibility = _visible ? View.VISIBLE : View.INVISIBLE;
					_view.setVisibility(visibility);
				}
			});
		}
	}

	private void setRequestOnGoing(final boolean _requestOnGoing){
		// The flag is set right away on the caller's thread, while the wait view size changes
		// later on the UI thread.
		this.requestOnGoing = _requestOnGoing;

		if(this.listWaitView != null){
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(AbstractFeedArrayAdapter.this.listWaitView != null){
						if(_requestOnGoing){
							ViewGroup.LayoutParams params = AbstractFeedArrayAdapter.this.listWaitView.getLayoutParams();
							params.height = AbstractFeedArrayAdapter.this.listWaitViewHeight;
							AbstractFeedArrayAdapter.this.listWaitView.setLayoutParams(params);
						}
						else{
							ViewGroup.LayoutParams params = AbstractFeedArrayAdapter.this.listWaitView.getLayoutParams();
							params.height = 1;
							AbstractFeedArrayAdapter.this.listWaitView.setLayoutParams(params);
						}
					}
				}
			});
		}
	}



	/**
	 * Used to add an object in the array after the initial creation (notifies data set change after insertion)
	 * @param _object
	 * @param _index
	 */
	public void insertAt(T _object, int _index){
		this.insert(_object, _index);
		this.notifyDataSetChanged();
	}
	/**
	 * Used to add an object in the array after the initial creation (notifies data set change after insertion)
	 * @param _object
	 */
	public void insertAtStart(T _object){
		this.insertAtStartWithoutScrolling(_object);


		// Something has been added at the 0 position at the top,
		// so jump to the position given by getPositionAfterClearRefresh
		Integer position = this.getPositionAfterClearRefresh();
		if(position != null){
			//jump
			this.listView.setSelection(position);
		}
	}

	/**
	 * Used to add an object in the array after the initial creation (notifies data set change after insertion) without scrolling
	 * @param _object
	 */
	public void insertAtStartWithoutScrolling(T _object){
		this.insert(_object, 0);
		this.notifyDataSetChanged();
	}


	@Override
	public void remove(T object) {
		super.remove(object);
		this.notifyDataSetChanged();
	}

	public void removeItemWithId(int _objectToRemoveId){
		// The count is read once, which is fine because the loop stops after the first removal.
		final int count = getCount();
		for(int i=0; i< count; i++){
			T object = getItem(i);
			if(_objectToRemoveId == this.getObjectId(object)){
				this.remove(object);
				this.notifyDataSetChanged();
				break;
			}
		}
	}


	/**
	 * Used to update an object already in the list
	 * @param _objectToRefreshId
	 */
	public void updateItemWithId(int _objectToRefreshId){
		this.setRequestOnGoing(true);
		this.refreshQuery(_objectToRefreshId);
	}

	/**
	 * Requests a refreshed version of the item with the given id; by default reports no result
	 * @param _objectToRefreshId
	 */
	protected void refreshQuery(int _objectToRefreshId){
		// By default no result is delivered, so only the request flag is cleared.
		this.queryResult(_objectToRefreshId, null);
	}


	/**
	 * Replaces the item with the given id by the received resource, on the UI thread
	 *
	 * @param _itemId : The id of the item to refresh in the list
	 * @param _resource : the refreshed item, or null if there was a failure
	 */
	protected final void queryResult(final int _itemId, final T _resource){

		if(_resource == null){
			this.setRequestOnGoing(false);
		}
		else{
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Only the first item with a matching id is replaced, and it keeps its
					// position.
					for(int i=0; i<AbstractFeedArrayAdapter.this.getCount(); i++){
						T object = AbstractFeedArrayAdapter.this.getItem(i);
						if((_itemId == AbstractFeedArrayAdapter.this.getObjectId(object)) ){
							AbstractFeedArrayAdapter.this.remove(object);
							AbstractFeedArrayAdapter.this.insert(_resource, i);
							AbstractFeedArrayAdapter.this.notifyDataSetChanged();
							break;
						}
					}



					AbstractFeedArrayAdapter.this.setRequestOnGoing(false);
				}
			});
		}
	}

	protected boolean isDuplicateObject(T _object) {
		int objectId = this.getObjectId(_object);
		return this.objectsIdSet.contains(objectId);
	}

	protected boolean isIgnoredObject(T _object) {
		return false;
	}

	public void refreshMostRecent(){
		this.refreshMostRecent(null);
	}
	public void refreshMostRecent(final Runnable _postRefreshRunnable){
		this.setRequestOnGoing(true);
		this.setFooterViewVisible(this.loadFailedStateFooterView, false);
		this.setFooterViewVisible(this.emptyStateFooterView, false);
		// The range runs from 1 to count - 1, so with the default of 20 the initial request asks
		// for 19 items; the short-page check compares the result against that same 19.
		this.refreshQuery(1, (this.getListRefreshMostRecentItemCount()-1), new Runnable() {
			@Override
			public void run() {
				AbstractFeedArrayAdapter.this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The list is cleared in onStart, just before the fresh results are added,
						// so the old content stays on screen while the request is in flight.
						AbstractFeedArrayAdapter.this.clear();
						AbstractFeedArrayAdapter.this.objectsIdSet.clear();
						AbstractFeedArrayAdapter.this.objectsOffset = 0;
						AbstractFeedArrayAdapter.this.endReached = false;

					}
				});

			}
		}, new Runnable() {
			@Override
			public void run() {
				AbstractFeedArrayAdapter.this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractFeedArrayAdapter.this.onRefreshComplete();
						Integer position = AbstractFeedArrayAdapter.this.getPositionAfterClearRefresh();
						if(position != null){
							//jump
							AbstractFeedArrayAdapter.this.listView.setSelection(position);
						}
					}
				});
				// This runs on the calling thread and may start before the UI-thread selection
				// jump above.
				if(_postRefreshRunnable != null){
					_postRefreshRunnable.run();
				}
			}
		});
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		this.listContentChanged();
	}

	/**
	 * This is called when the data set changed. It allows subclass to cache the content or do other operationss
	 * Ex: this is called when element are removed or added
	 */
	protected void listContentChanged(){

	}

	/**
	 * Called after new elements were added, allows subclass to restore the selection
	 * @param _firstVisiblePosition first visible position before adding
	 * @param _addedObjectsCount number of elements added
	 */
	protected void setSelectionAfterAdding(int _firstVisiblePosition, int _addedObjectsCount){

	}

	@Override
	@NonNull
	public View ollGetView(int position, View convertView, ViewGroup parent){

		// Reaching the last row starts loading the next older page; requestOnGoing keeps repeated
		// calls for that row from sending more than one request.
		if( (!this.endReached) && (this.getCount() - 1 == position) && (!this.requestOnGoing)){
			this.refreshOlder();
		}

		return this.createView(position, this.getItem(position), parent, convertView);
	}

	/**
	 * If returned value is not null, this position will be selected after refreshing by clear the list (like in refreshMostRecent)
	 */
	@Nullable
	protected Integer getPositionAfterClearRefresh() {
		return 0;
	}


	/**
	 * This method should build and return the view used for displaying the object.
	 * This method should not set VISIBILITY at VISIBLE for the convertView
	 * @param _position : this can be used to determine the view type with getViewType( )
	 * @param _object : the object that should be displayed in the returned view
	 * @param _parent : this param can be used for inflation of new elements by passing it to the inflater.inflate method
	 * @return the view used for displaying the element at position _position in the list
	 */
	protected abstract View createView(int _position, T _object, ViewGroup _parent, View _convertView);

	protected int getListRefreshMostRecentItemCount(){
		return DEFAULT_LIST_REFRESH_ITEM_COUNT;
	}


	protected int getListRefreshOlderItemCount(){
		return DEFAULT_LIST_REFRESH_ITEM_COUNT;
	}

	/**
	 * Should request the elements from index _firstIndex to index _lastIndex
	 * and call one of the queryResult(..) methods with onStart and onEnd when the request is done.
	 *
	 * This method doesn't need to manage failing query, but it has to check datas integrity
	 *
	 * @param _firstIndex
	 * @param _lastIndex
	 * @param onStart
	 * @param onEnd
	 *
	 */
	protected abstract void refreshQuery(int _firstIndex, int _lastIndex, Runnable onStart, Runnable onEnd);

	/**
	 * Calls queryResult(int _firstIndex, int _lastIndex, Runnable onStart, Runnable onEnd, List<T> resultList) with resultList == null
	 * @param _firstIndex
	 * @param _lastIndex
	 * @param onStart
	 * @param onEnd
	 */
	protected void queryResult(int _firstIndex, int _lastIndex, Runnable onStart, Runnable onEnd) {
		this.queryResult(_firstIndex, _lastIndex, onStart, onEnd, (List<T>)null);
	}

	/**
	 * If getList throws, the exception is logged and the result is handled as a failed load.
	 */
	protected void queryResult(int _firstIndex, int _lastIndex, Runnable onStart, Runnable onEnd, ListableResource _resource) {
		if(_resource == null){
			this.queryResult(_firstIndex, _lastIndex, onStart, onEnd);
		}
		else{
			List<T> list = null;
			try {
				list = _resource.getList();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			this.queryResult(_firstIndex, _lastIndex, onStart, onEnd, list);
		}
	}

	/**
	 * This method takes care of calling the onStart runnable, then queryResult(List<T> resultList),
	 * then onEnd runnable
	 * @param _firstIndex
	 * @param _lastIndex
	 * @param onStart can be null
	 * @param onEnd can be null
	 * @param resultList can be null
	 */
	protected void queryResult(int _firstIndex, int _lastIndex, Runnable onStart, Runnable onEnd, List<T> resultList) {
		if(onStart != null){
			onStart.run();
		}
		//queryResult
		{
			// This is the number of items requested; for example a range of 21 to 40 gives 20.
			int initialObjectCount = _lastIndex - _firstIndex + 1;
			this.queryResult(resultList, initialObjectCount);
		}

		if(onEnd != null){
			onEnd.run();
		}

		// onEnd may run before the UI-thread work posted by queryResult, so this notification can
		// come before the new items appear.
		this.listContentChanged();
	}

	/**
	 * Creates a footer view with an icon, some text and a button configured with the passed parameters
	 * @param activity
	 * @param iconResId can be null
	 * @param text can be null
	 * @param buttonText can be null (the button is then hidden)
	 * @param listener can be null (the button is then hidden)
	 * @return the view created
	 */
	@SuppressLint("InflateParams")
	protected final View createFooterView(@NonNull Activity activity, @Nullable Integer iconResId, @Nullable String text, @Nullable String buttonText, @Nullable View.OnClickListener listener) {
		View emptyStateFooterView = activity.getLayoutInflater().inflate(R.layout.component_feed_listview_empty_state_list_footer, null);

		AbstractWebImageView emptyStateFooterViewIcon = (AbstractWebImageView)emptyStateFooterView.findViewById(R.id.component_feed_listview_empty_state_list_footer_icon);
		// The bitmap url is cleared so a hidden icon shows no loaded image.
		if(iconResId == null){
			emptyStateFooterViewIcon.setVisibility(View.GONE);
			emptyStateFooterViewIcon.setBitmapUrl(null);
		}
		else{
			emptyStateFooterViewIcon.setImageResource(iconResId);
		}

		TextView emptyStateFooterViewText = (TextView)emptyStateFooterView.findViewById(R.id.component_feed_listview_empty_state_list_footer_textview);
		if(text == null){
			emptyStateFooterViewText.setVisibility(View.GONE);
		}
		else{
			emptyStateFooterViewText.setText(text);
		}

		TextView pullDownToRefreshButton = (TextView)emptyStateFooterView.findViewById(R.id.component_feed_listview_empty_state_list_footer_button);
		if( (buttonText == null) || (listener == null)){
			pullDownToRefreshButton.setVisibility(View.GONE);
		}
		else{
			pullDownToRefreshButton.setText(buttonText);
			pullDownToRefreshButton.setOnClickListener(listener);
		}

		return emptyStateFooterView;
	}


	protected final View createFooterViewForRefreshAction(@NonNull final Activity activity, @NonNull String pullDownToRefreshMessage) {
		View.OnClickListener onClickListener = new OLLAOnClickListener(AnalyticsHandler.getPullDownToRefreshAppAction()) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback listenerCallback) {
				AbstractFeedArrayAdapter.this.refreshMostRecent();
			}
		};

		return this.createFooterView(activity, null, null, pullDownToRefreshMessage, onClickListener);
	}



	/**
	 * Returns the footer view displayed when the list is empty, or null
	 * Called once from the constructor
	 * You can use createFooterView to build it.
	 */
	protected View getEmptyStateFooterView() {
		return null;
	}


	protected View getLoadFailedStateFooterView() {
		return null;
	}


	protected int getListWaitViewPosition(){
		return 1;
	}

	protected abstract int getObjectId(T _object);
}
