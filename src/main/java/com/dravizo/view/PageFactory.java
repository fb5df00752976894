package com.dravizo.view;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.feed.FeedPage;
import com.dravizo.view.page.feed.SocialGroupFeedSubPage;
import com.dravizo.view.page.feed.comments.FeedCommentsSubPage;
import com.dravizo.view.page.feed.comments.SocialGroupThreadCommentsSubPage;
import com.dravizo.view.page.feed.createmessage.CreateCWTSubPage;
import com.dravizo.view.page.feed.createmessage.CreateSGTSubPage;
import com.dravizo.view.page.inbox.InboxPage;
import com.dravizo.view.page.rcview.RCViewPage;
import com.dravizo.view.page.schedule.SchedulePage;
import com.dravizo.view.page.students.ProfilePage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds information about all pages supported by the app.
 * Used to restore saved pages stack when reopening the app
 */
public class PageFactory {
	
	
	/**
	 * Keys of each saved page entry; renaming them makes previously saved stacks unreadable.
	 */
	private final static String PAGE_ID = "page_id";
	private final static String PAGE_PARAMS = "page_params";
	
	/**
	 * Map from a page id resource to a page class
	 */
	private final static Map<Integer, Class<? extends AbstractPage>> PAGE_ID_TO_CLASS_MAP = new HashMap<Integer, Class<? extends AbstractPage>>();
	
	/**
	 * Map from a page class to a page id resource
	 */
	private final static Map<Class<? extends AbstractPage>, Integer> PAGE_CLASS_TO_ID_MAP = new HashMap<Class<? extends AbstractPage>, Integer>();
	
	/**
	 * Map from a page class to its builders
	 */
	private final static Map<Class<? extends AbstractPage>, AbstractPageBuilder> PARAMS_BUILDERS_MAP = new HashMap<Class<? extends AbstractPage>, AbstractPageBuilder>();
	
	static {
		// These ids are written into the saved stack, so an id must stay bound to the same page
		// class; reusing or renumbering one restores the wrong page from existing settings.
		addPageParamsBuilder(0, CampusGuidePage.class, CampusGuidePage.BUILDER);
		addPageParamsBuilder(1, SchedulePage.class, SchedulePage.BUILDER);
		addPageParamsBuilder(2, FeedPage.class, FeedPage.BUILDER);
		addPageParamsBuilder(3, InboxPage.class, InboxPage.BUILDER);
		addPageParamsBuilder(4, ProfilePage.class, ProfilePage.BUILDER);
		addPageParamsBuilder(5, CreateCWTSubPage.class, CreateCWTSubPage.BUILDER);
		addPageParamsBuilder(6, CreateSGTSubPage.class, CreateSGTSubPage.BUILDER);
		addPageParamsBuilder(7, FeedCommentsSubPage.class, FeedCommentsSubPage.BUILDER);
		addPageParamsBuilder(8, SocialGroupFeedSubPage.class, SocialGroupFeedSubPage.BUILDER);
		addPageParamsBuilder(9, SocialGroupThreadCommentsSubPage.class, SocialGroupThreadCommentsSubPage.BUILDER);
		addPageParamsBuilder(10, OtherUserSubPage.class, OtherUserSubPage.BUILDER);
		addPageParamsBuilder(11, RCViewPage.class, RCViewPage.BUILDER);
	}
	
	
	/**
	 * Adds the specified page class and id to the factory class maps.
	 * 
	 * @param pageId
	 * @param pageClass
	 * @param pageBuilder
	 */
	private static <T extends AbstractPage> void addPageParamsBuilder(int pageId, Class<T> pageClass, AbstractPageBuilder<T> pageBuilder) {
		
		// The two maps must stay inverse of each other; registering one id or class twice leaves
		// them out of step.
		PAGE_ID_TO_CLASS_MAP.put(pageId, pageClass);
		PAGE_CLASS_TO_ID_MAP.put(pageClass, pageId);
		PARAMS_BUILDERS_MAP.put(pageClass, pageBuilder);
	}
	
	
	private static AbstractPage buildPageFromString(MainView parentView, int pageId, JSONObject json) throws JSONException {
		// An unregistered id yields a null class and builder, so the call below throws; the caller
		// catches it and falls back to the default page.
		Class<? extends AbstractPage> pageClass = PAGE_ID_TO_CLASS_MAP.get(pageId);
		AbstractPageBuilder builder = PARAMS_BUILDERS_MAP.get(pageClass);
		
		// json is null when the entry had no params, so each builder must accept null.
		AbstractPageParams pageParams = builder.buildPageParams(json);
		
		return builder.buildPage(parentView, pageParams);
	}
	
	
	/**
	 * Reconstructs the MainView's page list from a String saved in the settings.
	 * 
	 * @param parentView
	 * @param pageStack
	 * @return List containing the pages to be added to the {@link MainView}
	 */
	public static List<AbstractPage> getPagesListFromString(MainView parentView, String pageStack) {
		
		// Pages are returned in the same order as the saved array.
		ArrayList<AbstractPage> pages  = new ArrayList<AbstractPage>();
		
		try {
			// A null, empty or malformed string throws here and takes the fallback path.
			JSONArray reloadedPagesList = new JSONArray(pageStack);
			JSONObject currentPageInfos;
			for (int i = 0; i < reloadedPagesList.length(); i++) {
				currentPageInfos = reloadedPagesList.getJSONObject(i);
				
				int pageId = currentPageInfos.getInt(PAGE_ID);
				
				JSONObject pageParamsJSON = null;
				if (currentPageInfos.has(PAGE_PARAMS)) {
					pageParamsJSON = currentPageInfos.getJSONObject(PAGE_PARAMS);
				}
				AbstractPage newPage = buildPageFromString(parentView, pageId, pageParamsJSON);
				
				pages.add(newPage);
			}
		} catch (Throwable t) {
			// if errors occur, clear the pagesList and only add the default campus guide page
			t.printStackTrace();
			pages.clear();
			pages.add(new CampusGuidePage(parentView));
		}
		return pages;
	}
	
	/**
	 * Returns the pageStack in a String which can be saved in the app's settings.
	 * 
	 * @param pages
	 * @return pageStack String
	 */
	public static String pagesListToString(List<AbstractPage> pages) {
		try {
			return pagesListToStringRun(pages);
		} catch (Throwable t) {
			t.printStackTrace();
			// An empty string is not valid JSON, so reading it back later yields only the default
			// page.
			return "";	
		}	
	}
	
	
	private static String pagesListToStringRun(List<AbstractPage> pages) throws JSONException {
		String toReturn = "";
		
		JSONArray listOfPages = new JSONArray();

		for (AbstractPage page : pages) {
			// Anonymous subclasses are mapped to their named class so pages created as anonymous
			// subclasses still find their id.
			Integer pageId = PAGE_CLASS_TO_ID_MAP.get(Utils.getNonAnonymousClass(page.getClass()));
			// Pages of unregistered classes are silently left out of the saved stack.
			if (pageId != null) {
				JSONObject currentPageInfos = new JSONObject();
				currentPageInfos.put(PAGE_ID, pageId);
				
				AbstractPageParams pageParams = page.getPageParams();
				// Params are optional; an entry without them is saved with only its id.
				if (pageParams != null) {
					JSONObject pageParamsJSON = pageParams.toJSONObject();
					currentPageInfos.put(PAGE_PARAMS, pageParamsJSON);
				}
				
				listOfPages.put(currentPageInfos);
			}
		}
		
		toReturn = listOfPages.toString();
		
		return toReturn;
	}
	
	
	
	
	/**
	 * Holds additional page parameters which can be used to reconstruct a page's state
	 * 
	 * @param <T> the page class type
	 */
	public static abstract class AbstractPageParams<T extends AbstractPage> extends AbstractResource {
		
		/**
		 * Constructor for this class
		 */
		public AbstractPageParams() {
			// default
		}
		
		/**
		 * Constructor that reconstructs this object from a json
		 * @param json
		 */
		public AbstractPageParams(JSONObject json) {
			// default
		}
		
	}
	
	
	
	/**
	 * Constructs a new {@link AbstractPageParams} from a json and a page from this fragment's parameters
	 * 
	 * @param <T>
	 */
	public static abstract class AbstractPageBuilder<T extends AbstractPage> {
		
		
		/**
		 * Must accept a null json for entries saved without params.
		 */
		public abstract AbstractPageParams<T> buildPageParams(JSONObject json) throws JSONException;
		
		public abstract T buildPage(MainView parentView, AbstractPageParams<T> pageParams);
	}
	
}
