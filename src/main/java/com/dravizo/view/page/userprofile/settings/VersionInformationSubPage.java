/*
 * Shows the app's full version string and adds two extras. Every tenth tap on the version image
 * plays a combined spin-and-move animation kept within the parent's measured bounds. Beta builds
 * also get a switch that reads and writes the integration dev environment setting. All wiring
 * happens in initComponents, and the two private factories build the individual rotate and
 * translate steps.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public class VersionInformationSubPage extends AbstractSubPage {

    public VersionInformationSubPage(MainView mainView) {
        super(mainView);
    }



    @Override
    public int getLayoutID() {
        return R.layout.subpage_version_information;
    }



    @Override
    protected int getTitleStringResId() {
        return R.string.version_information;
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.VERSION_INFORMATION;
    }



    @Override
    public void initComponents(View rootView) {
        // The base class sets up its shared components before this page adds its own.
        initCommonComponents(rootView);


        final View versionInfoImageView = rootView.findViewById(R.id.subpage_version_information_version_info_imageview);
        versionInfoImageView.setOnClickListener(new View.OnClickListener() {
            // The count lives in this listener instance. The tenth tap starts the animation and
            // resets the count to 0, so taps 10, 20, 30 and so on replay it.
            private int clickCount = 0;

            @Override
            public void onClick(View v) {

                clickCount++;
                if (clickCount >= 10) {
                    clickCount = 0;

                    // start animation

                    int xMax = ((View)versionInfoImageView.getParent()).getMeasuredWidth() - versionInfoImageView.getMeasuredWidth();
                    // Both limits use measured sizes, so the image cannot drift past its parent.
                    // Example: parent width 400 px and image width 100 px give xMax 300, so each
                    // move is 150 px sideways. yMax also keeps a 16 dp margin at the bottom.
                    int yMax = (int) (((View) versionInfoImageView.getParent()).getMeasuredHeight() - versionInfoImageView.getMeasuredHeight() - AndroidUtils.dipToPixels(controller.getMainActivity(), 16));


                    // false lets each child keep its own interpolator instead of sharing the
                    // set's.
                    AnimationSet animSet = new AnimationSet(false);

                    //rotation
                    animSet.addAnimation(createRotateAnimation(500 * 0, new AccelerateInterpolator(0.5f)));
                    // Six 500 ms spins start at 0, 500, 1000, 1500, 2000 and 2500 ms, about 3 s of
                    // rotation. Only the first accelerates and only the last decelerates, so the
                    // spin starts and stops smoothly.
                    animSet.addAnimation(createRotateAnimation(500 * 1, new LinearInterpolator()));
                    animSet.addAnimation(createRotateAnimation(500 * 2, new LinearInterpolator()));
                    animSet.addAnimation(createRotateAnimation(500 * 3, new LinearInterpolator()));
                    animSet.addAnimation(createRotateAnimation(500 * 4, new LinearInterpolator()));
                    animSet.addAnimation(createRotateAnimation(500 * 5, new DecelerateInterpolator(0.5f)));

                    //translation
                    animSet.addAnimation(createTranslateAnimation(-xMax / 2, yMax / 2, 500 * 1, new AccelerateInterpolator(0.5f)));
                    // The four moves start at 500, 1000, 1500 and 2000 ms. They run left-down,
                    // right-down, right-up and left-up by half of xMax and yMax, beginning one
                    // step after the spinning.
                    animSet.addAnimation(createTranslateAnimation(+xMax / 2, yMax / 2, 500 * 2, new LinearInterpolator()));
                    animSet.addAnimation(createTranslateAnimation(+xMax / 2, -yMax / 2, 500 * 3, new LinearInterpolator()));
                    animSet.addAnimation(createTranslateAnimation(-xMax / 2, -yMax / 2, 500 * 4, new DecelerateInterpolator(0.5f)));

                    versionInfoImageView.startAnimation(animSet);
                }
            }
        });


        TextView versionInformationTextView = (TextView)rootView.findViewById(R.id.subpage_version_information_version_info_textview);
        // The version text comes from OLLAppConstants for the main activity.
        versionInformationTextView.setText(OLLAppConstants.getAppVersionFullString(controller.getMainActivity()));



        // beta
        View integrationDevEnvContainer = rootView.findViewById(R.id.subpage_version_information_integration_dev_env_container);
        // The container and switch are only made visible and wired on beta builds.
        if (OLLAppConstants.isBetaVersion(controller.getMainActivity())) {
            integrationDevEnvContainer.setVisibility(View.VISIBLE);
            final OnOffOptionView devEnvOptionView = (OnOffOptionView)rootView.findViewById(R.id.subpage_version_information_integration_dev_env_onoffoptionview);
            devEnvOptionView.setText("Integration dev env");
            // The switch starts from the stored setting, and each change writes the switch's
            // checked state back through the settings manager.
            devEnvOptionView.setChecked(controller.getSettingsManager().isIntegrationDevEnvForRegularUser());
            devEnvOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {
                @Override
                protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback uiActionListenerCallback) {
                    controller.getSettingsManager().setIntegrationDevEnvForRegularUser(devEnvOptionView.isChecked());
                }
            });
        }

    }


    /**
     * Each spin is one full 360-degree turn about the view's own centre, lasting 500 ms. It starts
     * offset ms after the set begins, which lets callers line the spins up in sequence.
     */
    private Animation createRotateAnimation(int offset, Interpolator interpolator) {
        // Animacion para rotacion
        Animation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // Duracion
        rotate.setDuration(500);

        rotate.setStartOffset(offset);
        rotate.setInterpolator(interpolator);

        return rotate;
    }


    /**
     * Animation.ABSOLUTE takes raw values, so the view moves from its own position by the given
     * deltas in pixels. Each move lasts 500 ms and starts offset ms after the set begins.
     */
    private Animation createTranslateAnimation(int xMoveDipDelta, int yMoveDipDelta, int offset, Interpolator interpolator) {
        // Animacion para translacion
        Animation translate = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, xMoveDipDelta,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, yMoveDipDelta);


        // Duracion
        translate.setDuration(500);
        translate.setStartOffset(offset);
        translate.setInterpolator(interpolator);

        return translate;
    }

}
