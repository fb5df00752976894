/*
 * Binds feed posts or comments of type T to recycled list rows in a pull-to-refresh list, with
 * subclasses supplying each item's data and actions through the abstract accessors. createView
 * reuses or inflates a row, caches its views in a WallPostViewHolder, and calls buildViewElement,
 * which fills every view and attaches the click listeners for comments, likes, images, the author
 * and the more menu. The notified post id is shared state: shouldPlayHighlightAnimation clears it
 * the first time its row is built, and setSelectionAfterAdding can only scroll to that post while
 * the id is still set. Tapping the like count opens a who-liked page that pages through
 * performWhoLikedRequest and puts the current user first when they liked the item.
 */
package com.dravizo.view.page.feed.listadapters;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.DevConsoleSubController;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.FeedPost;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.WhoLikedSubPage;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;

import java.util.List;

/**
 * The four row kinds (post or comment, one image or several) come from getItemViewType and map to
 * four layouts in getItemLayoutResId.
 */
public abstract class AbstractFeedPostListViewAdapter<T extends FeedPost> extends AbstractFeedArrayAdapter<T> {
	
	protected final OLLController controller;
	final AbstractPage parentPage;
	final MainView mainView;
	
	/**
	 * Id of the post to highlight and scroll to. It is set to null once its row has been
	 * highlighted, so the effect runs at most once for each adapter.
	 */
	private Integer notifiedPostId;
	/**
	 * Offset from the top of the list used when scrolling to the notified post; it is cast to int
	 * before use.
	 */
	private final float notifiedPostIndexOffSet;
	
	/**
	 * Lets the highlight animation wait until at least 300 ms after the adapter was created.
	 */
	private final long adapterCreationTime;
	
	AbstractFeedPostListViewAdapter(MainView mainView, AbstractPage parentPage, PullToRefreshListViewContainer pullToRefreshListViewContainer, Integer notifiedPostId, float notifiedPostIndexOffSet){
		
		super(mainView.getController().getMainActivity(), pullToRefreshListViewContainer);
		
		this.mainView = mainView;
		
		// The controller comes from mainView, so mainView must already hold a controller when the
		// adapter is built.
		this.controller = this.mainView.getController();
		this.parentPage = parentPage;
		
		this.notifiedPostId = notifiedPostId;
		this.notifiedPostIndexOffSet = notifiedPostIndexOffSet;
		this.adapterCreationTime = System.currentTimeMillis();
		
		pullToRefreshListViewContainer.setBackgroundColor(AndroidUtils.getColor(this.controller.getMainActivity(), R.color.very_light_gray));
	}
	
	@Override
	public int getViewTypeCount(){
		// Must equal the number of distinct values getItemViewType returns (0 to 3); otherwise
		// ListView could hand a row of one layout to an item of another.
		return 4;
	}
	
	@Override
	public int getItemViewType(int _position){
		return this.getItemViewType(this.getItem(_position));
	}
	
	/**
	 * Comment adapters add 2 and items with several images add 1. For example, a comment with
	 * several images gives 2 + 1 = 3, the comment multi-image layout. The item is passed to
	 * hasMultiImages as is, so a subclass must cope with a null item.
	 */
	public int getItemViewType(@Nullable T _item){
		if(this.isCommentAdapter()){
			if(this.hasMultiImages(_item)){
				return 3;
			}
			return 2;
		}
		else{
			if(this.hasMultiImages(_item)){
				return 1;
			}
			return 0;
		}
	}
	
	@Override
	protected boolean ollHasCustomClickListeners(int _position){
		// Returns true for every position.
		return true;
	}
	
	public void hideContentEmptyView(){
		return;
	}
	
	/**
	 * Rows are recycled, so each optional view is explicitly set to visible or gone and listeners
	 * are replaced. This keeps a row from showing state left over from the post it showed before.
	 */
	void buildViewElement(final T _item, final WallPostViewHolder _wallPostViewHolder){
		
		// A single listener serves both the comment count and the comment button, and reports the
		// post id as the result of the UI action.
		OLLAOnClickListener commentsClickListener = new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION){
			
			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback){
				commentsButtonAction(_item);
				_callback.onUIActionCompleted(Integer.valueOf(getWallPostId(_item)));
			}
			
		};
		
		if(_wallPostViewHolder.commentsCountButton != null){
			_wallPostViewHolder.commentsCountButton.setOnClickListener(commentsClickListener);
			
			// The count label is plural-aware: 1 and 3 comments pick different forms of the
			// x_comments plural and format the number into it.
			int commentNumInt = this.getCommentsCount(_item);
			if(commentNumInt < 1){ //hide the count label when there are no comments
				_wallPostViewHolder.commentsCountButton.setVisibility(View.GONE);
			}
			else{
				_wallPostViewHolder.commentsCountButton.setVisibility(View.VISIBLE);
				String commentCountText = this.controller.getMainActivity().getResources().getQuantityString(R.plurals.x_comments, commentNumInt, Integer.valueOf(commentNumInt));
				_wallPostViewHolder.commentsCountButton.setText(commentCountText);
			}
		}
		
		//Comment button
		if(_wallPostViewHolder.commentButton != null){
			_wallPostViewHolder.commentButton.setOnClickListener(commentsClickListener);
			// The comment button keeps its listener even when hidden; it is shown only when the
			// subclass allows commenting on this item.
			if(this.canPostComments(_item)){
				_wallPostViewHolder.commentButton.setVisibility(View.VISIBLE);
			}
			else{
				_wallPostViewHolder.commentButton.setVisibility(View.GONE);
			}
		}
		
		//set like button icon and text
		final boolean isCurrentUserLike = this.isCurrentUserLike(_item);
		// Like state and count are read once here and passed on; the like-count listener checks
		// like state again when tapped.
		final int likesCount = this.getLikesCount(_item);
		this.setLikeButtonText(_item, isCurrentUserLike, likesCount, _wallPostViewHolder);
		
		//Message text
		String messageContent = this.getMessageText(_item);
		// Text that is only whitespace counts as empty, so a message of "   " hides the text view.
		boolean useMessageText = !Utils.isTrimmedStringNullOrEmpty(messageContent);
		if(useMessageText){
			_wallPostViewHolder.messageText.setVisibility(View.VISIBLE);
			
			_wallPostViewHolder.messageText.setText(messageContent);
		}
		else{
			_wallPostViewHolder.messageText.setVisibility(View.GONE);
		}
		
		//Image
		boolean useImage = this.hasImage(_item);
		
		if(useImage){
			_wallPostViewHolder.messageImageContainer.setVisibility(View.VISIBLE);
			
			if(this.hasMultiImages(_item)){
				if(_wallPostViewHolder.messageImages != null){
					
					// A recycled pager still holds the previous post's pages, so it is emptied
					// before new ones are added.
					_wallPostViewHolder.messageImages.clearAllTabViews();
					
					List<String> thumbUrls = this.getImagesThumbUrl(_item);
					// Each thumbnail becomes one page. Its click handler takes the pager's current
					// page index and looks it up in getImagesUrl, so that list must hold the
					// full-size URLs in the same order as the thumbnails.
					for(String thumbUrl : thumbUrls){
						
						
						WebImageView imageView = new WebImageView(this.controller.getMainActivity());
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
												
						imageView.setBitmapUrl(thumbUrl);
						
						imageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_IMAGE){
							
							@Override
							public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback){
								//open the full size image of the current page
								String fullSizeImageUrl = getImagesUrl(_item).get(_wallPostViewHolder.messageImages.getCurrentPageByIndex());
								parentPage.openPage(new FullImageDisplaySubPage(mainView, fullSizeImageUrl, true));
								_callback.onUIActionCompleted(Integer.valueOf(getWallPostId(_item)));
							}
							
						});
						
						_wallPostViewHolder.messageImages.addTabView(imageView);
					}
					
				}
			}
			else{
				
				// Some layouts have no single image view, but the container still gets the click
				// that opens the full-size image.
				if(_wallPostViewHolder.messageImage != null){
					_wallPostViewHolder.messageImage.setBitmapUrl(this.getImageThumbUrl(_item));
				}
				_wallPostViewHolder.messageImageContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_IMAGE){
					
					@Override
					public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback){
						//open the full size image
						parentPage.openPage(new FullImageDisplaySubPage(AbstractFeedPostListViewAdapter.this.mainView, AbstractFeedPostListViewAdapter.this.getImageUrl(_item), true));
						_callback.onUIActionCompleted(Integer.valueOf(getWallPostId(_item)));
					}
					
				});
				
			}
			
		}
		else{
			_wallPostViewHolder.messageImageContainer.setVisibility(View.GONE);
			// Clearing both image holders here means a recycled row never keeps showing the
			// previous post's pictures.
			if(_wallPostViewHolder.messageImage != null){
				_wallPostViewHolder.messageImage.setBitmapUrl(null); //Clears the bitmap (before the update thread has time to do it, avoids flickers)
			}
			if(_wallPostViewHolder.messageImages != null){
				_wallPostViewHolder.messageImages.clearAllTabViews();
			}
		}
		
		//image and text separator
		_wallPostViewHolder.messageImageTextSeparator.setVisibility(useMessageText && useImage ? View.VISIBLE : View.GONE);
		
		//Post date
		_wallPostViewHolder.setPostDateEpochSeconds(this.getAddedTimeEpochSeconds(_item));
		
		//User name
		_wallPostViewHolder.userNameText.setText(this.getUserDisplayName(_item));
		
		if(_wallPostViewHolder.categoryIcon != null){
			String categoryIconUrl = this.getCategoryIconUrl(_item);
			// A null or empty icon URL hides the icon.
			if(Utils.isStringNullOrEmpty(categoryIconUrl)){
				_wallPostViewHolder.categoryIcon.setVisibility(View.GONE);
			}
			else{
				_wallPostViewHolder.categoryIcon.setVisibility(View.VISIBLE);
				_wallPostViewHolder.categoryIcon.setBitmapUrl(categoryIconUrl);
			}
		}
		
		if(_wallPostViewHolder.categoryText != null){
			CharSequence postCategoryName = this.getCategoryText(_item);
			// Only null hides the category text; an empty sequence still leaves the view visible.
			if(postCategoryName == null){
				_wallPostViewHolder.categoryText.setVisibility(View.GONE);
			}
			else{
				_wallPostViewHolder.categoryText.setVisibility(View.VISIBLE);
				_wallPostViewHolder.categoryText.setText(postCategoryName);
			}
		}
		
		//profile picture icon
		_wallPostViewHolder.userProfilePicture.setBitmapUrl(null); //Clears the bitmap (before the update thread has time to do it, avoids flickers)
		_wallPostViewHolder.userProfilePicture.setBitmapUrl(this.getUserAvatarUrl(_item));
		
		//On click for profile picture and user full name text
		final int userId = this.getUserId(_item);
		// Ids of 0 or less disable the header and remove its listener, so a recycled row cannot
		// open the previous author's profile.
		if(userId > 0){
			_wallPostViewHolder.userProfilePictureAndTextContainer.setEnabled(true);
			_wallPostViewHolder.userProfilePictureAndTextContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_USER){
				
				@Override
				public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback){
					OtherUserSubPage.openOtherUserSubPage(AbstractFeedPostListViewAdapter.this.mainView, userId);
					_callback.onUIActionCompleted();
				}
				
			});
		}
		else{
			_wallPostViewHolder.userProfilePictureAndTextContainer.setEnabled(false);
			_wallPostViewHolder.userProfilePictureAndTextContainer.setOnClickListener(null);
		}
		
		//Like button
		if(_wallPostViewHolder.likeButton != null){
			// Comment rows remove the like button's background drawable.
			if(this.isCommentAdapter()){
				if(_wallPostViewHolder.likeButton.getBackground() != null){
					AndroidUtils.setBackgroundDrawable(_wallPostViewHolder.likeButton, null);
				}
			}
			
			_wallPostViewHolder.likeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.THREAD_COMMENT_LIKE){
				
				@Override
				public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback){
					likeButtonAction(_wallPostViewHolder, _item);
					_callback.onUIActionCompleted();
				}
				
			});
		}
		
		// moreButton is not optional, so every one of the four layouts must contain it.
		_wallPostViewHolder.moreButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.MORE_BUTTON){
			
			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback){
				moreButtonAction(_item);
				_callback.onUIActionCompleted();
			}
			
		});
	
	}

	
	@Override
	protected View createView(int _position, T _item, ViewGroup _parent, View _convertView){
		// Check if an existing view is being reused, otherwise
		// inflate the view
		if(_convertView == null || _convertView instanceof ProgressBar){
			
			// The layout comes from this position's view type. A new holder is stored as the tag,
			// which the cast below relies on.
			_convertView = this.controller.getMainActivity().getLayoutInflater().inflate(this.getItemLayoutResId(_position), _parent, false);
			_convertView.setTag(new WallPostViewHolder(_convertView));
		}
		
		final WallPostViewHolder holder = (WallPostViewHolder) _convertView.getTag();
		
		this.buildViewElement(_item, holder);
		
		// A highlighted row fades from the branding color to white; every other row is reset to
		// white with no animation.
		if(this.shouldPlayHighlightAnimation(_item)){
			//	set background white here to avoid flickers
			
			holder.rootView.setBackgroundColor(Color.WHITE);
			
			final int fromColor = AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity());
			final int fromRed = Color.red(fromColor);
			final int fromGreen = Color.green(fromColor);
			final int fromBlue = Color.blue(fromColor);
			
			final int toRed = 255;
			final int toGreen = 255;
			final int toBlue = 255;
			
			
			// The AlphaAnimation from 0 to 0 acts only as a timer. The override blends each color
			// channel by the interpolated time, e.g. a red of 0 at x = 0.5 gives (int) 127.5 =
			// 127.
			Animation animation = new AlphaAnimation(0, 0){
				
				@Override
				protected void applyTransformation(float _interpolatedTime, Transformation _t){
					float x = _interpolatedTime;
					holder.rootView.setBackgroundColor(Color.argb(255, (int) (fromRed + x * (toRed - fromRed)), (int) (fromGreen + x * (toGreen - fromGreen)), (int) (fromBlue + x * (toBlue - fromBlue))));
				}
				
			};
			
			// Delays the start so the fade begins 300 ms after adapter creation; a row built 100
			// ms after creation gets a 200 ms start offset.
			long currentTime = System.currentTimeMillis();
			if(currentTime < this.adapterCreationTime + 300){
				long delta = this.adapterCreationTime + 300 - currentTime;
				if(delta > 0){
					animation.setStartOffset(delta);
				}
			}
			
			animation.setDuration(1200);
			// No transformation is held after the animation ends; the background keeps the color
			// set by the last applyTransformation call.
			animation.setFillAfter(false);
			holder.rootView.startAnimation(animation);
		}
		else{
			// Stops any highlight still running from the time this recycled view showed the
			// notified post.
			holder.rootView.clearAnimation();
			//set background white here to avoid flickers
			holder.rootView.setBackgroundColor(Color.WHITE);
		}
		
		return _convertView;
	}
	
	/**
	 * Only the author of the item may delete it. With no signed-in user the result is false.
	 */
	private boolean isDeleteOptionAvailable(T _item){
		//check if the user can delete this item
		User user = this.controller.getSessionManager().getCurrentUser();
		return user != null && user.id == this.getUserId(_item);
	}
	
	/**
	 * Is called for more button.
	 * Shows the post options dialog.
	 * **/
	private void moreButtonAction(final T _item){
		
		//create the context menu
		AndroidUtils.OLLMultiChoiceDialogParams dialogParams = new AndroidUtils.OLLMultiChoiceDialogParams(this.controller.getMainActivity(), 2);
		
		// Authors get delete (plus edit when the dev console flag is on) and everyone else gets
		// flag. Delete and flag each ask for yes/no confirmation before the subclass action runs.
		final T currentSelectedItem = _item;
		//If user has permission, display the edit and delete option
		if(this.isDeleteOptionAvailable(_item)){
			
			// Edit is offered only while this developer flag is on, and it has no confirmation
			// step.
			if(DevConsoleSubController.SHOW_FUTURE_POSTS_OPTIONS){
				//edit post
				dialogParams.addChoice(OLLAAppAction.DIALOG_OPTION_EDIT_POST).setName(R.string.edit_post).setRunnable(new Runnable(){
					
					@Override
					public void run(){
						editAction(currentSelectedItem);
					}
					
				});
			}
			
			//delete post
			dialogParams.addChoice(OLLAAppAction.DIALOG_OPTION_DELETE_POST).setName(R.string.delete_post).setRunnable(new Runnable(){
				
				@Override
				public void run(){
					
					// Runs only if the user answers yes in the confirmation dialog.
					Runnable runnable = new Runnable(){
						
						@Override
						public void run(){
							deleteAction(currentSelectedItem);
						}
						
					};
					
					AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(AbstractFeedPostListViewAdapter.this.controller.getMainActivity())
							.setTitle(R.string.question_confirm_delete_title)
							.setMessage(R.string.question_confirm_delete_message)
							.setYesOptionText(R.string.yes)
							.setNoOptionText(R.string.no)
							.setYesActionRunnable(runnable));
					
				}
				
			});
		}
		else{
			
			//show flag inappropriate option
			dialogParams.addChoice(OLLAAppAction.DIALOG_OPTION_FLAG_POST).setName(R.string.flag_post).setRunnable(new Runnable(){
				
				@Override
				public void run(){
					
					// Runs only if the user answers yes in the confirmation dialog.
					Runnable runnable = new Runnable(){
						
						@Override
						public void run(){
							flagInappropriateAction(currentSelectedItem);
						}
						
					};
					
					AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(AbstractFeedPostListViewAdapter.this.controller.getMainActivity())
							.setTitle(R.string.question_confirm_flag_post_title)
							.setMessage(R.string.question_confirm_flag_post_message)
							.setYesOptionText(R.string.yes)
							.setNoOptionText(R.string.no)
							.setYesActionRunnable(runnable));
					
				}
				
			});
		}
		
		AndroidUtils.showMultiChoiceDialog(dialogParams);
	}
	
	protected abstract void editAction(T _item);
	
	protected abstract void deleteAction(T _item);
	
	protected abstract void flagInappropriateAction(T _item);
	
	/**
	 * Works as a one-shot: a match clears notifiedPostId, so rebinding the same post later does
	 * not replay the fade. It also makes getNotifiedPostIndexAfterClearRefresh return null from
	 * then on.
	 */
	private boolean shouldPlayHighlightAnimation(T _item){
		
		// The int id is autoboxed, so equals compares values, not Integer identity.
		if(this.notifiedPostId != null && this.notifiedPostId.equals(this.getWallPostId(_item))){
			this.notifiedPostId = null;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Is called for the like button.
	 * **/
	protected abstract void likeButtonAction(WallPostViewHolder _wallPostViewHolder, T _item);
	/**
	 * Is called for the comments button.
	 * **/
	protected abstract void commentsButtonAction(T _item);
	
	/**Holds references to the views of a post row**/
	public static class WallPostViewHolder {
		
		public final View rootView;
		
		public final View topSeparatorView;
		@Nullable
		public final View bottomContainer;
		@Nullable
		public final View bottomButtonsContainer;
		
		
		@Nullable
		public final View commentButton;
		
		@Nullable
		public final TextView commentsCountButton;
		
		//The more button
		public final View moreButton;
		
		@Nullable
		public final View likeButton;
		@Nullable
		public final ViewWithFlatScaledBackground likeButtonIcon;
		@Nullable
		public final TextView likeButtonText;
		
		public final View likeCountButton;
		public final TextView likeCountButtonText;
		
		public final TextView messageText;
		public final View messageImageContainer;
		@Nullable
		public final WebImageView messageImage;
		@Nullable
		public final OLLViewPagerWrapper messageImages;
		
		public final View messageImageTextSeparator;
		
		/**
		 * Written only through setPostDateEpochSeconds, so callers pass epoch seconds and never
		 * format dates themselves.
		 */
		private final TextView postDateText;
		
		public final TextView userNameText;
		
		//could be null
		@Nullable
		public final AbstractWebImageView categoryIcon;
		//could be null
		@Nullable
		public final TextView categoryText;
		
		public final WebRoundImageView userProfilePicture;
		public final View userProfilePictureAndTextContainer;
		
		public WallPostViewHolder(View _rootView){
			
			this.rootView = _rootView;
			
			this.topSeparatorView = this.rootView.findViewById(R.id.component_wallpost_top_separator);
			
			this.bottomContainer = this.rootView.findViewById(R.id.component_wallpost_bottom_container);
			this.bottomButtonsContainer = this.rootView.findViewById(R.id.component_wallpost_bottom_buttons_container);
			
			this.commentButton = this.rootView.findViewById(R.id.component_wallpost_comment_button);
			
			this.commentsCountButton = (TextView) this.rootView.findViewById(R.id.component_wallpost_comments_count_button);
			
			this.moreButton = this.rootView.findViewById(R.id.component_wallpost_more_button);
			
			this.likeButton = this.rootView.findViewById(R.id.component_wallpost_like_button);
			this.likeButtonIcon = (ViewWithFlatScaledBackground) this.rootView.findViewById(R.id.component_wallpost_like_button_icon);
			this.likeButtonText = (TextView) this.rootView.findViewById(R.id.component_wallpost_like_button_text);
			
			this.likeCountButton = this.rootView.findViewById(R.id.component_wallpost_like_count_button);
			this.likeCountButtonText = (TextView) this.rootView.findViewById(R.id.component_wallpost_like_count_button_text);
			
			this.messageText = (TextView) this.rootView.findViewById(R.id.component_wallpost_message_content_text);
			this.messageImageContainer = this.rootView.findViewById(R.id.component_wallpost_message_image_container);
			
			this.messageImage = (WebImageView) this.rootView.findViewById(R.id.component_wallpost_message_image);
			this.messageImages = (OLLViewPagerWrapper) this.rootView.findViewById(R.id.component_wallpost_message_images);
			
			this.messageImageTextSeparator = this.rootView.findViewById(R.id.component_wallpost_message_content_image_text_separator);
			
			this.postDateText = (TextView) this.rootView.findViewById(R.id.component_wallpost_post_date_text);
			
			this.userNameText = (TextView) this.rootView.findViewById(R.id.component_wallpost_user_name_text);
			
			this.categoryIcon = (AbstractWebImageView) this.rootView.findViewById(R.id.component_wallpost_post_category_icon);
			this.categoryText = (TextView) this.rootView.findViewById(R.id.component_wallpost_category_text);
			
			this.userProfilePicture = (WebRoundImageView) this.rootView.findViewById(R.id.component_wallpost_user_profile_image);
			this.userProfilePictureAndTextContainer = this.rootView.findViewById(R.id.component_wallpost_user_profile_picture_and_text_container);
			
			// The controller is looked up from the view's context. If none is found, the image
			// container keeps the height from its layout.
			OLLController controller = OLLController.getController(_rootView.getContext());
			
			// Setting the height to the screen width makes the container square in a full-width
			// row.
			if(controller != null){
				//make the image container square, as tall as the screen width
				this.messageImageContainer.getLayoutParams().height = AndroidUtils.getScreenWidth(controller.getMainActivity());
			}
			
			
		}
		
		public void setPostDateEpochSeconds(long _epochSeconds){
			// The date is shown without a year.
			this.postDateText.setText(DateFormatUtils.getDateTimeStringWithoutYearFromTimeEpochSeconds(_epochSeconds));
		}
		
	}
	
	/**
	 * Decides whether the image container is shown at all; hasMultiImages then picks the pager or
	 * the single image.
	 */
	protected abstract boolean hasImage(T _item);
	
	protected abstract boolean hasMultiImages(T _item);
	
	/**
	 * Used as the key for highlighting, scroll lookup and getObjectId, so it should be unique
	 * within the list.
	 */
	protected abstract int getWallPostId(T _item);
	
	protected abstract int getUserId(T _item);
	
	protected abstract String getUserAvatarUrl(T _item);
	
	protected abstract CharSequence getUserDisplayName(T _item);
	
	protected abstract String getMessageText(T _item);
	
	/**
	 * Must return epoch seconds, not milliseconds, as it feeds setPostDateEpochSeconds.
	 */
	protected abstract long getAddedTimeEpochSeconds(@NonNull T _item);
	
	protected abstract String getImageThumbUrl(T _item);
	
	protected abstract String getImageUrl(T _item);
	
	/**
	 * Must match getImagesUrl index for index, since image clicks pick the full-size URL by page
	 * index.
	 */
	protected abstract List<String> getImagesThumbUrl(T _item);
	
	protected abstract List<String> getImagesUrl(T _item);
	
	@Nullable
	protected abstract String getCategoryIconUrl(T _item);
	
	/**
	 * A null result hides the category text view.
	 */
	protected abstract CharSequence getCategoryText(T _item);
	
	protected abstract int getLikesCount(T _item);
	
	protected abstract int getCommentsCount(T _item);
	
	/**
	 * 
	 * @return true if the user can post comments
	 * **/
	protected abstract boolean canPostComments(T _item);
	
	protected abstract boolean isCurrentUserLike(T _item);
	
	/**
	 * Picks the comment layouts and the small like icons, and removes the like button background.
	 */
	protected abstract boolean isCommentAdapter();
	
	/**
	 * _start and _end arrive already adjusted by likeCountButtonAction when the current user is
	 * shown first.
	 */
	protected abstract void performWhoLikedRequest(int _objectId, int _start, int _end, GetRequestCallBack<ResourcesListResource<SimpleUser>> _getRequestCallBack);
	
	@Override
	protected int getListRefreshMostRecentItemCount(){
		return 50;
	}
	
	/**
	 * Runs only while a notified post id is still set and found. Posting to the list view defers
	 * the scroll until the list has handled the new items. Header views are added because ListView
	 * positions count them: index 4 with one header selects position 5.
	 */
	@Override
	protected void setSelectionAfterAdding(int _startAddingPosition, int _newItemCount){
		final Integer notifiedPostIndex = this.getNotifiedPostIndexAfterClearRefresh();
		if(notifiedPostIndex != null){
			this.listView.post(new Runnable(){
				
				@Override
				public void run(){
					AbstractFeedPostListViewAdapter.this.listView.setSelectionFromTop(Math.max(0, notifiedPostIndex + AbstractFeedPostListViewAdapter.this.listView.getHeaderViewsCount()), (int) AbstractFeedPostListViewAdapter.this.notifiedPostIndexOffSet);
					
				}
				
			});
		}
	}
	
	/**
	 * Linear search for the notified post. It returns null when there is no notified id or no item
	 * matches.
	 */
	Integer getNotifiedPostIndexAfterClearRefresh(){
		
		final Integer[] ret = { null };
		
		if(this.notifiedPostId != null){
			
			int count = this.getCount();
			
			int i = 0;
			// If reading an item throws partway through, both the error and the count before and
			// after are logged, and the method returns whatever was found so far (null unless a
			// match came first).
			try{
				for(i = 0; i < count; i++){
					final T post = this.getItem(i);
					if(this.notifiedPostId.equals(this.getWallPostId(post))){
						ret[0] = Integer.valueOf(i);
						break;
					}
				}
			}
			catch(Throwable t){
				t.printStackTrace();
				AnalyticsManager.logExceptionWithGA(this.controller.getMainActivity(), t);
				
				int newCount = this.getCount();
				
				AnalyticsManager.logExceptionWithGA(this.controller.getMainActivity(), new RuntimeException("AbstractFeedPostListViewAdapter.getNotifiedPostIndexAfterClearRefresh: count changed from " + count + " to " + newCount));
			}
		}
		
		return ret[0];
	}
	
	/**
	 * The post id doubles as the object id used by the base adapter and by the who-liked request.
	 */
	@Override
	protected int getObjectId(T _item){
		return this.getWallPostId(_item);
	}
	
	/**
	 * Any view type other than 0, 1 or 2 falls through to the comment multi-image layout.
	 */
	protected final int getItemLayoutResId(int _position){
		
		int viewType = this.getItemViewType(_position);
		
		if(viewType == 0){
			return R.layout.component_wallpost;
		}
		else if(viewType == 1){
			return R.layout.component_wallpost_multi_images;
		}
		else if(viewType == 2){
			return R.layout.component_post_comment;
		}
		else{
			return R.layout.component_post_comment_multi_images;
		}
	}
	
	/**
	 * Liked items get the filled thumb icon in the branding color, and others get the outline icon
	 * in dark gray. Comment adapters use the small icon versions.
	 */
	void setLikeButtonText(final T _cwt, boolean _isCurrentUserLike, final int _likesCount, WallPostViewHolder _wallPostViewHolder){
		
		int iconId;
		int color;
		
		if(_isCurrentUserLike){
			iconId = this.isCommentAdapter() ? R.drawable.ic_thumbsupsmallfilled : R.drawable.ic_thumbsupfilled;
			color = AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity());
		}
		else{
			iconId = this.isCommentAdapter() ? R.drawable.ic_thumbsupsmall : R.drawable.ic_thumbsup;
			color = AndroidUtils.getColor(this.controller.getMainActivity(), R.color.dark_gray3);
		}
		
		if(_wallPostViewHolder.likeButtonIcon != null){
			AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), _wallPostViewHolder.likeButtonIcon, iconId);
			_wallPostViewHolder.likeButtonIcon.setPaintColor(color);
		}
		if(_wallPostViewHolder.likeButtonText != null){
			_wallPostViewHolder.likeButtonText.setTextColor(color);
		}
		
		// The like count button is hidden at zero likes; otherwise it shows plural-aware text and
		// opens the who-liked page.
		if(_likesCount > 0){
			_wallPostViewHolder.likeCountButton.setVisibility(View.VISIBLE);
			
			String likeCountText = this.controller.getMainActivity().getResources().getQuantityString(R.plurals.x_likes, _likesCount, Integer.valueOf(_likesCount));
			
			_wallPostViewHolder.likeCountButtonText.setText(likeCountText);
			
			_wallPostViewHolder.likeCountButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_LIKE_DETAILS_BUTTON){
				
				@Override
				public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback){
					final int objectId = getObjectId(_cwt);
					// The current user is passed only if they like the item at tap time, so the
					// who-liked list can show them first.
					likeCountButtonAction(objectId, AbstractFeedPostListViewAdapter.this.isCurrentUserLike(_cwt) ? AbstractFeedPostListViewAdapter.this.controller.getSessionManager().getCurrentUser() : null);
					_callback.onUIActionCompleted(Integer.valueOf(objectId));
				}
				
			});
			
		}
		else{
			_wallPostViewHolder.likeCountButton.setVisibility(View.GONE);
		}
	}
	
	private void likeCountButtonAction(final int _feedObjectId, final User _currentUserLike){
		
		// Subclasses WhoLikedSubPage so each page of likers is fetched through this adapter's
		// performWhoLikedRequest.
		this.parentPage.openPage(new WhoLikedSubPage(this.mainView){
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Callback<List<SimpleUser>> _callback){
				
				final int requestStart;
				final int requestEnd;
				
				// With no current-user like, the requested range goes to the server unchanged.
				if(_currentUserLike == null){
					requestStart = _start;
					requestEnd = _end;
				}
				else{
					// When the current user liked the post, the list shows them first even if the
					// server list does not start with them. Page 1 asks for one fewer row, and
					// later pages shift start and end back by one so the server rows stay
					// contiguous; with a page size of 20, page 1 requests rows 1 to 18 and the page
					// from 20 requests rows 19 to 38.
					if(_start == 1){
						requestStart = _start;
						requestEnd = _end - 1;
					}
					else{
						requestStart = _start - 1;
						requestEnd = _end - 1;
					}
				}
				
				
				
				AbstractFeedPostListViewAdapter.this.performWhoLikedRequest(_feedObjectId, requestStart, requestEnd, new GetRequestCallBack<ResourcesListResource<SimpleUser>>(){
					
					@Override
					protected void requestResult(ResourcesListResource<SimpleUser> _resource){
						// A null resource is passed on as a null list.
						if(_resource == null){
							_callback.result(null);
						}
						else{
							// The current user is inserted at the top only on the first page,
							// built from their id, username and avatar thumbnail.
							if(_currentUserLike != null && _start == 1){
								_resource.resourcesList.add(0, new SimpleUser(_currentUserLike.id, _currentUserLike.username, _currentUserLike.avatar_thumb_url));
							}
							
							_callback.result(_resource.resourcesList);
						}
					}
					
				});
			}
			
		});
	}
	
}
