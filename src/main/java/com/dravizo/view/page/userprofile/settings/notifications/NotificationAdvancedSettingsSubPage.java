/*
 * Builds the advanced notification settings page from the SettingsManager and writes every change
 * straight back to it. initComponents sets each on/off option to its stored value before attaching
 * listeners. It then fills the two radio groups from parallel arrays of stored values and label
 * strings, checking the entry equal to the stored setting. The system default and light switches
 * also call adjustContainersVisibility, which hides the vibrate and sound block while system
 * defaults are used and shows the light block only while the light is on. It also runs once at the
 * end of initComponents to set the initial state.
 */
package com.dravizo.view.page.userprofile.settings.notifications;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Advanced notification settings: whether notifications follow the phone's own sound and vibration
 * settings or the app's (vibrate, sound), and the notification light (on or off, its colour and
 * how fast it blinks). Every change is written to the {@link SettingsManager} at once.
 */
public class NotificationAdvancedSettingsSubPage extends AbstractSubPage {

    /**
     * The light colours offered, as stored in the settings; 0 stands for the app's branding colour
     */
    private static final int[] LED_COLORS = { 0, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE };
    /**
     * Must have the same length and order as LED_COLORS: entry i labels the colour at index i.
     */
    private static final int[] LED_COLOR_NAMES = { R.string.notification_led_color_app, R.string.notification_led_color_white, R.string.notification_led_color_red, R.string.notification_led_color_green, R.string.notification_led_color_blue };

    /**
     * The blinks per second offered, as stored in the settings (never 0: the light's on and off
     * times are 1000 ms divided by it)
     */
    private static final int[] LED_FREQUENCIES = { 1, 2, 4 };
    /**
     * Parallel to LED_FREQUENCIES, index for index.
     */
    private static final int[] LED_FREQUENCY_NAMES = { R.string.notification_led_frequency_slow, R.string.notification_led_frequency_normal, R.string.notification_led_frequency_fast };

    /**
     * The on/off views are kept as fields because adjustContainersVisibility reads their checked
     * state; the two containers are the views it shows or hides.
     */
    private OnOffOptionView systemDefaultOnOffOptionView;
    private View customSettingsContainer;
    private OnOffOptionView vibrateOnOffOptionView;
    private OnOffOptionView soundOnOffOptionView;
    private OnOffOptionView ledOnOffOptionView;
    private View ledSettingsContainer;

    /**
     * Constructor
     * @param mainView
     */
    public NotificationAdvancedSettingsSubPage(MainView mainView) {
        super(mainView);
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.advanced_settings;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_user_profile_notification_advanced_settings;
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.NOTIFICATIONS_ADVANCED_SETTINGS;
    }

    @Override
    public void initComponents(View pageView) {
        // Final so the anonymous listeners below can use it.
        final SettingsManager settingsManager = this.controller.getSettingsManager();

        this.systemDefaultOnOffOptionView = (OnOffOptionView) pageView.findViewById(R.id.subpage_user_profile_notification_advanced_settings_system_default_onoffoptionview);
        this.customSettingsContainer = pageView.findViewById(R.id.subpage_user_profile_notification_advanced_settings_custom_container);
        this.vibrateOnOffOptionView = (OnOffOptionView) pageView.findViewById(R.id.subpage_user_profile_notification_advanced_settings_vibrate_onoffoptionview);
        this.soundOnOffOptionView = (OnOffOptionView) pageView.findViewById(R.id.subpage_user_profile_notification_advanced_settings_sound_onoffoptionview);
        this.ledOnOffOptionView = (OnOffOptionView) pageView.findViewById(R.id.subpage_user_profile_notification_advanced_settings_led_onoffoptionview);
        this.ledSettingsContainer = pageView.findViewById(R.id.subpage_user_profile_notification_advanced_settings_led_container);
        // The radio groups are only needed while they are filled below, so they are not kept as
        // fields.
        RadioGroup ledColorRadioGroup = (RadioGroup) pageView.findViewById(R.id.subpage_user_profile_notification_advanced_settings_led_color_radiogroup);
        RadioGroup ledFrequencyRadioGroup = (RadioGroup) pageView.findViewById(R.id.subpage_user_profile_notification_advanced_settings_led_frequency_radiogroup);

        // Values are set before the listeners are attached, so the initial values write nothing.
        this.systemDefaultOnOffOptionView.setChecked(settingsManager.isNotificationSystemDefault());
        this.vibrateOnOffOptionView.setChecked(settingsManager.isNotificationVibrate());
        this.soundOnOffOptionView.setChecked(settingsManager.isNotificationSound());
        this.ledOnOffOptionView.setChecked(settingsManager.isNotificationUseLED());

        this.systemDefaultOnOffOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_SETTINGS_SYSTEM_DEFAULT_CHECK) {
            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback listenerCallback) {
                // Unlike the radio listeners, the switch listeners save on both check and uncheck,
                // since either state is a setting.
                settingsManager.setNotificationSystemDefault(isChecked);
                // The setting is written before the containers are updated, and the hidden vibrate
                // and sound values stay stored as they were.
                adjustContainersVisibility();
                listenerCallback.onUIActionCompleted();
            }
        });

        this.vibrateOnOffOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_SETTINGS_VIBRATE_CHECK) {
            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback listenerCallback) {
                settingsManager.setNotificationVibrate(isChecked);
                listenerCallback.onUIActionCompleted();
            }
        });

        this.soundOnOffOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_SETTINGS_SOUND_CHECK) {
            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback listenerCallback) {
                settingsManager.setNotificationSound(isChecked);
                listenerCallback.onUIActionCompleted();
            }
        });

        this.ledOnOffOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_SETTINGS_LED_CHECK) {
            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback listenerCallback) {
                // Turning the light off leaves the stored colour and frequency untouched, so the
                // radio groups still show them when the light is turned on again.
                settingsManager.setNotificationUseLED(isChecked);
                adjustContainersVisibility();
                listenerCallback.onUIActionCompleted();
            }
        });

        // If the stored colour equals none of LED_COLORS, no button of the group starts checked;
        // the same holds for the frequency loop below.
        for (int i = 0; i < LED_COLORS.length; i++) {
            // Copied into a final local so each listener keeps the colour of its own button.
            final int color = LED_COLORS[i];
            this.addRadioButton(ledColorRadioGroup, LED_COLOR_NAMES[i], color == settingsManager.getNotificationLEDColor(), new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_SETTINGS_LED_COLOR_CHECK) {
                @Override
                protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback listenerCallback) {
                    // Unchecking the previous button fires too; only the newly checked one saves.
                    if (isChecked) {
                        settingsManager.setNotificationLEDColor(color);
                        // The chosen colour is passed with the completion; example: picking the
                        // third button stores and reports Color.RED.
                        listenerCallback.onUIActionCompleted(Integer.valueOf(color));
                    }
                }
            });
        }

        for (int i = 0; i < LED_FREQUENCIES.length; i++) {
            final int frequency = LED_FREQUENCIES[i];
            // Example: picking the second button stores 2, so the light stays on and off 1000 / 2
            // = 500 ms each.
            this.addRadioButton(ledFrequencyRadioGroup, LED_FREQUENCY_NAMES[i], frequency == settingsManager.getNotificationLEDFrequency(), new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_SETTINGS_LED_FREQUENCY_CHECK) {
                @Override
                protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback listenerCallback) {
                    if (isChecked) {
                        settingsManager.setNotificationLEDFrequency(frequency);
                        listenerCallback.onUIActionCompleted(Integer.valueOf(frequency));
                    }
                }
            });
        }

        // Without this call both containers would keep their layout visibility until the user
        // first toggles a switch.
        this.adjustContainersVisibility();
    }

    /**
     * Adds one choice to a radio group (which gives it an id, so checking it unchecks the others);
     * the listener is attached after the initial check
     */
    private void addRadioButton(RadioGroup radioGroup, int nameStringResId, boolean checked, OLLAOnCheckListener listener) {
        RadioButton radioButton = new RadioButton(this.controller.getMainActivity());
        radioButton.setText(nameStringResId);
        // Each button fills the group's width and is as tall as its text.
        radioGroup.addView(radioButton, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        radioButton.setChecked(checked);
        // Attached last, so the initial setChecked neither saves the value again nor reports an
        // action.
        radioButton.setOnCheckedChangeListener(listener);
    }

    /**
     * The vibrate and sound options only apply when the phone's settings are not followed, and
     * the light options only when the light is on.
     */
    private void adjustContainersVisibility() {
        // Example: system default on and light off hides both containers; system default off and
        // light on shows both.
        this.customSettingsContainer.setVisibility(this.systemDefaultOnOffOptionView.isChecked() ? View.GONE : View.VISIBLE);
        this.ledSettingsContainer.setVisibility(this.ledOnOffOptionView.isChecked() ? View.VISIBLE : View.GONE);
    }

}
