package com.dravizo.androidutils.app.controller.service.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

import java.util.Map;

/**
 * 	This class is used to record the context and action of a event.
 * 	Methods to retrieve and define the app location and action for a view on the screen are also provided
 */
public abstract class AnalyticsHandler {
	
	/**
	 * Placeholder action with id 0, returned wherever no real analytics action applies.
	 */
	private static final IAnalyticsAppAction ACTION_NONE = new IAnalyticsAppAction() {
		@Override
		public int getId() {
			return 0;
		}
	};
	
	/**
	 * Static handler object that can be changed to implement different handler
	 */
	@NonNull
	public static AnalyticsHandler HANDLER = new AnalyticsHandler() {
		@NonNull
		@Override
		protected IAnalyticsAppAction getActionForDialogCancelImpl() {
			return ACTION_NONE;
		}
		@NonNull
		@Override
		protected IAnalyticsAppAction getActionForDialogNoImpl() {
			return ACTION_NONE;
		}
		@NonNull
		@Override
		protected IAnalyticsAppAction getActionForDialogOkYesImpl() {
			return ACTION_NONE;
		}
		@NonNull
		@Override
		protected IAnalyticsAppAction getActionForPageSelectImpl() {
			return ACTION_NONE;
		}
		@NonNull
		@Override
		protected IAnalyticsAppAction getActionForTextBoxChangeImpl() {
			return ACTION_NONE;
		}
		@NonNull
		@Override
		protected IAnalyticsAppAction getActionForTextBoxClearImpl() {
			return ACTION_NONE;
		}
		@NonNull
		@Override
		protected IAnalyticsAppAction getActionForTextBoxFocusImpl() {
			return ACTION_NONE;
		}
		@NonNull
		@Override
		protected IAnalyticsAppAction getActionForTextViewLinkClickImpl() {
			return ACTION_NONE;
		}
		@Nullable
		@Override
		protected IAnalyticsAppScreen getCurrentAnalyticsContextImpl(@NonNull Context context) {
			return null;
		}
		@Override
		protected IAnalyticsAppAction getPullDownToRefreshAppActionImpl() {
			return ACTION_NONE;
		}
		@Override
		protected IAnalyticsAppAction getVerticalScrollAppActionImpl() {
			return ACTION_NONE;
		}
		@Override
		protected void onUIActionCompletedImpl(@NonNull View view, IAnalyticsAppScreen actionScreen,
		                                       IAnalyticsAppAction action, IAnalyticsAppScreen actionScreen2,
		                                       Integer secondaryObjectId, Map<String, String> attributes) {
		}
		@Override
		protected void recordNewAppEventImpl(@NonNull Context context, @Nullable IAnalyticsAppScreen previousScreen,
		                                     IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen screen,
		                                     Integer objectId) {
		}
	};
	
	//
	// Helper method
	//
	@NonNull
	public static IAnalyticsAppAction getActionForDialogCancel() {
		return HANDLER.getActionForDialogCancelImpl();
	}
	@NonNull
	public static IAnalyticsAppAction getActionForDialogNo() {
		return HANDLER.getActionForDialogNoImpl();
	}
	@NonNull
	public static IAnalyticsAppAction getActionForDialogOkYes() {
		return HANDLER.getActionForDialogOkYesImpl();
	}
	public static IAnalyticsAppAction getActionForPageSelect() {
		return HANDLER.getActionForPageSelectImpl();
	}
	public static IAnalyticsAppAction getActionForTextBoxChange() {
		return HANDLER.getActionForTextBoxChangeImpl();
	}
	public static IAnalyticsAppAction getActionForTextBoxClear() {
		return HANDLER.getActionForTextBoxClearImpl();
	}
	public static IAnalyticsAppAction getActionForTextBoxFocus() {
		return HANDLER.getActionForTextBoxFocusImpl();
	}
	@Nullable
	public static IAnalyticsAppScreen getCurrentAnalyticsContext(@Nullable Context context) {
		// A null context short-circuits to null without reaching the handler, so implementations
		// never get a null context.
		return context == null ? null : HANDLER.getCurrentAnalyticsContextImpl(context);
	}
	@Nullable
	public static IAnalyticsAppScreen getCurrentAnalyticsContext(@Nullable View view) {
		// A view is resolved through its context; a null view gives null.
		return view == null ? null : getCurrentAnalyticsContext(view.getContext());
	}
	public static IAnalyticsAppAction getPullDownToRefreshAppAction() {
		return HANDLER.getPullDownToRefreshAppActionImpl();
	}
	public static IAnalyticsAppAction getScrollAppAction() {
		return HANDLER.getVerticalScrollAppActionImpl();
	}
	public static IAnalyticsAppAction getTextViewLinkClickAnalyticsAction() {
		return HANDLER.getActionForTextViewLinkClickImpl();
	}
	/**
	 * Called when an action on the ui is completed.
	 *
	 * @param view            The view that (a)was clicked or (b)a child of it
	 * @param actionScreen    Screen of the action, previous screen if it calls other screen
	 * @param action          The action of the interaction
	 * @param actionScreen2   Screen of the action, next screen if it calls other screen
	 * @param secondaryIdData Potential id related to this screen after the event is complete
	 * @param attributes      Attribute information of this event
	 */
	public static void onUIActionCompleted(@NonNull View view, IAnalyticsAppScreen actionScreen,
	                                       IAnalyticsAppAction action, IAnalyticsAppScreen actionScreen2,
	                                       Integer secondaryIdData, Map<String, String> attributes) {
		
		// Passed through unchanged; any null checks on screens, ids or attributes are up to the
		// handler.
		HANDLER.onUIActionCompletedImpl(view, actionScreen, action, actionScreen2, secondaryIdData, attributes);
	}
	public static void recordNewAppEvent(@NonNull Context context, IAnalyticsAppAction action) {
		// Short overloads fill the missing screens and id with null before reaching the
		// five-argument form.
		recordNewAppEvent(context, null, action, null, null);
	}
	public static void recordNewAppEvent(@NonNull Context context, @Nullable IAnalyticsAppScreen previousScreen,
	                                     IAnalyticsAppAction action) {
		recordNewAppEvent(context, previousScreen, action, null, null);
	}
	/**
	 * Records an app event not triggered by the user, such as a page load or a notification
	 *
	 * @param context          Context of the view that triggered the event
	 * @param previousScreen   Optional - Action screen of the previous page, if it's different from view's current screen
	 * @param action           The action of the new page
	 * @param secondActionData Optional - Action screen of the next page
	 * @param secondaryIdData  Optional - Id related to this event
	 */
	public static void recordNewAppEvent(@NonNull Context context, @Nullable IAnalyticsAppScreen previousScreen,
	                                     IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen secondActionData,
	                                     Integer secondaryIdData) {
		
		HANDLER.recordNewAppEventImpl(context, previousScreen, action, secondActionData, secondaryIdData);
	}
	public static void recordNewAppEvent(@NonNull Context context, @Nullable IAnalyticsAppScreen previousScreen,
	                                     IAnalyticsAppAction action, Integer secondaryIdData) {
		recordNewAppEvent(context, previousScreen, action, null, secondaryIdData);
	}
	/**
	 * Records an action on the app
	 */
	public static void recordNewAppEvent(@NonNull View clickedView, IAnalyticsAppAction action) {
		// Each View overload drops the event silently when the view has no context, instead of
		// passing null on.
		if (clickedView.getContext() != null) {
			recordNewAppEvent(clickedView, null, action, null, null);
		}
	}
	public static void recordNewAppEvent(@NonNull View clickedView, IAnalyticsAppAction action, Integer secondId) {
		if (clickedView.getContext() != null) {
			recordNewAppEvent(clickedView, null, action, null, secondId);
		}
	}
	public static void recordNewAppEvent(@NonNull View clickedView, @Nullable IAnalyticsAppScreen previousScreen,
	                                     IAnalyticsAppAction action) {
		if (clickedView.getContext() != null) {
			recordNewAppEvent(clickedView, previousScreen, action, null, null);
		}
	}
	public static void recordNewAppEvent(@NonNull View clickedView, @Nullable IAnalyticsAppScreen previousScreen,
	                                     IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen secondActionData,
	                                     Integer secondaryIdData) {
		if (clickedView.getContext() != null) {
			// The view's context stands in for the Context overload, so view and context events
			// reach the same handler method.
			recordNewAppEvent(clickedView.getContext(), previousScreen, action, secondActionData, secondaryIdData);
		}
	}
	
	
	///
	/// Implementation of the analytics handler
	///
	@NonNull
	protected abstract IAnalyticsAppAction getActionForDialogCancelImpl();
	@NonNull
	protected abstract IAnalyticsAppAction getActionForDialogNoImpl();
	@NonNull
	protected abstract IAnalyticsAppAction getActionForDialogOkYesImpl();
	@NonNull
	protected abstract IAnalyticsAppAction getActionForPageSelectImpl();
	@NonNull
	protected abstract IAnalyticsAppAction getActionForTextBoxChangeImpl();
	@NonNull
	protected abstract IAnalyticsAppAction getActionForTextBoxClearImpl();
	@NonNull
	protected abstract IAnalyticsAppAction getActionForTextBoxFocusImpl();
	@NonNull
	protected abstract IAnalyticsAppAction getActionForTextViewLinkClickImpl();
	
	@Nullable
	protected abstract IAnalyticsAppScreen getCurrentAnalyticsContextImpl(@NonNull Context context);
	protected abstract IAnalyticsAppAction getPullDownToRefreshAppActionImpl();
	
	
	protected abstract IAnalyticsAppAction getVerticalScrollAppActionImpl();
	
	
	protected abstract void onUIActionCompletedImpl(@NonNull View view, IAnalyticsAppScreen actionScreen,
	                                                IAnalyticsAppAction action, IAnalyticsAppScreen actionScreen2,
	                                                Integer secondaryIdData, Map<String, String> attributes);
	
	
	protected abstract void recordNewAppEventImpl(@NonNull Context context, @Nullable IAnalyticsAppScreen previousScreen,
	                                              IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen screen,
	                                              Integer objectId);
	
}
