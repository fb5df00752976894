package com.dravizo.view.page.onboarding.setup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.OLLRippleTouchFeedbackView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The selected value is the handler's own mutable selection list, shared by reference with
 * getSelectedValue() callers.
 */
public class PersonaAttributeMultiChoiceHandler extends AbstractSetupHandler<List<String>> {
	
	/** the minimum number of choices a multi-choice can have */
	static final int MINIMUM_CHOICES_COUNT = 3;

	private OLLArrayAdapter<String> choicesListAdapter;
	private TextView nextButton;
	@NonNull
	private final List<String> currentlySelectedChoices = new ArrayList<String>();
	
	
	
	
	/**
	 * Creates the PersonaAttributeMultiChoiceHandler
	 * 
	 * @param choices : the available choices
	 */
	public PersonaAttributeMultiChoiceHandler(@NonNull MainView mainView, @NonNull AbstractSubPage parentPage, @Nullable OLLViewPagerWrapper viewPagerWrapper, @NonNull List<String> choices) {
		// Starts with no prior selection, so no value is stored until the user toggles a choice.
		this(mainView, parentPage, viewPagerWrapper, choices, null);
	}
	
	/**
	 * Creates the PersonaAttributeMultiChoiceHandler
	 * 
	 * @param choices : the available choices
	 * @param currentUserValues : the choices already selected by the user, if any
	 */
	public PersonaAttributeMultiChoiceHandler(@NonNull MainView mainView, @NonNull AbstractSubPage parentPage, @Nullable OLLViewPagerWrapper viewPagerWrapper,
		@NonNull List<String> choices, @Nullable List<String> currentUserValues) {
		super(mainView, parentPage, viewPagerWrapper);
		
		// if there are any user values, check them
		if (currentUserValues != null) {
			// Previous values are taken as valid without checking them against
			// MINIMUM_CHOICES_COUNT or against the available choices.
			this.currentlySelectedChoices.addAll(currentUserValues);
			this.selectedValueChanged(this.currentlySelectedChoices);
			this.setValueValid(true);
		}
			
		
		// populate the adapter with all available choices
		for (String option : choices) {
			// choicesListAdapter exists here because initializeView already ran inside the
			// superclass constructor.
			this.choicesListAdapter.add(option);
		}
		this.choicesListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.subpage_onboarding_setup_priorities;
	}

	@Override
	protected void initializeView(View view) {
		((TextView) view.findViewById(R.id.subpage_onboarding_setup_priorities_subtitle_textview)).setText(this.controller.getMainActivity().getString(R.string.select_at_least_x, MINIMUM_CHOICES_COUNT));
		ListView fieldsListView = (ListView) view.findViewById(R.id.subpage_onboarding_setup_priorities_listview);
		fieldsListView.setDividerHeight(0);
		this.nextButton = (TextView) view.findViewById(R.id.subpage_onboarding_setup_priorities_next_button);
		
		// moves to the next tab
		this.nextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SETUP_NEXT) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiListenerCallback) {
				PersonaAttributeMultiChoiceHandler.this.animateToNext();
			}
		});
		
		// if we are not in a view pager, we hide the next button
		if (this.viewPagerWrapper == null) {
			// Outside a pager there is nowhere to advance to, so the next button is hidden.
			this.nextButton.setVisibility(View.GONE);
		}
		
		// creates and initializes the array adapter along with its self-updating viewholders
		this.choicesListAdapter = new OLLArrayAdapter<String>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				final String item = this.getItem(position);
				// Selection is looked up by string equality, so duplicate choice strings share one
				// selection state.
				boolean isPriorityCurrentlySelected =  PersonaAttributeMultiChoiceHandler.this.currentlySelectedChoices.contains(item);
				assert item != null;
				
				// obtain the view-holder
				SelectablePriorityViewHolder viewHolder = SelectablePriorityViewHolder.getViewHolder(PersonaAttributeMultiChoiceHandler.this.mainView, parent, convertView, new Tuple2NN<Boolean, String>(isPriorityCurrentlySelected, item));
				
				// processes selection and deselection
				viewHolder.mainButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SETUP_PRIORITY_SELECTION) {
					@Override
					public void onClickImpl(View _v, OLLAUIActionListenerCallback uiListenerCallback) {
						int currentSelectionState = 1;
						// selected already? just deselect
						if (PersonaAttributeMultiChoiceHandler.this.currentlySelectedChoices.contains(item)) {
							// Removes one occurrence; add below only runs when the item is absent,
							// so each choice appears at most once.
							PersonaAttributeMultiChoiceHandler.this.currentlySelectedChoices.remove(item);
							currentSelectionState = 0;
							
						// not selected yet, save the selection
						} else {
							PersonaAttributeMultiChoiceHandler.this.currentlySelectedChoices.add(item);
						}
						
						// Analytics event
						uiListenerCallback.onUIActionCompleted(currentSelectionState == 0 ? 0 : 1);
						
						// refreshes UI
						notifyDataSetChanged();
						// Re-stores the selection and re-evaluates validity after every toggle,
						// e.g. the third distinct pick enables next.
						PersonaAttributeMultiChoiceHandler.this.updateUIState();
					}
				});
				
				// returns the global view
				return viewHolder.rootView;
			}

			@Override
			protected boolean ollIsEnabled(int position) {
				// Rows are disabled so taps reach only the row button's own listener.
				return false;		//the rows themselves are not clickable, selection goes through the row button
			}

		};
		fieldsListView.setAdapter(this.choicesListAdapter);
	}

	@Override
	public void setLastState() {
		this.nextButton.setText(this.controller.getMainActivity().getString(R.string.lets_get_started));
	}
	
	/**
	 * Updates enabling/disabling UI status
	 */
	private void updateUIState(){
		// Valid only at three or more selections; fewer keeps next disabled but still stores the
		// partial list.
		boolean isValid = this.currentlySelectedChoices.size() >= MINIMUM_CHOICES_COUNT;
		this.nextButton.setEnabled(isValid);
		this.selectedValueChanged(this.currentlySelectedChoices);
		this.setValueValid(isValid);
	}
	
	/**
	 * View holder for a selectable choice row
	 *
	 */
	public static final class SelectablePriorityViewHolder extends AbstractOLLViewHolder<Tuple2NN<Boolean, String>>{

		/** field main button with name and selection status for this priority*/
		public final OLLButton mainButton = (OLLButton) this.rootView.findViewById(R.id.subpage_onboarding_setup_priorities_listview_item_button);

		/**
		 * Creates the SelectablePriorityViewHolder
		 */
		public SelectablePriorityViewHolder(@NonNull MainView _mainView, ViewGroup _parent) {
			super(_mainView, _parent);
		}

		/**
		 * Returns the view holder for a selectable choice row
		 * 
		 * @param mainView : mainView
		 * @param parent : the parent view group
		 * @param convertView : the optional convert view
		 * @param mainButtonState : the first item defines the selection state
		 * @return the view holder
		 */
		public static SelectablePriorityViewHolder getViewHolder(MainView mainView, ViewGroup parent, View convertView, Tuple2NN<Boolean, String> mainButtonState) {
			return AbstractOLLViewHolder.getViewHolder(SelectablePriorityViewHolder.class, mainView, parent, convertView, mainButtonState);
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.subpage_onboarding_setup_priorities_listview_item;
		}

		@Override
		protected void setViewHolderContent(Tuple2NN<Boolean, String> viewData) {
			// Style 6 with white text marks a selected row; style 7 with gray text marks an
			// unselected one.
			int buttonStyle = 6;		//selected
			int textColor = 0xFFFFFFFF;
			if (!Boolean.TRUE.equals(viewData.get1())) {			//not selected
				buttonStyle = 7;
				textColor = AndroidUtils.getColor(this.controller.getMainActivity(), R.color.gray);
			}
			this.mainButton.setOllStyle(new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, buttonStyle));
			this.mainButton.setTextColor(textColor);
			this.mainButton.setText(viewData.get2());
		}

	}

}
