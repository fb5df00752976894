/*
 * Edits one text value. initComponents sets up the field from the constructor arguments (length
 * limit, single or multi line, hint) and prefills it; the keyboard is shown when the page is added
 * and hidden when it is removed. Validation compares the trimmed text with the trimmed initial
 * text. An unchanged value only closes the page. A changed one sets settingText, hides the
 * keyboard, shows the wait view and calls setTextAction, whose callback undoes these on the UI
 * thread and closes the page. Subclasses must call that callback once the value is set, or the
 * page stays waiting with validation blocked.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Page editing one text value (a name, the bio...): a text field prefilled with the current value
 * and a validate button that hands the new text to {@link #setTextAction(String, Callback)}, then
 * closes the page once the value is set. Subclasses give the title and the analytics context.
 */
public abstract class AbstractTextFieldValueEditSubPage extends AbstractSubPage {

    private final String initialText;

    @Nullable
    private final Integer hintStringResId;

    private final int maxLength;

    private final boolean multiLine;

    private EditText valueEditText;

    /**
     * Guards against a second validation while the new text is being set
     */
    private boolean settingText = false;

    /**
     * @param mainView the main view
     * @param initialText the text the field starts with
     * @param hintStringResId the hint shown while the field is empty, null for none
     * @param maxLength the maximum number of characters the field takes
     * @param multiLine true to let the text run over several lines
     */
    public AbstractTextFieldValueEditSubPage(MainView mainView, String initialText, @Nullable Integer hintStringResId, int maxLength, boolean multiLine) {
        super(mainView);
        this.initialText = initialText;
        this.hintStringResId = hintStringResId;
        this.maxLength = maxLength;
        this.multiLine = multiLine;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_text_field_value_edit;
    }

    @Override
    public void initComponents(View rootView) {
        this.valueEditText = (EditText) rootView.findViewById(R.id.subpage_text_field_value_edit_edittext);

        // setFilters replaces the whole filter array, so any filters the field already had are
        // dropped and only this length limit applies.
        this.valueEditText.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(this.maxLength)
        });
        if (this.multiLine) {
            this.valueEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            this.valueEditText.setSingleLine(false);
        }
        else {
            this.valueEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            this.valueEditText.setSingleLine(true);
        }
        if (this.hintStringResId != null) {
            this.valueEditText.setHint(this.hintStringResId.intValue());
        }

        // The filter applies to the prefilled text as well, so a longer value is cut to the limit.
        this.valueEditText.setText(this.initialText);
        // Puts the cursor after the last character; the length is read back from the field, which
        // after the length filter may be shorter than initialText.
        this.valueEditText.setSelection(this.valueEditText.getText().length());

        // Nothing loads when the page opens, so the wait view is hidden straight away.
        this.setWaitViewVisible(false);
    }

    @Override
    public void viewAdded() {
        super.viewAdded();
        // Shown only once the view has been added, when the field exists on screen to take the
        // focus.
        AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.valueEditText);
    }

    @Override
    public void viewRemoved() {
        super.viewRemoved();
        AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.view);
    }

    @Override
    protected void actionValidateButton(final OLLAUIActionListenerCallback listenerCallback) {
        // Repeated taps while a request runs are ignored; the flag is reset only in the callback
        // below.
        if (this.settingText) {
            return;
        }
        String newText = this.valueEditText.getText().toString().trim();

        // An unchanged value needs no request.
        if (newText.equals(this.initialText == null ? "" : this.initialText.trim())) {
            // Example: an initial text of " Ann " and an entry of "Ann" are equal once both are
            // trimmed; a null initial text counts as empty, so an empty entry then closes with no
            // request.
            this.closeSubPage();
            listenerCallback.onUIActionCompleted();
            return;
        }

        this.settingText = true;
        AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.view);
        this.setWaitViewVisible(true);

        this.setTextAction(newText, new Callback<Void>() {
            @Override
            public void result(Void unused) {
                // The request callback may come from another thread.
                AbstractTextFieldValueEditSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AbstractTextFieldValueEditSubPage.this.settingText = false;
                        AbstractTextFieldValueEditSubPage.this.setWaitViewVisible(false);
                        AbstractTextFieldValueEditSubPage.this.closeSubPage();
                        listenerCallback.onUIActionCompleted();
                    }
                });
            }
        });
    }

    /**
     * Sets the newly entered text (for example through the web service)
     *
     * @param newText the text entered, trimmed
     * @param _callback should be called as soon as the new text is set
     */
    protected abstract void setTextAction(String newText, Callback<Void> _callback);

}
