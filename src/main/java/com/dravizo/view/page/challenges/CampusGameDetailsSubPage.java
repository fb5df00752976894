/*
 * Shows one campus game (logo, title, optional video preview, start and end dates, description)
 * and the buttons that lead to its timetable entry, rules, game or winners. When built from only
 * an id, refreshUI first fetches the game from the web service. It then asks the schedule manager
 * whether the game is in the timetable and posts refreshUIRun to the UI thread, which sets button
 * visibility from that answer and the game's own server_time. Accepting the rules through the
 * GameRulesSubPage override replaces the cached game and refreshes the page. Two flags turn the
 * play and show-winners buttons into a plain close of this page.
 */
package com.dravizo.view.page.challenges;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusGame;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uidatainfo.time.UIDateEndTimeInfo;
import com.dravizo.view.uidatainfo.time.UIDateStartTimeInfo;

import java.util.GregorianCalendar;

public class CampusGameDetailsSubPage extends AbstractSubPage {

    /**
     * Kept apart from campusGame so that the fetch and the timetable removal can run while the
     * game object is still null.
     */
    private final int campusGameId;
    /**
     * Null until fetched when the page is built from an id. It is later replaced by the server's
     * copy when the rules are accepted.
     */
    private CampusGame campusGame;
    
    private WebImageView logoImageView;
    private TextView titleTextView;
    private View youtubeVidContainer;
    private WebImageView youtubeVideoPreviewImageView;
    private TextView descriptionTextView;
    private View addToTimetableButton;
    private View removeFromTimetableButton;
    private View playNowButton;
    private View showWinnersButton;
    
    /**
     * If true, the page will be closed the first time the join the game button is pressed
     */
    private boolean closeOnJoinGameAction = false;
    
    /**
     * If true, the page will be closed the first time the show winners button is pressed
     */
    private boolean closeOnShowWinners = false;

    /**
     * Creates this page from a game id; the game is loaded on refresh.
     */
    public CampusGameDetailsSubPage(MainView mainView, int campusGameId) {
        super(mainView);
        
        this.campusGameId = campusGameId;
        // A null game makes refreshUI fetch it by campusGameId before any view is filled.
        this.campusGame = null;
    }
    
    /**
     * Creates this page for an instance of {@link CampusGame}.
     */
    public CampusGameDetailsSubPage(MainView mainView, CampusGame campusGameObject) {
        super(mainView);
        // campusGameObject must be non-null because its id is read here.
        this.campusGameId = campusGameObject.id;
        this.campusGame = campusGameObject;
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.CAMPUS_CHALLENGE;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.campus_game;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_campus_game_details;
    }

    @Override
    public void initComponents(View convertView) {
        this.logoImageView = (WebImageView) convertView.findViewById(R.id.subpage_campus_game_details_logo_imageview);
        this.titleTextView = (TextView) convertView.findViewById(R.id.subpage_campus_game_details_title_textview);
        this.youtubeVidContainer = convertView.findViewById(R.id.subpage_campus_game_details_youtube_video_container);
        this.youtubeVideoPreviewImageView = (WebImageView) convertView.findViewById(R.id.subpage_campus_game_details_youtube_video_preview_imageview);
        this.descriptionTextView = (TextView) convertView.findViewById(R.id.subpage_campus_game_details_description_textview);
        this.addToTimetableButton = convertView.findViewById(R.id.subpage_campus_game_details_timetable_add_button);
        this.removeFromTimetableButton = convertView.findViewById(R.id.subpage_campus_game_details_timetable_remove_button);
        this.playNowButton = convertView.findViewById(R.id.subpage_campus_game_details_play_now_button);
        View readTheRulesButton = convertView.findViewById(R.id.subpage_campus_game_details_read_rules_button);
        this.showWinnersButton = convertView.findViewById(R.id.subpage_campus_game_details_show_winners_button);
        
        // Stays hidden until refreshUIRun finds both a sharing message and a url.
        setShareButtonVisible(false);

        this.addToTimetableButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ADD_TO_TIMETABLE_BUTTON) {

            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback actionCompleteCallback) {
                // Adding needs the whole game object, so clicks before the game is loaded do
                // nothing and report no completion.
                if (CampusGameDetailsSubPage.this.campusGame != null) {
                    CampusGameDetailsSubPage.this.controller.getScheduleManager().applyCampusGameAdd(CampusGameDetailsSubPage.this.campusGame);
                    actionCompleteCallback.onUIActionCompleted();
                    CampusGameDetailsSubPage.this.refreshUI();
                }
            }
        });
        
        this.removeFromTimetableButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.REMOVE_FROM_TIMETABLE) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback actionCompleteCallback) {
            	// Removal needs only the id, so it works even before the game has loaded.
            	CampusGameDetailsSubPage.this.controller.getScheduleManager().applyCampusGameRemove(CampusGameDetailsSubPage.this.campusGameId);
                actionCompleteCallback.onUIActionCompleted();
                // Re-running refreshUI asks the schedule again, so the add and remove buttons
                // swap.
                CampusGameDetailsSubPage.this.refreshUI();
            }
        });
        
        this.playNowButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.JOIN_THE_GAME_BUTTON) {

            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback actionCompleteCallback) {
                
        		// With the flag set the page just closes and skips every game check below.
        		if (CampusGameDetailsSubPage.this.closeOnJoinGameAction) {
        			closeSubPage();
        		} else {
                	if (CampusGameDetailsSubPage.this.campusGame == null) {
                		return;
        			}
                	
                	// Both times come from the game object, so the result does not depend on the
                	// device clock. An end equal to server_time still counts as not ended.
                	boolean gameEnded = CampusGameDetailsSubPage.this.campusGame.end < CampusGameDetailsSubPage.this.campusGame.server_time;
	            	if (gameEnded) {
	            		return;//the play button is hidden once the game has ended
	            	}
        		
	                // A game the user has already unlocked opens straight into play. Otherwise the
	                // rules page is shown, and accepting the rules there unlocks the game.
	                if (CampusGameDetailsSubPage.this.campusGame.user_shared) {
	                	closeSubPage();
	                	openPage(new TreasureHuntGameSubPage(CampusGameDetailsSubPage.this.mainView, CampusGameDetailsSubPage.this.campusGame));
	                } else {
	                    showRulesAction();
	                }
                }
                
                // Reports the game id, or null if the game is not loaded. The early returns above
                // skip this report.
                actionCompleteCallback.onUIActionCompleted(CampusGameDetailsSubPage.this.campusGame == null? null: CampusGameDetailsSubPage.this.campusGame.id);
            }
        });
        
        readTheRulesButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.READ_THE_RULES_BUTTON) {

            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback actionCompleteCallback) {
                
                // showRulesAction does nothing while the game is not loaded, but the click is
                // still reported.
                showRulesAction();
                
                actionCompleteCallback.onUIActionCompleted(CampusGameDetailsSubPage.this.campusGame == null? null: CampusGameDetailsSubPage.this.campusGame.id);
            }
        });
        
        this.showWinnersButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_GAME_SHOW_WINNERS_BUTTON) {

            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback actionCompleteCallback) {
                
                showWinnersAction(actionCompleteCallback);
            }
        });

        // Runs once the listeners are set, so it fills the views and fetches the game if needed.
        refreshUI();
    }

    @Override
    public void refreshUI() {
        // The wait view is hidden again inside the schedule callback after the timetable check.
        setWaitViewVisible(true);
        
        // Both the cached path and the fetch path share this step. It reads campusGame.id, so it
        // may only run once that field is set.
        final Runnable localRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                //check if is already in timetable
                CampusGameDetailsSubPage.this.controller.getScheduleManager().isTreasureHuntEventInSchedule(CampusGameDetailsSubPage.this.campusGame.id, new Callback<Boolean>() {
                    
                    @Override
                    public void result(@Nullable final Boolean _result) {
                        //refresh ui (in UI Thread) & set wait view to invisible
                        CampusGameDetailsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                // A null answer counts as not in the timetable.
                                CampusGameDetailsSubPage.this.refreshUIRun(Boolean.TRUE.equals(_result));
                            }
                        });
                        
                        // Runs on the callback's thread right after the UI update is queued, not
                        // after that update has run.
                        setWaitViewVisible(false);
                    }
                });
                
            }
        };
        
        if (this.campusGame == null) {
            this.controller.getWebserviceAPISubController().getCampusGame(this.campusGameId, new GetRequestCallBack<CampusGame>() {

                @Override
                protected void requestResult(CampusGame result) {
                    // A failed or empty fetch closes the page, because there is no game to show.
                    if (result == null) {
                        closeSubPage();
                    } else {
                        CampusGameDetailsSubPage.this.campusGame = result;
                        localRefreshRunnable.run();
                    }
                }
            });
        } else {
            localRefreshRunnable.run();
        }
    }

	/**
     * Called in UI Thread
     */
    private void refreshUIRun(boolean isAlreadyInTimetable) {
        this.logoImageView.setBitmapUrl(this.campusGame.game_image_url);
        this.titleTextView.setText(this.campusGame.name);
        
        // A null or empty video url hides the preview. The click listener is attached only when
        // there is a url.
        if (this.campusGame.game_video_url == null || "".equals(this.campusGame.game_video_url)) {
            this.youtubeVidContainer.setVisibility(View.GONE);
        } else {
            this.youtubeVideoPreviewImageView.setBitmapUrl(Utils.getYoutubeVideoImageUrl(this.campusGame.game_video_url));
            this.youtubeVidContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_GAME_PRE_JOIN_PLAY_VIDEO) {
                public void onClickImpl(View v, OLLAUIActionListenerCallback actionCompleteCallback) {
                    CampusGameDetailsSubPage.this.controller.startYoutubeVideo(CampusGameDetailsSubPage.this.campusGame.game_video_url);
                    actionCompleteCallback.onUIActionCompleted();
                }
            });
        }
        
        // Start & end
        GregorianCalendar startCalendar = new GregorianCalendar();
        // The game times are multiplied as seconds, and 1000L makes the product a long; for
        // example, 1500000000 becomes 1500000000000 ms.
        startCalendar.setTimeInMillis(this.campusGame.start * 1000L);
        GregorianCalendar endCalendar = new GregorianCalendar();
        endCalendar.setTimeInMillis(this.campusGame.end * 1000L);
        
        // Both date widgets are built on this page's view with their buttons disabled, so they
        // only display the dates.
        new UIDateStartTimeInfo(this.controller.getMainActivity(), startCalendar, this.view).setButtonsEnabled(false);
        new UIDateEndTimeInfo(this.controller.getMainActivity(), endCalendar, this.view).setButtonsEnabled(false);
        
        this.descriptionTextView.setText(this.campusGame.description);

        // The comparisons are strict. With start 100 and server_time 100 the game has not started,
        // so neither play nor winners shows.
        boolean gameStarted = this.campusGame.start < this.campusGame.server_time;
        boolean gameEnded = this.campusGame.end < this.campusGame.server_time;
         
        String shareMessage = getSharedMessageString();
        
        // Exactly one of add and remove is visible, chosen by the timetable answer.
        this.addToTimetableButton.setVisibility(
                isAlreadyInTimetable ? View.GONE : View.VISIBLE
        );
        
        this.removeFromTimetableButton.setVisibility(
        		isAlreadyInTimetable ? View.VISIBLE : View.GONE
        );

        // The share button shows only when getSharedMessageString returns text.
        setShareButtonVisible(shareMessage != null);
        
        // Play shows only between start and end, and winners only after end. Before start neither
        // button shows.
        this.playNowButton.setVisibility(
            gameStarted && ! gameEnded ? View.VISIBLE : View.GONE
        );
        this.showWinnersButton.setVisibility(
                gameStarted && gameEnded ? View.VISIBLE : View.GONE
        );
    }

    private String getSharedMessageString() {
        // sharing_info is read directly, so it must be non-null whenever the game is. Both parts
        // must be non-empty, and they are joined with a space.
        if (this.campusGame != null && ! Utils.isStringNullOrEmpty(this.campusGame.sharing_info.message) && ! Utils.isStringNullOrEmpty(this.campusGame.sharing_info.url)) {
            return this.campusGame.sharing_info.message + " " + this.campusGame.sharing_info.url;
        } else {
            return null;
        }
    }

    @Override
    protected void actionShareButton(OLLAUIActionListenerCallback actionCompleteCallback) {
        // The message can be null here; the button is visible only when it is not.
        String sharedMessage = getSharedMessageString();
        
        this.controller.startShareIntent(sharedMessage);
        actionCompleteCallback.onUIActionCompleted();
    }
    
    /**
     * Called once the rules have been accepted and the game joined
     */
    private void gameJoined(CampusGame campusGameObject) {
        // Checks the start time on campusGame, which rulesAccepted has just replaced with the
        // server's copy.
        boolean gameStarted = this.campusGame.start < this.campusGame.server_time;
        if (gameStarted) {
        	openPage(new TreasureHuntGameSubPage(this.mainView, campusGameObject));
        }
    }
    
    private void showRulesAction() {
        if (this.campusGame == null) {
            return;
        }
        
        boolean gameEnded = this.campusGame.end < this.campusGame.server_time;
         
        // The accept button appears only for a game that is not yet unlocked and not ended. The
        // override runs after the server confirms the unlock.
        GameRulesSubPage gameRulesSubPage = new GameRulesSubPage(this.mainView, this.campusGame, (! this.campusGame.user_shared) && !gameEnded) {
            
            @Override
            protected void rulesAccepted(CampusGame campusGameObject) {
                // The server's copy replaces the cached game, so later checks see the updated
                // user_shared.
                CampusGameDetailsSubPage.this.campusGame = campusGameObject;
                
                boolean gameStarted = CampusGameDetailsSubPage.this.campusGame.start < CampusGameDetailsSubPage.this.campusGame.server_time;
                // A started game closes this page without animation, so the game page opened by
                // gameJoined replaces it. A game that has not started keeps this page and
                // refreshes it.
                if (gameStarted) {
                    CampusGameDetailsSubPage.this.closeSubPageWithoutAnimation();
                }

                refreshUI();
                
                gameJoined(campusGameObject);
            }
        };
        
        openPage(gameRulesSubPage);
    }
    
    private void showWinnersAction(OLLAUIActionListenerCallback actionCompleteCallback) {
    	// GameWinnersSubPage sets this flag when it opens this page, so the button closes this
    	// page instead of stacking another winners page.
    	if (this.closeOnShowWinners) {
    		closeSubPage();
    	} else {
            if (this.campusGame == null) {
                return;
            }
        	
            boolean gameStarted = this.campusGame.start < this.campusGame.server_time;
            boolean gameEnded = this.campusGame.end < this.campusGame.server_time;
            // Mirrors the visibility rule in refreshUIRun, so a click while the button should be
            // hidden does nothing.
            if (! gameStarted || !gameEnded) {
                return;//prevent any action when the show winners button is hidden (should not happen, but hey)
            }
            
            openPage(new GameWinnersSubPage(this.mainView, this.campusGame));
        }
        
        // Reports the game id, or null if the game is not loaded. The early returns above skip
        // this report.
        actionCompleteCallback.onUIActionCompleted(this.campusGame == null? null: this.campusGame.id);
    }

	/**
	 * @param closeOnJoinGameAction the {@link #closeOnJoinGameAction} to set
	 */
	public void setCloseOnJoinGameAction(boolean closeOnJoinGameAction) {
		this.closeOnJoinGameAction = closeOnJoinGameAction;
	}

	/**
	 * @param closeOnShowWinners the {@link #closeOnShowWinners} to set
	 */
	public void setCloseOnShowWinners(boolean closeOnShowWinners) {
		this.closeOnShowWinners = closeOnShowWinners;
	}

}
