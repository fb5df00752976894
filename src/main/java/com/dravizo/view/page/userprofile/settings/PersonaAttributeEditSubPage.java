/*
 * Edits a single persona attribute in its own sub page and saves it through the web service. Once
 * the view is added, the attribute's value_type picks a setup handler (single choice, text input
 * or multi choice) seeded with the current user_values. The handler's inflated view fills the edit
 * container, and its validity reports drive the validate button. Validating sends the handler's
 * selected value paired with the attribute id; on success it calls personaAttributeUpdated and
 * closes the page.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.PersonaAttribute;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.onboarding.setup.AbstractSetupHandler;
import com.dravizo.view.page.onboarding.setup.PersonaAttributeMultiChoiceHandler;
import com.dravizo.view.page.onboarding.setup.PersonaAttributeSingleChoiceHandler;
import com.dravizo.view.page.onboarding.setup.PersonaAttributeTextInputHandler;

import java.util.ArrayList;
import java.util.List;

class PersonaAttributeEditSubPage extends AbstractSubPage
{
    @NonNull
    private final PersonaAttribute personaAttribute;
    private FrameLayout editContainer;

    @Nullable
    private AbstractSetupHandler setupHandler = null;

    /**
     * Creates a new PersonaAttributeEditSubPage
     */
    public PersonaAttributeEditSubPage(MainView mainView, @NonNull PersonaAttribute personaAttribute)
    {
        super(mainView);
        this.personaAttribute = personaAttribute;
    }

    @Override
    protected int getLayoutID()
    {
        return R.layout.subpage_persona_attribute_edit;
    }

    @Override
    protected void initComponents(View inflatedView)
    {
        this.editContainer = (FrameLayout) inflatedView.findViewById(R.id.subpage_persona_attribute_edit_container);
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext()
    {
        return OLLAAppContext.EDIT_PERSONA_ATTRIBUTE;
    }

    @Override
    protected String getTitleString()
    {
        return this.personaAttribute.title;
    }

    @Override
    protected void actionValidateButton(OLLAUIActionListenerCallback callback)
    {
        // Returns without sending while there is no handler or no selected value. The request
        // carries a one-element list of (attribute id, value). Only a Boolean.TRUE result calls
        // the hook and closes the page; false or null just hides the wait view and leaves the page
        // open.
        if (this.setupHandler == null) {
            return;
        }
        Object selectedValue = this.setupHandler.getSelectedValue();

        if (selectedValue == null) {
            return;
        }

        this.setWaitViewVisible(true);

        ArrayList<Tuple2NN<Integer, Object>> personaAttributeData = new ArrayList<>();
        personaAttributeData.add(new Tuple2NN<Integer, Object>(this.personaAttribute.id, selectedValue));
        this.controller.getWebserviceAPISubController().setCurrentUserPersonaAttributeData(personaAttributeData, new Callback<Boolean>() {

            @Override
            public void result(@Nullable Boolean success)
            {
                setWaitViewVisible(false);
                if (Boolean.TRUE.equals(success)) {
                    PersonaAttributeEditSubPage.this.personaAttributeUpdated();
                    closeSubPage();
                }
            }
        });
    }

    /**
     * Package-private hook with an empty body, called after a successful save and before the page
     * closes; EditProfileSubPage overrides it to refresh itself.
     */
    void personaAttributeUpdated()
    {
    }

    @Override
    public void viewAdded()
    {
        // Validate starts disabled for the two choice types until the handler reports a valid
        // selection, and starts enabled for free text.
        if (this.personaAttribute.value_type == 2) {
            this.setValidateButtonEnabled(false);
            // The first element of an ArrayList user_values, as a string, is the preselected
            // choice. A null value, another type, an empty list or a null first element gives no
            // preselection.
            String valueId =
                    this.personaAttribute.user_values instanceof ArrayList && ((ArrayList<?>) this.personaAttribute.user_values).size() > 0
                            && ((ArrayList<?>) this.personaAttribute.user_values).get(0) != null
                                    ? ((ArrayList<?>) this.personaAttribute.user_values).get(0).toString() : null;
            this.setupHandler = new PersonaAttributeSingleChoiceHandler(this.mainView, this, null, this.personaAttribute.display_text, this.personaAttribute.choices, valueId) {

                @Override
                protected void setValueValid(boolean isValid)
                {
                    PersonaAttributeEditSubPage.this.setValidateButtonEnabled(isValid);
                };
            };
        }
        else if (this.personaAttribute.value_type == 1) {
            this.setValidateButtonEnabled(true);
            this.setupHandler = new PersonaAttributeTextInputHandler(this.mainView, this, null, this.personaAttribute.display_text, this.personaAttribute.user_values != null ? this.personaAttribute.user_values.toString() : "") {

                @Override
                protected void setValueValid(boolean isValid)
                {
                    PersonaAttributeEditSubPage.this.setValidateButtonEnabled(isValid);
                };
            };
        }
        else if (this.personaAttribute.value_type == 3) {
            this.setValidateButtonEnabled(false);
            ArrayList<String> selectedValueIds = new ArrayList<>();

            // A null user_values makes addAll throw, and a non-list one fails the cast; catching
            // either leaves the selection empty so the editor still opens.
            try {
                selectedValueIds.addAll((List<String>) this.personaAttribute.user_values);
            }
            catch (Throwable t) {
                t.printStackTrace();
            }

            this.setupHandler = new PersonaAttributeMultiChoiceHandler(this.mainView, this, null, this.personaAttribute.choices, selectedValueIds) {

                @Override
                protected void setValueValid(boolean isValid)
                {
                    PersonaAttributeEditSubPage.this.setValidateButtonEnabled(isValid);
                }
            };
        }

        // Any value_type other than 1, 2 or 3 leaves setupHandler null and closes the page right
        // away.
        if (this.setupHandler == null) {
            // Unhandled value type
            this.closeSubPage();
        }
        else {
            this.editContainer.addView(this.setupHandler.inflatedView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            this.setWaitViewVisible(false);
        }
    }
}
