/*
 * Lets the user pick student, staff or visitor during onboarding and continue with that choice.
 * The student and staff buttons only record a pending choice in currentOnboardingChoice.
 * refreshUIRun then restyles the three buttons so the chosen one stands out, and enables the next
 * button once any choice exists. The next button stores the choice in the settings manager, opens
 * the features listing or the school's registration page, and completes its click callback with an
 * action naming the choice. The visitor button stores choice 3 at once. If the settings manager
 * reports that change, the settings listener closes the page, and a connected session also closes
 * it on any refresh.
 */
package com.dravizo.view.page.onboarding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.OLLRippleTouchFeedbackView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;

class OnBoardingUserTypeSelection extends AbstractSubPage {

    private OLLButton studentButton;
    private OLLButton staffButton;
    private OLLButton visitorButton;
    
    private OLLButton nextButton;
    
    // 1: student, 2: faculty, 3: visitor
    @Nullable
    private Integer currentOnboardingChoice = null;

    /**
     * Constructor
     * 
     * @param mainView
     */
    OnBoardingUserTypeSelection(@NonNull MainView mainView) {
        super(mainView);
    }
    
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext(){
        return OLLAAppContext.ONBOARDING_USER_TYPE_SELECTION;
    }
    
    @Override
    protected int getLayoutID() {
        return R.layout.subpage_onboarding_user_type_selection;
    }

    @Override
    public int getInAnimation() {
        return 0;
    }

    @Override
    public int getOutAnimation() {
        // Picks the exit animation from the choice already stored in settings, so the visitor path
        // leaves differently from the others.
        return this.controller.getSettingsManager().getOnboardingChoice() == 3 ? 4 : 1;
    }

    @Override
    protected void initComponents(View v) {
        this.studentButton = (OLLButton) v.findViewById(R.id.subpage_onboarding_user_type_selection_student_button);
        this.staffButton = (OLLButton) v.findViewById(R.id.subpage_onboarding_user_type_selection_staff_button);
        this.visitorButton = (OLLButton) v.findViewById(R.id.subpage_onboarding_user_type_selection_visitor_button);
        
        // Stored choice 3 closes this page, so the visitor button needs no next step of its own.
        this.addSettingsListener(new OLLSettingsAdapter(){
            @Override
            public void onBoardingChoiceChanged() {
                if(OnBoardingUserTypeSelection.this.controller.getSettingsManager().getOnboardingChoice() == 3){
                    OnBoardingUserTypeSelection.this.closeSubPage();
                }
            }
        });
        
        this.studentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only records the pending choice and restyles the buttons; nothing is stored
                // until the next button is pressed.
                OnBoardingUserTypeSelection.this.currentOnboardingChoice = 1;
                OnBoardingUserTypeSelection.this.refreshUI();
            }
        });
        this.staffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBoardingUserTypeSelection.this.currentOnboardingChoice = 2;
                OnBoardingUserTypeSelection.this.refreshUI();
            }
        });
        this.visitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the personalized variation, the root page is replaced with CampusGuidePage
                // before the choice is stored, so the campus guide is underneath when this page
                // closes.
                if("personalized".equals(OnBoardingUserTypeSelection.this.controller.getAbTestingManager().getVariationString())){
                    OnBoardingUserTypeSelection.this.mainView.getPagesContainer().silentlyReplaceRootPageWith(new CampusGuidePage(OnBoardingUserTypeSelection.this.mainView));
                }
                // Stored immediately, with no refresh; the settings listener above is expected to
                // close the page.
                OnBoardingUserTypeSelection.this.currentOnboardingChoice = 3;
                OnBoardingUserTypeSelection.this.controller.getSettingsManager().setOnboardingChoice(OnBoardingUserTypeSelection.this.currentOnboardingChoice);
            }
        });
        
        this.nextButton = (OLLButton) v.findViewById(R.id.subpage_onboarding_user_type_selection_next_button);
        this.nextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_USER_TYPE_VALIDATION) {
            @Override
            public void onClickImpl(View v, @NonNull OLLAUIActionListenerCallback callback) {

                // With no choice yet, the handler returns before the callback is completed, so
                // nothing is stored or reported.
                if(OnBoardingUserTypeSelection.this.currentOnboardingChoice == null){
                    return;
                }
                
                // Written before navigating, so getOutAnimation and any settings listeners see the
                // new choice.
                OnBoardingUserTypeSelection.this.controller.getSettingsManager().setOnboardingChoice(OnBoardingUserTypeSelection.this.currentOnboardingChoice);
                
                if(OnBoardingUserTypeSelection.this.currentOnboardingChoice == 1){
                    OnBoardingUserTypeSelection.this.openPage(new OnBoardingFeaturesListingSubPage(OnBoardingUserTypeSelection.this.mainView));
                }
                else if(OnBoardingUserTypeSelection.this.currentOnboardingChoice == 2){
                    // Staff registration needs a known school. With a null school no page opens,
                    // but ONBOARDING_FACULTY is still reported below.
                    School school = OnBoardingUserTypeSelection.this.controller.getModel().getSchoolInfo().getSchool();
                    if(school != null){
                        OnBoardingUserTypeSelection.this.openPage(new RegistrationSubPage(OnBoardingUserTypeSelection.this.mainView, school));
                    }
                }

                
                // Kept separate from the navigation above so the action is reported even when no
                // page was opened. Choice 3 reports ONBOARDING_VISITOR.
                if (OnBoardingUserTypeSelection.this.currentOnboardingChoice == 1) {
                    callback.onUIActionCompleted(OLLAAppAction.ONBOARDING_STUDENT);
                }
                else if (OnBoardingUserTypeSelection.this.currentOnboardingChoice == 2) {
                    callback.onUIActionCompleted(OLLAAppAction.ONBOARDING_FACULTY);
                }
                else if (OnBoardingUserTypeSelection.this.currentOnboardingChoice == 3) {
                    callback.onUIActionCompleted(OLLAAppAction.ONBOARDING_VISITOR);
                }
            }
        });
        
        
        // Any connection change re-runs refreshUIRun, which leaves the page once connected.
        this.addSessionManagerListener(new OLLSessionManagerAdapter(){
            @Override
            public void connectionStateChanged() {
                OnBoardingUserTypeSelection.this.refreshUI();
            }
        });
        
        this.refreshUI();
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.sign_up;
    }

    @Override
    protected void refreshUIRun() {
        
        // 2: connected
        if(this.controller.getSessionManager().getConnectionState() == 2){
            // Closes without animation, unlike the home page, which uses closeSubPage in the same
            // case.
            this.closeSubPageWithoutAnimation();
            return;
        }
        
        // The next button is enabled only once a choice exists.
        this.nextButton.setEnabled(this.currentOnboardingChoice != null);
        
        // Each tuple holds the button style and its text color
        Tuple2NN<Integer, Integer> st;
        // Both colours are read from resources on each refresh.
        int whiteTextColor = AndroidUtils.getColor(this.controller.getMainActivity(), R.color.white);
        int darkTextColor = AndroidUtils.getColor(this.controller.getMainActivity(), R.color.gray);

        // The chosen button gets style 6 with white text, while the others keep style 7 (student,
        // staff) or 4 (visitor) with gray text. For example, choice 2 gives staff 6/white, student
        // 7/gray and visitor 4/gray. Any value outside null and 1 to 3 matches no branch and
        // leaves the styles as they were.
        if(this.currentOnboardingChoice == null){
            st = new Tuple2NN<>(7, darkTextColor);
            Tuple2NN<Integer, Integer> st2 = new Tuple2NN<>(7, darkTextColor);
            Tuple2NN<Integer, Integer> st3 = new Tuple2NN<>(4, darkTextColor);
            
            this.studentButton.setOllStyle(new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, st.get1()));
            this.studentButton.setTextColor(st.get2());
            this.staffButton.setOllStyle(new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, st2.get1()));
            this.staffButton.setTextColor(st2.get2());
            this.visitorButton.setOllStyle(new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, st3.get1()));
            this.visitorButton.setTextColor(st3.get2());
        }
        else if(this.currentOnboardingChoice == 1){
            st = new Tuple2NN<>(6, whiteTextColor);
            Tuple2NN<Integer, Integer> st2 = new Tuple2NN<>(7, darkTextColor);
            Tuple2NN<Integer, Integer> st3 = new Tuple2NN<>(4, darkTextColor);
            
            this.studentButton.setOllStyle(new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, st.get1()));
            this.studentButton.setTextColor(st.get2());
            this.staffButton.setOllStyle(new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, st2.get1()));
            this.staffButton.setTextColor(st2.get2());
            this.visitorButton.setOllStyle(new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, st3.get1()));
            this.visitorButton.setTextColor(st3.get2());
        }
        else if(this.currentOnboardingChoice == 2){
            st = new Tuple2NN<>(7, darkTextColor);
            Tuple2NN<Integer, Integer> st2 = new Tuple2NN<>(6, whiteTextColor);
            Tuple2NN<Integer, Integer> st3 = new Tuple2NN<>(4, darkTextColor);
            
            this.studentButton.setOllStyle(new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, st.get1()));
            this.studentButton.setTextColor(st.get2());
            this.staffButton.setOllStyle(new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, st2.get1()));
            this.staffButton.setTextColor(st2.get2());
            this.visitorButton.setOllStyle(new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, st3.get1()));
            this.visitorButton.setTextColor(st3.get2());
        }
        else if(this.currentOnboardingChoice == 3){
            
            st = new Tuple2NN<>(7, darkTextColor);
            Tuple2NN<Integer, Integer> st2 = new Tuple2NN<>(7, darkTextColor);
            Tuple2NN<Integer, Integer> st3 = new Tuple2NN<>(6, whiteTextColor);
            
            this.studentButton.setOllStyle(new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, st.get1()));
            this.studentButton.setTextColor(st.get2());
            this.staffButton.setOllStyle(new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, st2.get1()));
            this.staffButton.setTextColor(st2.get2());
            this.visitorButton.setOllStyle(new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, st3.get1()));
            this.visitorButton.setTextColor(st3.get2());
        }
    }

}
