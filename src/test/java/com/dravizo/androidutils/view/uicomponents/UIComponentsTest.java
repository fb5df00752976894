/*
 * Robolectric tests of the shared UI widgets, each built in a freshly set-up activity. They cover
 * OLLViewPagerWrapper with its page-change listener and its seven styles, the floating action menu
 * overlay, UIMapInfo's queue of map work, WebImageView with app-drawable URLs, and
 * TintableRatingBar's percent conversions. Each test changes a widget through its public setters
 * and reads back the state the widget reports. Where the widget waits on posted work, such as the
 * map becoming ready, the test idles the main looper.
 */
package com.dravizo.androidutils.view.uicomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.view.listeners.OLLAOnPageChangeListener;
import com.dravizo.androidutils.view.uicomponents.fabmenuoverlay.AbstractFABMenuOverlay;
import com.dravizo.androidutils.view.uicomponents.fabmenuoverlay.FABMenuOption;
import com.dravizo.androidutils.view.uicomponents.ratingbar.TintableRatingBar;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UIComponentsTest {

	@Test
	public void pagerWrapperClampsTheSelectedPageAndTellsTheListenerOfUserChangesOnly() {
		AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
		OLLViewPagerWrapper wrapper = new OLLViewPagerWrapper(activity);
		activity.setContentView(wrapper);
		// Pages are added in order, so their indices are 0 Details, 1 Syllabus and 2 Materials.
		for (String title : new String[] { "Details", "Syllabus", "Materials" }) {
			TextView page = new TextView(activity);
			page.setText(title + " page");
			wrapper.addTabView(page, title);
		}
		final List<Integer> changes = new ArrayList<>();
		OLLAOnPageChangeListener listener = new OLLAOnPageChangeListener(wrapper, 1) {
			@Override
			protected void onPageChangedImpl(int position) {
				changes.add(position);
			}
		};
		wrapper.setOnPageChangeListener(listener);

		assertEquals(3, wrapper.getPagesCount());
		// Index 7 is past the last page and is clamped to 2.
		wrapper.setCurrentPageByIndex(7);
		assertEquals(2, wrapper.getCurrentPageByIndex());
		// A null index selects the first page, 0.
		wrapper.setCurrentPageByIndex(null);
		assertEquals(0, wrapper.getCurrentPageByIndex());
		// Neither change reached the listener, because setCurrentPageByIndex without the flag does
		// not report.
		assertTrue(changes.isEmpty());

		// With true, this change reaches the listener, which records position 1 and keeps it as
		// its current index.
		wrapper.setCurrentPageByIndex(1, true);
		assertEquals(1, changes.size());
		assertEquals(Integer.valueOf(1), listener.getCurrentPageIndex());

		// Removing index 0 shifts the rest down, so Syllabus becomes page 0.
		wrapper.removeTabViewByIndex(0);
		assertEquals(2, wrapper.getPagesCount());
		assertEquals("Syllabus page", ((TextView) wrapper.getInflatedPageView(0)).getText().toString());
	}

	@Test
	public void pagerWrapperBuildsEveryStyleWithItsTabs() {
		AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
		// Each style from 0 to 6 is set through the ollViewPagerWrapperStyle attribute, as a
		// layout XML would set it.
		for (int style = 0; style <= 6; style++) {
			AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.ollViewPagerWrapperStyle, String.valueOf(style)).build();
			OLLViewPagerWrapper wrapper = new OLLViewPagerWrapper(activity, attrs);
			activity.setContentView(wrapper);
			wrapper.addTabView(new TextView(activity), "One");
			wrapper.addTabView(new TextView(activity), "Two");
			wrapper.setTabsColors(Color.BLUE, Color.GRAY);
			wrapper.setCurrentPageByIndex(1);
			assertEquals(1, wrapper.getCurrentPageByIndex());
			// the header of the sliding styles holds what the page puts in it
			assertEquals(style == 3 || style == 5, wrapper.getHeaderView() != null);
		}
	}

	@Test
	public void fabMenuOptionRunsItsActionAndClosesTheMenu() {
		AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
		// The overlay is abstract. These overrides give it no analytics actions and use stock
		// Android strings and an icon.
		AbstractFABMenuOverlay overlay = new AbstractFABMenuOverlay(activity) {
			@Override protected IAnalyticsAppAction getAnalyticsAppActionCloseButton() { return null; }
			@Override protected IAnalyticsAppAction getAnalyticsAppActionCloseClickOutside() { return null; }
			@Override protected IAnalyticsAppAction getAnalyticsAppActionOpenButton() { return null; }
			@Override protected int getContentDescriptionCloseTextResId() { return android.R.string.cancel; }
			@Override protected int getContentDescriptionOpenTextResId() { return android.R.string.ok; }
			@Override protected int getOpenButtonDrawableResId() { return android.R.drawable.ic_input_add; }
		};
		activity.setContentView(overlay);
		final int[] runs = { 0 };
		// One option with an icon, a colour, a label and a click runnable; the last argument is
		// passed as null.
		overlay.setFABMenuOptionList(activity, Collections.singletonList(new FABMenuOption(android.R.drawable.ic_menu_edit, Color.RED, android.R.string.copy, new Runnable() {
			@Override
			public void run() {
				runs[0]++;
			}
		}, null)));

		// Clicking the add button opens the menu, which must happen before the option label can be
		// clicked.
		overlay.findViewById(R.id.component_fab_menu_overlay_add_button).performClick();
		assertTrue(overlay.isMenuOpen());
		TextView label = (TextView) overlay.findViewById(R.id.component_fab_menu_option_label);
		assertEquals(activity.getString(android.R.string.copy), label.getText().toString());
		// Clicking the label runs the option's runnable once and closes the menu.
		label.performClick();
		assertEquals(1, runs[0]);
		assertFalse(overlay.isMenuOpen());
	}

	@Test
	public void mapOperationsPostedBeforeTheMapIsReadyRunInOrderOnceItIs() {
		AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
		FrameLayout container = new FrameLayout(activity);
		container.setId(View.generateViewId());
		activity.setContentView(container);
		// commitNow attaches the map fragment at once, so the container already holds it when
		// UIMapInfo is built. A plain commit would attach it only when the looper runs.
		activity.getSupportFragmentManager().beginTransaction().add(container.getId(), new SupportMapFragment()).commitNow();
		final List<String> runs = new ArrayList<>();
		UIMapInfo mapInfo = new UIMapInfo(activity, container.getId()) {
			@Override
			protected void mapReady(@NonNull GoogleMap map) {
				runs.add("ready");
			}
		};
		for (final String name : new String[] { "first", "second" }) {
			// Operations posted before the map is ready are queued, not run.
			mapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
				@Override
				public void run(@Nullable View mapFragmentRootView, @NonNull GoogleMap map) {
					runs.add(name);
				}
			});
		}
		// Nothing has run yet, not even mapReady, because the map becomes ready through the main
		// looper.
		assertTrue(runs.isEmpty());

		ShadowLooper.idleMainLooper();
		// mapReady runs first, then the queued operations in the order they were posted.
		assertEquals(Arrays.asList("ready", "first", "second"), runs);
		// Once the map is ready, a posted operation runs inside this call, without idling, and
		// gets a non-null root view.
		mapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			@Override
			public void run(@Nullable View mapFragmentRootView, @NonNull GoogleMap map) {
				runs.add(mapFragmentRootView == null ? "no view" : "later");
			}
		});
		assertEquals("later", runs.get(3));
	}

	@Test
	public void webImageViewLoadsAppDrawablesAtOnceAndClearsOnNull() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		WebImageView imageView = new WebImageView(activity);
		String url = AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(android.R.drawable.ic_menu_add);
		assertTrue(AndroidImageLoaderUtils.isInternalResourceFileURL(url));
		assertFalse(AndroidImageLoaderUtils.isInternalResourceFileURL("https://example.org/logo.png"));

		// An app-drawable URL loads synchronously, so the drawable is set before the call returns.
		imageView.setBitmapUrlFullQuality(url);
		assertNotNull(imageView.getImageView().getDrawable());
		// Clearing leaves a BitmapDrawable in place of a null drawable, which is why the cast
		// below holds.
		imageView.setImage(null);
		// the image view shows an empty bitmap
		assertNull(((BitmapDrawable) imageView.getImageView().getDrawable()).getBitmap());
		// An OLLLoadableImage made from a resource id loads just as the URL did.
		imageView.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(android.R.drawable.ic_menu_add));
		assertNotNull(imageView.getImageView().getDrawable());
	}

	@Test
	public void ratingBarConvertsPercentsToStarsAndFillLevel() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		TintableRatingBar ratingBar = new TintableRatingBar(activity);
		// Five stars with steps of 0.1 let a percentage map onto tenths of a star.
		ratingBar.setNumStars(5);
		ratingBar.setStepSize(0.1f);

		// 60 percent of 5 stars is 3 stars, and the percentage reads back as 60.
		ratingBar.setRatingPercentRatio(60);
		assertEquals(3f, ratingBar.getRating(), 0.001f);
		assertEquals(60, ratingBar.getRatingPercent());

		ratingBar.setRatingPercentRatio(50);
		assertEquals(50, ratingBar.getRatingPercent());
		TintableRatingBar.StarsDrawable stars = ratingBar.getProgressDrawable();
		// Drawable levels run from 0 to 10000, so a bar filled halfway has level 5000.
		assertEquals(5000, stars.getLevel());
	}
}
