/*
 * Shows a game's rules text and, when the caller allows it, an accept button. Pressing accept
 * shows the wait view and sends a put request that marks the game shared. On success the page
 * closes without animation and rulesAccepted receives the server's updated game. On failure an
 * error dialog appears and the page stays open. Callers override rulesAccepted to act on the
 * unlocked game, as the details page does.
 */
package com.dravizo.view.page.challenges;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusGame;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public class GameRulesSubPage extends AbstractSubPage {

    private final CampusGame campusGame;
    /**
     * Chosen by the caller; the details page passes false for games that are already unlocked or
     * have ended.
     */
    private final boolean showAcceptButton;
    

    public GameRulesSubPage(MainView mainView, CampusGame campusGame, boolean showAcceptButton) {
        super(mainView);
        this.campusGame = campusGame;
        this.showAcceptButton = showAcceptButton;
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.CAMPUS_CHALLENGES_RULES;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.rules;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_game_rules;
    }


    @Override
    public void initComponents(View convertView) {
        // Nothing is loaded here, because the rules text comes with the game object.
        setWaitViewVisible(false);
        
        TextView rulesContentTextView = (TextView) convertView.findViewById(R.id.subpage_game_rules_textview);
        
        rulesContentTextView.setText(this.campusGame.game_rules);
        View acceptButton = convertView.findViewById(R.id.subpage_game_rules_accept_button);
        
        if (this.showAcceptButton) {
        	acceptButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.GAME_RULES_ACCEPT_BUTTON) {
	            @Override
	            public void onClickImpl(View v, OLLAUIActionListenerCallback actionCompleteCallback) {
	                acceptButtonClickAction();
	                // Completion is reported as soon as the request is sent, not when the server
	                // answers.
	                actionCompleteCallback.onUIActionCompleted();
	            }
	        });
        } else {
        	acceptButton.setVisibility(View.GONE);
        }
    }

    
    
    private void acceptButtonClickAction() {
        setWaitViewVisible(true);
        putCampusGameFBShared();
    }


    private void putCampusGameFBShared() {
    	this.controller.getWebserviceAPISubController().putCampusGameShared(this.campusGame.id, new PutRequestCallBack<CampusGame>() {
            
            @Override
            public void requestResult(final CampusGame result, int errorCode, String errorMessage) {
                // Any failure is recognised only by a null result; the error code and message are
                // not shown.
                if (result == null) {
                    AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(GameRulesSubPage.this.controller.getMainActivity())
                            .setMessage(R.string.could_not_unlock_the_game)
                    );
                } else {
                	// The rules page closes before the hook runs, so pages the hook opens or
                	// closes act on the page beneath it.
                	closeSubPageWithoutAnimation();
                	rulesAccepted(result);
                }
                // The wait view is hidden on both the success and the failure path.
                setWaitViewVisible(false);
            }
        });
    }
    
    /**
     * Called when the rules have been successfully accepted, overrode me
     */
    void rulesAccepted(CampusGame campusGameObject) {
    	//default: nothing
    }

	
}
