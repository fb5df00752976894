/*
 * Shows a game's winners: the game image as background and header, the game title, a status line,
 * and a list of winners with avatar, username and prize. Tapping a row opens that user's profile
 * and reports their id. The context button opens the details page for the same game with
 * closeOnShowWinners set, so pressing show winners there closes the details page instead of
 * opening another winners page.
 */
package com.dravizo.view.page.challenges;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusGame;
import com.dravizo.studentlifemobileapi.resource.subresource.GameWinner;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

public class GameWinnersSubPage extends AbstractSubPage {

    private final CampusGame campusGame;
    
    public GameWinnersSubPage(MainView mainView, CampusGame campusGame) {
        super(mainView);
        this.campusGame = campusGame;
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.CAMPUS_CHALLENGE_WINNERS;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.winners;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_game_winners;
    }

    @Override
    protected void actionContextButton(OLLAUIActionListenerCallback actionCompleteCallback) {
        // Passing the game object means the details page needs no fetch.
        CampusGameDetailsSubPage gameDetailsSubPage = new CampusGameDetailsSubPage(this.mainView, this.campusGame);
        gameDetailsSubPage.setCloseOnShowWinners(true);
        openPage(gameDetailsSubPage);
        actionCompleteCallback.onUIActionCompleted();
    }

    @Override
    public void initComponents(View convertView) {
       ImageView backgroundImageView = (ImageView) convertView.findViewById(R.id.subpage_game_winners_background_imageview);
       ImageView gameImageView = (ImageView) convertView.findViewById(R.id.subpage_game_winners_game_imageview);
       TextView titleTextView = (TextView) convertView.findViewById(R.id.subpage_game_winners_title_textview);
       TextView statusTextView = (TextView) convertView.findViewById(R.id.subpage_game_winners_status_textview);
       ListView winnersListView = (ListView) convertView.findViewById(R.id.subpage_game_winners_listview);
       
       // The same game image fills both the background and the header image.
       AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), backgroundImageView, this.campusGame.game_image_url);
       AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), gameImageView, this.campusGame.game_image_url);
       
       titleTextView.setText(this.campusGame.name);
       
       // winner_info must be non-null. An empty list shows the announced-shortly status, and the
       // list stays empty.
       if (this.campusGame.winner_info.isEmpty()) {
           statusTextView.setText(R.string.winners_announced_shortly_caps);
       } else {
           statusTextView.setText(R.string.winners);
       }
       
       
       // The layout id given to the base adapter is not used for rows, because ollGetView builds
       // each one.
       final OLLArrayAdapter<GameWinner> listAdapter = new OLLArrayAdapter<GameWinner>(
               controller.getMainActivity(),
               android.R.layout.simple_list_item_1,
               this.campusGame.winner_info
       ) {

           @Override
           @NonNull
           public View ollGetView(int position, View convertView, ViewGroup parent) {

               GameWinner gameWinner = getItem(position);
               // The position comes from the adapter, so the item is an entry of winner_info.
               assert gameWinner != null;

               // convertView is passed on so that recycled rows can be reused.
               return OLLListElementDisplay.getViewForUser(
                       controller,
                       convertView, parent, false,
                       gameWinner.avatar_thumb_url,
                       gameWinner.username,
                       gameWinner.prize_name);
           }
       };
       
       winnersListView.setAdapter(listAdapter);
       
       winnersListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
           @Override
           protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback actionCompleteCallback) {
               // A missing item ends the click without reporting completion.
               GameWinner gameWinner = listAdapter.getItem(position);
               if (gameWinner != null) {
                   int userID = gameWinner.user_id;
                   OtherUserSubPage.openOtherUserSubPage(GameWinnersSubPage.this.mainView, userID);
                   // The winner's user id is what gets reported for this row selection.
                   actionCompleteCallback.onUIActionCompleted(userID);
               }
           }
       });
    }
}
