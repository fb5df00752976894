/*
 * Shows campus challenges in a pull-to-refresh feed, either games or tours depending on the type
 * the subclass returns. The feed adapter asks refreshQuery for a range given by an offset and a
 * count. The page then calls the matching web service, wraps each returned resource in a
 * ChallengeUI that holds its display texts and a click action, and passes the list back through
 * queryResult. A row click runs that action and reports the id and title with the completed UI
 * action. The initial call in initComponents and any campus game change both reload the most
 * recent entries on the UI thread.
 */
package com.dravizo.view.page.challenges;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusGame;
import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.map.CampusTourSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractChallengesSubPage extends AbstractSubPage {
	
	/**
	 * Any type value other than GAME takes the tour branch in refreshQuery.
	 */
	static final int CHALLENGE_PAGE_TYPE_GAME = 0;
	static final int CHALLENGE_PAGE_TYPE_TOUR = 1;
	
	private PullToRefreshListViewContainer challengesListView;
	private AbstractFeedArrayAdapter<ChallengeUI> challengesListAdapter;
	
	
	AbstractChallengesSubPage(MainView mainView) {
		super(mainView);
	}
	
	protected abstract int getChallengePageType();
	
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_challenges;
	}
	
	
	@Override
	public void initComponents(View pageView) {
		this.challengesListView = (PullToRefreshListViewContainer) pageView.findViewById(R.id.page_challenges_pull_to_refresh_list);
		
		// Registered for both page types, so a campus game change also refreshes a tour list.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void campusGameChanged() {
				refreshUI();
			}
		});
		
		this.challengesListAdapter = new AbstractFeedArrayAdapter<ChallengeUI>(this.controller.getMainActivity(), this.challengesListView) {
			
			@Override
			protected View createView(int position, final ChallengeUI challengeUI, ViewGroup parent, View convertView) {
				return AbstractChallengesSubPage.this.createView(challengeUI, parent, convertView);
			}
			
			@Override
			protected int getObjectId(ChallengeUI object) {
				// Gives the feed adapter the id it uses to identify each element.
				return object.id;
			}
			
			
			@Override
			protected void refreshQuery(final int queryOffset, final int elementsToFetch, final Runnable preRunnable, final Runnable postRunnable) {
				// The type is checked on every query, so a subclass should always return the same
				// value.
				if(getChallengePageType() == CHALLENGE_PAGE_TYPE_GAME){
					AbstractChallengesSubPage.this.controller.getWebserviceAPISubController().getCampusGames(queryOffset, elementsToFetch, new GetRequestCallBack<ResourcesListResource<CampusGame>>() {
						@Override
						protected void requestResult(ResourcesListResource<CampusGame> campusGamesListResource) {
							List<ChallengeUI> challenges = new ArrayList<>();
							// A null response yields an empty list that is still passed to
							// queryResult, so the feed gets a result for this range.
							if(campusGamesListResource != null){
								for(final CampusGame cg : campusGamesListResource.resourcesList){
									Runnable cgAction = new Runnable() {
										@Override
										public void run() {
											// Stops here when the check returns true.
											if(AbstractChallengesSubPage.this.controller.actionIsPromptForLoginIfNecessary()){
												return;
											}
											
											// treasure hunt game types
											if(cg.game_type == 1 || cg.game_type == 2) {
												// Game types other than 1 and 2 do nothing when
												// clicked.
												TreasureHuntSubPageOpener.openTreasureHuntSubPage(AbstractChallengesSubPage.this, AbstractChallengesSubPage.this.mainView, cg);
											}
										}
									};
									
									// The game constructor works out the timing text shown in the
									// date slot.
									challenges.add(new ChallengeUI(AbstractChallengesSubPage.this.controller, cg.id, cg, cgAction));
								}
							}
							queryResult(queryOffset, elementsToFetch, preRunnable, postRunnable, challenges);
						}
					});
				}
				else{
					AbstractChallengesSubPage.this.controller.getWebserviceAPISubController().getCampusTours(queryOffset, elementsToFetch, new GetRequestCallBack<ResourcesListResource<CampusTour>>() {
						@Override
						protected void requestResult(ResourcesListResource<CampusTour> campusToursListResource) {
							List<ChallengeUI> challenges = new ArrayList<>();
							if(campusToursListResource != null){
								for(final CampusTour ct : campusToursListResource.resourcesList){
									Runnable action = new Runnable() {
										@Override
										public void run() {
											AbstractChallengesSubPage.this.openPage(new CampusTourSubPage(AbstractChallengesSubPage.this.mainView, ct));
										}
									};
									// Tours have no timing text; their date text is empty.
									challenges.add(new ChallengeUI(ct.id, ct, action));
								}
							}
							queryResult(queryOffset, elementsToFetch, preRunnable, postRunnable, challenges);
						}
					});
				}
			}
		};
		this.challengesListView.setAdapter(this.challengesListAdapter);
		this.challengesListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback uiActionListenerCallback) {
				// The item is read through the ListView's own adapter, and a null item is ignored.
				ListAdapter adapter = AbstractChallengesSubPage.this.challengesListView.getListView().getAdapter();
				ChallengeUI challenge = (ChallengeUI) adapter.getItem(position);
				if(challenge != null){
					// The action runs before the completion is reported with the id and title.
					challenge.action.run();
					
					AnalyticsManager.EventPropertiesBuilder eventParamsBuilder = new AnalyticsManager.EventPropertiesBuilder();
					eventParamsBuilder.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, challenge.titleText);
					uiActionListenerCallback.onUIActionCompleted(challenge.id, eventParamsBuilder.build());
				}
			}
		});
		
		refreshUI();
	}
	
	
	@Override
	public void refreshUI() {
		// Posted to the UI thread because the model listener may fire from another thread.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AbstractChallengesSubPage.this.challengesListAdapter.refreshMostRecent();
			}
		});
	}
	
	
	
	public static final class ChallengeUI {
		public final int id;
		
		public final String imageUrl;
		public final String titleText;
		public final String dateText;
		public final String descriptionText;
		public final Runnable action;
		
		
		public ChallengeUI(int id, CampusTour ct, Runnable action) {
			this(id, ct.img_url, ct.name, "", ct.description, action);
		}
		
		
		/**
		 * Shared by both public constructors, which map game or tour fields onto the display
		 * texts.
		 */
		private ChallengeUI(int id, String imageUrl, String titleText, String dateText, String descriptionText, Runnable action) {
			this.id = id;
			this.imageUrl = imageUrl;
			this.titleText = titleText;
			this.dateText = dateText;
			this.descriptionText = descriptionText;
			this.action = action;
		}
		
		
		public ChallengeUI(OLLController controller, int id, CampusGame cg, Runnable action) {
			this(id, cg.game_image_url, cg.name, createGameInfoText(controller, cg), cg.description, action);
		}
		
		
		/**
		 * @return the text to display regarding the challenge time
		 */
		private static String createGameInfoText(OLLController controller, CampusGame cg) {
			// Times are in seconds and compared with the server's time, then times 1000 for
			// formatting; with start 100 and end 200, server time 50 gives the start text, 250
			// gives the ended text, and 150 or 200 gives the end text.
			String infoText;
			
			if(cg.start > cg.server_time) {
				String startDate = DateFormatUtils.timeMilisToMediumDateTimeFormat(cg.start*1000L);
				infoText = controller.getMainActivity().getString(R.string.starts_at_x, startDate);
			}
			else {
				String endDate = DateFormatUtils.timeMilisToMediumDateTimeFormat(cg.end*1000L);
				if(cg.end < cg.server_time) {
					// getText returns a CharSequence, joined to the date with a space.
					infoText = controller.getMainActivity().getText(R.string.ended) + " " + endDate;
				}
				else{
					infoText = controller.getMainActivity().getString(R.string.end_at, endDate);	
				}
			}
			
			return infoText;
		}
	}
	
	
	private View createView(ChallengeUI challengeUI, ViewGroup parent, View convertView) {
		String titleText = challengeUI.titleText;
		// Empty date text, as tours have, is passed as null rather than as an empty string.
		String dateText = (Utils.isStringNullOrEmpty(challengeUI.dateText) ? null : challengeUI.dateText);
		String descriptionText = challengeUI.descriptionText;
		String imageUrl = challengeUI.imageUrl;
		
		// Builds the row from a builder with the image as icon, the date as short description and
		// the description as long description.
		return OLLListElementDisplay.getViewForListAdapter(this.controller, convertView, parent, new SimpleListElementDisplay.SLEDParams.Builder()
				.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(imageUrl))
				.setTitle(titleText)
				.setShortDescription(dateText)
				.setLongDescription(descriptionText));
	}
	
}
