/*
 * Shows the campus map page and decides where the map looks first once points of interest arrive.
 * The title falls back from the inherited title, to the school's configured name for the map tile,
 * to a built-in string. On the first POI update it does one of three things: frames the whole
 * campus, opens the marker whose id was passed in, or selects a matching bus route and frames its
 * stops.
 */
package com.dravizo.view.page.map;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.Marker;
import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.dravizo.view.MainView;

import java.util.ArrayList;
import java.util.List;

public class CampusMapSubPage extends AbstractMapSubPage {

    /**
     * Id of a POI to show first. Null means no preselection, and the value is only read on the
     * first POI update.
     */
    private final Integer initialSelectedCampusPOIId;

    public CampusMapSubPage(MainView mainView) {
        this(mainView, null);
    }

    public CampusMapSubPage(MainView mainView, Integer initialSelectedCampusPOIId) {
        super(mainView, null);
        this.initialSelectedCampusPOIId = initialSelectedCampusPOIId;
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.CAMPUS_MAP;
    }

    @Override
    protected String getTitleString() {
        // Three-step fallback: a non-null inherited title wins; otherwise the school's configured
        // name for the map tile is used; otherwise the built-in campus map string, which is also
        // used when no app configuration exists.
        String titleString = super.getTitleString();
        if (titleString == null) {
            AppConfiguration appConfiguration = this.controller.getModel().getSchoolInfo().getAppConfiguration();
            if (appConfiguration == null) {
                titleString = this.controller.getMainActivity().getString(R.string.campus_map);
            }
            else {
                titleString = appConfiguration.getCustomizedGenericTileName(CampusGuideTile.CampusGuideTileDefaultType.MAP_TILE.tileId);
                if (titleString == null) {
                    titleString = this.controller.getMainActivity().getString(R.string.campus_map);
                }
            }
        }
        return titleString;
    }

    @Override
    protected boolean isSideDrawerEnabled() {
        return true;
    }

    @Override
    protected void performOnFirstPOIUpdateAction(@Nullable List<CampusPOI> buildings, @Nullable List<CampusPOI> busRoutes) {
        // The inherited first-update handling runs before any camera move here.
        super.performOnFirstPOIUpdateAction(buildings, busRoutes);

        if (this.initialSelectedCampusPOIId == null) {
            this.moveCameraToDisplayAllPOIsInCurrentCampus();
            return;
        }

        //Try to find POI with initialSelectedCampusPOIId
        Marker initialMarker = this.poiIdToMarkerMap.get(this.initialSelectedCampusPOIId);
        if (initialMarker != null) {
            this.onMarkerClickAction(initialMarker);
            return;
        }
        // With no marker match but a non-null route list, the camera moves only if a route id
        // matches. With no match the method returns and the camera stays where it is. Only a null
        // route list falls through to framing the whole campus.
        if (busRoutes != null) {
            for (CampusPOI busRoute : busRoutes) {
                if (busRoute.id == this.initialSelectedCampusPOIId) {
                    // Leaves building mode before marking only this route as selected.
                    this.selectedBuildings = false;
                    this.setBusRouteSelected(buildings, busRoutes, busRoute.id, true);

                    //move to bus route stops (poi types 2 and 3)
                    List<ICampusPOI> poisToDisplay = new ArrayList<>();
                    for (CampusPOISubPOI subPoi : busRoute.sub_pois) {
                        if ((subPoi.poi_type == 2) || (subPoi.poi_type == 3)) {
                            poisToDisplay.add(subPoi);
                        }
                    }
                    this.moveCameraToDisplayAllPOIs(poisToDisplay);
                    return;
                }
            }
            return;
        }

        this.moveCameraToDisplayAllPOIsInCurrentCampus();
    }

}
