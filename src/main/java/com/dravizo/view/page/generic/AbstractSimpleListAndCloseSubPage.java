package com.dravizo.view.page.generic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.List;

/**
 * This class is used for Subpages where they have a simple list view and a close button
 * 
 *
 */
public abstract class AbstractSimpleListAndCloseSubPage<T> extends AbstractSubPage {

	protected ListView mainListView;

	protected OLLArrayAdapter<T> mainListViewAdapter;

	/**
	 * Constructor
	 * 
	 * @param _mainView
	 */
	protected AbstractSimpleListAndCloseSubPage(@NonNull MainView _mainView) {
		super(_mainView);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_list_and_close;
	}

	@Override
	protected void initComponents(View _parentView) {

		this.mainListView = (ListView) _parentView.findViewById(R.id.subpage_list_and_close_listview);

		// The adapter is created before any content is set, so setListAdapterContent must not run
		// before initComponents.
		this.mainListViewAdapter = this.createMainListViewAdapter();
		this.mainListView.setAdapter(this.mainListViewAdapter);

		// Dividers are removed only when a subclass opts out; the default keeps the layout's
		// dividers.
		if (this.hasListDivider() == false) {
			this.mainListView.setDivider(null);
			this.mainListView.setDividerHeight(0);
		}


		this.mainListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {

				// ListView positions count header rows, so the header count is subtracted to index
				// the adapter; a click on a header row gives a negative index here.
				T item = AbstractSimpleListAndCloseSubPage.this.mainListViewAdapter.getItem(_position - AbstractSimpleListAndCloseSubPage.this.mainListView.getHeaderViewsCount());

				AbstractSimpleListAndCloseSubPage.this.handleListItemClicked(item);

				// The callback is completed after the subclass handler runs, so a handler that
				// throws never reports the action as completed.
				_callback.onUIActionCompleted();
			}
		});

	}

	/**
	 * @return the list adpater to use as basis for the main list view
	 */
	@NonNull
	protected abstract OLLArrayAdapter<T> createMainListViewAdapter();

	/**
	 * called when the item in the list has been clicked
	 * 
	 * @param _item
	 */
	protected void handleListItemClicked(@Nullable T _item) {
		// to be overriden
	}

	/**
	 * @return whether the list view shows dividers between its rows
	 */
	protected boolean hasListDivider() {
		return true;
	}

	/**
	 * set the list adapter content + update ui
	 * 
	 * @param _newItemsList (can be null)
	 */
	protected void setListAdapterContent(@Nullable final List<T> _newItemsList) {
		// Adapter changes are posted to the UI thread, so this may be called from a background
		// thread; the list updates later, not on return.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The old content is always cleared, so a null list leaves the list empty rather
				// than unchanged.
				AbstractSimpleListAndCloseSubPage.this.mainListViewAdapter.clear();
				if (_newItemsList != null) {
					for (T i : _newItemsList) {
						AbstractSimpleListAndCloseSubPage.this.mainListViewAdapter.add(i);
					}
				}
				// Only one notify is sent after all items are added, so the list redraws once per
				// batch.
				AbstractSimpleListAndCloseSubPage.this.mainListViewAdapter.notifyDataSetChanged();
			}
		});
	}

}
