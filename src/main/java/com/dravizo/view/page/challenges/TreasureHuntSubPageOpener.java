package com.dravizo.view.page.challenges;

import com.dravizo.studentlifemobileapi.resource.CampusGame;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

/**
 * Picks which page to open for a game from its timing and unlocked state, using the server clock.
 */
class TreasureHuntSubPageOpener {

	/**
	 * Open the winners, game or details sub page depending on the campus game to display
	 * @param currentPage the current page from where this page should open
	 */
	public static void openTreasureHuntSubPage(AbstractPage currentPage, MainView mainView, CampusGame campusGame) {
        boolean gameStarted = campusGame.start < campusGame.server_time;
        boolean gameEnded = campusGame.end < campusGame.server_time;
    	
        // An ended game always goes to winners, even if it was never unlocked. A started game that
        // is unlocked goes to play. Every other case, including one that has not started, goes to
        // details.
        if (gameStarted && gameEnded) {//game is ended
	        //open winners sub page
	        currentPage.openPage(new GameWinnersSubPage(mainView, campusGame));
        } else if (gameStarted && campusGame.user_shared) {
            //open game sub page
        	currentPage.openPage(new TreasureHuntGameSubPage(mainView, campusGame));
        } else {
            //open details sub page
        	currentPage.openPage(new CampusGameDetailsSubPage(mainView, campusGame));
        }
	}
	

}
