/*
 * Lets the user add a school email address, accepting it only when it ends in "@" plus one of the
 * official suffixes given to the constructor, and lists those suffixes as rows. Each edit goes
 * through afterTextChanged, which copies the text into currentTextInput and calls refreshUIState;
 * that posts refreshUIStateRun to the UI thread, which toggles the save button and rebinds the
 * rows so each suffix the text ends with turns green. Saving shows the wait view and sends a PUT
 * adding the address as a secondary email. A returned user closes the page; most failures show an
 * error dialog.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.AndroidUtils.OLLDialogParams;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

import java.util.List;

public class AddSchoolEmailSubPage extends AbstractSubPage {
    
    private EditText emailTextInput;
    
    /**
     * Latest text of the input, read while binding rows to pick each row's highlight; it starts
     * empty, so no row is highlighted before the first edit.
     */
    private String currentTextInput = "";
    
    private OLLArrayAdapter<String> emailListViewAdapter;
    
    /**
     * Visible only while the input passes all three checks in refreshUIStateRun.
     */
    private View saveButton;
    
    /**
     * Suffixes without a leading "@"; they drive both the save check and the displayed rows.
     */
    private final List<String> officialEmailSuffixes;
    
    
    /**
     * Constructor
     * 
     * @param _mainView the main view
     * @param _officialEmailSuffixes the list of official email suffixes
     */
    public AddSchoolEmailSubPage(MainView _mainView, List<String> _officialEmailSuffixes) {
        super(_mainView);
        this.officialEmailSuffixes = _officialEmailSuffixes;
    }
    
    
    /**
     * @param _email
     * @return true if the provided email matches with one of the official school email address, false otherwise
     */
    private boolean matchesOfficialSchoolEmails (@NonNull String _email) {
        
        for (String suffix : this.officialEmailSuffixes) {
            if (_email.endsWith("@" + suffix)) {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Refresh the UI state based on the current user input & resources. This method can be called from another thread.
     */
    private void refreshUIState () {
        
        // The PUT callback in saveButtonAction also ends up here, so the view changes run inside a
        // Runnable on the activity's UI thread.
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run () {
                refreshUIStateRun();
            }
        });
        
    }
    
    /**
     * Refresh the UI state based on the current user input & resources.
     */
    private void refreshUIStateRun () {
        // Show the save button iff the text input is a valid email that matches one of the official email suffixes
        String emailString = this.emailTextInput.getText().toString();
        if (Utils.isStringNullOrEmpty(emailString) == false && Utils.isValidEmailString(emailString) && this.matchesOfficialSchoolEmails(emailString)) {
            this.saveButton.setVisibility(View.VISIBLE);
        }
        else {
            this.saveButton.setVisibility(View.GONE);
        }
        
        // Rebinding every row makes ollGetView re-run its endsWith test against the new
        // currentTextInput.
        this.emailListViewAdapter.notifyDataSetChanged();
        
        // Also hides the wait view shown by saveButtonAction, because the response handler calls
        // refreshUIState.
        this.setWaitViewVisible(false);
    }
    
    /**
     * Save button action
     */
    private void saveButtonAction () {
        String enteredEmail = this.emailTextInput.getText().toString();
        this.setWaitViewVisible(true);
        
        this.controller.getWebserviceAPISubController().putCurrentUserSecondaryEmailAdd(enteredEmail, new PutRequestCallBack<User>() {
            @Override
            protected void requestResult (@Nullable User _userPostResult, int _httpErrorCode, String _errorMessage) {
                // Once the page is killed, the response is dropped so no views or dialogs are
                // touched.
                if (AddSchoolEmailSubPage.this.killed) {
                    return;
                }
                
                refreshUIState();
                
                // A failure with code -1 or 409 shows no dialog and leaves the page open. Any
                // other failure shows the error message, and a returned user closes the page.
                if (_userPostResult == null && _httpErrorCode != -1 && _httpErrorCode != 409) {
                    AndroidUtils.showOLLDialog(new OLLDialogParams(AddSchoolEmailSubPage.this.controller.getMainActivity()).setMessage(R.string.error_adding_email_address));
                }
                else if (_userPostResult != null) {
                    AddSchoolEmailSubPage.this.closeSubPage();
                }
            }
        });
    }
    
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext () {
        return OLLAAppContext.ADD_SCHOOL_EMAIL;
    }
    
    @Override
    protected int getLayoutID () {
        return R.layout.subpage_add_school_email;
    }
    
    @Override
    protected int getTitleStringResId () {
        return R.string.add_school_email;
    }
    
    @Override
    protected void initComponents (View _view) {
        this.emailTextInput = (EditText) _view.findViewById(R.id.subpage_add_school_email_text_input);
        ListView emailsListView = (ListView) _view.findViewById(R.id.subpage_add_school_email_listview);
        emailsListView.setDividerHeight(0);
        this.saveButton = _view.findViewById(R.id.subpage_add_school_email_save_button);
        
        this.emailTextInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged (Editable s) {
                // Copied here so the adapter can read the text when it rebinds rows during the
                // refresh that follows.
                AddSchoolEmailSubPage.this.currentTextInput = AddSchoolEmailSubPage.this.emailTextInput.getText().toString();
                
                AddSchoolEmailSubPage.this.refreshUIState();
            }
            
        });
        
        // initialize list view adapter
        this.emailListViewAdapter = new OLLArrayAdapter<String>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
            
            @Override
            @NonNull
            public View ollGetView (int _position, View _convertView, ViewGroup _parent) {
                String email = this.getItem(_position);
                assert email != null;
                
                // The row turns green when the input ends with this row's "@suffix". No email
                // validity check is made, so typing just "@school.edu" highlights the row while
                // the save button stays hidden.
                View result = SchoolEmailViewHolder.getViewHolderRootView(AddSchoolEmailSubPage.this.mainView, _parent, _convertView, email, AddSchoolEmailSubPage.this.currentTextInput.endsWith(email));
                assert result != null;
                return result;
            }
            
            @Override
            protected boolean ollIsEnabled (int _position) {
                // Every position reports not enabled, so the rows only display the suffixes.
                return false;
            }
            
        };
        
        // Rows keep the order of the suffix list and carry the same "@" prefix as the save check.
        for (String suffix : this.officialEmailSuffixes) {
            this.emailListViewAdapter.add("@" + suffix);
        }
        
        emailsListView.setAdapter(this.emailListViewAdapter);
        
        this.saveButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SAVE_BUTTON) {
            
            @Override
            public void onClickImpl (View _view, OLLAUIActionListenerCallback _callback) {
                AddSchoolEmailSubPage.this.saveButtonAction();
                // Reports completion as soon as the request is sent, not when the response
                // arrives.
                _callback.onUIActionCompleted();
            }
        });
        
        // The first refresh hides the save button for the empty input and hides the wait view.
        this.refreshUIState();
        
    }
    
    
    /**
     * This view holder displays a school email suffix, highlighted when the current input matches it.
     * 
     */
    public static class SchoolEmailViewHolder extends AbstractOLLViewHolder<String> {
        
        /** The text view used to display the email */
        public final TextView displayTextView;
        
        
        /**
         * Constructor
         * 
         * @param _mainView
         * @param _parent
         */
        public SchoolEmailViewHolder (@NonNull MainView _mainView, ViewGroup _parent) {
            super(_mainView, _parent);
            // rootView is set by the superclass constructor before this lookup.
            this.displayTextView = (TextView) this.rootView.findViewById(R.id.component_school_email_list_element_display_textview);
        }
        
        @Override
        protected int getLayoutResId () {
            return R.layout.component_school_email_list_element_display;
        }
        
        
        /**
         * @param _mainView
         * @param _parent
         * @param _convertView
         * @param _email
         * @param _isMatching
         * @return the view holder root view for the provided parameters.
         */
        public static View getViewHolderRootView (MainView _mainView, ViewGroup _parent, View _convertView, String _email, boolean _isMatching) {
            // Returns null when the helper gives no holder; the adapter asserts the result is
            // non-null.
            SchoolEmailViewHolder viewHolder = AbstractOLLViewHolder.getViewHolder(SchoolEmailViewHolder.class, _mainView, _parent, _convertView, _email);
            if (viewHolder != null) {
                viewHolder.setMatching(_isMatching);
                return viewHolder.rootView;
            }
            return null;
        }
        
        /**
         * Green background for a matching suffix, gray otherwise, set on every bind so recycled
         * rows never keep a stale colour.
         */
        public void setMatching (boolean _isMatching) {
            if (_isMatching) {
                this.displayTextView.setBackgroundResource(R.drawable.background_round_green);
            }
            else {
                this.displayTextView.setBackgroundResource(R.drawable.background_round_gray);
            }
        }
        
        @Override
        protected void setViewHolderContent (String _email) {
            this.displayTextView.setText(_email);
        }
        
    }
    
}
