/*
 * Maps the shared analytics layer's generic UI events (pull-to-refresh, scroll, tab change, dialog
 * buttons, text links, search box edits) to this app's OLLAAppAction constants, and passes
 * recorded events to the OLLController obtained from a view or context. Event recording and
 * current-screen lookup do nothing, or return null, when no controller can be obtained. UI action
 * events are recorded on the main activity's UI thread, and the controller's current screen is
 * filled in when the caller gave none.
 */
package com.dravizo.controller.mainactivity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

import java.util.Map;

class MainActivityAnalyticsHandler extends AnalyticsHandler {

	@Override
	protected IAnalyticsAppAction getPullDownToRefreshAppActionImpl () {
		return OLLAAppAction.PULL_DOWN_TO_REFRESH;
	}

	@Override
	protected IAnalyticsAppAction getVerticalScrollAppActionImpl () {
		return OLLAAppAction.VERTICAL_SCROLL;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForPageSelectImpl () {
		return OLLAAppAction.SWIPPEABLE_TAB_CONTAINER_TAB_CHANGED;
	}

	/**
	 * The controller is looked up from the view's context before posting, so an event with no
	 * controller is dropped at once. The screen fallback and the recording run later, inside the
	 * Runnable posted to the main activity's UI thread, which is why the parameters it reads are
	 * final.
	 */
	@Override
	protected void onUIActionCompletedImpl (@NonNull View view, final IAnalyticsAppScreen _currentContext, final IAnalyticsAppAction _action, final IAnalyticsAppScreen _nextContext, final Integer _extraInt, final Map<String, String> _eventProperties) {

		//get the controller
		final OLLController controller = OLLController.getController(view.getContext());
		if(controller == null){
			return;
		}
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run () {
				//determine the current context (if not passed in)
				IAnalyticsAppScreen currentContext = _currentContext;
				if(currentContext == null){
					currentContext = controller.getCurrentAnalyticsContext();
				}

				//record
				if(currentContext != null){
					// Reached only when a screen exists: if neither the caller nor the controller
					// supplies one, the event is dropped without notice.
					controller.recordNewAppEvent(controller.getMainActivity(), currentContext, _action, _nextContext, _extraInt, _eventProperties);
				}
			}
		});
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForDialogOkYesImpl () {
		return OLLAAppAction.DIALOG_OK_YES;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForDialogNoImpl () {
		return OLLAAppAction.DIALOG_NO;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForDialogCancelImpl () {
		return OLLAAppAction.DIALOG_CANCEL;
	}

	/**
	 * Unlike the UI action path, this records on the calling thread, passes the given current
	 * screen even when it is null, and sends no event properties.
	 */
	@Override
	protected void recordNewAppEventImpl (@NonNull Context context, @Nullable IAnalyticsAppScreen currentContext, IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen nextContext, Integer integer) {
		OLLController controller = OLLController.getController(context);
		if(controller != null){
			controller.recordNewAppEvent(context, currentContext, action, nextContext, integer, null);
		}
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForTextViewLinkClickImpl () {
		return OLLAAppAction.TEXT_LINK_CLICK;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForTextBoxChangeImpl () {
		return OLLAAppAction.SEARCH_TEXT_BOX_TEXT_CHANGE;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForTextBoxClearImpl () {
		return OLLAAppAction.SEARCH_TEXT_BOX_CLEAR;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForTextBoxFocusImpl () {
		return OLLAAppAction.SEARCH_TEXT_BOX_FOCUS;
	}

	/**
	 * Returns null when no controller is available for the context; otherwise returns whatever
	 * screen the controller reports.
	 */
	@Override
	@Nullable
	protected IAnalyticsAppScreen getCurrentAnalyticsContextImpl (@NonNull Context context) {
		OLLController controller = OLLController.getController(context);
		return controller == null ? null : controller.getCurrentAnalyticsContext();
	}
}
