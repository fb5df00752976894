/*
 * Builds and runs an in-app developer console: a movable floating button bar that opens a
 * three-page pager. The first page holds debug switches and actions, the second a filterable list
 * of captured log entries, and the third the current user, session, configuration and identifiers
 * shown as JSON. startDevConsole installs a receiver on OLLLogsManager that appends each entry to
 * the static LOGS_LIST, then builds the UI once through initUIIfNotInitialized. The receiver and
 * the UI listeners both touch LOGS_LIST, so every access synchronizes on the list itself, while
 * adapters are only changed inside a runnable posted with runOnUiThread. The bar's position is
 * kept as two small integers that the arrow buttons step and updateButtonsContainer turns into
 * gravity, margins and arrow visibility; shutDownDevConsole detaches the receiver, clears the logs
 * and hides the console.
 */
package com.dravizo.controller;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.AndroidUtils.OLLDialogParams;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnLongClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SLEDParams;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SimpleListElementViewHolder;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.logs.OLLLogsManager.LogCategory;
import com.dravizo.logs.OLLLogsManager.LogEntry;
import com.dravizo.logs.OLLLogsManager.OLLLogsReceiver;
import com.dravizo.model.OLLModel;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.attendance.RatingSubPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.rcview.RCViewPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DevConsoleSubController extends AbstractSubController {

    /**
     * Captured log entries shared by the receiver set in startDevConsole and the UI refresh code;
     * guarded by synchronizing on this list. Entries accumulate until a long press on the refresh
     * button or shutDownDevConsole clears them.
     */
    private static final List<LogEntry> LOGS_LIST = new ArrayList<>();


    /**
     * Written only by the future posts switch on the info page; the switch sets it from its own
     * checked state on each toggle.
     */
    public static boolean SHOW_FUTURE_POSTS_OPTIONS = false;

    /**
     * Formats each log entry's timestamp in the logs list titles; one instance is reused by the
     * adapter on the UI thread.
     */
    private @SuppressLint("SimpleDateFormat") final SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH:mm:ss");

    /**
     * Floating bar holding the open button and the four arrow buttons; it also serves as the "UI
     * built" marker, because initUIIfNotInitialized assigns it only after all three pages are
     * wired.
     */
    private View devButtonsContainer = null;

    /**
     * Pager whose page views are indexed 0 (switches and actions), 1 (logs list) and 2 (JSON
     * objects list); it is shown and hidden together with headerButtonsContainer.
     */
    private OLLViewPagerWrapper viewPager;
    private View headerButtonsContainer;

    /**
     * Category used to filter the logs list; null means every category is shown. Set from the
     * spinner selection and read by refreshLogsListViewRun.
     */
    private OLLLogsManager.LogCategory currentlySelectedLogCategoryFilter = null;
    /**
     * Adapter of the logs page; refreshLogsListViewRun clears and refills it from a copy of
     * LOGS_LIST.
     */
    private OLLArrayAdapter<LogEntry> logsListAdapter;

    /**
     * Page 2 of the pager; it receives a freshly built adapter on every refreshLogsListViewRun, so
     * it stays empty until the first refresh.
     */
    private ListView jsonObjsListView;

    public DevConsoleSubController(OLLController controller, OLLModel model) {
        super(controller, model);
    }

    /**
     * Has no teardown; the console is dismantled only through shutDownDevConsole.
     */
    @Override
    void kill(boolean appKilled) {

    }

    //show dialog to let user overwrite WL to be loaded on restart
    private void actionOverwriteWLConfig() {
        // The dialog work is handed to the permissions manager as a Runnable instead of being run
        // directly, so the file listing happens only when that manager runs it.
        controller.getMainActivity().getPermissionsManager().runActionWithPermission(2, true, new Runnable() {
            @Override
            public void run() {
                actionOverwriteWLConfigRun();
            }
        });
    }

    /**
     * Offers one choice per file found by getAvailableWLOverwrites, plus a first "APK BIN" choice.
     * Every choice stores the selection, logs out and ends the process, so the stored value is
     * what the next launch reads.
     */
    private void actionOverwriteWLConfigRun() {
        // Ensures the overwrite folder exists before listing it, so the listing runs against an
        // existing folder.
        OLLAppConstants.attemptCreateWLOverwriteFolderIfNotExisting();

        final List<File> availableWLOverwrites = OLLAppConstants.getAvailableWLOverwrites();

        // build the choice dialog and show it
        AndroidUtils.OLLMultiChoiceDialogParams params = new AndroidUtils.OLLMultiChoiceDialogParams(controller.getMainActivity(), 0);
        // Passing null clears any stored overwrite. If setWLOverwrite or actionLogout throws, the
        // error is only printed and System.exit is skipped, leaving the app running unchanged.
        params.addChoice(OLLAAppAction.UNDEFINED).setName("APK BIN").setRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    OLLAppConstants.setWLOverwrite(null);
                    controller.getMainActivity().actionLogout();
                    System.exit(0);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        // Each file becomes a choice labelled with its file name, and the choice stores its
        // absolute path; with no files found, only "APK BIN" is offered.
        for (final File f : availableWLOverwrites) {
            params.addChoice(OLLAAppAction.UNDEFINED).setName(f.getName()).setRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        OLLAppConstants.setWLOverwrite(f.getAbsolutePath());
                        controller.getMainActivity().actionLogout();
                        System.exit(0);
                    }
                    catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        AndroidUtils.showMultiChoiceDialog(params);
    }

    /**
     * Wraps a category with its display label for the filter spinner, with null standing for "No
     * filter". The anonymous subclass makes toString return the label, so anything that renders
     * the entry through toString shows, for example, "No filter" rather than the tuple's default
     * text.
     */
    @NonNull
    private Tuple2<String, OLLLogsManager.LogCategory> createSpinnerAdapterEntry(OLLLogsManager.LogCategory category) {
        final String s = (category == null ? "No filter" : category.name());
        return new Tuple2<String, OLLLogsManager.LogCategory>(s, category) {
            @Override
            public String toString() {
                return get1();
            }
        };

    }

    /**
     * Produces the full text shown in the dialog or shared for an item of the JSON page. For an
     * AbstractResource it is toJSONString(1); for a Tuple2NN it is the second value's toString,
     * e.g. the tuple ("OLLA ID", id) yields just the id. Any other type, or a toJSONString
     * failure, leaves the "???" default.
     */
    private static String getItemFullString(Object o) {
        String str = "???";
        if (o instanceof AbstractResource) {
            try {
                str = ((AbstractResource)o).toJSONString(1);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
        else if (o instanceof Tuple2NN) {
            //noinspection unchecked
            Tuple2NN<String, Object> t2 = (Tuple2NN<String, Object>) o;
            str = t2.get2().toString();
        }
        return str;
    }

    /**
     * Builds the console UI once, using the views found under the pages container. It binds the
     * header refresh button and every control on page 0, sets up the spinner and logs list on page
     * 1, keeps page 2 for refreshLogsListViewRun, then wires the arrow and open buttons. Later
     * calls return at once because devButtonsContainer is already set.
     */
    private void initUIIfNotInitialized() {
        if (devButtonsContainer == null) {
            View pagesContainer = controller.getMainView().getPagesContainer();

            View devConsoleContainer = pagesContainer.findViewById(R.id.component_dev_console_container);
            headerButtonsContainer = devConsoleContainer.findViewById(R.id.dev_console_header_buttons_container);

            // Clearing the page change listener means switching tabs triggers nothing here;
            // content changes only through the refresh paths.
            viewPager = ((OLLViewPagerWrapper)devConsoleContainer.findViewById(R.id.component_dev_console_pager));
            viewPager.setOnPageChangeListener(null);
            viewPager.setTabsColors(Color.BLACK, 0xFF888888);

            View headerRefreshButton = devConsoleContainer.findViewById(R.id.dev_console_header_refresh_button);
            // A tap rebuilds both list pages from the current LOGS_LIST, and the filter spinner
            // below does the same after a selection. The lock held here only covers posting the
            // runnable; refreshLogsListViewRun takes the lock again for its own copy.
            headerRefreshButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback stopUILoading) {
                    synchronized (LOGS_LIST) {
                        refreshLogsListView();
                    }
                }
            });
            // A long press empties the captured logs before refreshing, so the logs page shows an
            // empty list while the JSON page is rebuilt as usual.
            headerRefreshButton.setOnLongClickListener(new OLLAOnLongClickListener(OLLAAppAction.UNDEFINED) {

                @Override
                public boolean onLongClickImpl(View v, OLLAUIActionListenerCallback stopUILoading) {
                    synchronized (LOGS_LIST) {
                        LOGS_LIST.clear();
                        refreshLogsListView();
                    }

                    return true;
                }
            });




            // Each switch below reads its current value from the settings manager and writes the
            // new value straight back on every toggle, so the settings manager, not the view,
            // holds the state.
            View infoView = viewPager.getInflatedPageView(0);



            OnOffOptionView devConsoleStartOnAppLaunchOnOffOptionView = (OnOffOptionView) infoView.findViewById(R.id.dev_console_start_console_on_app_launch);
            devConsoleStartOnAppLaunchOnOffOptionView.setText("Start console on app launch");
            devConsoleStartOnAppLaunchOnOffOptionView.setChecked(controller.getSettingsManager().isStartDevConsoleOnAppLaunch());
            devConsoleStartOnAppLaunchOnOffOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {

                @Override
                protected void onCheckedChangedImpl(CompoundButton compoundButton, boolean checked, OLLAUIActionListenerCallback stopUILoading) {
                    controller.getSettingsManager().setStartDevConsoleOnAppLaunch(checked);
                }
            });

            OnOffOptionView ignoreCustomTilesSwitch = (OnOffOptionView) infoView.findViewById(R.id.dev_console_ignore_custom_tiles_switch);
            ignoreCustomTilesSwitch.setText("Ignore campus guide tiles customization");
            ignoreCustomTilesSwitch.setChecked(controller.getSettingsManager().isIgnoreCampusGuideTilesCustomization());
            ignoreCustomTilesSwitch.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {

                @Override
                protected void onCheckedChangedImpl(CompoundButton compoundButton, boolean checked, OLLAUIActionListenerCallback stopUILoading) {
                    controller.getSettingsManager().setIgnoreCampusGuideTilesCustomization(checked);
                }
            });


            OnOffOptionView mockLocationsCheckOptionView = (OnOffOptionView) infoView.findViewById(R.id.dev_console_disable_mock_locations_check_switch);
            mockLocationsCheckOptionView.setText("Disable mock locations check");
            mockLocationsCheckOptionView.setChecked(controller.getSettingsManager().isDisableMockLocationsCheck());
            mockLocationsCheckOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {

                @Override
                protected void onCheckedChangedImpl(CompoundButton compoundButton, boolean checked, OLLAUIActionListenerCallback stopUILoading) {
                    controller.getSettingsManager().setDisableMockLocationsCheck(checked);
                }
            });

            OnOffOptionView keepCookiesSwitch = (OnOffOptionView) infoView.findViewById(R.id.dev_console_keep_cookies_check_switch);
            keepCookiesSwitch.setText("Keep cookies");
            keepCookiesSwitch.setChecked(controller.getSettingsManager().isKeepCookies());
            keepCookiesSwitch.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {

                @Override
                protected void onCheckedChangedImpl(CompoundButton compoundButton, boolean checked, OLLAUIActionListenerCallback stopUILoading) {
                    controller.getSettingsManager().setKeepCookies(checked);
                }
            });


            final OnOffOptionView integrationDevSwitch = (OnOffOptionView) infoView.findViewById(R.id.dev_console_integration_dev_env_switch);
            integrationDevSwitch.setText("Integration dev env");
            integrationDevSwitch.setChecked(controller.getSettingsManager().isIntegrationDevEnvForDevUser());
            integrationDevSwitch.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {

                @Override
                protected void onCheckedChangedImpl(CompoundButton compoundButton, boolean checked, OLLAUIActionListenerCallback stopUILoading) {
                    controller.getSettingsManager().setIntegrationDevEnvForDevUser(integrationDevSwitch.isChecked());
                }
            });

            // Unlike the switches above, this one does not read an initial value; it only copies
            // its checked state into SHOW_FUTURE_POSTS_OPTIONS when toggled.
            final OnOffOptionView showFuturePostsOptionsSwitch = (OnOffOptionView) infoView.findViewById(R.id.dev_console_show_future_posts_options_switch);
            showFuturePostsOptionsSwitch.setText("Future posts options");
            showFuturePostsOptionsSwitch.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {

                @Override
                protected void onCheckedChangedImpl(CompoundButton compoundButton, boolean checked, OLLAUIActionListenerCallback stopUILoading) {
                    SHOW_FUTURE_POSTS_OPTIONS = showFuturePostsOptionsSwitch.isChecked();
                }
            });


            // Shows the pages container's current minimum sub pane width in pixels. A tap asks for
            // a number, applies it to the container and then updates the label to the same value.
            final TextView subPaneMinWidthText = (TextView) infoView.findViewById(R.id.dev_console_sub_pane_min_width);
            subPaneMinWidthText.setText("Sub pane px threshold: " + controller.getMainView().getPagesContainer().getMinSubPaneWidth());

            subPaneMinWidthText.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback stopUILoading) {
                    AndroidUtils.showNumberInputDialog(controller.getMainActivity(), "Threshold in pixels", new CallbackNN<Integer>() {

                        @Override
                        public void result(@NonNull Integer result) {
                            controller.getMainView().getPagesContainer().setMinSubPaneWidth(result);
                            subPaneMinWidthText.setText("Sub pane px threshold: " + result);
                        }
                    });
                }
            });




            // Shows and edits the static RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS; a number
            // entered in the dialog is written to that field, so it holds only until the process
            // ends.
            final TextView checkinRatingDelayButton = (TextView) infoView.findViewById(R.id.dev_console_checkin_rating_delay);
            checkinRatingDelayButton.setText("Checkin rating delay: " + RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS);
            checkinRatingDelayButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback stopUILoading) {
                    AndroidUtils.showNumberInputDialog(controller.getMainActivity(), "Delay in seconds", new CallbackNN<Integer>() {

                        @Override
                        public void result(@NonNull Integer result) {

                            RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS = result;
                            checkinRatingDelayButton.setText("Checkin rating delay: " + RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS);
                        }
                    });
                }
            });


            // The label starts as "not overriden" without querying the manager. A free-text dialog
            // then sets the variation string on the A/B testing manager.
            final TextView abTestingVariationButton = (TextView) infoView.findViewById(R.id.dev_console_ab_testing_override);
            abTestingVariationButton.setText("A/B testing variation not overriden");
            abTestingVariationButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback stopUILoading) {
                    OLLDialogParams params = new OLLDialogParams(controller.getMainActivity())
                        .setYesOptionText(R.string.ok)
                        .setNoOptionText(R.string.cancel)
                        .setTextInputType(InputType.TYPE_CLASS_TEXT)
                        .setOutputTextCallback(new Callback<String>() {

                            @Override
                            public void result(@Nullable String result) {
                                // A null result is ignored, leaving both the label and the
                                // variation unchanged; any non-null string, even empty, is
                                // applied.
                                if (result != null) {
                                    abTestingVariationButton.setText("A/B testing variation overriden with: " + result);
                                    controller.getAbTestingManager().setVariationString(result);
                                }
                            }

                        });


                    AndroidUtils.showOLLDialog(params);
                }
            });








            // Opens a new RCViewPage on the pages container on every tap.
            TextView openRCViewButton = (TextView) infoView.findViewById(R.id.dev_console_open_rc_view);
            openRCViewButton.setText("Open recommended content view");
            openRCViewButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback stopUILoading) {
                    controller.getMainView().getPagesContainer().openPage(new RCViewPage(controller.getMainView()));
                }
            });







            // Asks the top page to close its sub page; it does nothing when the container has no
            // top page.
            TextView forceCloseSubPageButton = (TextView) infoView.findViewById(R.id.dev_console_force_close_top_page);
            forceCloseSubPageButton.setText("Force close top page");
            forceCloseSubPageButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback stopUILoading) {
                    AbstractPage abstractPage = controller.getMainView().getPagesContainer().getTopPage();
                    if (abstractPage != null) {
                        abstractPage.closeSubPage();
                    }
                }
            });




            // Logs out, then reselects the same school and opens its campus guide.
            TextView cleadAppDataToWLButton = (TextView) infoView.findViewById(R.id.dev_console_clear_app_data_to_wl_button);
            cleadAppDataToWLButton.setText("Clear app data to WL");
            cleadAppDataToWLButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback stopUILoading) {
                    // The school is read before actionLogout runs; a null school makes the tap do
                    // nothing, not even the logout.
                    School s = controller.getModel().getSchoolInfo().getSchool();
                    if (s != null) {

                        //log out, switch back to the current school and open the campus guide
                        MainActivity mainActivity = controller.getMainActivity();
                        mainActivity.actionLogout();

                        // After logout the controller is fetched again from the activity rather
                        // than reusing this.controller, and the school switch and campus guide
                        // page are skipped when the activity returns no controller.
                        OLLController c = mainActivity.getController();
                        if (c != null) {
                            c.actionChangeUsedSchoolId(s.id);

                            MainView mainView = c.getMainView();
                            mainView.openPage(new CampusGuidePage(mainView));
                        }
                    }
                }
            });








            // Starts the overwrite flow in actionOverwriteWLConfig, which ends the process if the
            // user picks an entry.
            TextView overwriteWLConfigButton = (TextView) infoView.findViewById(R.id.dev_console_overwrite_wl_config_button);
            overwriteWLConfigButton.setText("Overwrite WL config");
            overwriteWLConfigButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback stopUILoading) {
                    actionOverwriteWLConfig();

                }
            });

























            // Page 1 is itself the ListView. The spinner is added as its first header, so list
            // positions are shifted by the header count in the click handlers below.
            final ListView logsListView = (ListView) viewPager.getInflatedPageView(1);

            final Spinner logCategoryFilterSpinner = new Spinner(controller.getMainActivity());




            LogCategory[] logCategories = LogCategory.values();
            List<Tuple2<String, OLLLogsManager.LogCategory>> spinnerFilterArrayData = new ArrayList<>();
            // The null entry comes first, so the spinner lists "No filter" at position 0, followed
            // by the LogCategory values in declaration order.
            spinnerFilterArrayData.add(createSpinnerAdapterEntry(null));


            for (LogCategory logCategory : logCategories) {
                spinnerFilterArrayData.add(createSpinnerAdapterEntry(logCategory));
            }


            final OLLArrayAdapter<Tuple2<String, LogCategory>> logsFilterSpinnerAdapter = new OLLArrayAdapter<Tuple2<String,LogCategory>>(controller.getMainActivity(), android.R.layout.simple_list_item_1, spinnerFilterArrayData);
            logCategoryFilterSpinner.setAdapter(logsFilterSpinnerAdapter);
            // Each selection stores the chosen category (null for "No filter") and triggers a full
            // refresh, so the filter applies immediately.
            logCategoryFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Tuple2<String, LogCategory> selectedItem = logsFilterSpinnerAdapter.getItem(position);
                    assert selectedItem != null;
                    currentlySelectedLogCategoryFilter = selectedItem.get2();

                    synchronized (LOGS_LIST) {
                        refreshLogsListView();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    //nothing

                }
            });

            logsListView.addHeaderView(logCategoryFilterSpinner);




            // Renders one log entry as a list element whose title is "<category> - <formatted
            // time>" and whose description is the log text.
            this.logsListAdapter = new OLLArrayAdapter<LogEntry>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {

                @NonNull
                @Override
                public View ollGetView(int position, View convertView, ViewGroup parent) {
                    LogEntry log = getItem(position);
                    assert log != null;

                    SLEDParams.Builder bui = new SLEDParams.Builder();
                    bui.setTitle(log.logCategory.name() + " - " + sdf.format(new Date(log.logTime)));
                    bui.setLongDescription(log.logStr);

                    SimpleListElementViewHolder vh = OLLListElementDisplay.getViewHolderForListAdapter(controller, convertView, parent, bui);
                    // The description wraps to at most 20 lines, and the element's height is
                    // forced to WRAP_CONTENT so long entries are not clipped by a fixed height.
                    vh.longDescriptionTextView.setSingleLine(false);
                    vh.longDescriptionTextView.setMaxLines(20);

                    // Entries flagged as warnings are drawn in red, all others in black. The color
                    // is set on every bind, so a recycled view keeps no color from its previous
                    // entry.
                    vh.longDescriptionTextView.setTextColor(log.isWarning ? Color.RED : Color.BLACK);

                    vh.rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    return vh.rootView;
                }
            };
            logsListView.setAdapter(this.logsListAdapter);
            // The click position includes the spinner header, so subtracting getHeaderViewsCount
            // maps it back into the adapter. With one header, a tap on the first log row arrives
            // as position 1 and reads adapter item 0.
            logsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.UNDEFINED) {

                @Override
                protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback stopUILoading) {
                    LogEntry log = logsListAdapter.getItem(position - logsListView.getHeaderViewsCount());
                    assert log != null;

                    AndroidUtils.showOLLDialog(new OLLDialogParams(controller.getMainActivity()).setMessage(log.logStr));
                }
            });
            // A long press shares the raw log text through the controller, using the same header
            // offset as the click handler, and returns true so the press is consumed.
            logsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    LogEntry log = logsListAdapter.getItem(position - logsListView.getHeaderViewsCount());
                    assert log != null;

                    controller.actionShareText(log.logStr);
                    return true;

                }
            });


























            // Kept for refreshLogsListViewRun, which replaces its adapter and listeners on every
            // refresh; it has no header, so its positions need no offset.
            this.jsonObjsListView = (ListView) viewPager.getInflatedPageView(2);






            this.devButtonsContainer = devConsoleContainer.findViewById(R.id.dev_console_buttons_container);

            // One-element arrays let the anonymous listeners below update shared position state
            // that a plain captured local would not allow. h is -1, 0 or 1 for left, centre or
            // right; v runs from -2 (top edge) to 2 (bottom edge), with 0 as vertical centre.
            final int[] hDirection = new int[] {0};
            final int[] vDirection = new int[] {-2};

            final View leftButtonLayout = devConsoleContainer.findViewById(R.id.dev_console_left_button);
            final View rightButtonLayout = devConsoleContainer.findViewById(R.id.dev_console_right_button);
            final View upButtonLayout = devConsoleContainer.findViewById(R.id.dev_console_up_button);
            final View downButtonLayout = devConsoleContainer.findViewById(R.id.dev_console_down_button);


            // Up and down step v by one and reposition the bar; updateButtonsContainer only shows
            // up for v of 0 or 1 and down for v of -1 or 0, so the steps stay between -2 and 1.
            upButtonLayout.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback stopUILoading) {
                    vDirection[0]--;
                    updateButtonsContainer(devButtonsContainer, leftButtonLayout, rightButtonLayout, upButtonLayout, downButtonLayout, hDirection[0], vDirection[0]);
                }
            });
            downButtonLayout.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback stopUILoading) {
                    vDirection[0]++;
                    updateButtonsContainer(devButtonsContainer, leftButtonLayout, rightButtonLayout, upButtonLayout, downButtonLayout, hDirection[0], vDirection[0]);
                }
            });

            // Moving sideways while not vertically centred also adjusts v. Landing on the centre
            // column pushes v one step out to the edge; leaving it pulls v one step in. E.g. from
            // h=0, v=-2, a left press gives h=-1, v=-1 (top-left with a margin); a right press
            // then returns to h=0, v=-2.
            leftButtonLayout.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback stopUILoading) {
                    hDirection[0]--;
                    if (vDirection[0] != 0) {
                        if (hDirection[0] == 0) {
                            if (vDirection[0] < 0) {
                                vDirection[0]--;
                            }
                            else {
                                vDirection[0]++;
                            }
                        }
                        else {
                            if (vDirection[0] < 0) {
                                vDirection[0]++;
                            }
                            else {
                                vDirection[0]--;
                            }
                        }
                    }
                    updateButtonsContainer(devButtonsContainer, leftButtonLayout, rightButtonLayout, upButtonLayout, downButtonLayout, hDirection[0], vDirection[0]);
                }
            });
            // Mirror image of the left handler with h increased. E.g. from h=0, v=2, a right press
            // gives h=1, v=1, and a left press from there goes back to h=0, v=2.
            rightButtonLayout.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback stopUILoading) {
                    hDirection[0]++;
                    if (vDirection[0] != 0) {
                        if (hDirection[0] == 0) {
                            if (vDirection[0] < 0) {
                                vDirection[0]--;
                            }
                            else {
                                vDirection[0]++;
                            }
                        }
                        else {
                            if (vDirection[0] < 0) {
                                vDirection[0]++;
                            }
                            else {
                                vDirection[0]--;
                            }
                        }
                    }
                    updateButtonsContainer(devButtonsContainer, leftButtonLayout, rightButtonLayout, upButtonLayout, downButtonLayout, hDirection[0], vDirection[0]);
                }
            });

            // A tap toggles the header buttons and the pager together, keyed on the header's
            // visibility; a long press shuts the whole console down.
            View button = devConsoleContainer.findViewById(R.id.dev_console_open_button);
            button.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback stopUILoading) {

                    if (headerButtonsContainer.getVisibility() == View.VISIBLE) {
                        headerButtonsContainer.setVisibility(View.GONE);
                        viewPager.setVisibility(View.GONE);
                    }
                    else {
                        headerButtonsContainer.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.VISIBLE);
                    }
                }
            });

            button.setOnLongClickListener(new OLLAOnLongClickListener(OLLAAppAction.UNDEFINED) {

                @Override
                public boolean onLongClickImpl(View v, OLLAUIActionListenerCallback stopUILoading) {
                    shutDownDevConsole();
                    return true;
                }
            });
        }
    }

    /**
     * Posts the refresh to the UI thread so it can be called from any listener; the adapters are
     * only changed inside the posted runnable.
     */
    private void refreshLogsListView() {
        controller.getMainActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                refreshLogsListViewRun();
            }
        });
    }

    /**
     * Rebuilds both list pages on the UI thread. It filters a snapshot of LOGS_LIST into the logs
     * adapter, then gathers the current user, session, app configuration, school and labelled
     * identifiers into a new adapter for the JSON page.
     */
    private void refreshLogsListViewRun() {
        List<LogEntry> copy = new ArrayList<>();

        // Copying under the lock keeps the hold short, and a log added later cannot change the
        // list while it is being filtered.
        synchronized (LOGS_LIST) {
            copy.addAll(LOGS_LIST);
        }

        logsListAdapter.clear();
        for (LogEntry log : copy) {
            // A null filter keeps every entry; otherwise categories are compared by identity,
            // which is reliable for enum constants.
            if (currentlySelectedLogCategoryFilter == null || log.logCategory == currentlySelectedLogCategoryFilter) {
                logsListAdapter.add(log);
            }
        }
        logsListAdapter.notifyDataSetChanged();



        // Order here is the display order on the JSON page. The A/B variation row is added only
        // when the string is neither null nor empty.
        List<Object> infoList = new ArrayList<>();
        infoList.add(controller.getSessionManager().getCurrentUser());
        infoList.add(controller.getSessionManager().getCurrentSession());
        infoList.add(controller.getModel().getSchoolInfo().getAppConfiguration());
        infoList.add(controller.getModel().getSchoolInfo().getSchool());
        infoList.add(new Tuple2NN<>("GCM Registration ID", controller.getMainActivity().getService().getGCMRegistrationId()));
        infoList.add(new Tuple2NN<>("OLLA ID", controller.getMainActivity().getService().getAnalyticsManager().getDeviceIdentifierId()));
        String abTestingVariationName = controller.getMainActivity().getService().getAbTestingManager().getVariationString();
        if (!Utils.isStringNullOrEmpty(abTestingVariationName)) {
            infoList.add(new Tuple2NN<>("A/B testing variation", abTestingVariationName));
        }

        //remove null elements
        for (int i = infoList.size() - 1; i >= 0; i--) {
            // The loop runs backwards so each removal shifts only indexes already checked. E.g. if
            // the user and the session are both null, they are dropped and the list starts with
            // the app configuration.
            Object o = infoList.get(i);
            if (o == null) {
                infoList.remove(i);
            }
        }


        // Titles come from the resource's simple class name or the tuple's first value. A failed
        // JSON conversion or an unknown type shows "PARSE ERROR" in the list, while
        // getItemFullString yields "???" for the same item.
        final OLLArrayAdapter<Object> jsonObjectsAdapter = new OLLArrayAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1, infoList) {

            @NonNull
            @Override
            public View ollGetView(int position, View convertView, ViewGroup parent) {


                Object o = getItem(position);
                String json;
                String title;
                if (o instanceof AbstractResource) {
                    title = o.getClass().getSimpleName();
                    try {
                        json = ((AbstractResource)o).toJSONString(1);
                    }
                    catch (Throwable e) {
                        e.printStackTrace();
                        json = "PARSE ERROR";
                    }
                }
                else if (o instanceof Tuple2NN) {
                    //noinspection unchecked
                    Tuple2NN<String, Object> t2 = (Tuple2NN<String, Object>) o;
                    title = t2.get1().toString();
                    json = t2.get2().toString();
                }
                else {
                    title = "???";
                    json = "PARSE ERROR";
                }



                SLEDParams.Builder bui = new SLEDParams.Builder();
                bui.setTitle(title);
                bui.setLongDescription(json);

                SimpleListElementViewHolder vh = OLLListElementDisplay.getViewHolderForListAdapter(controller, convertView, parent, bui);
                // Same sizing as the logs rows: up to 20 wrapped lines and a WRAP_CONTENT height.
                vh.longDescriptionTextView.setSingleLine(false);
                vh.longDescriptionTextView.setMaxLines(20);

                vh.rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                return vh.rootView;
            }
        };

        jsonObjsListView.setAdapter(jsonObjectsAdapter);





        // Shows the item's full text from getItemFullString in a dialog; any exception while
        // building or showing it is printed and swallowed.
        jsonObjsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.UNDEFINED) {

            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback stopUILoading) {
                try {
                    AndroidUtils.showOLLDialog(new OLLDialogParams(controller.getMainActivity()).setMessage(getItemFullString(jsonObjectsAdapter.getItem(position))));
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        // Shares the same full text as the click handler and always returns true, even when
        // sharing throws.
        jsonObjsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    controller.actionShareText(getItemFullString(jsonObjectsAdapter.getItem(position)));
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                return true;
            }
        });



    }

    /**
     * Sets the gravity of v's parent inside its own parent. Both casts require v's parent to be a
     * View whose layout params are LinearLayout.LayoutParams, otherwise a ClassCastException is
     * thrown.
     */
    private void setViewParentLLVGravity(@NonNull View v, int gravity) {
        {
            View p = (View) v.getParent();

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) p.getLayoutParams();
            params.gravity = gravity;
            p.setLayoutParams(params);
        }

    }

    /**
     * Detaches the log receiver first so no new entries arrive, then clears the captured logs and
     * hides the header, pager and button bar. devButtonsContainer stays set, so a later
     * startDevConsole reuses the existing UI instead of rebuilding it.
     */
    private void shutDownDevConsole() {
        OLLLogsManager.LOGS_RECEIVER = null;

        synchronized (LOGS_LIST) {
            LOGS_LIST.clear();
        }

        headerButtonsContainer.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        devButtonsContainer.setVisibility(View.GONE);
    }

    /**
     * Maps the direction pair onto layout: v picks top, centre or bottom gravity for the bar and
     * for the parents of the side arrows, and h picks left, centre or right. A 48dp margin is kept
     * on each edge except at v=-2 (no top margin) and v=2 (no bottom margin).
     */
    @SuppressLint("RtlHardcoded")
    private void updateButtonsContainer(View container, View leftButtonLayout, View rightButtonLayout, View upButtonLayout, View downButtonLayout, int hDirection, int vDirection) {
        int vGravity;
        if (vDirection == 0) {
            vGravity = Gravity.CENTER_VERTICAL;
        }
        else if (vDirection < 0) {
            vGravity = Gravity.TOP;
        }
        else {
            vGravity = Gravity.BOTTOM;
        }
        setViewParentLLVGravity(leftButtonLayout, vGravity);
        setViewParentLLVGravity(rightButtonLayout, vGravity);


        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        int hGravity;
        if (hDirection == 0) {
            hGravity = Gravity.CENTER_HORIZONTAL;
        }
        else if (hDirection < 0) {
            hGravity = Gravity.LEFT;
        }
        else {
            hGravity = Gravity.RIGHT;
        }
        params.gravity = vGravity | hGravity;
        params.topMargin = (vDirection > -2 ? (int) AndroidUtils.dipToPixels(controller.getMainActivity(), 48) : 0);
        params.bottomMargin = (vDirection < 2 ? (int) AndroidUtils.dipToPixels(controller.getMainActivity(), 48) : 0);

        // Side arrows are hidden when v is 0. Otherwise left shows unless h is -1 and right shows
        // unless h is 1. E.g. at h=-1, v=-1 only right and down are visible.
        leftButtonLayout.setVisibility((vDirection != 0 && hDirection >= 0 ? View.VISIBLE : View.GONE));
        rightButtonLayout.setVisibility((vDirection != 0 && hDirection <= 0 ? View.VISIBLE : View.GONE));

        // Up is visible only for v of 0 or 1 and down only for v of -1 or 0, which keeps the up
        // and down presses inside -2 to 1.
        upButtonLayout.setVisibility((vDirection > -1 && vDirection < 2 ? View.VISIBLE : View.GONE));
        downButtonLayout.setVisibility((vDirection >= 1 || vDirection <= -2 ? View.GONE : View.VISIBLE));

        container.setLayoutParams(params);
    }

    /**
     * Must run before any other console action, since the listeners and shutDownDevConsole assume
     * initUIIfNotInitialized has run. It sets the log verbosity to 2, installs the receiver that
     * fills LOGS_LIST, builds the UI if needed and shows only the button bar; the pager stays
     * hidden until the open button is tapped.
     */
    public void startDevConsole() {
        OLLLogsManager.LOGS_VERBOSE_LEVEL = 2;
        // Replaces any previous receiver. Each entry is appended under the list lock without
        // refreshing the UI, so new logs appear only on the next refresh.
        OLLLogsManager.LOGS_RECEIVER = new OLLLogsReceiver() {

            @Override
            public void logReceived(LogEntry le) {
                synchronized (LOGS_LIST) {
                    LOGS_LIST.add(le);
                }
            }
        };
        initUIIfNotInitialized();
        this.devButtonsContainer.setVisibility(View.VISIBLE);
    }

}
