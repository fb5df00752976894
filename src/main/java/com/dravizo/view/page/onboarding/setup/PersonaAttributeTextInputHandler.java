/*
 * Onboarding step that asks one question and takes free text as the answer. Every edit runs
 * textChanged through a TextWatcher. textChanged stores the trimmed text as the selected value, or
 * null when it is blank, and always marks the value valid. An empty answer therefore never blocks
 * moving on. As in the single-choice handler, the next button calls animateToNext and is hidden
 * outside a view pager.
 */
package com.dravizo.view.page.onboarding.setup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Setup handler for a persona attribute answered with free text. The selected value is the entered text.
 */
public class PersonaAttributeTextInputHandler extends AbstractSetupHandler<String> {

	/**
	 * The constructor uses these right after super(...), so they must be assigned during it. An
	 * initializer on them would run afterwards and clear them.
	 */
	private TextView questionTextView;
	private EditText inputEditText;
	private TextView nextButton;

	/**
	 * Creates the PersonaAttributeTextInputHandler
	 *
	 * @param displayText : the question shown above the input
	 */
	public PersonaAttributeTextInputHandler(@NonNull MainView mainView, @NonNull AbstractSubPage parentPage, @Nullable OLLViewPagerWrapper viewPagerWrapper, @NonNull String displayText) {
		this(mainView, parentPage, viewPagerWrapper, displayText, null);
	}

	/**
	 * Creates the PersonaAttributeTextInputHandler
	 *
	 * @param displayText : the question shown above the input
	 * @param currentUserValue : the text already given by the user, if any
	 */
	public PersonaAttributeTextInputHandler(@NonNull MainView mainView, @NonNull AbstractSubPage parentPage, @Nullable OLLViewPagerWrapper viewPagerWrapper,
		@NonNull String displayText, @Nullable String currentUserValue) {
		super(mainView, parentPage, viewPagerWrapper);

		this.questionTextView.setText(displayText);
		// Setting the text already fires the watcher, which calls textChanged.
		if (currentUserValue != null) {
			this.inputEditText.setText(currentUserValue);
		}
		// This call covers the case with no previous value, where the watcher has not run yet. It
		// stores null and marks the value valid.
		this.textChanged();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.subpage_onboarding_setup_text_input;
	}

	@Override
	protected void initializeView(View view) {
		this.questionTextView = (TextView) view.findViewById(R.id.subpage_onboarding_setup_text_input_question_textview);
		this.inputEditText = (EditText) view.findViewById(R.id.subpage_onboarding_setup_text_input_edittext);
		this.nextButton = (TextView) view.findViewById(R.id.subpage_onboarding_setup_text_input_next_button);

		this.inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				PersonaAttributeTextInputHandler.this.textChanged();
			}
		});

		// moves to the next tab
		this.nextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SETUP_NEXT) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiListenerCallback) {
				PersonaAttributeTextInputHandler.this.animateToNext();
			}
		});

		// if we are not in a view pager, we hide the next button
		if (this.viewPagerWrapper == null) {
			this.nextButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void setLastState() {
		this.nextButton.setText(this.controller.getMainActivity().getString(R.string.lets_get_started));
	}

	/**
	 * Stores the entered text; an empty answer is left unanswered and can be skipped.
	 */
	private void textChanged() {
		// For example, "  Paris " is stored as "Paris", while "   " becomes empty and is stored as
		// null.
		String text = this.inputEditText.getText().toString().trim();
		if (text.length() > 0) {
			this.selectedValueChanged(text);
		} else {
			this.selectedValueChanged(null);
		}
		// The value is always marked valid, so the step never waits for input.
		this.setValueValid(true);
	}
}
