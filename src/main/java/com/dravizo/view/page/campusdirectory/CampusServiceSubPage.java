package com.dravizo.view.page.campusdirectory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;

/**
 * Represents a campus service
 */
public class CampusServiceSubPage extends CampusClubSubPage {

    private final int campusServiceId;
    private CampusService campusService = null;

    /**
     * Constructor
     *
     * @param mainView          Main view
     * @param campusServiceId   Campus Service ID
     */
    public CampusServiceSubPage(MainView mainView, int campusServiceId) {
        // storeId starts at 0 and listTabId at 2; the real storeId is set later in
        // createStoreWithService once the service is known.
        super(mainView, 0, 2);
        this.campusServiceId = campusServiceId;
        this.campusService = null;
    }

    /**
     * Constructor
     *
     * @param mainView          Main view
     * @param campusService     Campus Service
     */
    public CampusServiceSubPage(MainView mainView, @NonNull CampusService campusService) {
        super(mainView, 0, 2);
        this.campusServiceId = campusService.id;
        this.campusService = campusService;
    }

    /**
     * @param existingStore If this Store object has already been retrieved from the API
     * @param campusService The Campus Service to use
     * @return the existing Store, or a new Store built from this service's details
     */
    @NonNull private Store createStoreWithService(@Nullable Store existingStore, @NonNull CampusService campusService) {
        // Sets storeId as a side effect, so event loading in the parent sees a non-zero id only
        // after the store has been resolved.
        this.storeId = (existingStore == null) ? campusService.id : existingStore.id;

        //Build a Store from the service if none was retrieved
        return (existingStore == null)
                ? new Store(this.storeId, campusService.name, campusService.description, campusService.logo_url, campusService.latitude, campusService.longitude,
                campusService.location, campusService.room_info, campusService.address, campusService.phone, campusService.website, campusService.email)
                : existingStore;
    }

    /**
     * A null service, from a failed lookup, gives a null store to the callback.
     */
    private void performGetStore(@Nullable final CampusService _campusService, @NonNull final Callback<Store> _callback) {
        if(_campusService == null) {
            _callback.result(null);
            return;
        }

        // Only a positive store_id points to a real store; otherwise the store is built from the
        // service alone.
        if(_campusService.store_id > 0) {

            this.controller.getWebserviceAPISubController().getStore(_campusService.store_id, new GetRequestCallBack<Store>() {

                @Override
                public void requestResult(Store result)
                {
                    // If the store request fails, result is null and the store is rebuilt from the
                    // service instead.
                    _callback.result(createStoreWithService(result, _campusService));
                }
            });
        } else {
            _callback.result(this.createStoreWithService(null, _campusService));
        }
    }

    @Override
    public void initComponents(View rootView) {
        super.initComponents(rootView);

        // settings button is not visible for campus services
        this.setSettingsButtonVisible(false);
    }

    /**
     * Retrieves the Campus Service if needed and returns its Store to the callback
     */
    @Override
    protected void performGetStore(@NonNull final Callback<Store> _callback) {
        // Only the id was given, so the service is fetched first; this needs the current school,
        // and without one the result is null.
        if(this.campusService == null) {
            School school = this.controller.getModel().getSchoolInfo().getSchool();
            if(school == null) {
                _callback.result(null);
                return;
            }

            this.controller.getWebserviceAPISubController().getCampusService(school.id, this.campusServiceId, new GetRequestCallBack<CampusService>() {
                @Override
                protected void requestResult(CampusService service) {
                    performGetStore(service, _callback);
                }
            });
        } else {
            this.performGetStore(this.campusService, _callback);
        }
    }

    /**
     * Forces the button hidden whatever value is passed, so later calls from the parent cannot
     * show it.
     */
    @Override
    public void setSettingsButtonVisible(boolean visible) {
        // Settings button should always be hidden in this view
        super.setSettingsButtonVisible(false);
    }

    @Override
    protected int getTitleStringResId(@NonNull Store store) {
        return R.string.service_details;
    }

    @NonNull
    @Override
    protected OLLAAppContext getPlusTabAnalyticsContext() {
        return OLLAAppContext.CAMPUS_SERVICE_DETAILS;
    }

    @Override
    protected OLLAAppAction getAnalyticsActionForListTab() {
        return OLLAAppAction.CAMPUS_SERVICE_EVENTS_SUB_TAB;
    }

}
