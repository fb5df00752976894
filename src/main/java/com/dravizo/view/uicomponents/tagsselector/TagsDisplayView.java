/*
 * Builds a horizontally scrolling row of tappable tag labels, tracks which list positions are
 * selected, and highlights and centres the selection. init rebuilds every child view from a tag
 * list and a selection mode. Depending on the mode, a tap either selects that tag directly or
 * opens a CategorySelectionSubPage listing the same tags, and the page's pick comes back through
 * the same selection path. Each change made inside this view goes through setSelectedIndexes,
 * which notifies the optional listener only when the set really differs, then recolours the labels
 * and scrolls.
 */
package com.dravizo.view.uicomponents.tagsselector;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ButtonWithScaledDrawable;
import com.dravizo.androidutils.view.uicomponents.TagTextView;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.page.categories.CategorySelectionSubPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TagsDisplayView extends LinearLayout {

	/**
	 * The click handlers compare these codes against SelectionMode.selectionModeCode. With
	 * SELECTION_MODE_NONE, a tap selects nothing and opens nothing.
	 */
	private static final int SELECTION_MODE_MULTI_FILTERS_PAGE = 0;
	public static final int SELECTION_MODE_SINGLE_BY_CLICK = 1;
	public static final int SELECTION_MODE_HYBRID = 2;
	static final int SELECTION_MODE_NONE = 3;


	/**
	 * Holds one label per tag, in the same order as the tags, so a list position is also a
	 * selection index.
	 */
	List<TagTextView> tagsViewsList;
	/**
	 * Holds positions into selectableTags. As a TreeSet, it iterates from the lowest index first.
	 * It is package-visible, so the wrapper and the subclass read or clear it directly.
	 */
	Set<Integer> selectedIndexes;
	private HorizontalScrollView hsv;
	private TagsSelectorViewListener tagsSelectorListener;

	private List<DisplayableTag> selectableTags;


	public TagsDisplayView(Context context) {
		super(context);
		this.initGUI();
	}

	public TagsDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initGUI();
	}

	/**
	 * Both constructors call this, so the collections exist before init. init only clears them and
	 * never replaces them.
	 */
	private void initGUI() {
		this.setOrientation(HORIZONTAL);
		this.tagsViewsList = new ArrayList<>();
		this.selectedIndexes = new TreeSet<>();
		this.selectableTags = new ArrayList<>();
	}

	/**
	 * Drops the previous children and state, then lays out the scroll row, a one-pixel separator
	 * and, in hybrid mode only, a dropdown button. The initial selection is applied last and
	 * without animation, after the labels exist so they can be recoloured. Because the old
	 * selection was just cleared, a non-empty initial set notifies any listener.
	 */
	public void init(final MainView _mainView, final List<DisplayableTag> _selectableTags, Set<Integer> _initialSelectedIndexes, final SelectionMode _selectionMode) {

		this.removeAllViews();
		this.tagsViewsList.clear();
		this.selectedIndexes.clear();
		this.selectableTags.clear();
		// Keeps its own list of the tags, which setSelectedIndexByValues and getSelectedValues
		// index by position.
		this.selectableTags.addAll(_selectableTags);

		final MainActivity ma = _mainView.getController().getMainActivity();

		// Fill hsv with all the tags
		final LinearLayout tagsLL = new LinearLayout(ma);
		tagsLL.setOrientation(HORIZONTAL);

		final int paddingLeftRight = (int) AndroidUtils.dipToPixels(this.getContext(), 16);
		final int marginLeftRight = (int) AndroidUtils.dipToPixels(this.getContext(), 6);
		final int tagHeight = (int) AndroidUtils.dipToPixels(this.getContext(), 40);

		for (int i = 0; i < _selectableTags.size(); i++) {

			DisplayableTag tag = _selectableTags.get(i);

			final TagTextView tagTV = new TagTextView(ma);
			tagTV.setTagSelectedColor(tag.tagColor);
			tagTV.setText(tag.tagText);
			tagTV.setGravity(Gravity.CENTER_VERTICAL);
			tagTV.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
			// Each anonymous listener captures its own final copy of the position.
			final int index = i;
			OnClickListener ocl = new OLLAOnClickListener(OLLAAppAction.TAG_SELECTION) {

				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					// In multi-filters mode, any tap opens the full selection page. In single and
					// hybrid modes, the tapped tag becomes the only selection, with animation.
					// Other modes do nothing, but the UI action callback is still completed.
					if (_selectionMode.selectionModeCode == SELECTION_MODE_MULTI_FILTERS_PAGE) {
						actionOpenTagSelectionPage(_mainView, _selectionMode, _selectableTags);
					}
					else if (_selectionMode.selectionModeCode == SELECTION_MODE_SINGLE_BY_CLICK || _selectionMode.selectionModeCode == SELECTION_MODE_HYBRID) {
						TreeSet<Integer> selectedIndexes = new TreeSet<>();
						selectedIndexes.add(index);
						setSelectedIndexes(selectedIndexes, true);
					}
					callback.onUIActionCompleted();

				}
			};

			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, tagHeight);
			flp.gravity = Gravity.CENTER;
			// The frame receives the click and fills the row height, while the label inside is
			// centred at a fixed 40dp height.
			FrameLayout backFrame = new FrameLayout(this.getContext());
			backFrame.addView(tagTV, flp);
			backFrame.setOnClickListener(ocl);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			// The outer edges get double margins. With 6dp, the first tag has 12dp on its left and
			// the last tag 12dp on its right, and two neighbours are also 6+6=12dp apart.
			lp.leftMargin   = (i == 0) ? (marginLeftRight * 2) : marginLeftRight;
			lp.rightMargin  = (i == _selectableTags.size() - 1) ? (marginLeftRight * 2) : marginLeftRight;
			tagsLL.addView(backFrame , lp);
			// Stores the label, not its frame. Scrolling later reaches the frame through
			// getParent().
			this.tagsViewsList.add(tagTV);
		}



		// HSV with all the tags
		this.hsv = new HorizontalScrollView(this.getContext());
		this.hsv.setHorizontalScrollBarEnabled(false);
		int height = (int) AndroidUtils.dipToPixels(this.getContext(), 64);
		this.hsv.addView(tagsLL , new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height));

		// Zero width with weight 1 lets the scroll area take whatever width the separator and the
		// optional button leave.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, height);
		lp.weight = 1;
		this.addView(this.hsv , lp);


		// Vertical separator
		View separator = new View(this.getContext());
		separator.setBackgroundColor(AndroidUtils.getColor(this.getContext(), R.color.separator_color));
		this.addView(separator , new LinearLayout.LayoutParams(1, height));


		// More tags button if needed
		if (_selectionMode.selectionModeCode == SELECTION_MODE_HYBRID) {
			ButtonWithScaledDrawable bwsd = new ButtonWithScaledDrawable(this.getContext());
			ViewWithFlatScaledBackground imageView = bwsd.getImageView();
			imageView.setCircleOutline(true);
			imageView.setCircleRadius((int)AndroidUtils.dipToPixels(this.getContext(), 24));
			imageView.setPaintColor(Color.BLACK);
			imageView.setPaintPressedColor(Color.BLACK);
			// The drawn background is half the row height, 32dp for the 64dp row, inside a circle
			// of radius 24dp.
			imageView.getScaledBackgroundDrawer().backgroundWidth  = height / 2;
			imageView.getScaledBackgroundDrawer().backgroundHeight = height / 2;
			bwsd.setDrawableLeftResId(R.drawable.ic_arrow_drop_down);
			bwsd.setDrawableWidthWithMargins(height);
			bwsd.setDrawableHeightWithMargins(height);
			bwsd.setDrawableMarginBottom(0);
			bwsd.setDrawableMarginTop(0);
			bwsd.setDrawableMarginLeft(0);
			bwsd.setDrawableMarginRight(0);
			bwsd.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.TAG_LIST_POPUP_SHOW) {

				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					actionOpenTagSelectionPage(_mainView,  _selectionMode, _selectableTags);

					callback.onUIActionCompleted();
				}
			});

			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(height, height);
			lp2.gravity = Gravity.CENTER_VERTICAL;
			this.addView(bwsd , lp2);
		}

		this.setSelectedIndexes(_initialSelectedIndexes, false);
	}


	/**
	 * Builds a one-off fetcher whose categories are the tags themselves, with each tag's position
	 * as its category id. This way the page's pick maps straight back to a selection index. The
	 * fetch starts before the page is opened.
	 */
	private void actionOpenTagSelectionPage(final MainView _mainView, final SelectionMode _selectionMode, final List<DisplayableTag> _selectableTags) {
		CategorySelectionSubPage.SelectableCategoriesFetcher sCF = new CategorySelectionSubPage.SelectableCategoriesFetcher(_mainView) {

			@Override
			protected void startFetchingCategoriesRun() {
				List<CategorySelectionSubPage.SelectableCategory> categories = new ArrayList<>();
				for (int i = 0; i < _selectableTags.size(); i++) {
					DisplayableTag tag = _selectableTags.get(i);
					categories.add(new CategorySelectionSubPage.SelectableCategory(i, tag.tagText));
				}

				this.categoriesFetchResult(categories);
			}

			@Override
			protected CategorySelectionSubPage createCategorySelectionSubPage() {
				return new CategorySelectionSubPage(_mainView, this, _selectionMode.selectionUITitle) {

					@Override
					protected void categorySelected(Integer categorySelected) {
						// A null pick leaves the current selection untouched.
						if (categorySelected == null) {
							return;
						}
						else {
							TreeSet<Integer> selectedIndexes = new TreeSet<>();
							selectedIndexes.add(categorySelected);

							TagsDisplayView.this.setSelectedIndexes(selectedIndexes , true);
						}

					}

					@Override
					protected int getTitleStringResId() {
						return -1;
					}
				};
			}
		};

		sCF.startFetchingCategories();
		sCF.actionOpenCategorySelectionPage();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Recolours and re-scrolls without animation after every layout, because frame positions
		// and the scroll view's width are only known once layout has run.
		this.adjustScrollToCurrentlySelectedIndexes(false);
	}

	/**
	 * Colours each label by whether its position is selected and remembers the last selected one.
	 * Scrolling happens only when exactly one index is selected.
	 */
	private void adjustScrollToCurrentlySelectedIndexes (final boolean withAnimation) {

		TagTextView firstSelected = null;
		for (int i = 0; i < this.tagsViewsList.size(); i++) {
			TagTextView tv = this.tagsViewsList.get(i);
			boolean b = this.selectedIndexes.contains(i);
			tv.setTagColorActive(b);
			if (b) {
				firstSelected = tv;
			}
		}

		if (this.selectedIndexes.size() == 1 && firstSelected != null) {
			View parent = (View) firstSelected.getParent();
			if (parent != null) {
				// Centres the selected frame in the scroll view. A frame at left 300 px and 100 px
				// wide, in a 400 px wide view, gives 300 - 200 + 50 = 150.
				final int smoothScrollTo = parent.getLeft() - this.hsv.getWidth() / 2 + parent.getWidth() / 2;
				if (withAnimation) {
					// The animated scroll is posted to the scroll view's queue instead of running
					// inside the current call.
					this.hsv.post(new Runnable() {
						@Override
						public void run() {
							TagsDisplayView.this.hsv.smoothScrollTo(smoothScrollTo, 0);
						}
					});
				}
				else {
					this.hsv.scrollTo(smoothScrollTo, 0);
				}
			}
		}
	}

	/**
	 * Returns the internal set itself, so callers that change it alter the selection with no
	 * listener call and no recolouring.
	 */
	public Set<Integer> getSelectedIndexes() {
		return this.selectedIndexes;
	}

	public Integer getFirstSelectedIndex() {
		return this.selectedIndexes.isEmpty() ? null : this.selectedIndexes.iterator().next();
	}

	/**
	 * Selects every tag whose tagObject equals the value, so duplicates all become selected, and a
	 * null value clears the selection. It neither notifies the listener nor recolours; the labels
	 * update on the next layout or selection change.
	 */
	public void setSelectedIndexByValues(Object value) {
		this.selectedIndexes.clear();
		if (value != null) {
			for (int i = 0; i < this.selectableTags.size(); i++) {
				if (value.equals(this.selectableTags.get(i).tagObject)) {
					this.selectedIndexes.add(i);
				}
			}
		}
	}

	/**
	 * Collects the DisplayableTag entries, ordered by tag text through compareTo. Two tags with
	 * the same text count as one entry.
	 */
	public Set<Object> getSelectedValues() {
		Set<Object> selected = new TreeSet<>();

		for (int index : this.getSelectedIndexes()) {
			selected.add(this.selectableTags.get(index));
		}

		return selected;
	}


	public void setSelectedIndexes(Set<Integer> _selectedIndexes) {
		this.setSelectedIndexes(_selectedIndexes, false);
	}


	/**
	 * Copies the old set before replacing it so a real change can be detected. The listener
	 * receives the caller's set, not the internal one. Recolouring and scrolling run even when
	 * nothing changed.
	 */
	private void setSelectedIndexes(Set<Integer> _selectedIndexes, boolean withAnimation) {
		TreeSet<Integer> oldIndexes = new TreeSet<>();
		oldIndexes.addAll(this.selectedIndexes);
		this.selectedIndexes.clear();
		this.selectedIndexes.addAll(_selectedIndexes);

		if (!oldIndexes.equals(this.selectedIndexes)) {
			if (this.tagsSelectorListener != null) {
				this.tagsSelectorListener.selectedIndexesChanged(_selectedIndexes);
			}
		}

		this.adjustScrollToCurrentlySelectedIndexes(withAnimation);
	}

	public void setTagsSelectorListener(TagsSelectorViewListener tagsSelectorListener) {
		this.tagsSelectorListener = tagsSelectorListener;
	}


	/**
	 * Sorts by tagText, and this tag always sorts before any object that is not a DisplayableTag.
	 */
	public static final class DisplayableTag implements Comparable<Object>{
		public final Object tagObject;
		public final String tagText;
		public final int tagColor;


		public DisplayableTag(Object _tagObject, String _tagText, int _tagColor) {
			this.tagObject = _tagObject;
			this.tagText = _tagText;
			this.tagColor = _tagColor;
		}

		/**
		 * The string serves both as the object matched by setSelectedIndexByValues and as the
		 * displayed text.
		 */
		public DisplayableTag(String object, int tagColor) {
			this(object, object, tagColor);
		}

		@Override
		public int compareTo(@NonNull Object another) {
			if (!(another instanceof DisplayableTag)) {
				return -1;
			}
			DisplayableTag anotherTag = (DisplayableTag) another;
			return this.tagText.compareTo(anotherTag.tagText);
		}
	}

	/**
	 * selectionUITitle becomes the selection page's title. Only the multi-filters and hybrid modes
	 * open that page.
	 */
	public static final class SelectionMode {
		public final String selectionUITitle;
		public final int selectionModeCode;

		public SelectionMode(int selectionModeCode, String selectionUITitle) {
			this.selectionModeCode = selectionModeCode;
			this.selectionUITitle = selectionUITitle;
		}
	}

	/**
	 * Called with the new set whenever setSelectedIndexes changes the selection.
	 */
	public interface TagsSelectorViewListener{
		public void selectedIndexesChanged(Set<Integer> newSelectedIndexes);
	}
}
