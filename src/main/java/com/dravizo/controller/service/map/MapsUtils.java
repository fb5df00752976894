/*
 * Builds the rows of a campus place list and turns distances into display strings in the user's
 * unit system. createCampusPOIArrayAdapter returns an adapter whose rows show a numbered coloured
 * circle or a type icon, the place's name, its distance from the last location result and an
 * optional info button. The number and colour come from the item's position in the full list
 * through getColorForBuilding. Distances go through getDistanceString, which picks imperial or
 * metric from the settings manager, and both unit helpers pass values of one unit or more to
 * formatDistanceNumber.
 */
package com.dravizo.controller.service.map;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.dravizo.utils.Callback;

import java.math.BigDecimal;
import java.util.List;

public class MapsUtils{
    
    /**
     * Holds a row's child views, found once per inflated row and stored as the view's tag, so
     * recycled rows skip findViewById.
     */
    public static final class CampusPOIViewHolder{
        public final ImageView leftImageView;
        public final TextView nameTextView;
        public final TextView distanceTextView;
        public final View viewInfoButton;
        
        public CampusPOIViewHolder(@NonNull View root){
            this.leftImageView = (ImageView) root.findViewById(R.id.component_campus_poi_left_imageview);
            this.nameTextView = (TextView) root.findViewById(R.id.component_campus_poi_name_textview);
            this.distanceTextView = (TextView) root.findViewById(R.id.component_campus_poi_distance);
            this.viewInfoButton = root.findViewById(R.id.component_campus_poi_info_button);
        }
    }

    

    /**
     * list is what the adapter shows; _fullCampusPOIList is used only to number and colour rows
     * when _showBuildingNumbers is true, so a filtered list keeps each place's number from the
     * full list. _locationListener and _buildingArrowButtonClickedCallback may be null.
     */
    public static OLLArrayAdapter<ICampusPOI> createCampusPOIArrayAdapter(final OLLController _controller,
            final LocationFinderResultGetter _locationListener, final List<ICampusPOI> list, final List<ICampusPOI> _fullCampusPOIList,
            final boolean _showBuildingNumbers, final Callback<ICampusPOI> _buildingArrowButtonClickedCallback) {

        return new OLLArrayAdapter<ICampusPOI>(_controller.getMainActivity(), android.R.layout.simple_list_item_1, list){

            @Override
            @NonNull
            public View ollGetView(int position, View convertView, ViewGroup parent) {
                final ICampusPOI item = getItem(position);
                assert item != null;

                // A recycled convertView already carries its holder as its tag, so inflation and
                // holder creation happen only for new rows.
                if (convertView == null) {
                    convertView = _controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_campus_poi_list_element_display, parent, false);
                    convertView.setTag(new CampusPOIViewHolder(convertView));
                }

                CampusPOIViewHolder holder = (CampusPOIViewHolder) convertView.getTag();
                if (_showBuildingNumbers) {
                    // Numbers start at 1 from the position in the full list, so the third place
                    // shows 3; a place missing from the full list gets index -1 and shows 0.
                    int index = _fullCampusPOIList.indexOf(item);
                    holder.leftImageView.setImageDrawable(AndroidUtils.createDrawableCircleWithNumber(_controller.getMainActivity(), index + 1,  getColorForBuilding(_controller.getMainActivity(), index, _fullCampusPOIList.size())));
                }
                else {
                    // Without numbering, sub-POIs get the bus stop or bus icon by poi_type, and
                    // every other place gets the building icon.
                    if (item instanceof CampusPOISubPOI) {
                        // poi_type 2 is shown with the bus stop icon
                        if (((CampusPOISubPOI) item).poi_type == 2) {
                            AndroidImageLoaderUtils.loadImageIntoImageView(_controller.getMainActivity(), holder.leftImageView, R.drawable.ic_bus_stop);
                        }
                        else {
                            AndroidImageLoaderUtils.loadImageIntoImageView(_controller.getMainActivity(), holder.leftImageView, R.drawable.ic_bus);
                        }
                    }
                    else {
                        AndroidImageLoaderUtils.loadImageIntoImageView(_controller.getMainActivity(), holder.leftImageView, R.drawable.ic_building);
                    }
                }

                // The distance text is empty when there is no location listener or when it has no
                // last result yet.
                holder.distanceTextView.setText(getDistanceString(_controller, _locationListener == null ? null : _locationListener.getLastResult(), item.getLatitude(), item.getLongitude()));
                holder.nameTextView.setText(item.getName());

                if (_buildingArrowButtonClickedCallback == null) {
                    holder.viewInfoButton.setVisibility(View.GONE);
                    holder.viewInfoButton.setClickable(false);
                }
                else {
                    holder.viewInfoButton.setVisibility(View.VISIBLE);
                    holder.viewInfoButton.setClickable(true);

                    // A new click listener is set on each bind, so the captured item always
                    // matches what the recycled row currently shows.
                    holder.viewInfoButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_MAP_BUILDING_INFO_BUTTON) {
                        @Override
                        public void onClickImpl(View v, OLLAUIActionListenerCallback listenerCallback) {
                            _buildingArrowButtonClickedCallback.result(item);
                            // After the caller's callback runs, the item's id is passed to the
                            // completion callback of this CAMPUS_MAP_BUILDING_INFO_BUTTON action.
                            listenerCallback.onUIActionCompleted(item.getId());
                        }
                    });

                }


                return convertView;
            }
        };
    }

    /**
     * Formats a distance for display: no decimals from 100 up, otherwise at most four decimal places
     */
    private static String formatDistanceNumber(double distance){
        // Values under 100 keep at most four fractional digits, cut off without rounding; e.g.
        // 2.71828 becomes "2.7182". The text of the fraction is written in plain notation, even
        // for very small fractions.
        if (distance >= 100){
            // Truncates rather than rounds: 123.9 becomes "123".
            return "" + ((int)distance);
        }
        else{
            // The fraction's plain text begins with "0.", so substring(1, 5) keeps the point and
            // at most three digits: 2.71828 gives "2.718", 1.5 gives "1.5", and a whole 2.0 gives
            // "2.0".
            int intPart = (int)distance;
            String d = BigDecimal.valueOf(distance-intPart).toPlainString();
            return "" + intPart + (d.length() > 1 ? d.substring(1, Math.min(5, d.length())) : d);
        }
    }
   
    /**
     * Blends the two colour resources channel by channel with weight f = index / count toward
     * blue: index 0 is pure purple, and with 4 buildings index 2 gives f = 0.5, the midpoint. The
     * last index gives (n-1)/n, so pure blue is never fully reached.
     */
    public static int getColorForBuilding(Context _context, int buildingIndexInList, int numberOfBuildings) {
        int blue = AndroidUtils.getColor(_context, R.color.blue);
        int purple = AndroidUtils.getColor(_context, R.color.purple);

        // 0       25      50      75       100
        // blue                             purple

        int br = Color.red(blue);
        int bg = Color.green(blue);
        int bb = Color.blue(blue);

        int pr = Color.red(purple);
        int pg = Color.green(purple);
        int pb = Color.blue(purple);

        // f = distance from blue
        // 1 - f = distance from purple

        double f = buildingIndexInList / (double)numberOfBuildings;

        // Each blended channel is truncated to an int; with f between 0 and 1 it stays between the
        // two source channel values.
        return Color.rgb((int)(br*f + pr*(1-f)), (int)(bg*f + pg*(1-f)), (int)(bb*f + pb*(1-f)));
    }

    /**
     * Takes a distance already in meters; any unit system value other than 1 falls back to metric.
     */
    public static String getDistanceString(OLLController _controller, int distanceInMeters){

        // unit system 1 is imperial
        if (_controller.getSettingsManager().getUnitSystem() == 1){
            return getDistanceStringImperial(_controller.getMainActivity(), distanceInMeters);
        }
        else{
            return getDistanceStringMetric(_controller.getMainActivity(), distanceInMeters);
        }

    }

    
    /**
     * Calculate the distance between two coordinates and return the formatted string
     */
    private static String getDistanceString(OLLController _controller, Location location, double latitude, double longitude){
        // Stays empty when no location is known, so the row shows no distance at all.
        String distanceString = "";
        if (location != null){
            float[] distanceValues = new float[3];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, distanceValues);
            // distanceBetween writes the distance in meters into the first slot; the other two
            // slots hold bearings and are not used. The float is truncated to whole meters.
            distanceString = getDistanceString(_controller, (int)distanceValues[0]);
        }
        return distanceString;
    }

    /**
     * This method is used when the user's settings use the Imperial unit system
     */
    private static String getDistanceStringImperial(Context _context, int distanceInMeters){
        //one mile is 1609.344 meters
        double distanceInMiles = distanceInMeters/1609.3;

        // Uses 1609.3 m per mile: 2000 m is about 1.2427 miles and shows as "1.242" plus the miles
        // string. Under one mile it switches to truncated feet, so 500 m becomes 1640 feet.
        if (distanceInMiles >= 1) return formatDistanceNumber(distanceInMiles) + " " + _context.getText(R.string.miles).toString();
        
        //1 feet is 0.3048 meters
        return ((int)(distanceInMeters/0.3048)) + " " + _context.getText(R.string.feet).toString();
    }
    /**
     * This method is used when the user's settings use the Metric unit system
     */
    private static String getDistanceStringMetric(Context _context, int distanceInMeters){
        // Below 1000 m whole meters are shown, e.g. 999; from 1000 m on, kilometers go through
        // formatDistanceNumber, so 1000 m gives "1.0", 1500 m gives "1.5", and 150000 m gives
        // "150".
        if (distanceInMeters < 1000){
            return distanceInMeters + " " + _context.getText(R.string.meters).toString();
        }
        else{
            return formatDistanceNumber(distanceInMeters/1000d) + " " + _context.getText(R.string.km).toString();
        }
    }
    

}
