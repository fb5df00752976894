package com.dravizo.view.page.onboarding.setup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnPageChangeListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLHorizontalProgressBar;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.service.ABTestingManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLABackgroundEvent;
import com.dravizo.studentlifemobileapi.resource.PersonaAttribute;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

public class OnBoardingSetupSubPage extends AbstractSubPage {
	
	private OLLHorizontalProgressBar progressBar;
	private TextView counterTextView;
	private OLLViewPagerWrapper viewPagerWrapper;
	
	/** the profile picture handler, null if it was not added (the user already has an avatar) */
	@Nullable
	private SetupProfilePictureHandler profilePictureHandler;
	
	/** This stores all the handlers (profile picture handler + all PersonaAttribute handlers) to be displayed*/
	private ArrayList<Tuple2NN<Integer, AbstractSetupHandler>> setupHandlers;
	
	/**
	 * Guards refreshUIRun so handlers are built only once even though refreshUI runs from both
	 * initComponents and viewDisplayed.
	 */
	private boolean resourceLoaded = false;

	
	
	
	/**
	 * Creates the OnBoardingSetupSubPage
	 */
	public OnBoardingSetupSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	
	
	
	@Override
	protected void actionBackButton(OLLAUIActionListenerCallback uiListenerCallback) {
		// Back never closes the page; it only steps the pager back, and on the first page it does
		// nothing.
		this.interceptBackButtonAction();
	}
	
	@Override
	public boolean canBeClosedWithBackButton() {
		return false;
	}
	
	@Override
	public void closeSubPage() {
		this.controller.getAnalyticsManager().recordNewBackgroundEvent(OLLABackgroundEvent.USER_ONBOARDING_SETUP_COMPLETED);
		super.closeSubPage();
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ONBOARDING_SETUP;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_onboarding_setup;
	}
	
	@Override
	public int getOutAnimation() {
		return 3;
	}
	
	/**
	 * @return the requested soft-input mode: pan on small screens, resize otherwise
	 */
	@Override
	protected int getSoftInputMode() {
		// adjust resize
		int keyboardOpenAdjustMode = 16;

		// if the device is in small screen size mode
		if (this.controller.getMainActivity().getWindow().getDecorView().getMeasuredHeight() < AndroidUtils.dipToPixels(this.controller.getMainActivity(), 448.0F)) {
			// adjust pan: scroll the panel instead of resizing the view when the keyboard is open
			keyboardOpenAdjustMode = 32;
		}

		// 16 requests resize and 32 requests pan; pan is chosen when the window is shorter than
		// 448dp.
		return keyboardOpenAdjustMode;
	}
	
	@Override
	protected void initComponents(View pageView) {
		this.progressBar = (OLLHorizontalProgressBar) pageView.findViewById(R.id.header_onboarding_setup_horizontal_progressbar);
		this.counterTextView = (TextView) pageView.findViewById(R.id.header_onboarding_setup_counter_textview);
		
		this.viewPagerWrapper = (OLLViewPagerWrapper) pageView.findViewById(R.id.subpage_onboarding_setup_viewpager);
		// Swiping is disabled so pages change only through the handlers' next/previous actions,
		// which drive validation and submission.
		this.viewPagerWrapper.setSwipeable(false);
		
		this.setupHandlers = new ArrayList<Tuple2NN<Integer, AbstractSetupHandler>>();
		
		
		// adds the progress bar update listener when view page changes
		this.viewPagerWrapper.setOnPageChangeListener(new OLLAOnPageChangeListener(this.viewPagerWrapper) {
			@Override
			protected void onPageChangedImpl(int pageIndex) {
				super.onPageChangedImpl(pageIndex);
				OnBoardingSetupSubPage.this.updateCounterViewsRun();
				
				@SuppressWarnings("rawtypes")
				AbstractSetupHandler newHandler = OnBoardingSetupSubPage.this.setupHandlers.get(pageIndex).get2();
				newHandler.onAnimatedTo();
			}
		});
		
		this.refreshUI();
	}
	
	@Override
	public boolean interceptBackButtonAction() {
		if (this.viewPagerWrapper != null) {
			int currentViewPagerIndex = this.viewPagerWrapper.getCurrentPageByIndex();
			
			if (currentViewPagerIndex > 0) {
				@SuppressWarnings("rawtypes")
				AbstractSetupHandler setupHandler = this.setupHandlers.get(currentViewPagerIndex).get2();
				setupHandler.animateToPrevious();
				
				this.updateCounterViewsRun();
				return true;
			}
			return false;
		}
		
		// With no pager yet, the back action is still reported as handled so the page stays open.
		return true;
	}
	
	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}
	
	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
		this.controller.getWebserviceAPISubController().getPersonaAttributes(new Callback<List<PersonaAttribute>>() {
			@Override
			public void result(@Nullable final List<PersonaAttribute> result) {
				if (result == null) {
					// On a failed attribute fetch the refresh ends without adding tabs, and
					// resourceLoaded stays false so a later refresh can retry.
					_refreshEndRunnable.run();
				} else {
					// The callback may arrive off the UI thread; views and handler lists are only
					// touched on the UI thread.
					OnBoardingSetupSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							OnBoardingSetupSubPage.this.refreshUIRun(result);
						}
					});
				}
			}
		});
	}
	
	@Override
	public void viewDisplayed() {
		super.viewDisplayed();
		this.refreshUI();
	}
	
	/**
	 * Adds view pager tab views
	 * 
	 * @param existingPersonaAttributes : the persona attributes to ask for
	 */
	private void refreshUIRun(@NonNull List<PersonaAttribute> existingPersonaAttributes) {
		
		// this is to prevent adding the resource twice in case it was called twice before even being displayed
		if (this.resourceLoaded) {
			return;
		}
		this.resourceLoaded = true;
		
		this.setWaitViewVisible(false);
		
		// profile picture tab 
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		// A missing session user is treated like one without an avatar, so the picture step is
		// shown.
		if (currentUser == null || !currentUser.has_avatar) {
			this.profilePictureHandler = new SetupProfilePictureHandler(this.mainView, this, this.viewPagerWrapper) {
				@Override
				void animateToNext() {
					super.animateToNext();
					// Each handler overrides animateToNext so only the last one starts the
					// submission chain after moving.
					OnBoardingSetupSubPage.this.closePageIfLastHandler(this);
				}
			};
			
			// Key -1 marks the profile picture entry; closingActionPutUserPersonaAttributes skips
			// keys not above 0.
			this.setupHandlers.add(new Tuple2NN<Integer, AbstractSetupHandler>(-1, this.profilePictureHandler));
		}
	
		// other persona attributes tabs
		for (PersonaAttribute personaAttribute : existingPersonaAttributes) {
			if (personaAttribute.value_type == 2) {
				
				// Single-choice attributes with no choices are skipped entirely and never become a
				// page.
				if (personaAttribute.choices.size() > 0) {
					AbstractSetupHandler setupHandler = new PersonaAttributeSingleChoiceHandler(this.mainView, this, this.viewPagerWrapper, personaAttribute.display_text, personaAttribute.choices) {
						@Override
						void animateToNext() {
							super.animateToNext();
							OnBoardingSetupSubPage.this.closePageIfLastHandler(this);
						}
					};
					this.setupHandlers.add(new Tuple2NN<Integer, AbstractSetupHandler>(personaAttribute.id, setupHandler));
				}
				
			} else if (personaAttribute.value_type == 1) {
				
				AbstractSetupHandler setupHandler = new PersonaAttributeTextInputHandler(this.mainView, this, this.viewPagerWrapper, personaAttribute.display_text) {
					@Override
					void animateToNext() {
						super.animateToNext();
						OnBoardingSetupSubPage.this.closePageIfLastHandler(this);
					}
				};
				this.setupHandlers.add(new Tuple2NN<Integer, AbstractSetupHandler>(personaAttribute.id, setupHandler));
				
			} else if (personaAttribute.value_type == 3) {
				
				// multi-choice attributes without enough choices are skipped
				if (personaAttribute.choices.size() >= PersonaAttributeMultiChoiceHandler.MINIMUM_CHOICES_COUNT) {
					AbstractSetupHandler setupHandler = new PersonaAttributeMultiChoiceHandler(this.mainView, this, this.viewPagerWrapper, personaAttribute.choices) {
						@Override
						void animateToNext() {
							super.animateToNext();
							OnBoardingSetupSubPage.this.closePageIfLastHandler(this);
						}
					};
					this.setupHandlers.add(new Tuple2NN<Integer, AbstractSetupHandler>(personaAttribute.id, setupHandler));
				}
				
			}
		}
		// nothing to set up
		if (this.setupHandlers.size() < 1){
			// No handlers means nothing to ask, so the page closes at once and still records setup
			// completion.
			this.closeSubPage();
		} else {
			// sets this the last set-up handler in the view pager
			this.setupHandlers.get(this.setupHandlers.size()-1).get2().setLastState();
			
			//updates the counter/progress bar views
			this.updateCounterViewsRun();
		}
	}
	
	/**
	 * Updates the counter/progress bar ui components (must be run in UI thread)
	 */
	private void updateCounterViewsRun() {
		// Pager index is zero-based; the counter shows one-based values, e.g. page index 1 of 4
		// shows "2 of 4" and progress 0.5.
		int index = this.viewPagerWrapper.getCurrentPageByIndex() + 1;
		int length = this.viewPagerWrapper.getPagesCount();
		this.counterTextView.setText(this.controller.getMainActivity().getString(R.string.x_of_y, index, length));
		this.progressBar.setProgress(((float)index) / length);
		
		// Back button is hidden on the first page, matching interceptBackButtonAction doing
		// nothing there.
		this.setBackButtonVisibility(index <= 1 ? View.INVISIBLE : View.VISIBLE);
	}
	
	private void closePageIfLastHandler(@NonNull AbstractSetupHandler abstractSetupHandler) {
		// Compares by identity with the final handler in the list, the one given the last-state
		// UI.
		if (this.setupHandlers.get(this.setupHandlers.size()-1).get2() == abstractSetupHandler) {
			/* we update the profile and persona with all the user selection.
			 * We also set the waiting indicator while submitting all received information to the server
			 */
			this.setWaitViewVisible(true);
			// Submission order is picture upload, then profile picture update, then persona
			// answers, then user reload; any null result stops the chain and hides the wait view.
			this.closingActionUploadProfilePicture();
		}
	}

	
	/**
	 * this is action is the one responsible of submitting the user answers for all personas
	 * to the server
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private void closingActionPutUserPersonaAttributes() {
		
		// we combine all the user responses into a single list
		List userAttributeAnswers = new ArrayList<>();
		
		for (Tuple2NN<Integer, AbstractSetupHandler> handlerQuestion : this.setupHandlers) {
			// we skip the profile picture handler
			if (handlerQuestion.get1() > 0) {
				// we do not answer questions which were left unanswered
				Object selectedValue = handlerQuestion.get2().getSelectedValue();
				if (selectedValue != null) {
					userAttributeAnswers.add(new Tuple2NN(handlerQuestion.get1(), selectedValue));
				}
			}
		}
		
		// we send those answers to server
		this.controller.getWebserviceAPISubController().setCurrentUserPersonaAttributeData(userAttributeAnswers, new Callback<Boolean>() {
			@Override
			public void result(@Nullable Boolean result) {
				if (Boolean.TRUE.equals(result)) {
					// refreshes the local user
					OnBoardingSetupSubPage.this.controller.getWebserviceAPISubController().getCurrentUser(new GetRequestCallBack<User>() {
						@Override
						protected void requestResult(@Nullable User getUserResult) {
							if (getUserResult == null) {
								OnBoardingSetupSubPage.this.setWaitViewVisible(false);
							} else {
								// The page closes only after the updated user is fetched, so the
								// session reflects the new answers.
								OnBoardingSetupSubPage.this.closeSubPage();
								OnBoardingSetupSubPage.this.controller.getAbTestingManager().trackEvent(ABTestingManager.ExperimentEvent.SETUP_COMPLETED);
							}
						}
					});
					
				} else {
					OnBoardingSetupSubPage.this.setWaitViewVisible(false);
				}
			}
		});
		
	}


	/**
	 * this action is responsible for uploading the profile picture (if setup)
	 * to the server
	 */
	private void closingActionUploadProfilePicture() {
		// if we have a selected value, we post the profile picture
		if ((this.profilePictureHandler != null) && (this.profilePictureHandler.getSelectedValue() != null)) {
			
			// asks the API to post the new image
			this.controller.getWebserviceAPISubController().postImage(3, this.profilePictureHandler.getSelectedValue(), 2, new PostRequestCallBack<UploadedImage>() {
				@Override
				protected void requestResult(@Nullable UploadedImage postImageResult) {
					if (postImageResult == null) {
						OnBoardingSetupSubPage.this.setWaitViewVisible(false);
					} else {
						OnBoardingSetupSubPage.this.closingActionPutUserProfilePicture(postImageResult);
					}
				}
			});
			
		} else {
			// With no picture chosen, the upload and profile update steps are skipped and answers
			// are sent directly.
			this.closingActionPutUserProfilePicture(null);
		}
	}


	/**
	 * Once we've uploaded the profile picture, we then send a message to the server
	 * to update the user profile picture (with the newly updated/uploaded picture in mind)
	 * 
	 * @param uploadedImageMetadata : the uploaded image, or null if none was uploaded
	 */
	private void closingActionPutUserProfilePicture(@Nullable UploadedImage uploadedImageMetadata) {
		if (uploadedImageMetadata == null) {
			this.closingActionPutUserPersonaAttributes();
		} else {
			this.controller.getWebserviceAPISubController().putCurrentUserProfilePicture(uploadedImageMetadata.image_url, uploadedImageMetadata.image_thumb_url, new PutRequestCallBack<User>() {
				@Override
				protected void requestResult(@Nullable User result) {
					if (result == null) {
						OnBoardingSetupSubPage.this.setWaitViewVisible(false);
					} else {
						OnBoardingSetupSubPage.this.closingActionPutUserPersonaAttributes();
					}
				}
			});
			
		}
	}

}
