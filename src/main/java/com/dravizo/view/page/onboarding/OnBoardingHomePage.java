/*
 * Shows the first onboarding screen: a full-screen pager whose first page carries the app logo and
 * the school name, over a background tinted from the app's UI branding colour, with buttons that
 * lead to user-type selection, school selection or sign-in. initComponents looks up every view
 * once and aligns the value-proposition text of later pager pages to the first one after layout.
 * It also registers settings, model and session listeners that call refreshUI. refreshUIRun then
 * decides, on each run, whether to close the page, show the wait view, or fill in the content and
 * rebind the button handlers.
 */
package com.dravizo.view.page.onboarding;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;
import com.dravizo.view.page.rcview.RCViewPage;

import java.util.ArrayList;
import java.util.List;

public class OnBoardingHomePage extends AbstractSubPage {


    /**
     * Gets the branding colour at 80% opacity as its background on each refresh that gets past the
     * wait-view check.
     */
    private View mainContainer;
    private WebImageView schoolBrandingImageView;
    
    private WebImageView schoolLogoImageView;
    private TextView schoolNameTextView;
    
    private View getStartedButton;
    private View signUpButton;
    private View loginButton;
    
    
    /**
     * Used as the reference for vertical alignment: once laid out, its top offset is copied as a
     * top margin onto the value-proposition views of the later pages.
     */
    private View firstValPropTextViewContainer;
    
    /**
     * Pager pages 1 up to this value hold value propositions. The loop in initComponents runs i =
     * 1..2, so with 3 it reaches pages 2 and 3, the pages after the first one.
     */
    private static final int VALUE_PROP_ADDITIONAL_PAGES_COUNT = 3; 

    /**
     * Constructor
     * 
     * @param mainView
     */
    public OnBoardingHomePage(@NonNull MainView mainView) {
        super(mainView);
    }
    
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext(){
        return OLLAAppContext.ONBOARDING_HOME;
    }
    
    @Override
    protected int getLayoutID() {
        return R.layout.subpage_onboarding_home;
    }

    @Override
    public int getInAnimation() {
        return -1;
    }

    @Override
    public int getOutAnimation() {
        return -1;
    }
    
    @Override
    public boolean isFullScreen() {
        return true;
    }
    
    @Override
    protected boolean isFullScreenOverridesMultiPane(){
        return true;
    }

    @Override
    protected void initComponents(View v) {
        // Every view is looked up here and kept in fields because refreshUIRun reuses them. Pager
        // page content comes from the pager's inflated pages, while the buttons come from the root
        // view v.
        this.schoolBrandingImageView = (WebImageView) v.findViewById(R.id.subpage_onboarding_home_school_branding_image);
        this.mainContainer = v.findViewById(R.id.subpage_onboarding_main_container);
        OLLViewPagerWrapper pager = (OLLViewPagerWrapper) v.findViewById(R.id.subpage_onboarding_pager);
        
        View page0 = pager.getInflatedPageView(0);
        this.schoolLogoImageView = (WebImageView) page0.findViewById(R.id.subpage_onboarding_home_school_logo);
        this.schoolNameTextView = (TextView) page0.findViewById(R.id.subpage_onboarding_home_school_name_textview);
        this.getStartedButton = v.findViewById(R.id.subpage_onboarding_home_get_started_button);
        this.signUpButton = v.findViewById(R.id.subpage_onboarding_home_signup_button);
        this.loginButton = v.findViewById(R.id.subpage_onboarding_home_login_button);
        this.firstValPropTextViewContainer = pager.getInflatedPageView(1).findViewById(R.id.subpage_onboarding_home_school_first_val_prop_textview_container);
        
        // Value propositions
        // The value proposition views of the following pages get the top offset of the first one
        final List<View> otherValuePropViews = new ArrayList<>();
        for(int i = 1; i < VALUE_PROP_ADDITIONAL_PAGES_COUNT; i++){
            // Maps i to page i+1, so i = 1 reads page 2 and i = 2 reads page 3. Page 1 is skipped
            // because its container is the reference itself.
            ViewGroup vg = (ViewGroup)pager.getInflatedPageView(i+1);
            // Walks child 0 three levels down from the page root. The page layouts must keep this
            // nesting of ViewGroups, or the casts throw ClassCastException.
            otherValuePropViews.add(((ViewGroup)((ViewGroup)vg.getChildAt(0)).getChildAt(0)).getChildAt(0));
        }
        
        // The container's top is only known after layout, so the margins are copied from a global
        // layout callback rather than set directly here.
        this.firstValPropTextViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            // Keeps the adjustment to a single run. It matters below API 16, where the listener is
            // never removed and keeps firing on every layout pass.
            private boolean marginAdjustmentsDone = false;

            @Override
            public void onGlobalLayout() {
                if(this.marginAdjustmentsDone == false){
                    // Adjust the top margins
                    int textViewTop = OnBoardingHomePage.this.firstValPropTextViewContainer.getTop();
                    // A top of 0 is skipped and the listener waits for a later pass. For example,
                    // a top of 240 px gives each view on pages 2 and 3 a 240 px top margin.
                    if(textViewTop > 0){
                        this.marginAdjustmentsDone = true;
                        for(View v : otherValuePropViews){
                            setMarginTop(v, textViewTop);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            OnBoardingHomePage.this.firstValPropTextViewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            }
        });
        
        // Closes the onboarding home once the stored choice becomes visitor, matching the visitor
        // path on the user-type selection page.
        this.addSettingsListener(new OLLSettingsAdapter(){
            @Override
            public void onBoardingChoiceChanged() {
                // 3: visitor
                if(OnBoardingHomePage.this.controller.getSettingsManager().getOnboardingChoice() == 3){
                    OnBoardingHomePage.this.closeSubPage();
                }
            }
        });
        
        // The school, the app configuration and the A/B test readiness all feed the wait-view
        // check in refreshUIRun, so a change to any of them re-runs it.
        this.addModelListener(new OLLModelAdapter(){
            @Override
            public void schoolChanged() {
                OnBoardingHomePage.this.refreshUI();
            }
            @Override
            public void appConfigurationChanged() {
                OnBoardingHomePage.this.refreshUI();
            }
            @Override
            public void abTestingManagerInitialized() {
                OnBoardingHomePage.this.refreshUI();
            }
        });
        
        this.addSessionManagerListener(new OLLSessionManagerAdapter(){
            @Override
            public void connectionStateChanged() {
                OnBoardingHomePage.this.refreshUI();
            }
        });

        // Initial render, covering the case where all data is already available and no listener
        // will fire.
        this.refreshUI();
    }
    

    /**
     * Null views and views whose layout params lack margins are left unchanged. setLayoutParams is
     * called again so the new margin takes effect on the next layout.
     */
    private void setMarginTop(@Nullable View v, int marginTop){
        if(v != null){
	        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
	        if(layoutParams instanceof ViewGroup.MarginLayoutParams){
	            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)layoutParams;
	            mlp.topMargin = marginTop;
	            v.setLayoutParams(mlp);
	        }
        }
    }

    @Override
    protected void refreshUIRun() {
    
        // 2: connected
        if(this.controller.getSessionManager().getConnectionState() == 2){
            // A connected session makes onboarding unnecessary, so the page closes before touching
            // any view.
            this.closeSubPage();
            return;
        }
            
        boolean schoolSelectedForSignIn /* false IFF school selection necessary to sign in */ = this.controller.getSessionManager().getUsedSchoolId() != -1;
        
        School school = this.controller.getModel().getSchoolInfo().getSchool();
        
        // Evaluated as (school == null && schoolSelectedForSignIn) || A/B testing not initialized.
        // With no school id chosen, a null school still shows content, but only once A/B testing
        // is ready.
        if(school == null && schoolSelectedForSignIn || this.controller.getAbTestingManager().isInitialized() == false){ 
            this.setWaitViewVisible(true);
        }
        else{
            
            // In the personalized variation the root page beneath is swapped for RCViewPage, and
            // this page still goes on to render on top of it.
            if("personalized".equals(this.controller.getAbTestingManager().getVariationString())){
                this.mainView.getPagesContainer().silentlyReplaceRootPageWith(new RCViewPage(this.mainView));
            }
            
            this.mainContainer.setBackgroundColor(AndroidUtils.colorToAlpha(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()), 0.80f));
            if(school != null){
                this.schoolBrandingImageView.setBitmapUrl(school.logo_url);
            }
            
            // The app configuration is only consulted when a school id is in use.
            if(schoolSelectedForSignIn){
                AppConfiguration appConfig = this.controller.getModel().getSchoolInfo().getAppConfiguration();
                // When it is still null, the method returns before the wait view is hidden. The
                // appConfigurationChanged listener re-runs this once the configuration arrives.
                if(appConfig == null){
                    return;
                }
                
                // When the school's configuration asks to skip the pretour, the page closes
                // instead of showing.
                if(appConfig.skip_pretour){
                    this.closeSubPage();
                    return;
                }
            }
            
            boolean academicAccountExists = this.controller.getAcademicAccountManager().getAuthAcademicAccountInfo() != null;
            
            this.setWaitViewVisible(false);
	
            
            // Main content
            this.schoolLogoImageView.setBitmapUrl(AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.ic_launcher));
            if(school == null){
                // Without a school, the app name stands in for the school name.
                this.schoolNameTextView.setText(OLLAppConstants.getAppName(this.controller.getMainActivity()));
            }
            else{
                this.schoolNameTextView.setText(school.name);
            }
            
            // Buttons
            this.getStartedButton.setVisibility(academicAccountExists ? View.VISIBLE : View.GONE);
            this.signUpButton.setVisibility(academicAccountExists ? View.GONE : View.VISIBLE);
            this.loginButton.setVisibility(academicAccountExists ? View.GONE : View.VISIBLE);
            
            // Handlers are set again on every refresh. setOnClickListener replaces the previous
            // ones, so the closures always hold the latest school.
            this.getStartedButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_GET_STARTED) {
                @Override
                public void onClickImpl(View v, @NonNull OLLAUIActionListenerCallback callback) {
                    OnBoardingHomePage.this.openPage(new OnBoardingUserTypeSelection(OnBoardingHomePage.this.mainView));
                    callback.onUIActionCompleted();
                }
            });
            
            this.signUpButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SIGN_UP){
                @Override
                public void onClickImpl(View v, @NonNull OLLAUIActionListenerCallback callback) {
                    // The school captured from this refresh decides the path: without one, the
                    // user picks a school first; with one, user-type selection opens directly.
                    if(school == null){
                        OLLController.actionSelectSchoolButton(OnBoardingHomePage.this.mainView, OnBoardingHomePage.this);
                    }
                    else{
                        OnBoardingHomePage.this.openPage(new OnBoardingUserTypeSelection(OnBoardingHomePage.this.mainView));
                    }
                    callback.onUIActionCompleted();
                }
            });
            
            this.loginButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SIGN_IN_BUTTON) {
                @Override
                public void onClickImpl(View v, @NonNull OLLAUIActionListenerCallback callback) {
                    RegistrationSubPage.actionStartSignIn(OnBoardingHomePage.this.mainView);
                    callback.onUIActionCompleted();
                }
            });
            
        }
        
    }

}
