/*
 * Shows a full-screen editor for the signed-in user's profile: cover and profile pictures, first
 * and last name, bio, and, for one A/B variation, a list of persona attributes. Each refresh first
 * fetches the persona attribute list from the web service. Then, on the UI thread, it sizes the
 * header, fills the pictures and texts from the session's current user and rebuilds the attribute
 * rows. Tapping a name, the bio or an attribute row opens a child edit sub page; name and bio
 * edits are sent through the web service sub controller, and a saved attribute edit calls back
 * into refreshUI. A session manager listener keeps the wait view up while the current user is
 * being modified, and refreshes the page when that ends or when the user changes.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.PersonaAttribute;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

public class EditProfileSubPage extends AbstractSubPage
{
    /**
     * These view references are bound once in initComponents and reused by every refresh;
     * refreshUIRun rewrites their layout params and contents each time.
     */
    private View topContainer;
    private AbstractWebImageView coverPictureImageView;
    private AbstractWebImageView profilePictureImageView;
    private View coverPictureEditButton;
    private View profilePictureEditButton;
    private TextView firstNameButton;
    private TextView lastNameButton;
    private TextView bioTextButton;

    /**
     * Holds one inflated row per shown persona attribute; it is emptied and rebuilt on each
     * refresh, and left untouched when the A/B variation is not the personalized one.
     */
    private LinearLayout editPersonaAttributesContainer;

    /**
     * Creates a new EditProfileSubPage
     */
    public EditProfileSubPage(MainView mainView)
    {
        super(mainView);
    }

    @Override
    public int getLayoutID()
    {
        return R.layout.subpage_user_profile_edit;
    }

    @Override
    public void initComponents(View inflatedView)
    {
        this.topContainer = inflatedView.findViewById(R.id.subpage_user_profile_edit_top_container);

        this.coverPictureImageView = (AbstractWebImageView) inflatedView.findViewById(R.id.subpage_user_profile_edit_background_imageview);
        this.profilePictureImageView = (AbstractWebImageView) inflatedView.findViewById(R.id.subpage_user_profile_edit_profile_imageview);

        this.coverPictureEditButton = inflatedView.findViewById(R.id.subpage_user_profile_edit_profile_cover_button);
        // Both picture buttons hand the picking over to the controller and report the UI action as
        // completed right away, without waiting for a picture to be chosen.
        this.coverPictureEditButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DIALOG_OPTION_CHANGE_COVER_PICTURE) {

            @Override
            public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback)
            {
                controller.selectPictureFromCameraOrGalery(1, false);
                callback.onUIActionCompleted();
            }
        });

        this.profilePictureEditButton = inflatedView.findViewById(R.id.subpage_user_profile_edit_profile_image_button);
        this.profilePictureEditButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DIALOG_OPTION_CHANGE_PROFILE_PICTURE) {

            @Override
            public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback)
            {
                controller.selectPictureFromCameraOrGalery(2, true);
                callback.onUIActionCompleted();
            }
        });

        // The name and bio buttons display the current values, and their displayed text is what
        // the edit actions pass to the text edit page they open.
        this.firstNameButton = (TextView) inflatedView.findViewById(R.id.subpage_user_profile_edit_first_name_button);
        this.firstNameButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_PROFILE_CHANGE_FIRSTNAME) {

            @Override
            public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback)
            {
                actionEditFirstName();
                callback.onUIActionCompleted();
            }
        });

        this.lastNameButton = (TextView) inflatedView.findViewById(R.id.subpage_user_profile_edit_last_name_button);
        this.lastNameButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_PROFILE_CHANGE_LASTNAME) {

            @Override
            public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback)
            {
                actionEditLastName();
                callback.onUIActionCompleted();
            }
        });

        this.bioTextButton = (TextView) inflatedView.findViewById(R.id.subpage_user_profile_edit_bio_button);
        this.bioTextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHANGE_STATUS) {

            @Override
            public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback)
            {
                actionEditBio();
                callback.onUIActionCompleted();
            }
        });

        this.editPersonaAttributesContainer = (LinearLayout) inflatedView.findViewById(R.id.subpage_user_profile_edit_persona_attributes_container);

        // Ties the screen to session state: refreshUIRun returns early, with the wait view still
        // shown, while a modification is ongoing, so the end-of-modification callback here is what
        // brings the page up to date afterwards.
        this.addSessionManagerListener(new OLLSessionManagerAdapter() {

            @Override
            public void currentUserModificationOnGoing(boolean onGoing)
            {
                // A modification in progress only shows the wait view; the finished signal
                // triggers a full refresh, which hides it again once the fill completes.
                if (onGoing) {
                    setWaitViewVisible(true);
                }
                else {
                    refreshUI();
                }
            }

            @Override
            public void currentUserChanged()
            {
                refreshUI();
            }
        });

        // Initial fill; the wait view stays up until the persona attribute fetch returns and
        // refreshUIRun completes.
        this.refreshUI();
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext()
    {
        return OLLAAppContext.EDIT_PROFILE;
    }

    @Override
    public boolean isFullScreen()
    {
        return true;
    }

    @Override
    protected boolean isFullScreenOverridesMultiPane()
    {
        return true;
    }

    @Override
    protected int getTitleStringResId()
    {
        return R.string.edit_profile;
    }

    /**
     * Gets its result in two stages: the web service fetch of persona attributes, then
     * refreshUIRun posted to the main activity's UI thread so views are built there. A null list
     * closes the sub page instead of showing a partial screen. refreshEndRunnable runs in both
     * cases as soon as the fetch result arrives, which can be before the posted UI work has run.
     */
    @Override
    protected void refreshUIImpl(final Runnable refreshEndRunnable)
    {
        this.setWaitViewVisible(true);

        this.controller.getWebserviceAPISubController().getPersonaAttributes(new Callback<List<PersonaAttribute>>() {

            @Override
            public void result(@Nullable final List<PersonaAttribute> result)
            {
                if (result == null) {
                    closeSubPage();
                }
                else {
                    // Avoid views creation out of the UI Thread
                    controller.getMainActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run()
                        {
                            refreshUIRun(result);
                        }
                    });
                }

                refreshEndRunnable.run();
            }
        });
    }

    /**
     * Fills every view from the session's current user. It returns early, leaving the wait view
     * shown, while a user modification is in progress or when there is no current user; the wait
     * view is hidden only after a complete fill.
     */
    private void refreshUIRun(@NonNull List<PersonaAttribute> personaAttributes)
    {
        if (this.controller.getSessionManager().isCurrentUserModificationOnGoing()) {
            // Wait for user modification to be ended, the session manager listener will update after
            return;
        }

        User user = this.controller.getSessionManager().getCurrentUser();

        if (user == null) {
            return;
        }

        // Update topContainer height
        ViewGroup.LayoutParams layoutParams = this.topContainer.getLayoutParams();
        // Header height is the shorter screen side divided by 2.5, so it is the same in portrait
        // and landscape; for example, a 1080x1920 screen gives 1080 / 2.5 = 432 px.
        layoutParams.height = (int) (Math.min(AndroidUtils.getScreenWidth(this.controller.getMainActivity()), AndroidUtils.getScreenHeight(this.controller.getMainActivity())) / 2.5);
        this.topContainer.setLayoutParams(layoutParams);

        ViewGroup.MarginLayoutParams marginlayoutParams = (ViewGroup.MarginLayoutParams) this.profilePictureImageView.getLayoutParams();
        // Centres the profile picture on the header's bottom edge; with a 200 px picture,
        // topMargin = 432 - 200 / 2 = 332.
        marginlayoutParams.topMargin = (layoutParams.height - marginlayoutParams.height / 2);
        this.profilePictureImageView.setLayoutParams(marginlayoutParams);

        marginlayoutParams = (ViewGroup.MarginLayoutParams) this.coverPictureEditButton.getLayoutParams();
        // Centres the cover edit button halfway down the space above the profile picture; with an
        // 80 px button, 332 / 2 - 80 / 2 = 126.
        marginlayoutParams.topMargin = (((ViewGroup.MarginLayoutParams) this.profilePictureImageView.getLayoutParams()).topMargin / 2 - marginlayoutParams.height / 2);
        this.coverPictureEditButton.setLayoutParams(marginlayoutParams);

        marginlayoutParams = (ViewGroup.MarginLayoutParams) this.profilePictureEditButton.getLayoutParams();
        // Places the profile edit button relative to the profile picture's lower half, offset by
        // half the cover button's height; with the sizes above, 432 + 100 - 40 = 492.
        marginlayoutParams.topMargin = (layoutParams.height + this.profilePictureImageView.getLayoutParams().height / 2 - this.coverPictureEditButton.getLayoutParams().height / 2);
        this.profilePictureEditButton.setLayoutParams(marginlayoutParams);

        // Images
        if (Utils.isStringNullOrEmpty(user.cover_photo_url)) {
            // A null or empty cover photo URL makes the cover image load the avatar URL instead.
            this.coverPictureImageView.setBitmapUrl(user.avatar_url);
        }
        else {
            this.coverPictureImageView.setBitmapUrl(user.cover_photo_url);
        }
        // The profile image uses the thumbnail avatar URL, not the full avatar URL used as the
        // cover fallback.
        this.profilePictureImageView.setBitmapUrl(user.avatar_thumb_url);

        // Text
        this.firstNameButton.setText(user.firstname);
        this.lastNameButton.setText(user.lastname);

        // The bio button shows the user's looking_for field, which is the field actionEditBio
        // sends.
        this.bioTextButton.setText(user.looking_for);

        // Attribute rows are rebuilt last, just before the wait view is hidden.
        this.refreshPersonaAttributesRun(personaAttributes);

        this.setWaitViewVisible(false);
    }

    /**
     * Rebuilds the attribute rows from the fetched list, but only when the A/B testing manager's
     * variation string equals "personalized"; for any other variation the container is left as it
     * is. Each row gets the attribute title, a value area filled by updatePAContainerWithPA, and a
     * click listener that opens the attribute editor through handlePAClick.
     */
    private void refreshPersonaAttributesRun(@NonNull List<PersonaAttribute> personaAttributes)
    {
        boolean isPA = "personalized".equals(this.controller.getAbTestingManager().getVariationString());

        if (!isPA) {
            return;
        }

        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        this.editPersonaAttributesContainer.removeAllViews();

        for (int i = 0, count = personaAttributes.size(); i < count; ++i) {
            // Declared final so the row's click listener captures this row's own attribute.
            final PersonaAttribute pa = personaAttributes.get(i);

            // Only single choice, free text and multi choice attributes are shown
            if ((pa.value_type != 2) && (pa.value_type != 1) && (pa.value_type != 3)) {
                continue;
            }

            // Inflated with a null parent, so the row's size comes only from the LayoutParams
            // given to addView below.
            View personaAttributeView = this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_user_profile_edit_persona_attribute_view, null);

            ((TextView) personaAttributeView.findViewById(R.id.subpage_user_profile_edit_persona_attribute_view_title)).setText(pa.title);

            LinearLayout personaAttributeViewContainer = (LinearLayout) personaAttributeView.findViewById(R.id.subpage_user_profile_edit_persona_attribute_view_container);

            this.editPersonaAttributesContainer.addView(personaAttributeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            this.updatePAContainerWithPA(personaAttributeViewContainer, pa);

            personaAttributeViewContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_PROFILE_EDIT_PERSONA_ATTRIBUTE) {

                @Override
                public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback)
                {
                    handlePAClick(pa);
                    callback.onUIActionCompleted();
                }
            });

            // The separator is hidden only on the row built for the list's final entry (index
            // count - 1); when that entry's value_type is skipped, every shown row keeps its
            // separator.
            if (i == count - 1) {
                personaAttributeView.findViewById(R.id.subpage_user_profile_edit_persona_attribute_view_separator).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills one attribute's value area. Choice types add one tag view per stored value, and a
     * non-empty free text adds a plain text view showing it. For value_type 2 or 3, an empty
     * user_values list shows the hint text as a hint, and a user_values that is not a List adds
     * nothing. Any other value_type leaves the area empty.
     */
    private void updatePAContainerWithPA(@NonNull LinearLayout paContainer, @NonNull PersonaAttribute pa)
    {
        List<String> textList = null; // To use tagged text views
        String plainText = null; // To use plain text view

        if (pa.value_type == 2) {
            // single choice
            ArrayList<String> selectedChoices = new ArrayList<>();

            // Each stored entry is shown through its toString() and is not matched against the
            // attribute's choices here.
            if (pa.user_values instanceof List<?>) {
                List<?> selectedIDs = (List<?>) pa.user_values;

                if (selectedIDs.isEmpty()) {
                    plainText = pa.hint_text;
                }

                for (Object o : selectedIDs) {
                    selectedChoices.add(o.toString());
                }
            }

            textList = selectedChoices;
        }
        else if (pa.value_type == 1) {
            // free text
            String s = pa.user_values.toString();

            // An empty or null string from user_values.toString() selects the hint instead of a
            // value view.
            if (Utils.isStringNullOrEmpty(s)) {
                plainText = pa.hint_text;
            }
            else {
                TextView plainTextView = (TextView) this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_user_profile_edit_persona_attribute_view_plain_text, null);

                plainTextView.setText(s);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Adds 4 dp above and below, converted to pixels for the screen density; the hint
                // and tag views use the same spacing.
                layoutParams.topMargin = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 4);
                layoutParams.bottomMargin = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 4);
                paContainer.addView(plainTextView, layoutParams);
            }
        }
        else if (pa.value_type == 3) {
            // multi choice
            ArrayList<String> selectedChoices = new ArrayList<>();

            if (pa.user_values instanceof List<?>) {
                List<?> selectedIDs = (List<?>) pa.user_values;

                if (selectedIDs.isEmpty()) {
                    plainText = pa.hint_text;
                }

                for (Object o : selectedIDs) {
                    selectedChoices.add(o.toString());
                }
            }

            textList = selectedChoices;
        }

        // Both blocks can run for one attribute: an empty choice list sets textList to an empty
        // list, which adds nothing, and sets plainText to the hint.
        if (textList != null) {
            this.updatePAContainerWithTaggedTexts(paContainer, textList);
        }

        if (plainText != null) {
            TextView plainTextView = (TextView) this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_user_profile_edit_persona_attribute_view_plain_text, null);

            // Uses setHint rather than setText, so the hint appears in the view's hint style and
            // not as a value.
            plainTextView.setHint(plainText);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 4);
            layoutParams.bottomMargin = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 4);
            paContainer.addView(plainTextView, layoutParams);
        }
    }

    /**
     * Adds one tag-styled view per string, in list order, each sized to its content with 4 dp
     * vertical margins; an empty list adds nothing.
     */
    private void updatePAContainerWithTaggedTexts(@NonNull LinearLayout paContainer, List<String> textList)
    {
        for (String text : textList) {
            TextView plainTextView = (TextView) this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_user_profile_edit_persona_attribute_view_tag_text, null);

            plainTextView.setText(text);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 4);
            layoutParams.bottomMargin = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 4);
            paContainer.addView(plainTextView, layoutParams);
        }
    }

    /**
     * Opens a text edit page for the first name unless the user's read_only_fields contains
     * "firstname". In that case a dialog built from the integration's short name is shown, and
     * when the academic account manager returns no integration the tap does nothing.
     */
    private void actionEditFirstName()
    {
        User currentUser = this.controller.getSessionManager().getCurrentUser();

        if (currentUser == null) {
            // Should not happen
            return;
        }

        if (currentUser.read_only_fields.contains("firstname")) {

            IntegrationData integrationData = this.controller.getAcademicAccountManager().getIntegrationInfoWithRegistrationOption();

            if (integrationData != null) {
                String message = this.controller.getMainActivity().getString(R.string.log_in_to_integration_x_to_edit_profile, integrationData.integration_short_name);
                AndroidUtils.showOLLDialog(
                        new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
                        .setMessage(message)
                );
            }
        }
        else {

            // Passes the button's current text plus null, 60 and false, the same arguments the
            // last-name editor uses.
            this.openPage(new AbstractTextFieldValueEditSubPage(this.mainView, this.firstNameButton.getText().toString(), null, 60, false) {

                @Override
                protected int getTitleStringResId()
                {
                    return R.string.first_name;
                }

                /**
                 * Call the view model to take action on the newly set text
                 * 
                 * @param newText
                 * @param _callback
                 *            should be called as soon as the new text is set
                 */
                @Override
                protected void setTextAction(String newText, final Callback<Void> _callback)
                {
                    controller.getWebserviceAPISubController().putCurrentUserFirstName(newText, new PutRequestCallBack<User>() {

                        @Override
                        public void requestResult(User result, int responseCode, String message)
                        {
                            // The edit page's callback gets null whatever result, response code or
                            // message the PUT returns, so it is signalled on failure as well as on
                            // success.
                            _callback.result(null);
                        }
                    });
                }

                @Override
                @NonNull
                public OLLAAppContext getAnalyticsCurrentContext()
                {
                    return OLLAAppContext.PROFILE_USER_FIRST_NAME;
                }
            });
        }
    }

    /**
     * Follows the same flow as actionEditFirstName, checking the "lastname" read-only field and
     * sending through putCurrentUserLastName.
     */
    private void actionEditLastName()
    {
        User currentUser = this.controller.getSessionManager().getCurrentUser();

        if (currentUser == null) {
            // Should not happen
            return;
        }

        if (currentUser.read_only_fields.contains("lastname")) {

            IntegrationData integrationData = this.controller.getAcademicAccountManager().getIntegrationInfoWithRegistrationOption();

            if (integrationData != null) {
                String message = this.controller.getMainActivity().getString(R.string.log_in_to_integration_x_to_edit_profile, integrationData.integration_short_name);
                AndroidUtils.showOLLDialog(
                        new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
                        .setMessage(message)
                );
            }
        }
        else {

            this.openPage(new AbstractTextFieldValueEditSubPage(this.mainView, this.lastNameButton.getText().toString(), null, 60, false) {

                @Override
                protected int getTitleStringResId()
                {
                    return R.string.last_name;
                }

                /**
                 * Call the view model to take action on the newly set text
                 * 
                 * @param newText
                 * @param _callback
                 *            should be called as soon as the new text is set
                 */
                @Override
                protected void setTextAction(String newText, final Callback<Void> _callback)
                {
                    controller.getWebserviceAPISubController().putCurrentUserLastName(newText, new PutRequestCallBack<User>() {

                        @Override
                        public void requestResult(User result, int responseCode, String message)
                        {
                            _callback.result(null);
                        }
                    });
                }

                @NonNull
                @Override
                public OLLAAppContext getAnalyticsCurrentContext()
                {
                    return OLLAAppContext.PROFILE_USER_LAST_NAME;
                }
            });
        }
    }

    private void actionEditBio()
    {
        // No read-only field is checked for the bio. The edit page gets R.string.enter_bio, 128
        // and true where the name editors pass null, 60 and false.
        this.openPage(new AbstractTextFieldValueEditSubPage(this.mainView, this.bioTextButton.getText().toString(), R.string.enter_bio, 128, true) {

            @NonNull
            @Override
            public OLLAAppContext getAnalyticsCurrentContext()
            {
                return OLLAAppContext.EDIT_PROFILE_STATUS;
            }

            @Override
            protected int getTitleStringResId()
            {
                return R.string.edit_bio;
            }

            /**
             * Call the view model to take action on the newly set text
             *
             * @param newText
             * @param _callback
             *            should be called as soon as the new text is set
             */
            @Override
            protected void setTextAction(String newText, final Callback<Void> _callback)
            {
                // Sends the new text as looking_for, the field refreshUIRun shows on the bio
                // button; the callback fires regardless of the PUT outcome.
                controller.getWebserviceAPISubController().putCurrentUserLookingFor(newText, new PutRequestCallBack<User>() {

                    @Override
                    public void requestResult(User result, int responseCode, String message)
                    {
                        _callback.result(null);
                    }
                });
            }
        });
    }

    /**
     * Opens the editor for this attribute and overrides its personaAttributeUpdated hook to
     * refresh this whole page, so the row reflects the saved value.
     */
    private void handlePAClick(@NonNull final PersonaAttribute pa)
    {
        this.openPage(new PersonaAttributeEditSubPage(this.mainView, pa) {

            @Override
            protected void personaAttributeUpdated()
            {
                EditProfileSubPage.this.refreshUI();
            }
        });
    }
}
