/*
 * Exercises the app's list adapters under Robolectric. It covers a paging feed whose page requests
 * are captured and answered by hand, and a sectioned grid that splits each section into a header
 * and rows of a fixed column count. It also covers every row layout of SimpleListElementDisplay,
 * and InvertedListAdapter over a feed. The feed tests drive paging only through getView on a last
 * row and answerLastRequest, so each request and its answer are checked in strict order with no
 * background work.
 */
package com.dravizo.androidutils.view.uicomponents.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.InvertedListAdapter;
import com.dravizo.utils.tuple.Tuple2NN;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

	/**
	 * A feed of integers that are their own ids; it keeps the ranges it was asked for
	 */
	private static class IntegerFeedAdapter extends AbstractFeedArrayAdapter<Integer> {

		/**
		 * Each request as {first, last} in arrival order, e.g. {1, 19} for the first refresh and
		 * {20, 39} for the next page; the asserts read these bounds.
		 */
		final List<int[]> requestedRanges = new ArrayList<>();
		/**
		 * Only the callbacks of the latest request are kept, so answerLastRequest can answer that
		 * one alone; an earlier request is left unanswered.
		 */
		Runnable lastOnStart;
		Runnable lastOnEnd;

		IntegerFeedAdapter(Activity activity, ListView listView) {
			super(activity, listView);
		}

		@Override
		protected View createView(int _position, Integer _object, ViewGroup _parent, View _convertView) {
			// A new TextView per call, whatever _convertView holds; the feed tests call getView
			// for its paging effect more than for the view.
			TextView view = new TextView(_parent.getContext());
			view.setText(String.valueOf(_object));
			return view;
		}

		@Override
		protected void refreshQuery(int _firstIndex, int _lastIndex, Runnable onStart, Runnable onEnd) {
			// Records the request and loads nothing, leaving the adapter waiting until the test
			// calls answerLastRequest.
			this.requestedRanges.add(new int[] { _firstIndex, _lastIndex });
			this.lastOnStart = onStart;
			this.lastOnEnd = onEnd;
		}

		@Override
		protected int getObjectId(Integer _object) {
			// Each value is its own id, so the same number in two pages gives the same id.
			return _object;
		}

		void answerLastRequest(List<Integer> objects) {
			// Replays the last range and its callbacks into queryResult, as a finished load would;
			// called before any request, get(-1) throws because the list is empty.
			int[] range = this.requestedRanges.get(this.requestedRanges.size() - 1);
			this.queryResult(range[0], range[1], this.lastOnStart, this.lastOnEnd, objects);
		}
	}

	/**
	 * Inclusive at both ends: range(18, 30) gives 13 values, and a from greater than to gives an
	 * empty list.
	 */
	private static List<Integer> range(int from, int to) {
		List<Integer> list = new ArrayList<>();
		for (int i = from; i <= to; i++) {
			list.add(i);
		}
		return list;
	}

	@Test
	public void feedPagesOnTheLastRowSkippingDuplicatesUntilAShortPage() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ListView listView = new ListView(activity);
		IntegerFeedAdapter adapter = new IntegerFeedAdapter(activity, listView);
		listView.setAdapter(adapter);

		adapter.refreshMostRecent();
		// The first refresh asks for positions 1 to 19.
		assertEquals(Arrays.asList(1, 19), Arrays.asList(adapter.requestedRanges.get(0)[0], adapter.requestedRanges.get(0)[1]));
		adapter.answerLastRequest(range(1, 19));
		assertEquals(19, adapter.getCount());

		// showing the last row asks for the next page once
		adapter.getView(18, null, listView);
		// Showing that row again before the answer adds no second request.
		adapter.getView(18, null, listView);
		assertEquals(2, adapter.requestedRanges.size());
		// The next page starts right after the 19 loaded rows, at 20, and spans 20 positions up to
		// 39.
		assertEquals(20, adapter.requestedRanges.get(1)[0]);
		assertEquals(39, adapter.requestedRanges.get(1)[1]);

		// two items came back again (the feed moved): they shift the next offsets; 13 < 20 ends it
		List<Integer> page = range(18, 30);
		// Of the 13 values 18 to 30, 18 and 19 are already shown, so 11 are added: 19 + 11 = 30
		// rows, the last holding 30.
		adapter.answerLastRequest(page);
		assertEquals(30, adapter.getCount());
		assertEquals(Integer.valueOf(30), adapter.getItem(29));
		adapter.getView(29, null, listView);
		// The new last row requests nothing, since the page asked for 20 and got 13.
		assertEquals(2, adapter.requestedRanges.size());

		// a refresh starts over from the most recent, clearing the list when its answer starts
		adapter.refreshMostRecent();
		// Answering the refresh replaces the 30 rows with the 19 new ones instead of appending,
		// and paging resumes.
		adapter.answerLastRequest(range(100, 118));
		assertEquals(19, adapter.getCount());
		assertEquals(Integer.valueOf(100), adapter.getItem(0));
		adapter.getView(18, null, listView);
		// The duplicate shift from before the refresh is gone: the next offset is again 19 + 1 =
		// 20.
		assertEquals(20, adapter.requestedRanges.get(adapter.requestedRanges.size() - 1)[0]);
	}

	@Test
	public void feedOffsetCountsDuplicatesSeenBeforeTheFirstNewItem() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ListView listView = new ListView(activity);
		// This adapter is never set on the list view; getView is called on it directly.
		IntegerFeedAdapter adapter = new IntegerFeedAdapter(activity, listView);

		adapter.refreshMostRecent();
		adapter.answerLastRequest(range(1, 19));
		adapter.getView(18, null, listView);
		// Twenty values of which only 18 and 19 repeat, a full page, so 18 rows are added for 37
		// and paging goes on.
		adapter.answerLastRequest(new ArrayList<>(Arrays.asList(18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37)));
		assertEquals(37, adapter.getCount());
		// 37 loaded + 1 + 2 skipped duplicates
		adapter.getView(36, null, listView);
		assertEquals(40, adapter.requestedRanges.get(2)[0]);
		// The following page spans 20 positions again, 40 to 59.
		assertEquals(59, adapter.requestedRanges.get(2)[1]);
	}

	@Test
	public void sectionedGridSplitsEachSectionIntoAHeaderAndRowsOfColumns() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		AbstractSectionnedGridArrayAdapter<String> adapter = new AbstractSectionnedGridArrayAdapter<String>(activity, 10) {
			@Override
			protected View createGridElementView() {
				return new TextView(this.getContext());
			}

			@Override
			protected void updateViewWithItem(View _view, String _object) {
				((TextView) _view).setText(_object);
			}
		};
		// Three columns give section A's seven items rows of 3, 3 and 1, and B's two items a
		// single row.
		adapter.setColumnsNumber(3);
		List<Tuple2NN<String, List<String>>> content = new ArrayList<>();
		content.add(new Tuple2NN<String, List<String>>("A", Arrays.asList("a1", "a2", "a3", "a4", "a5", "a6", "a7")));
		content.add(new Tuple2NN<String, List<String>>("Empty", Collections.<String>emptyList()));
		content.add(new Tuple2NN<String, List<String>>("B", Arrays.asList("b1", "b2")));
		adapter.setContent(content);

		// A: header + 3 rows, the empty section is left out, B: header + 1 row
		assertEquals(6, adapter.getCount());
		assertEquals("A", adapter.getItem(0));
		assertEquals(Arrays.asList("a1", "a2", "a3"), adapter.getItem(1));
		assertEquals(Arrays.asList("a4", "a5", "a6"), adapter.getItem(2));
		assertEquals(Arrays.asList("a7"), adapter.getItem(3));
		assertEquals("B", adapter.getItem(4));
		assertEquals(Arrays.asList("b1", "b2"), adapter.getItem(5));
		int[] types = new int[6];
		for (int i = 0; i < 6; i++) {
			// Type 0 marks header positions and type 1 grid rows, in the same order as the items
			// checked above.
			types[i] = adapter.getItemViewType(i);
		}
		assertTrue(Arrays.equals(new int[] { 0, 1, 1, 1, 0, 1 }, types));

		// a short last row hides its extra cells
		ViewGroup lastRow = (ViewGroup) adapter.getView(5, null, new ListView(activity));
		// The row has one cell per column even when short; the third cell, with no item, is made
		// invisible instead of gone, so it still takes its place in the row.
		assertEquals(3, lastRow.getChildCount());
		assertEquals("b2", ((TextView) lastRow.getChildAt(1)).getText().toString());
		assertEquals(View.INVISIBLE, lastRow.getChildAt(2).getVisibility());
	}

	@Test
	public void everyRowLayoutShowsTheGivenTextsAndHidesTheMissingOnes() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ListView parent = new ListView(activity);
		// Every RowLayout gets the same title, hint and icon, so a layout that drops one fails
		// with its name in the message.
		for (SimpleListElementDisplay.RowLayout layout : SimpleListElementDisplay.RowLayout.values()) {
			SimpleListElementDisplay.SLEDParams.Builder row = new SimpleListElementDisplay.SLEDParams.Builder()
					.setLayout(layout)
					.setTitle("Library")
					.setHintText("3")
					.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(android.R.drawable.ic_menu_info_details));
			SimpleListElementDisplay.SimpleListElementViewHolder holder = SimpleListElementDisplay.getViewHolderForListAdapter(activity, null, parent, row);

			assertEquals(layout.name(), "Library", holder.titleTextView.getText().toString());
			assertEquals(View.VISIBLE, holder.imageContainer.getVisibility());
			assertEquals(View.VISIBLE, holder.imageHintTextView.getVisibility());
			// No short or long description was set, so both of those views must be gone.
			assertEquals(View.GONE, holder.shortDescriptionTextView.getVisibility());
			assertEquals(View.GONE, holder.longDescriptionTextView.getVisibility());
			// The resource icon must have reached the image view.
			assertTrue(holder.imageView.getImageView().getDrawable() != null);
		}
		// The section title holder must come with both its text and its action button.
		SimpleListElementDisplay.SimpleListTitleViewHolder title = SimpleListElementDisplay.getTitleViewHolderForListAdapter(activity, null, parent);
		assertTrue(title.titleTextView != null && title.actionButton != null);
	}

	@Test
	public void invertedAdapterShowsTheLastItemFirstAndFollowsChanges() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		IntegerFeedAdapter wrapped = new IntegerFeedAdapter(activity, new ListView(activity));
		// The wrapped adapter holds 1, 2 and 3 at positions 0 to 2.
		wrapped.addAll(1, 2, 3);
		InvertedListAdapter inverted = new InvertedListAdapter(wrapped);
		// A one-slot array so the anonymous observer can count its calls.
		final int[] changes = { 0 };
		inverted.registerDataSetObserver(new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});

		assertEquals(3, inverted.getCount());
		// Inverted position i reads wrapped position count - 1 - i: 0 gives 3 and 2 gives 1.
		assertEquals(3, inverted.getItem(0));
		assertEquals(1, inverted.getItem(2));
		// Inserting 0 at the wrapped start makes it the inverted last position, 3, and the change
		// must reach observers registered on the inverted adapter.
		wrapped.insertAtStartWithoutScrolling(0);
		assertEquals(0, inverted.getItem(3));
		assertTrue(changes[0] > 0);
	}
}
