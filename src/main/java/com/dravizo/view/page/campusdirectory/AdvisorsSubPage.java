/*
 * Shows a pull-to-refresh list of advisors grouped by semester, where each semester with at least
 * one advisor adds a title row (its name) followed by its advisor rows. On refresh, the adapter
 * fetches the semester list, then requests each semester's advisors one after another. It blocks
 * on each request before moving on, and passes the combined list of String titles and Advisor
 * objects to queryResult once. Tapping an advisor row opens a contact dialog through the static
 * advisorClickedAction, which needs only a controller and an advisor. refreshUI relies on the
 * adapter that initComponents creates.
 */
package com.dravizo.view.page.campusdirectory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

public class AdvisorsSubPage extends AbstractSubPage {
    
    
    /**
     * Created in initComponents and typed on Object because its rows mix String section titles
     * with Advisor entries.
     */
    private AbstractFeedArrayAdapter<Object> advisorListAdapter;
    
    
    public AdvisorsSubPage(MainView mainView) {
        super(mainView);
    }
    
    @Override
    protected int getLayoutID() {
        return R.layout.subpage_advisors;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.advisors;
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.ADVISORS;
    }
    
    @Override
	protected void initComponents(View rootView) {
        final PullToRefreshListViewContainer listView = (PullToRefreshListViewContainer) rootView.findViewById(R.id.subpage_advisors_listview);
        this.advisorListAdapter = new AbstractFeedArrayAdapter<Object>(this.controller.getMainActivity(), listView) {
			
			private static final int ITEM_VIEW_TYPE_ADVISOR = 0;
			private static final int ITEM_VIEW_TYPE_TITLE = 1;
			
			@Override
			protected int getListRefreshMostRecentItemCount() {
                //always refresh the whole list
				return Integer.MAX_VALUE;
			}

			@Override
			protected int getObjectId(Object object) {
			    // Advisor rows use their API id. Titles use the String hash, so two semesters with
			    // the same name get the same id. Any other type gets 0.
			    if(object instanceof Advisor)
			    {
			        return ((Advisor) object).id;
                }

			    if(object instanceof String)
                {
                    return object.hashCode();
                }
                
                return 0;
			}
			
			@Override
			protected boolean ollIsEnabled(int position) {
				Object obj = getItem(position);
                if(obj instanceof Advisor)
                {
                    Advisor advisor = (Advisor) obj;
                    return (!Utils.isStringNullOrEmpty(advisor.phone)) || (!Utils.isStringNullOrEmpty(advisor.email));
                }
				return false;
			}
			
			@Override
			public int getViewTypeCount() {
				// Must match the two values getItemViewType returns (0 and 1), so that a recycled
				// convertView is never a title view reused for an advisor row, or the reverse.
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
                return getItem(position) instanceof Advisor ? ITEM_VIEW_TYPE_ADVISOR : ITEM_VIEW_TYPE_TITLE;
			}

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {

                AdvisorsSubPage.this.controller.getScheduleManager().getSemestersList(new CallbackNN<List<UserCalendar>>() {

                    @Override
                    public void result(@NonNull List<UserCalendar> calendars) {
                        List<Object> resultList = new ArrayList<>();

                        // One advisor request per semester. waitForRequestCompletion blocks until
                        // requestResult has filled advisorList, so the list is read only once
                        // complete. Example: semesters A (2 advisors), B (none) and C (1) yield
                        // [A, adv, adv, C, adv], and B gets no title row.
                        for(final UserCalendar calendar : calendars) {
                            final List<Advisor> advisorList = new ArrayList<>();
                            GetRequestCallBack<ResourcesListResource<Advisor>> callback = new GetRequestCallBack<ResourcesListResource<Advisor>>() {

                                @Override
                                protected void requestResult(@Nullable ResourcesListResource<Advisor> result) {
                                    // A null result is counted as no advisors for that semester,
                                    // so it adds neither a title nor rows.
                                    if(result != null)
                                        advisorList.addAll(result.resourcesList);
                                }
                            };

                            // _start and _end are passed to every semester's request, so paging
                            // bounds apply to each semester separately rather than to the combined
                            // list.
                            AdvisorsSubPage.this.controller.getWebserviceAPISubController().getAdvisors(_start, _end, calendar.id, callback);
                            callback.waitForRequestCompletion();
                            if(!advisorList.isEmpty()) {
                                resultList.add(calendar.name);
                                resultList.addAll(advisorList);
                            }
                        }

                        // Called exactly once, after all semesters are done, even when resultList
                        // is empty.
                        queryResult(_start, _end, _preRunnable, _postRunnable, resultList);
                    }
                });
			}

			@Override
			protected View createView(int position, Object element, ViewGroup parent, View convertView) {
				View rowView = null;
				
				final Object item = this.getItem(position);

                // Only checked when assertions are enabled; otherwise a null item would fail at
                // item.toString() in the title branch.
                assert item != null;

                if(item instanceof Advisor) {
                    Advisor advisor = (Advisor) item;

                    List<String> longDescriptionParts = new ArrayList<>();
                    if (!Utils.isStringNullOrEmpty(advisor.phone)) longDescriptionParts.add(advisor.phone);
                    if (!Utils.isStringNullOrEmpty(advisor.email)) longDescriptionParts.add(advisor.email);

                    // Example: phone and email both set gives "phone\nemail" on two lines; only
                    // one gives that value alone; neither gives null.
                    String longDescription = longDescriptionParts.isEmpty() ? null : Utils.objectCollectionToStringWithSeparator(longDescriptionParts, "\n");

                    SimpleListElementDisplay.SLEDParams.Builder sledp_builder = new SimpleListElementDisplay.SLEDParams.Builder();
                    sledp_builder.setTitle(advisor.name).setLongDescription(longDescription);
                    rowView = OLLListElementDisplay.getViewForListAdapter(AdvisorsSubPage.this.controller, convertView, parent, sledp_builder);
                }
                else {
                    // Any non-Advisor item here is a semester name added in refreshQuery, shown in
                    // a title row.
                    SimpleListElementDisplay.SimpleListTitleViewHolder holder = OLLListElementDisplay.getTitleViewHolderForListAdapter(AdvisorsSubPage.this.controller, convertView, parent);
                    holder.titleTextView.setText(item.toString());
                    rowView = holder.rootView;
                }

				
				return rowView;
			}
			
		};
        listView.setAdapter(this.advisorListAdapter);
        
        //Listen for tapped advisors
        listView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			
			@Override
			protected void onItemClickImpl(AdapterView<?> adapterView, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				Object item = listView.getListView().getItemAtPosition(position);
                //ignore if item is null (usually when we're clicking on empty space below the list)
                //ignore also if the tapped item is not an advisor (like a section title)
                if(item == null || !(item instanceof Advisor)) {
                    return;
				}

                Advisor advisor = (Advisor) item;
                // The tap is reported complete with the advisor's id once the dialog has been
                // requested.
                advisorClickedAction(controller, advisor);
                callback.onUIActionCompleted(advisor.id);
            }
		});
        
        // Triggers the first load; the adapter and click listener must already be set.
        this.refreshUI();
	}

    /**
     * Given an Advisor, show a dialog to contact them by phone or email depending on what info is available
     * @param _controller Controller
     * @param _advisor Advisor
     */
    public static void advisorClickedAction(final OLLController _controller, @NonNull final Advisor _advisor) {
        // A choice is added for each non-empty phone and email. An advisor with neither still gets
        // a dialog, only with no choices.
        AndroidUtils.OLLMultiChoiceDialogParams params = new AndroidUtils.OLLMultiChoiceDialogParams(_controller.getMainActivity(), 0);
        params.setTitle(R.string.contact_by);

        if(!Utils.isStringNullOrEmpty(_advisor.phone))
            params.addChoice(OLLAAppAction.ADVISOR_CONTACT_PHONE).setName(R.string.advisor_phone_contact_choice_label).setRunnable(new Runnable() {

                @Override
                public void run() {
                    _controller.startCall(_advisor.phone);
                }
            });

        if(!Utils.isStringNullOrEmpty(_advisor.email))
            params.addChoice(OLLAAppAction.ADVISOR_CONTACT_EMAIL).setName(R.string.advisor_email_contact_choice_label).setRunnable(new Runnable() {

                @Override
                public void run() {
                    _controller.startMail(_advisor.email);
                }
            });

        AndroidUtils.showMultiChoiceDialog(params);
    }
	
	@Override
	public void refreshUI() {
        // Because getListRefreshMostRecentItemCount returns Integer.MAX_VALUE, this reloads the
        // whole grouped list.
        this.advisorListAdapter.refreshMostRecent();
	}
    
}
