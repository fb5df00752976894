/*
 * Onboarding step where the user picks exactly one answer from a list of choices. The constructor
 * fills the adapter and restores a previous answer if it is still among the choices. Each row's
 * button replaces the selected value and redraws the list. The selection is held in the parent
 * handler through selectedValueChanged and getSelectedValue. updateUIState keeps the next button
 * enabled and the value valid only while something is selected. The next button moves on only
 * inside a view pager and is hidden otherwise.
 */
package com.dravizo.view.page.onboarding.setup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.List;

/**
 * Setup handler for a persona attribute answered with one of its choices. The selected value is the chosen choice.
 */
public class PersonaAttributeSingleChoiceHandler extends AbstractSetupHandler<String> {

	/**
	 * The constructor uses these right after super(...), so they must be assigned while the super
	 * constructor runs. They have no initializers, since an initializer such as = null would run
	 * after super returns and wipe them.
	 */
	private OLLArrayAdapter<String> choicesListAdapter;
	private TextView nextButton;
	private TextView questionTextView;

	/**
	 * Creates the PersonaAttributeSingleChoiceHandler
	 *
	 * @param displayText : the question shown above the choices
	 * @param choices : the available choices
	 */
	public PersonaAttributeSingleChoiceHandler(@NonNull MainView mainView, @NonNull AbstractSubPage parentPage, @Nullable OLLViewPagerWrapper viewPagerWrapper,
		@NonNull String displayText, @NonNull List<String> choices) {
		this(mainView, parentPage, viewPagerWrapper, displayText, choices, null);
	}

	/**
	 * Creates the PersonaAttributeSingleChoiceHandler
	 *
	 * @param displayText : the question shown above the choices
	 * @param choices : the available choices
	 * @param currentUserValue : the choice already selected by the user, if any
	 */
	public PersonaAttributeSingleChoiceHandler(@NonNull MainView mainView, @NonNull AbstractSubPage parentPage, @Nullable OLLViewPagerWrapper viewPagerWrapper,
		@NonNull String displayText, @NonNull List<String> choices, @Nullable String currentUserValue) {
		super(mainView, parentPage, viewPagerWrapper);

		// The question text and the choices are set in the constructor, after the view is built.
		this.questionTextView.setText(displayText);

		// populate the adapter with all available choices
		for (String option : choices) {
			this.choicesListAdapter.add(option);
		}
		// Duplicate entries in the choices are added as separate rows.
		this.choicesListAdapter.notifyDataSetChanged();

		// the previous answer is kept only when it is still one of the choices
		if (currentUserValue != null && choices.contains(currentUserValue)) {
			this.selectedValueChanged(currentUserValue);
		}
		// This runs even without a restored answer, so the next button starts disabled when
		// nothing is selected.
		this.updateUIState();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.subpage_onboarding_setup_priorities;
	}

	@Override
	protected void initializeView(View view) {
		this.questionTextView = (TextView) view.findViewById(R.id.subpage_onboarding_setup_priorities_subtitle_textview);
		ListView fieldsListView = (ListView) view.findViewById(R.id.subpage_onboarding_setup_priorities_listview);
		fieldsListView.setDividerHeight(0);
		this.nextButton = (TextView) view.findViewById(R.id.subpage_onboarding_setup_priorities_next_button);

		// moves to the next tab
		this.nextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SETUP_NEXT) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiListenerCallback) {
				PersonaAttributeSingleChoiceHandler.this.animateToNext();
			}
		});

		// if we are not in a view pager, we hide the next button
		if (this.viewPagerWrapper == null) {
			this.nextButton.setVisibility(View.GONE);
		}

		this.choicesListAdapter = new OLLArrayAdapter<String>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				final String item = this.getItem(position);
				assert item != null;
				// A row is drawn as selected when its text equals the current value. If two
				// choices share the same text, both would appear selected.
				boolean isChoiceSelected = item.equals(PersonaAttributeSingleChoiceHandler.this.getSelectedValue());

				// The row view holder is borrowed from the multi-choice handler and given the
				// selected flag together with the label.
				PersonaAttributeMultiChoiceHandler.SelectablePriorityViewHolder viewHolder = PersonaAttributeMultiChoiceHandler.SelectablePriorityViewHolder.getViewHolder(PersonaAttributeSingleChoiceHandler.this.mainView, parent, convertView, new Tuple2NN<Boolean, String>(isChoiceSelected, item));

				// selecting a choice replaces the previous one
				viewHolder.mainButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SETUP_PRIORITY_SELECTION) {
					@Override
					public void onClickImpl(View _v, OLLAUIActionListenerCallback uiListenerCallback) {
						// The listener is rebuilt on each bind and captures this row's item, so a
						// recycled row always selects the choice it currently shows. Redrawing the
						// whole list clears the mark from the previously selected row.
						PersonaAttributeSingleChoiceHandler.this.selectedValueChanged(item);
						uiListenerCallback.onUIActionCompleted(1);
						notifyDataSetChanged();
						PersonaAttributeSingleChoiceHandler.this.updateUIState();
					}
				});

				return viewHolder.rootView;
			}

			@Override
			protected boolean ollIsEnabled(int position) {
				return false;		//the rows themselves are not clickable, selection goes through the row button
			}
		};
		fieldsListView.setAdapter(this.choicesListAdapter);
	}

	@Override
	public void setLastState() {
		// Only the label changes here; the button still calls animateToNext.
		this.nextButton.setText(this.controller.getMainActivity().getString(R.string.lets_get_started));
	}

	/**
	 * Updates enabling/disabling UI status: a choice must be selected
	 */
	private void updateUIState() {
		// There is no other rule: any selected choice counts as valid.
		boolean isValid = this.getSelectedValue() != null;
		this.nextButton.setEnabled(isValid);
		this.setValueValid(isValid);
	}
}
