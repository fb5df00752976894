/*
 * Builds the campus guide root page: a list whose header is a banner pager and whose body is a
 * two-column grid of tiles grouped into titled sections, with feedback and invite buttons in the
 * footer. refreshUIRun rebuilds the content. When the app configuration has guide customization
 * and the user setting does not ignore it, sections and featured banner tiles come from the server
 * categories, filtered by isTileDisplayed. Otherwise addDefaultTiles builds three fixed sections
 * from the school model's feature flags. getTileColor and getTileImageURL resolve each tile's
 * look, and onTileClickAction opens a sub page chosen by tile type and id. Model changes, settings
 * changes and view size changes all end in refreshUI, so the grid and banner are rebuilt from
 * current state each time.
 */
package com.dravizo.view.page.campusguide;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnViewSizeChangedListener;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractSectionnedGridArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.ABTestingManager;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.model.SchoolInfoSubModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideCategory;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideTile.CampusGuideTileDefaultType;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.campaign.SchoolCampaignDetailsSubPage;
import com.dravizo.view.page.campaign.SchoolCampaignsSubPage;
import com.dravizo.view.page.campusdirectory.CampusClubSubPage;
import com.dravizo.view.page.campusdirectory.CampusServicesSubPage;
import com.dravizo.view.page.campusdirectory.StoreListSubPage;
import com.dravizo.view.page.campuslinks.CampusLinksSubPage;
import com.dravizo.view.page.challenges.CampusGamesSubPage;
import com.dravizo.view.page.challenges.CampusToursSubPage;
import com.dravizo.view.page.events.EventsSubPage;
import com.dravizo.view.page.joblisting.JobListingSubPage;
import com.dravizo.view.page.map.CampusMapSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarsListSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.SchoolCourseListSubPage;
import com.dravizo.view.page.userprofile.settings.UserSettingsSubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * root page
 * displays the campus guide tiles of the school
 */
@SuppressLint("InflateParams")
public final class CampusGuidePage extends AbstractRootPage{

	/**
	 * Factory entry used by PageFactory; the page needs no parameters, so buildPage ignores params
	 * and builds from the MainView alone.
	 */
	public static final PageFactory.AbstractPageBuilder<CampusGuidePage> BUILDER = new PageFactory.AbstractPageBuilder<CampusGuidePage>() {
		@Override
		public CampusGuidePage buildPage(MainView mainView, PageFactory.AbstractPageParams<CampusGuidePage> params) {
			return new CampusGuidePage(mainView);
		}

		@Override
		public PageFactory.AbstractPageParams<CampusGuidePage> buildPageParams(JSONObject json) {
			// No JSON parameters are parsed for this page; callers get null params, which
			// buildPage does not read.
			return null;
		}
	};
	
	
	/*
	 * UI components
	 */
	private View bannerFirstPage;
	/**
	 * Pager in the list header; index 0 is always bannerFirstPage, followed by any featured tile
	 * views.
	 */
	private OLLViewPagerWrapper bannerViewPager;
	/**
	 * Grid adapter fed a list of (section title, tiles) pairs on each refresh; it lays tiles out
	 * two per row.
	 */
	private AbstractSectionnedGridArrayAdapter<CampusGuideTile> gridviewAdapter;
	/**
	 * Footer buttons; their visibility and click targets are reset on every refreshUIRun from the
	 * school and app configuration.
	 */
	private Button footerFeedbackButton;
	private View footerInviteButton;
	/**
	 * Image on the first banner page, loaded from the school's logo URL through the cached image
	 * controller.
	 */
	private ImageView brandingImageView;
	
	/**
	 * Fixed pixel sizes read once from dimension resources; optionPadding is recomputed from the
	 * page width in refreshUIRun and starts at the default.
	 */
	private final int optionMaxWidth;
	private final int optionDefaultPadding;
	private int optionPadding;
	
	/**
	 * Only reads dimensions here; views are created later in initComponents, so fields like
	 * bannerViewPager are null until then.
	 */
	public CampusGuidePage(MainView mainView) {
		super(mainView);
		
		this.optionMaxWidth = this.controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.campus_guide_options_max_width);
		this.optionDefaultPadding = this.controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.campus_guide_options_padding);
		this.optionPadding = this.optionDefaultPadding;
	}
	
	
	/**
	 * @param list list for these tiles that will be modified
	 */
	private static void addDefaultTile(OLLController controller, CampusGuideTileDefaultType type, int nameStringResId, int rank, int drawableResId, int colorResId, List<CampusGuideTile> list) {
		// Resolves the string resource to text and the drawable resource to an internal app
		// resource URL, then delegates to the String overload.
		addDefaultTile(controller,
				type,
				controller.getMainActivity().getString(nameStringResId),
				rank,
				AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(drawableResId),
				colorResId,
				list);
	}
	
	/**
	 * Appends a tile whose id is the default type's tileId and whose colour is the colour resource
	 * turned into a hex string, so default tiles go through the same colour parsing as server
	 * tiles.
	 */
	private static void addDefaultTile(OLLController controller, CampusGuideTileDefaultType type, String name, int rank, String imgURL, int colorResId, List<CampusGuideTile> list) {
		list.add(new CampusGuideTile(type.tileId, name, rank, imgURL, AndroidUtils.colorResourceToHexString(controller.getMainActivity(), colorResId)));
	}
	
	
	/**
	 * add default tiles to list
	 */
	private static void addDefaultTiles(OLLController controller, SchoolInfoSubModel model, List<Tuple2NN<String, List<CampusGuideTile>>> sections){

		{//STUDENT LIFE
			// Student life section; the rank arguments 1 to 13 across the three sections give each
			// default tile a distinct rank in display order.
			List<CampusGuideTile> list = new ArrayList<CampusGuideTile>();
			
			if(model.isTwitterFeedAvailable()){//TWEET
				Store mainUnion = model.getSchoolMainUnion();
				if(mainUnion != null){
					// The Twitter tile is only added when the feed is available and a main union
					// store exists; its title is the handle prefixed with "@" and its image is the
					// union's logo URL rather than a bundled drawable.
					addDefaultTile(controller, CampusGuideTileDefaultType.TWITTER_FEED_TILE, "@"+mainUnion.twitter_info.twitter_handle, 1, mainUnion.logo_url, R.color.campus_guide_twitter, list);
				}
			}
			
			if(model.isOrientationEnabled()){
				addDefaultTile(controller, CampusGuideTileDefaultType.ORIENTATION_TILE, R.string.orientation, 2, R.drawable.flat_menu_photo_orientation, R.color.campus_guide_orientation, list);
			}
			

			if(model.isEventsEnabled()){//EVENT
				addDefaultTile(controller, CampusGuideTileDefaultType.EVENTS_TILE, R.string.events, 3, R.drawable.flat_menu_photo_events, R.color.campus_guide_events, list);
			}
			
			if(model.isGameEnabled()){//CHALLENGES
				addDefaultTile(controller, CampusGuideTileDefaultType.CHALLENGES_TILE, R.string.challenges, 4, R.drawable.flat_menu_photo_challenge, R.color.campus_guide_campus_challenges, list);
			}
			
			if(model.isClubsEnabled()){//GROUPS and CLUBS
				addDefaultTile(controller, CampusGuideTileDefaultType.GROUPS_AND_CLUBS_TILE, R.string.groups_and_clubs, 5, R.drawable.flat_menu_photo_group, R.color.campus_guide_groups_clubs, list);
			}
			
			if(model.isCampusDirectoryEnabled()){//SERVICE
				addDefaultTile(controller, CampusGuideTileDefaultType.CAMPUS_SERVICES_TILE, R.string.campus_directory, 6, R.drawable.flat_menu_photo_services, R.color.campus_guide_campus_services, list);
			}
			
			// Each section is appended even when its list is empty, so the adapter always receives
			// exactly three sections on the default path.
			sections.add(new Tuple2NN<String, List<CampusGuideTile>>(controller.getMainActivity().getString(R.string.student_life), list));
		}
		
		{//CAMPUS INFORMATION
			List<CampusGuideTile> list = new ArrayList<CampusGuideTile>();
			
			// The courses tile has no feature flag check, so the campus information section always
			// holds at least this tile.
			addDefaultTile(controller, CampusGuideTileDefaultType.CLASSES_TILE, R.string.courses, 7, R.drawable.flat_menu_photo_classes, R.color.campus_guide_classes, list);
			
			if(model.isMapEnabled()){//MAP
				addDefaultTile(controller, CampusGuideTileDefaultType.MAP_TILE, R.string.campus_map, 8, R.drawable.flat_menu_photo_map, R.color.campus_guide_campus_maps, list);
			}
			
			if(model.isTourEnabled()){//TOURS
				addDefaultTile(controller, CampusGuideTileDefaultType.TOURS_TILE, R.string.tours, 9, R.drawable.flat_menu_photo_tours, R.color.campus_guide_tours, list);
			}
			
			if(model.isCampusLinksEnabled()){//CAMPUS LINKS
				addDefaultTile(controller, CampusGuideTileDefaultType.LINKS_TILE, R.string.links, 10, R.drawable.flat_menu_photo_links, R.color.campus_guide_campus_links, list);
			}
			
			sections.add(new Tuple2NN<String, List<CampusGuideTile>>(controller.getMainActivity().getString(R.string.campus_information), list));
		}
		
		{//OTHER
			List<CampusGuideTile> list = new ArrayList<CampusGuideTile>();
			
			if(model.isDealsEnabled()){//DEALS
				addDefaultTile(controller, CampusGuideTileDefaultType.DEALS_TILE, R.string.deals, 11, R.drawable.flat_menu_photo_deal, R.color.campus_guide_deals, list);
			}
			
			if(model.isJobsListingEnabled()){//JOBS
				addDefaultTile(controller, CampusGuideTileDefaultType.JOBS_TILE, R.string.job_listing, 12, R.drawable.flat_menu_photo_jobs, R.color.campus_guide_job_listing, list);
			}
			
			if(model.isCampaignsEnabled()){//CAMPAIGNS
				addDefaultTile(controller, CampusGuideTileDefaultType.CAMPAIGNS_TILE, R.string.campaigns, 13, R.drawable.flat_menu_photo_campaigns, R.color.campus_guide_campaigns, list);
			}
			
			// Sections are added in the order student life, campus information, other, which is
			// the order the grid shows them.
			sections.add(new Tuple2NN<String, List<CampusGuideTile>>(controller.getMainActivity().getString(R.string.other), list));
		}
	}
	
	/**
	 * Builds one banner pager page for a featured tile: image, translucent coloured title and
	 * description bands, and a click that runs the same action as a grid tile.
	 */
	private View createFeaturedTileView(final CampusGuideTile tile){
		View view = AndroidUtils.getLayoutInflaterFromContext(controller.getMainActivity()).inflate(R.layout.component_campus_guide_featured_tile, null);
		

		WebImageView imageView = (WebImageView) view.findViewById(R.id.component_campus_guide_featured_tile_imageview);
		TextView titleView = (TextView) view.findViewById(R.id.component_campus_guide_featured_tile_titleview);
		TextView descriptionView = (TextView) view.findViewById(R.id.component_campus_guide_featured_tile_descriptionview);
		
		// Gives the foreground view a square dark background drawable over the image.
		OLLRFBGDrawable.createSquareDarkBgNoBorder(view.findViewById(R.id.component_campus_guide_featured_tile_foreground_view));
		
		
		int color = getTileColor(tile);
		// Keeps the tile's RGB but forces alpha to 180 of 255, so the bands are partly
		// see-through; for example 0xFF3366CC becomes 0xB43366CC.
		color = Color.argb(180, Color.red(color),	Color.green(color),	Color.blue(color));

		
		// A null or empty name hides the title band entirely instead of showing an empty coloured
		// strip; the description follows the same rule.
		if(Utils.isStringNullOrEmpty(tile.name)){
			titleView.setVisibility(View.GONE);
		}
		else{
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(tile.name);
			titleView.setBackgroundColor(color);
		}
		
		if(Utils.isStringNullOrEmpty(tile.description)){
			descriptionView.setVisibility(View.GONE);
		}
		else{
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(tile.description);
			descriptionView.setBackgroundColor(color);
		}
		
		// Uses the same image resolution as grid tiles, so an empty img_url falls back to a
		// bundled drawable for default and service tiles.
		imageView.setBitmapUrl(getTileImageURL(controller, tile));
		
		// Reports the tile id to the UI action callback after the tile's page has been opened.
		view.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_GUIDE_FEATURED_TILE) {
			
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback callbackToCall) {
				onTileClickAction(tile);
				callbackToCall.onUIActionCompleted(tile.id);
			}
		});
		
		return view;
	}
	
	
	/**
	 * Maps a default tile id to its bundled image URL; the Twitter id instead returns the main
	 * union logo read from the model at call time.
	 */
	private static String getGenericTileImageURL(OLLController controller, int tileId){
		if(tileId == CampusGuideTileDefaultType.TWITTER_FEED_TILE.tileId){
			Store mainUnion = controller.getModel().getSchoolInfo().getSchoolMainUnion();
			if(mainUnion != null){
				return mainUnion.logo_url;
			}
		}
		else if(tileId == CampusGuideTileDefaultType.ORIENTATION_TILE.tileId){
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_orientation);
		}
		else if(tileId == CampusGuideTileDefaultType.EVENTS_TILE.tileId){
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_events);
		}
		else if(tileId == CampusGuideTileDefaultType.CHALLENGES_TILE.tileId){
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_challenge);
		}
		else if(tileId == CampusGuideTileDefaultType.GROUPS_AND_CLUBS_TILE.tileId){
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_group);
		}
		else if(tileId == CampusGuideTileDefaultType.CAMPUS_SERVICES_TILE.tileId){
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_services);
		}
		else if(tileId == CampusGuideTileDefaultType.CLASSES_TILE.tileId){
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_classes);
		}
		else if(tileId == CampusGuideTileDefaultType.MAP_TILE.tileId){
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_map);
		}
		else if(tileId == CampusGuideTileDefaultType.TOURS_TILE.tileId){
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_tours);
		}
		else if(tileId == CampusGuideTileDefaultType.LINKS_TILE.tileId){
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_links);
		}
		else if(tileId == CampusGuideTileDefaultType.DEALS_TILE.tileId){
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_deal);
		}
		else if(tileId == CampusGuideTileDefaultType.JOBS_TILE.tileId){
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_jobs);
		}
		else if(tileId == CampusGuideTileDefaultType.CAMPAIGNS_TILE.tileId){
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_campaigns);
		}
		
		// Unknown ids, and the Twitter id when there is no main union, fall through to an empty
		// string rather than null.
		return "";
	}
	
	


	
	/**
	 * Uses the tile's own colour string when present, otherwise the per-type default colour.
	 */
	private int getTileColor(CampusGuideTile tile){
		String color = tile.color;
		
        if(Utils.isStringNullOrEmpty(color)){
            return this.getTileDefaultColor(tile);
		}
        
        // If the colour string does not parse, AndroidUtils.parseColor is given the branding
        // control colour as the fallback value.
        return AndroidUtils.parseColor(color, AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()));
	}
	
	/**
	 * Only type 0 tiles with a recognized default id get a dedicated colour resource; every other
	 * tile, including null, gets the branding control colour.
	 */
	private int getTileDefaultColor(CampusGuideTile tile){
		MainActivity mainActivity = controller.getMainActivity();
		if(tile != null && tile.type == 0){
			if(CampusGuideTileDefaultType.TWITTER_FEED_TILE.tileId == tile.id){
				return AndroidUtils.getColor(mainActivity, R.color.campus_guide_twitter);
			}
			if(CampusGuideTileDefaultType.ORIENTATION_TILE.tileId == tile.id){
				return AndroidUtils.getColor(mainActivity, R.color.campus_guide_orientation);
			}
			if(CampusGuideTileDefaultType.EVENTS_TILE.tileId == tile.id){
				return AndroidUtils.getColor(mainActivity, R.color.campus_guide_events);
			}
			if(CampusGuideTileDefaultType.CLASSES_TILE.tileId == tile.id){
				return AndroidUtils.getColor(mainActivity, R.color.campus_guide_classes);
			}
			
			if(CampusGuideTileDefaultType.CHALLENGES_TILE.tileId == tile.id){
				return AndroidUtils.getColor(mainActivity, R.color.campus_guide_campus_challenges);
			}
			
			if(CampusGuideTileDefaultType.GROUPS_AND_CLUBS_TILE.tileId == tile.id){
				return AndroidUtils.getColor(mainActivity, R.color.campus_guide_groups_clubs);
			}
			
			if(CampusGuideTileDefaultType.CAMPUS_SERVICES_TILE.tileId == tile.id){
				return AndroidUtils.getColor(mainActivity, R.color.campus_guide_campus_services);
			}
			
			
			if(CampusGuideTileDefaultType.MAP_TILE.tileId == tile.id){
				return AndroidUtils.getColor(mainActivity, R.color.campus_guide_campus_maps);
			}
			
			if(CampusGuideTileDefaultType.TOURS_TILE.tileId == tile.id){
				return AndroidUtils.getColor(mainActivity, R.color.campus_guide_tours);
			}
			
			if(CampusGuideTileDefaultType.LINKS_TILE.tileId == tile.id){
				return AndroidUtils.getColor(mainActivity, R.color.campus_guide_campus_links);
			}
			
			
			if(CampusGuideTileDefaultType.DEALS_TILE.tileId == tile.id){
				return AndroidUtils.getColor(mainActivity, R.color.campus_guide_deals);
			}
			
			if(CampusGuideTileDefaultType.JOBS_TILE.tileId == tile.id){
				return AndroidUtils.getColor(mainActivity, R.color.campus_guide_job_listing);
			}
			
			if(CampusGuideTileDefaultType.CAMPAIGNS_TILE.tileId == tile.id){
				return AndroidUtils.getColor(mainActivity, R.color.campus_guide_campaigns);
			}
		}
		
		return AppBranding.getBrandingColorForUIControl(mainActivity);
	}
	
	/**
	 * Resolves the image URL for a tile in three steps: empty URL falls back by type, internal app
	 * resource URLs pass through unchanged, and any other URL is routed through the custom tiles
	 * cached image controller.
	 */
	private static String getTileImageURL(OLLController controller, CampusGuideTile tile){
		String imgURL = tile.img_url;
		if(Utils.isStringNullOrEmpty(imgURL)){
			if(tile.type == 0){
				return getGenericTileImageURL(controller, tile.id);
			}
			else if(tile.type ==1){
				// Type 1 tiles with no image borrow the campus services default image.
				return getGenericTileImageURL(controller, CampusGuideTileDefaultType.CAMPUS_SERVICES_TILE.tileId);
			}
			else{
				// Other tile types with no image URL get null, leaving the image view with no URL
				// to load.
				return null;
			}
		}
		
		// Internal resource URLs already point inside the app, so they skip the cache lookup.
		if(AndroidImageLoaderUtils.isInternalResourceFileURL(imgURL)){
			return imgURL;
		}
		
		return controller.getCustomTilesCachedImagesController().getCachedImageUrl(imgURL);
	}
	
	
	/**
	 * check availability of the tiles
	 * @param model
	 * @param tile
	 * @return true to be included in the guide customization
	 */
	private boolean isTileDisplayed(SchoolInfoSubModel model, CampusGuideTile tile){
		// Decides whether a server-provided tile may appear: type 0 needs a recognized default id
		// whose feature is enabled in the school model, types 1 to 6 are always accepted, and type
		// 7 needs a rank or featured rank other than -1; anything else returns false.
		boolean shouldDisplayTile = false;
		
		if(tile.type == 0){
			// Rejects default-type ids that CampusGuideTileDefaultType does not know, before any
			// feature flag is checked.
			if(!CampusGuideTileDefaultType.containsId(tile.id)){
				return false;//not recognized default tile id
			}

			if(model.isTwitterFeedAvailable()){
				if(CampusGuideTileDefaultType.TWITTER_FEED_TILE.tileId == tile.id){
					return true;
				}
			}

			if(model.isOrientationEnabled()){
				if(CampusGuideTileDefaultType.ORIENTATION_TILE.tileId == tile.id){
					return true;
				}
			}

			if(model.isEventsEnabled()){
				if(CampusGuideTileDefaultType.EVENTS_TILE.tileId == tile.id){
					return true;
				}
			}

			// Courses, like on the default path, needs no feature flag.
			if(CampusGuideTileDefaultType.CLASSES_TILE.tileId == tile.id){
				return true;
			}

			if(model.isGameEnabled()){
				if(CampusGuideTileDefaultType.CHALLENGES_TILE.tileId == tile.id){
					return true;
				}
			}

			if(model.isClubsEnabled()){
				if(CampusGuideTileDefaultType.GROUPS_AND_CLUBS_TILE.tileId == tile.id){
					return true;
				}
			}

			if(model.isCampusDirectoryEnabled()){
				if(CampusGuideTileDefaultType.CAMPUS_SERVICES_TILE.tileId == tile.id){
					return true;
				}
			}

			if(model.isMapEnabled()){
				if(CampusGuideTileDefaultType.MAP_TILE.tileId == tile.id){
					return true;
				}
			}

			if(model.isTourEnabled()){
				if(CampusGuideTileDefaultType.TOURS_TILE.tileId == tile.id){
					return true;
				}
			}

			if(model.isCampusLinksEnabled()){
				if(CampusGuideTileDefaultType.LINKS_TILE.tileId == tile.id){
					return true;
				}
			}

			if(model.isDealsEnabled()){
				if(CampusGuideTileDefaultType.DEALS_TILE.tileId == tile.id){
					return true;
				}
			}

			if(model.isJobsListingEnabled()){
				if(CampusGuideTileDefaultType.JOBS_TILE.tileId == tile.id){
					return true;
				}
			}

			if(model.isCampaignsEnabled()){
				if(CampusGuideTileDefaultType.CAMPAIGNS_TILE.tileId == tile.id){
					return true;
				}
			}
		}
		else if(tile.type == 1 || tile.type == 2 || tile.type == 3 || tile.type == 4 || tile.type == 5 || tile.type == 6){
			return true;
		}
		else if(tile.type == 7){
			//need rank or featured rank
			if(tile.rank != -1 || tile.featured_rank != -1){
				return true;
			}
		}
		
		// Reached for type 0 tiles whose feature is disabled, type 7 tiles with both ranks at -1,
		// and unknown types; the value here is still false.
		return shouldDisplayTile;
	}
	
	/**
	 * Picks and opens the sub page for a tile; type 0 switches on the default tile id, other types
	 * read their target from the tile's extra info, and type 7 opens a campus link directly
	 * without building a page.
	 */
	private void onTileClickAction(CampusGuideTile tile){
		AbstractPage page = null;
		// The A/B testing content-viewed event is tracked on every click, even when no page ends
		// up being opened.
		controller.getAbTestingManager().trackEvent(ABTestingManager.ExperimentEvent.CONTENT_VIEWED);
				
		if(tile.type == 0){
			if(tile.id == CampusGuideTileDefaultType.TWITTER_FEED_TILE.tileId){
				School school = controller.getModel().getSchoolInfo().getSchool();
				// The Twitter tile opens the main union's club page, but only when the school is
				// loaded and its main union store id is non-zero.
				if(school != null && school.main_union_store_id != 0){
					page = new CampusClubSubPage(mainView, school.main_union_store_id, 3);
				}
			}
			else if(tile.id == CampusGuideTileDefaultType.ORIENTATION_TILE.tileId){
				page = new SchoolCalendarsListSubPage(mainView, 6, 1);
			}
			else if(tile.id == CampusGuideTileDefaultType.EVENTS_TILE.tileId){
				page = new EventsSubPage(mainView);
			}
			else if(tile.id == CampusGuideTileDefaultType.CHALLENGES_TILE.tileId){
				page = new CampusGamesSubPage(mainView);
			}
			else if(tile.id == CampusGuideTileDefaultType.GROUPS_AND_CLUBS_TILE.tileId){
				// Groups and clubs and deals both open StoreListSubPage, told apart by the
				// category argument: 0 here, null for deals.
				page = new StoreListSubPage(mainView, Integer.valueOf(0));
			}
			else if(tile.id == CampusGuideTileDefaultType.CAMPUS_SERVICES_TILE.tileId){
				// Campus services passes the category id list from the tile's extra info as the
				// third argument, with null for the service categories.
				page = new CampusServicesSubPage(mainView, null, tile.getXCategoryIdListFromExtraInfo());
			}
			else if(tile.id == CampusGuideTileDefaultType.MAP_TILE.tileId){
				page = new CampusMapSubPage(mainView);
			}
			else if(tile.id == CampusGuideTileDefaultType.TOURS_TILE.tileId){
				page = new CampusToursSubPage(mainView);
			}
			else if(tile.id == CampusGuideTileDefaultType.LINKS_TILE.tileId){
				page = new CampusLinksSubPage(mainView);
			}
			else if(tile.id == CampusGuideTileDefaultType.DEALS_TILE.tileId){
				page = new StoreListSubPage(mainView, (Integer) null);
			}
			else if(tile.id == CampusGuideTileDefaultType.CAMPAIGNS_TILE.tileId){
				page = new SchoolCampaignsSubPage(mainView);
			}

			// Jobs and courses are only reached when no earlier branch matched, and only when
			// controller.actionIsPromptForLoginIfNecessary() returns false; otherwise page stays
			// null and nothing opens.
			if(page == null){
				if(!controller.actionIsPromptForLoginIfNecessary()){
					if(tile.id == CampusGuideTileDefaultType.JOBS_TILE.tileId){
						page = new JobListingSubPage(mainView);
					}
					else if(tile.id == CampusGuideTileDefaultType.CLASSES_TILE.tileId){
						page = new SchoolCourseListSubPage(mainView);
					}
				}
			}
		}
		else if(tile.type == 1){//service
			// Service tiles get an anonymous subclass whose title is the tile name, built from the
			// service categories in extra info.
			page = new CampusServicesSubPage(mainView, tile.getServiceCategoriesListFromExtraInfo(), null) {
				@Override
				protected String getTitleString() {
					return tile.name;
				}
			};
		}
		else if(tile.type == 2){//link
			// Link tiles open only when extra info yields a non-empty URL, wrapped in a CampusLink
			// with an empty name.
			String link = tile.getSingleUrlFromExtraInfo();
			if(!Utils.isStringNullOrEmpty(link)){
				page = CampusLinksSubPage.createPageForCampusLink(mainView, new CampusLink("", link));
			}
		}
		else if(tile.type == 3){//campaign
			if(!controller.actionIsPromptForLoginIfNecessary()){
				// Campaign tiles first pass the same login check as jobs and courses, then need a
				// campaign id in extra info.
				Integer campaignId = tile.getSingleIdFromExtraInfo();
				if (campaignId != null) {
					page = new SchoolCampaignDetailsSubPage(mainView, campaignId);
				}
			}
			
		}
		else if(tile.type == 4){//campus link
			// Campus link tiles pass the list of links from extra info with null as the second
			// argument.
			page = new CampusLinksSubPage(mainView, null, tile.getCampusLinksListFromExtraInfo());
		}
		else if(tile.type == 5){//club
			Integer clubId = tile.getSingleIdFromExtraInfo();
			if(clubId != null){
				page = new CampusClubSubPage(mainView, clubId, 3);
			}
		}
		else if(tile.type == 6){//shop
			Integer schoolStoreCategoryId = tile.getSingleIdFromExtraInfo();
			if (schoolStoreCategoryId != null) {
				page = new StoreListSubPage(mainView, schoolStoreCategoryId);
			}
		}
		else if (tile.type == 7) {
			//direct campus link page tile => open directly the campus link
			CampusLink campusLink = tile.getSingleCampusLinkFromExtraInfo();
			// Type 7 never sets page, so the title and openPage step below is skipped for it.
			if (campusLink != null) {
				CampusLinksSubPage.openCampusLink(mainView, campusLink);
			}
		}
		
		
		// Every opened page takes the tile name as its title, overriding whatever title the sub
		// page would otherwise show.
		if(page != null){
			page.setTitleString(tile.name);
			openPage(page);
		}
	}
	
	/**
	 * Resizes the banner pager after layout: the work is posted to the view so getMeasuredWidth
	 * reflects the laid-out page.
	 */
	private void updateBrandingImageHeight(){
		getView().post(new Runnable() {
			
			@Override
			public void run() {
				ViewGroup.LayoutParams layoutParams = bannerViewPager.getLayoutParams();
				if(layoutParams != null){
					// Height is width divided by 1.4 minus 32dp, never less than 120dp; for a
					// 1080px wide page at 3 pixels per dp, 1080 / 1.4 = 771.4, minus 96 gives
					// 675px, which beats the 360px minimum.
					layoutParams.height = Math.max((int)AndroidUtils.dipToPixels(controller.getMainActivity(), 120), (int)(getView().getMeasuredWidth() / 1.4f - AndroidUtils.dipToPixels(controller.getMainActivity(), 32)));
					bannerViewPager.setLayoutParams(layoutParams);
				}
			}
		});
	}
	
	
	/*
	 * ABSTRACT ROOT PAGE OVERRIDDEN METHODS
	 */
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_GUIDE;
	}

	@Override
	public int getLayoutID() {
		return R.layout.page_campus_guide2;
	}

	@Override
	public MultiPaneMode getMultiPaneMode() {
		// The page is shown in multi-pane layouts in all cases.
		return MultiPaneMode.ALWAYS;
	}
	
	@Override
	protected int getSoftInputMode() {
		// The window pans instead of resizing when the soft keyboard opens.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	@Override
	public void initComponents(View pageLayout) {
		// Wires the list: header with banner pager, spacer and feedback footers, the tile grid
		// adapter, then model, settings and size listeners, and finally the first refresh.
		AndroidUtils.setTextViewShadowColor((TextView) pageLayout.findViewById(R.id.header_title_textview), Color.WHITE);

		LayoutInflater inflater = AndroidUtils.getLayoutInflaterFromContext(controller.getMainActivity());
		// Inflated without a parent, so it takes its layout params once added as a list header.
		View listHeader = inflater.inflate(R.layout.page_campus_guide_top_banner, null);
		this.bannerViewPager = (OLLViewPagerWrapper) listHeader.findViewById(R.id.page_campus_guide_banner_view_pager);
		// Initial tab colours; refreshUIRun replaces them with the branding colour and a
		// transparent second colour.
		this.bannerViewPager.setTabsColors(Color.WHITE, 0xFFFFFFFF);

		// The first pager page is kept in a field because refreshUIRun clears all tab views and
		// adds this same view back as page 0.
		this.bannerFirstPage = this.bannerViewPager.getInflatedPageView(0);
		this.brandingImageView = (ImageView) this.bannerFirstPage.findViewById(R.id.page_campus_guide_branding_imageview);

		// The header manager is built with the page and the header view and is not stored in a
		// field here.
		new CampusGuidePageHeaderManager(mainView, this, listHeader);
		

		OLLAListView listView = (OLLAListView) pageLayout.findViewById(R.id.page_campus_guide_listview);
		listView.addHeaderView(listHeader);
		
		
		// Spacer footer whose onMeasure reports 1 pixel wide and the option padding tall,
		// regardless of the measure specs passed in.
		final int footerSize = controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.campus_guide_options_padding);
		listView.addFooterView(new View(controller.getMainActivity()){
			@Override
			protected void onMeasure(int widthMeasureSpecs, int heightMeasureSpecs) {
				setMeasuredDimension(1, footerSize);
			}
		});
		
		// Footer holding the feedback and invite buttons; it is added after the spacer, so it sits
		// below it.
		View campusGuideFooterFeedback = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(R.layout.component_campus_guide_special_feedback_tile, null);

		this.footerFeedbackButton = (Button) campusGuideFooterFeedback.findViewById(R.id.campus_guide_footer_feedback_button);
		this.footerInviteButton = campusGuideFooterFeedback.findViewById(R.id.campus_guide_footer_invite_button);
		listView.addFooterView(campusGuideFooterFeedback);
		
		
		// Row height for grid rows comes from the options total height dimension.
		this.gridviewAdapter = new AbstractSectionnedGridArrayAdapter<CampusGuideTile>(controller.getMainActivity(), controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.campus_guide_options_total_height)){

			@Override
			protected View createGridElementView() {
				return new CampusGuideOptionView(getContext());
			}

			@Override
			public View getHeaderView(View convertView, ViewGroup parent, String headerString) {
				// Assumes the inherited header view is a ViewGroup with the title text at child 0
				// and a LinearLayout-params child at child 1.
				ViewGroup view = (ViewGroup) super.getHeaderView(convertView, parent, headerString);
				View headerTextView = view.getChildAt(0);

				LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) view.getChildAt(1).getLayoutParams();
				llParams.bottomMargin = optionDefaultPadding;
				
				ViewGroup.LayoutParams params = view.getLayoutParams();
				// An empty title, as set for category id 0, collapses the header to a 5dp
				// invisible gap instead of hiding it, keeping a small space between sections.
				if(Utils.isStringNullOrEmpty(headerString)){
					params.height = (int) AndroidUtils.dipToPixels(getContext(), 5);
					view.setVisibility(View.INVISIBLE);
				}
				else{
					// The visible header height is the sum of the text height, the height of child
					// 1 and its bottom margin, which was just set to the default padding.
					int paramsHeight = headerTextView.getLayoutParams().height;
					paramsHeight += llParams.height;//grid view height
					paramsHeight += llParams.bottomMargin;
					
					params.height = paramsHeight;
					view.setVisibility(View.VISIBLE);
				}
				
				view.setLayoutParams(params);
				return view;
			}
			@Override 
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				View view = super.ollGetView(position, convertView, parent);
				// Horizontal padding is the width-based optionPadding from the last refresh, so
				// wide screens centre the two columns with larger side gaps.
				view.setPadding(optionPadding, 0, optionPadding, 0);
				return view;
			}
			


			@Override
			protected void updateViewWithItem(View view, final CampusGuideTile tile) {
				// Null cells are left as they are.
				if(tile == null){
					return;
				}
				
				CampusGuideOptionView optionView = (CampusGuideOptionView) view;
				// Colour, image URL and title are all reapplied because the view may be a recycled
				// cell that last showed another tile.
				optionView.setCampusGuideOptionViewBackgroundColor(getTileColor(tile));
				
				optionView.setCampusGuideOptionViewBackgroundImageBitmapURL(getTileImageURL(controller,tile));
				
				optionView.setCampusGuideOptionViewTitleText(tile.name);
								
				optionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_GUIDE_TILE) {
					@Override
					public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
						// After opening the tile, the analytics callback gets the tile name, type
						// string and id as event properties.
						onTileClickAction(tile);
						AnalyticsManager.EventPropertiesBuilder builder = new AnalyticsManager.EventPropertiesBuilder();
						builder.set(AnalyticsManager.EventProperties.TILE_NAME.friendlyName, tile.name);
						builder.set(AnalyticsManager.EventProperties.TILE_TYPE.friendlyName, tile.getTileTypeString());
						builder.set(AnalyticsManager.EventProperties.OBJECT_ID.friendlyName, Integer.toString(tile.id));
						callback.onUIActionCompleted(tile.id, builder.build());
					}
				});
			}

			@Override
			protected boolean ollIsEnabled(int position) {
				// Returns false for every position; tile clicks are handled by the listener set on
				// each option view.
				return false;
			}
		};
		// Two tiles per grid row; the padding formula in refreshUIRun also assumes two columns.
		this.gridviewAdapter.setColumnsNumber(2);
		listView.setAdapter(this.gridviewAdapter);


		// Any change to app configuration, cached images, the school or its main union rebuilds
		// the page.
		this.addModelListener(new OLLModelAdapter() {

			@Override
			public void appConfigurationChanged() {
				CampusGuidePage.this.refreshUI();
			}

			@Override
			public void permanentCachedImagesUpdated() {
				CampusGuidePage.this.refreshUI();
			}
			
			@Override
			public void schoolChanged() {
				CampusGuidePage.this.refreshUI();
			}
			
			@Override
			public void schoolMainUnionChanged() {
				CampusGuidePage.this.refreshUI();
			}
		});
		
		this.addSettingsListener(new OLLSettingsAdapter() {
			
			@Override
			public void ignoreCampusGuideTilesCustomizationChanged() {
				CampusGuidePage.this.refreshUI();
			}
			
			@Override
			public void onBoardingChoiceChanged() {
				// Full screen mode follows whether the onboarding choice equals 3; the same check
				// runs once at setup.
				CampusGuidePage.this.setFullScreen(controller.getSettingsManager().getOnboardingChoice() == 3);
			}
		});
		
		this.setFullScreen(controller.getSettingsManager().getOnboardingChoice() == 3);
		
		
		// Width changes alter both the banner height and optionPadding, so both are recomputed on
		// a resize.
		new OnViewSizeChangedListener(view) {
			
			@Override
			protected void viewSizeChanged(int newWith, int newHeight) {
				updateBrandingImageHeight();
				refreshUI();
			}
		};

		// First build of the content once all listeners and views exist.
		this.refreshUI();

	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();

		// Side padding for each grid cell: half of the width left after four default paddings and
		// two maximum option widths, never below the default; for width 1080, padding 24 and max
		// width 400, (1080 - 96 - 800) / 2 = 92.
		this.optionPadding = Math.max(optionDefaultPadding, (view.getMeasuredWidth() - 4 * this.optionDefaultPadding - 2 * optionMaxWidth) / 2);
		
		School school = controller.getModel().getSchoolInfo().getSchool();
		SchoolInfoSubModel schoolInfo = controller.getModel().getSchoolInfo();
		AppConfiguration appConfiguration = schoolInfo.getAppConfiguration();

		// Without a school or app configuration nothing below runs, leaving footer, banner and
		// grid as they were; only optionPadding has been updated.
		if(school == null || appConfiguration == null){
			return;
		}
		
		
		//update view pager tab ui
		this.bannerViewPager.setTabsColors(AppBranding.getBrandingColorForUIControl(controller.getMainActivity()), Color.TRANSPARENT);
		
		// Title bar colour and text follow the school's branding and short name on each refresh.
		this.setTitleComponentBackgroundColor(AppBranding.getBrandingColorForTitleBar(controller.getMainActivity()));
		this.setTitleComponentText(school.short_name);
		

		// An empty logo URL leaves the branding image as it is instead of clearing it.
		String brandingURL = school.logo_url;
		if(!Utils.isStringNullOrEmpty(brandingURL)){
			AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), this.brandingImageView, controller.getCustomTilesCachedImagesController().getCachedImageUrl(brandingURL));
		}

		
		// The invite button depends on a non-empty promo site URL; the feedback button depends on
		// the feedback link's raw URL from the app configuration.
		boolean inviteFriendEnabled = !Utils.isStringNullOrEmpty(school.promo_site_url);
		final CampusLink feedbackLink = appConfiguration.feature_info.feedback_link_data;
		boolean feedbackEnabled = !Utils.isStringNullOrEmpty(feedbackLink.getRawLinkURL());
				
		if(inviteFriendEnabled){
			this.footerInviteButton.setVisibility(View.VISIBLE);
			this.footerInviteButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.INVITE_FRIENDS_BUTTON) {
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					controller.actionInviteFriend(callback);
				}
			});
		}
		else{
			this.footerInviteButton.setVisibility(View.GONE);
		}
		
		// The feedback label falls back to a string resource when the link has no name.
		if(feedbackEnabled){
			this.footerFeedbackButton.setVisibility(View.VISIBLE);
			if(Utils.isStringNullOrEmpty(feedbackLink.name)){
				this.footerFeedbackButton.setText(R.string.provide_feedback_caps);
			}
			else{
				this.footerFeedbackButton.setText(feedbackLink.name);
			}
			this.footerFeedbackButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.QUESTIONS_BUTTON) {
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					CampusLinksSubPage.openCampusLink(mainView, feedbackLink);
					callback.onUIActionCompleted();
				}
			});
		}
		else{
			this.footerFeedbackButton.setVisibility(View.GONE);
		}
		
		
		
		// Sections are rebuilt from scratch on each refresh and handed to the adapter only at the
		// end, after the banner pages are set.
		List<Tuple2NN<String, List<CampusGuideTile>>> sections = new ArrayList<Tuple2NN<String, List<CampusGuideTile>>>();
		
		// Current banner page is saved before clearing so the user stays on the same page index
		// after the rebuild.
		int previousPageIndex = this.bannerViewPager.getCurrentPageByIndex();
		
		this.bannerViewPager.clearAllTabViews();
		// Server customization is used only when the configuration has it and the user setting to
		// ignore it is off; the ignore setting's change listener refreshes this page.
		if(appConfiguration.has_guide_customization && !controller.getSettingsManager().isIgnoreCampusGuideTilesCustomization()){
			this.bannerViewPager.addTabView(bannerFirstPage);
			
			//has custom
			List<CampusGuideTile> allTiles = new ArrayList<CampusGuideTile>();
			// Each category becomes one section, in configuration order, even if none of its tiles
			// pass the filter.
			for(CampusGuideCategory category : appConfiguration.guide_customization){
				List<CampusGuideTile> list = new ArrayList<CampusGuideTile>();
				// Category id 0 gets an empty title, which getHeaderView turns into a small
				// invisible gap.
				sections.add(new Tuple2NN<String, List<CampusGuideTile>>(category.id == 0 ? "" : category.name, list));					
										
				for(CampusGuideTile tile : category.tiles){
					if(isTileDisplayed(schoolInfo, tile)){
						
						// A tile can land in both places: in the grid when rank is not -1, and in
						// the banner when featured_rank is not -1.
						if(tile.rank != -1){
							list.add(tile);
						}
						
						// Featured tiles are excluded from the banner when
						// AppConfiguration.getSecurityServiceLink returns a non-null value for
						// them.
						if(tile.featured_rank != -1 && AppConfiguration.getSecurityServiceLink(tile) == null){
							allTiles.add(tile);
						}
					}
				}
			}

			// With no featured tiles the pager holds only the first page, so its tabs are hidden.
			if(allTiles.isEmpty()){
				this.bannerViewPager.setTabsVisible(false);
			}
			else{
				this.bannerViewPager.setTabsVisible(true);
				// Featured tiles are ordered by featured rank before their views are created,
				// which sets their page order after the first page.
				Collections.sort(allTiles, CampusGuideTile.BY_FEATURED_RANK_COMPARATOR);
				
				for(CampusGuideTile tile :allTiles){
					View view = createFeaturedTileView(tile);
					this.bannerViewPager.addTabView(view);
				}
			}
		}
		else{
			// The default path always shows just the first banner page with tabs hidden and the
			// three default sections.
			this.bannerViewPager.setTabsVisible(false);
			this.bannerViewPager.addTabView(bannerFirstPage);
			addDefaultTiles(controller, schoolInfo, sections);
		}
		// Restores the saved index; if the new pager has fewer pages, the result depends on
		// OLLViewPagerWrapper's handling of that index.
		this.bannerViewPager.setCurrentPageByIndex(previousPageIndex);

		// Hands the sections to the adapter after the banner rebuild, so the grid reflects the
		// same refresh.
		this.gridviewAdapter.setContent(sections);
	}
	@Override
	public void viewAdded() {
		super.viewAdded();
		// Banner height is recomputed each time the page view is added, after the base class
		// handling.
		this.updateBrandingImageHeight();
	}	
	@Override
	protected void actionSearchButton(OLLAUIActionListenerCallback callback) {
		// Search and settings buttons each open their sub page and then complete the UI action
		// callback.
		this.openPage(new GlobalSearchSubPage(this.mainView));
		callback.onUIActionCompleted();
	}
	@Override
	protected void actionSettingsButton(OLLAUIActionListenerCallback callback) {
		this.openPage(new UserSettingsSubPage(this.mainView));
		callback.onUIActionCompleted();
	}

}
