/*
 * Shows the school's feed post categories as a list so the user can pick a channel before writing
 * a post. The list comes from the model's campus feed post categories and is rebuilt whenever the
 * model reports that they changed. One null entry is inserted before the first category that has
 * no selection text, and the adapter draws it as a separator line. Each category row shows the
 * category icon, or a generic icon when the URL is empty, with a title and description from the
 * WallCategoryCTA that matches the channel id. Clicking a category opens a post-creation sub page,
 * and a successful send closes this page as well.
 */
package com.dravizo.view.page.feed.createmessage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.MainView;
import com.dravizo.view.page.generic.AbstractSimpleListAndCloseSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.List;

public class SelectFeedChannelSubPage extends AbstractSimpleListAndCloseSubPage<SocialPostCategory> {
	
	/**
	 * Maps a server channel id to the text shown on the selection row and to the hint shown while
	 * writing. DEFAULT_CTA uses id -1 and is the fallback when no other entry matches.
	 */
	public enum WallCategoryCTA {
		
		DEFAULT_CTA (-1, null, R.string.whats_on_your_mind_question),
		STUDENT_FEED (1, R.string.share_something, R.string.whats_on_your_mind_question),
		BUY_AND_SELL (4, R.string.sell_something, R.string.describe_the_item),
		LOST_AND_FOUND (5, null, R.string.describe_the_item),
		HOUSING (6, null, R.string.whats_on_your_mind_question),
		NEWS (7, null, R.string.whats_new),
		RIDE_SHARING (8, null, R.string.going_somewhere_question),
		
		;
		
		public final int channelId;
		
		/**
		 * When this is null, the row shows only the category name and no description, and the
		 * category falls below the separator.
		 */
		@Nullable
		public final Integer selectionStringResId;
		
		public final int postWritingHintStringResId;
		
		/**
		 * @param selectionStringResId null if the channel has no dedicated selection text
		 */
		WallCategoryCTA (int channelId, @Nullable Integer selectionStringResId, int postWritingHintStringResId) {
			this.channelId = channelId;
			this.selectionStringResId = selectionStringResId;
			this.postWritingHintStringResId = postWritingHintStringResId;
		}
		
	}

	public SelectFeedChannelSubPage (@NonNull MainView mainView) {
		super(mainView);
	}
	
	@Override
	@NonNull
	protected OLLArrayAdapter<SocialPostCategory> createMainListViewAdapter () {
		return new OLLArrayAdapter<SocialPostCategory>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			
			@Override
			public int getViewTypeCount () {
				// Type 0 is the null separator entry and type 1 is a category row. Keeping them
				// apart means a recycled view is only handed to a position of the same kind.
				return 2;
			}
			
			@Override
			public int getItemViewType (int position) {
				SocialPostCategory resource = this.getItem(position);
				if (resource == null) {
					return 0;
				}
				return 1;
			}
			
			@Override
			@NonNull
			public View ollGetView (int position, View convertView, ViewGroup parent) {
				
				SocialPostCategory category = this.getItem(position);
				
				View result;
				
				if (category == null) {
					// The view type split means a recycled view at this position was itself a
					// separator, so it is reused as is.
					result = convertView;
					if (result == null) {
						result = SelectFeedChannelSubPage.this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full_1_dp_embedded, null);
					}
				} else {
					AndroidImageLoaderUtils.OLLLoadableImage image;
					if (Utils.isStringNullOrEmpty(category.icon_url)) {
						image = new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_generalcategory);
					} else {
						image = new AndroidImageLoaderUtils.OLLLoadableImage(category.icon_url);
					}
					
					SimpleListElementDisplay.SLEDParams.Builder slb = new SimpleListElementDisplay.SLEDParams.Builder();
					slb.setLayout(SimpleListElementDisplay.RowLayout.BIG_ROW);
					slb.setIconSize(24);
					slb.setIconBackgroundOutline(false);
					slb.setIcon(image);
					
					// get1 is the title and get2 the description. The description is null when the
					// channel has no selection text.
					Tuple2<String, String> texts = SelectFeedChannelSubPage.this.getSocialPostCategoryTexts(category);
					slb.setTitle(texts.get1());
					slb.setLongDescription(texts.get2());
					
					SimpleListElementDisplay.SimpleListElementViewHolder viewHolder = OLLListElementDisplay.getViewHolderForListAdapter(SelectFeedChannelSubPage.this.controller, convertView, parent, slb);
					// Lets a long selection title wrap onto a second line before it is cut with an
					// ellipsis.
					viewHolder.titleTextView.setSingleLine(false);
					viewHolder.titleTextView.setMaxLines(2);
					viewHolder.titleTextView.setEllipsize(TextUtils.TruncateAt.END);
					
					viewHolder.titleTextView.setTypeface(Fonts.getLatoRegular(SelectFeedChannelSubPage.this.controller.getMainActivity()));
					viewHolder.longDescriptionTextView.setTypeface(Fonts.getLatoRegular(SelectFeedChannelSubPage.this.controller.getMainActivity()));
					viewHolder.longDescriptionTextView.setTextColor(AndroidUtils.getColor(SelectFeedChannelSubPage.this.controller.getMainActivity(), R.color.gray));
					viewHolder.imageHintTextView.setTextColor(AndroidUtils.getColor(SelectFeedChannelSubPage.this.controller.getMainActivity(), R.color.gray));
					result = viewHolder.rootView;
				}
				
				return result;
			}
		};
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext () {
		return OLLAAppContext.WRITE_POST_CATEGORY_SELECTION;
	}
	
	@Override
	protected boolean hasListDivider () {
		return false;
	}

	@Override
	protected int getTitleStringResId () {
		return R.string.new_post;
	}
	
	@NonNull
	static WallCategoryCTA getSocialPostCategoryCTA (@NonNull SocialPostCategory category) {
		// This is a linear search by channel id. For example, a category with id 4 returns
		// BUY_AND_SELL, while id 2 matches nothing and falls through to DEFAULT_CTA.
		for (WallCategoryCTA cta : WallCategoryCTA.values()) {
			if (cta.channelId == category.id) {
				return cta;
			}
		}
		
		return WallCategoryCTA.DEFAULT_CTA;
	}
	
	/**
	 * @return the selection string res id, or null if the channel has none
	 */
	@Nullable
	static Integer getSocialPostCategoryTextStringResId (@NonNull SocialPostCategory category) {
		return SelectFeedChannelSubPage.getSocialPostCategoryCTA(category).selectionStringResId;
	}
	
	private @NonNull Tuple2<String, String> getSocialPostCategoryTexts (@NonNull SocialPostCategory category) {
		Integer titleStringResId = SelectFeedChannelSubPage.getSocialPostCategoryTextStringResId(category);
		// LOST_AND_FOUND (id 5) has no selection text, so its row shows just the category name.
		// STUDENT_FEED (id 1) gets the share_something title and an in_channel_x description
		// formatted with the category name.
		if (titleStringResId == null) {
			return new Tuple2<String, String>(category.name, null);
		}else {
			return new Tuple2<String, String>(this.controller.getMainActivity().getString(titleStringResId), this.controller.getMainActivity().getString(R.string.in_channel_x, category.name));
		}
	}
	
	@Override
	protected void initComponents (View rootView) {
		super.initComponents(rootView);
		
		// Rebuilds the list whenever the model's categories change, so the rows always follow the
		// model.
		this.addModelListener(new OLLModelAdapter() {
			
			@Override
			public void campusFeedPostCategoriesChanged () {
				SelectFeedChannelSubPage.this.updateListAdapter();
			}
			
		});
		
		this.updateListAdapter();
	}
	
	private void updateListAdapter () {
		List<SocialPostCategory> list = this.controller.getModel().getSchoolInfo().getCampusFeedPostCategories();
		// a null element is shown as a separator before the first channel without selection text
		for (int i = 0; i < list.size(); i++) {
			if (SelectFeedChannelSubPage.getSocialPostCategoryTextStringResId(list.get(i)) == null) {
				// The break is needed. After the insert, the same category sits at i + 1, so the
				// loop would find it again and insert without end. For example, ids [1, 4, 5, 6]
				// become [1, 4, null, 5, 6], because 5 is the first id without selection text.
				list.add(i, null);
				break;
			}
		}
		this.setListAdapterContent(list);
	}

	@Override
	protected void handleListItemClicked (@Nullable SocialPostCategory element) {
		// The null separator row is not selectable and is ignored.
		if (element != null) {
			this.mainView.openPage(new CreateCWTSubPage(this.mainView, element, true) {
				
				@Override
				protected void sendingSuccessfull () {
					SelectFeedChannelSubPage.this.closeSubPage();
				}
				
			});
		}
	}

}
