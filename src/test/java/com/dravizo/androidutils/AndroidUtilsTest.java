/*
 * Robolectric tests of AndroidUtils: colour and counter conversions, dip conversion at a fixed
 * density, a depth-first search of a view tree by class, and the dialog built from
 * OLLDialogParams. The dialog tests show the dialog and idle the main looper so its posted work
 * runs. They then read widget visibility by id and click the buttons directly. One test replaces
 * the static AnalyticsHandler.HANDLER with a recorder, and the @After method restores the saved
 * handler.
 */
package com.dravizo.androidutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.utils.Callback;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {

	/**
	 * Captured when the test instance is built, before any test body replaces HANDLER. JUnit makes
	 * a new instance per test, so each test saves the handler that is current at its start.
	 */
	private final AnalyticsHandler defaultHandler = AnalyticsHandler.HANDLER;

	@After
	public void restoreAnalyticsHandler() {
		// Runs even when a test fails, so a recording handler never remains in the static field
		// for later tests.
		AnalyticsHandler.HANDLER = this.defaultHandler;
	}

	@Test
	public void colorConversionsClampTruncateAndDropAlpha() {
		// alpha is clamped to [0, 1] and truncated: 0.5 gives 127
		assertEquals(Color.argb(127, 0x12, 0x34, 0x56), AndroidUtils.colorToAlpha(0xFF123456, 0.5f));
		// An alpha of 7 clamps to 1 and gives 255.
		assertEquals(Color.argb(255, 1, 2, 3), AndroidUtils.colorToAlpha(Color.rgb(1, 2, 3), 7f));
		// An alpha of -1 clamps to 0, giving a fully transparent colour.
		assertEquals(0, Color.alpha(AndroidUtils.colorToAlpha(Color.WHITE, -1f)));
		// The hex string drops the alpha byte and keeps six digits: 0xFF0000FF gives 0000FF, and
		// the half-transparent 0x80336699 gives 336699.
		assertEquals("0000FF", AndroidUtils.intColorToHexString(0xFF0000FF));
		assertEquals("336699", AndroidUtils.intColorToHexString(0x80336699));
		// white capped at half brightness loses 127 on each channel
		assertEquals(Color.rgb(128, 128, 128), AndroidUtils.getCapedBrightnessColor(Color.WHITE, 0.5f));
		// A colour already below the cap comes back unchanged.
		assertEquals(Color.rgb(10, 20, 30), AndroidUtils.getCapedBrightnessColor(Color.rgb(10, 20, 30), 0.5f));
		// A count of 9 shows as is, 12 becomes "9+" on the two-digit counter, and 100 becomes
		// "99+" on the three-digit counter.
		assertEquals("9", AndroidUtils.getUnreadCounter2DigitStrings(9));
		assertEquals("9+", AndroidUtils.getUnreadCounter2DigitStrings(12));
		assertEquals("99+", AndroidUtils.getUnreadCounter3DigitStrings(100));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void dipsAreConvertedWithTheScreenDensity() {
		// xhdpi has a density of 2, so 16 dip give 32 pixels. The qualifier fixes that density for
		// this test only.
		assertEquals(32f, AndroidUtils.dipToPixels(RuntimeEnvironment.getApplication(), 16), 0.01f);
	}

	@Test
	public void viewTreeSearchFindsTheFirstViewOfAnyGivenClassDepthFirst() {
		Context context = RuntimeEnvironment.getApplication();
		LinearLayout root = new LinearLayout(context);
		FrameLayout frame = new FrameLayout(context);
		ListView list = new ListView(context);
		ScrollView scroll = new ScrollView(context);
		frame.addView(list);
		root.addView(frame);
		root.addView(scroll);

		// The ListView is returned instead of the later ScrollView because the search enters the
		// first child, the FrameLayout, before it moves to the next sibling, and a view of any of
		// the given classes matches.
		assertSame(list, AndroidUtils.getViewFromTree(root, ScrollView.class, ListView.class));
		assertSame(scroll, AndroidUtils.getViewFromTree(root, ScrollView.class));
		// No TextView anywhere in the tree, so the search gives null.
		assertNull(AndroidUtils.getViewFromTree(root, TextView.class));
	}

	@Test
	public void dialogInputGoesToTheCallbackOnYesAndTheActionIsReported() {
		// Installed before the dialog is shown, so the dialog's report goes to the recorder.
		List<IAnalyticsAppAction> completedActions = this.recordCompletedActions();
		AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
		final List<String> outputs = new ArrayList<>();
		// One-element arrays let the anonymous runnables change a count, since captured locals
		// must be effectively final.
		final int[] yesRuns = { 0 };

		// Each setter returns the params, so the whole configuration is a single expression handed
		// to showOLLDialog.
		AndroidUtils.OLLDialogParams params = new AndroidUtils.OLLDialogParams(activity)
				.setTitle("Rename")
				.setInitialInputText("old")
				.setCancelOptionText(android.R.string.cancel)
				.setYesActionRunnable(new Runnable() {
					@Override
					public void run() {
						yesRuns[0]++;
					}
				})
				.setOutputTextCallback(new Callback<String>() {
					@Override
					public void result(@Nullable String text) {
						outputs.add(text);
					}
				});
		AndroidUtils.showOLLDialog(params);
		// Runs the work that showing the dialog posts to the main looper, before its views are
		// read.
		ShadowLooper.idleMainLooper();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// an output callback asks for the bold title and shows the input; no "no" text, no button
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_content_title_textview_bold).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_content_title_textview_normal).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_content_no_button).getVisibility());
		// No message was set, so the message text view is hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_content_message_textview).getVisibility());
		EditText input = (EditText) dialog.findViewById(R.id.dialog_content_edittext);
		assertEquals("old", input.getText().toString());

		input.setText("new name");
		// Clicking yes runs the yes runnable, hands the edited text to the output callback and
		// dismisses the dialog, as the checks below show.
		dialog.findViewById(R.id.dialog_content_yes_button).performClick();
		ShadowLooper.idleMainLooper();

		assertFalse(dialog.isShowing());
		assertEquals(1, yesRuns[0]);
		assertEquals(1, outputs.size());
		assertEquals("new name", outputs.get(0));
		// Exactly one completed action is recorded, and it is the same object the handler returns
		// for ok/yes, so the check is by identity.
		assertEquals(1, completedActions.size());
		assertSame(AnalyticsHandler.getActionForDialogOkYes(), completedActions.get(0));
	}

	@Test
	public void dialogCancelRunsTheCancelActionOnceWhetherByButtonOrBack() {
		AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
		final int[] cancelRuns = { 0 };
		Runnable cancel = new Runnable() {
			@Override
			public void run() {
				cancelRuns[0]++;
			}
		};

		AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(activity).setMessage("Leave?").setCancelOptionText("Stay").setCancelActionRunnable(cancel));
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The cancel button shows its text in capitals: "Stay" appears as "STAY".
		assertEquals("STAY", ((TextView) dialog.findViewById(R.id.dialog_content_cancel_button)).getText().toString());
		// Without an output callback the input field is hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_content_edittext).getVisibility());
		dialog.findViewById(R.id.dialog_content_cancel_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, cancelRuns[0]);

		// This time no cancel text is given. cancel() below is what the back key does on a
		// cancelable dialog, and the same runnable must run again.
		AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(activity).setMessage("Leave?").setCancelActionRunnable(cancel));
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().cancel();
		ShadowLooper.idleMainLooper();
		// A total of two shows that each route ran the runnable exactly once.
		assertEquals(2, cancelRuns[0]);
	}

	/**
	 * Installs an analytics handler that keeps the actions of the completed UI actions; each kind
	 * of action is its own object
	 */
	private List<IAnalyticsAppAction> recordCompletedActions() {
		// The list is shared with the anonymous handler and returned, so the test reads what the
		// handler appends.
		final List<IAnalyticsAppAction> actions = new ArrayList<>();
		// After this assignment, the static getActionForDialogOkYes used in the test's final check
		// returns this handler's okYes object.
		AnalyticsHandler.HANDLER = new AnalyticsHandler() {
			// Distinct objects for cancel, no and ok/yes let an identity check tell the three
			// dialog outcomes apart; every other kind of action shares one object.
			private final IAnalyticsAppAction cancel = newAction(1);
			private final IAnalyticsAppAction no = newAction(2);
			private final IAnalyticsAppAction okYes = newAction(3);
			private final IAnalyticsAppAction other = newAction(4);
			@NonNull @Override protected IAnalyticsAppAction getActionForDialogCancelImpl() { return this.cancel; }
			@NonNull @Override protected IAnalyticsAppAction getActionForDialogNoImpl() { return this.no; }
			@NonNull @Override protected IAnalyticsAppAction getActionForDialogOkYesImpl() { return this.okYes; }
			@NonNull @Override protected IAnalyticsAppAction getActionForPageSelectImpl() { return this.other; }
			@NonNull @Override protected IAnalyticsAppAction getActionForTextBoxChangeImpl() { return this.other; }
			@NonNull @Override protected IAnalyticsAppAction getActionForTextBoxClearImpl() { return this.other; }
			@NonNull @Override protected IAnalyticsAppAction getActionForTextBoxFocusImpl() { return this.other; }
			@NonNull @Override protected IAnalyticsAppAction getActionForTextViewLinkClickImpl() { return this.other; }
			@Override protected IAnalyticsAppScreen getCurrentAnalyticsContextImpl(@NonNull Context context) { return null; }
			@Override protected IAnalyticsAppAction getPullDownToRefreshAppActionImpl() { return this.other; }
			@Override protected IAnalyticsAppAction getVerticalScrollAppActionImpl() { return this.other; }
			@Override
			protected void onUIActionCompletedImpl(@NonNull View view, IAnalyticsAppScreen actionScreen, IAnalyticsAppAction action, IAnalyticsAppScreen actionScreen2, Integer secondaryIdData, Map<String, String> attributes) {
				// Only the action is kept; the view, screens and attributes are ignored.
				actions.add(action);
			}
			@Override
			protected void recordNewAppEventImpl(@NonNull Context context, @Nullable IAnalyticsAppScreen previousScreen, IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen screen, Integer objectId) {
			}
		};
		return actions;
	}

	/**
	 * Each call makes a new object, so two actions with equal ids still differ for assertSame.
	 */
	private static IAnalyticsAppAction newAction(final int id) {
		return new IAnalyticsAppAction() {
			@Override
			public int getId() {
				return id;
			}
		};
	}
}
