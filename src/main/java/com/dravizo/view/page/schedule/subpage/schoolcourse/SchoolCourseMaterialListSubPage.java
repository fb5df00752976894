/*
 * Shows a course's materials in a list, one row per SchoolCourseMaterial, in the order of the list
 * given to the constructor. Each row is built by the public nested CourseMaterialViewHolder
 * through the generic AbstractOLLViewHolder helper, and setViewHolderContent fills it from the
 * item. A row is clickable only when its item has a purchase URL, and the click opens that URL in
 * a CampusLinkDetailsSubPage.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campuslinks.CampusLinkDetailsSubPage;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

import java.util.List;

public class SchoolCourseMaterialListSubPage extends AbstractSubPage {

	/**
	 * The adapter is built directly over this list, so the rows follow its order and contents.
	 */
	@NonNull
	private final List<SchoolCourseMaterial> courseMaterialList;

	public SchoolCourseMaterialListSubPage (@NonNull MainView mainView, @NonNull List<SchoolCourseMaterial> _courseMaterialList) {
		super(mainView);
		this.courseMaterialList = _courseMaterialList;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext () {
		return OLLAAppContext.SPECIFIC_COURSE_MATERIAL_LIST;
	}

	@Override
	protected int getLayoutID () {
		return R.layout.subpage_course_material_list;
	}

	@Override
	protected int getTitleStringResId () {
		return R.string.course_materials;
	}

	@Override
	protected void initComponents (View view) {
		ListView courseListView = (ListView) view.findViewById(R.id.subpage_course_material_list_listview);
		// The simple_list_item_1 resource only satisfies the adapter constructor; ollGetView
		// returns the holder's own layout instead.
		courseListView.setAdapter(new OLLArrayAdapter<SchoolCourseMaterial>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1, this.courseMaterialList) {

			@Override
			@NonNull
			public View ollGetView (int position, View convertView, ViewGroup parent) {
				// The row is delegated to the static helper, which gets convertView so a recycled
				// row can be passed to the holder base class together with the item at this
				// position.
				return CourseMaterialViewHolder.getViewHolderRootView(SchoolCourseMaterialListSubPage.this.mainView, parent, convertView, this.getItem(position));
			}
		});
	}

	/**
	 * Public and static, so any code with a MainView and a parent ViewGroup can build rows through
	 * it, not only this page's adapter.
	 */
	public static final class CourseMaterialViewHolder extends AbstractOLLViewHolder<SchoolCourseMaterial> {

		public final View mainContainer;
		public final WebImageView imageView;
		public final TextView titleTextView;
		public final TextView desc1TextView;
		public final TextView desc2TextView;
		public final TextView desc3TextView;

		/**
		 * rootView is already set when the superclass constructor returns, so every child view is
		 * looked up once here rather than on each bind.
		 */
		public CourseMaterialViewHolder (MainView mainView, ViewGroup parent) {
			super(mainView, parent);
			this.mainContainer = this.rootView.findViewById(R.id.subpage_school_course_syllabus_course_material_element_main_container);
			this.imageView = (WebImageView) this.rootView.findViewById(R.id.subpage_school_course_syllabus_course_material_element_imageview);
			this.titleTextView = (TextView) this.rootView.findViewById(R.id.subpage_school_course_syllabus_course_material_element_title_textview);
			this.desc1TextView = (TextView) this.rootView.findViewById(R.id.subpage_school_course_syllabus_course_material_element_desc1_textview);
			this.desc2TextView = (TextView) this.rootView.findViewById(R.id.subpage_school_course_syllabus_course_material_element_desc2_textview);
			this.desc3TextView = (TextView) this.rootView.findViewById(R.id.subpage_school_course_syllabus_course_material_element_desc3_textview);
		}
		
		/**
		 * Passes CourseMaterialViewHolder.class to the generic base helper, along with the row
		 * inputs.
		 */
		public static View getViewHolderRootView (MainView mainView, ViewGroup parent, View convertView, SchoolCourseMaterial item) {
			return AbstractOLLViewHolder.getViewHolderRootView(CourseMaterialViewHolder.class, mainView, parent, convertView, item);
		}

		@Override
		protected int getLayoutResId () {
			return R.layout.subpage_school_course_syllabus_course_material_element;
		}

		@Override
		public void setViewHolderContent (final SchoolCourseMaterial item) {
			

			String title = item.title;
			// A requirement_type of 1 gives "required" and any other value gives "recommended";
			// the result is dash-joined with the instructor and the section names.
			String desc1 = Utils.getDashSeparatedString(
					item.requirement_type == 1 ? this.activity.getString(R.string.required) : this.activity.getString(R.string.recommended),
					item.instructor_name,
					item.section_name
					);
			String desc2 = Utils.getDashSeparatedString(
					this.activity.getString(R.string.course_material_edition_x, item.edition),
					item.author_name
					);
			// price_cts holds cents, so 2599 becomes 25.99f; the currency string is appended with
			// no separator.
			float priceValue = item.price_cts / 100.0f;
			String priceText = Utils.floatingNumberToStringWith2Decimal(priceValue) + item.price_currency;
			String desc3 = Utils.getDashSeparatedString(
					priceText,
					item.description
					);
			
			// The cover image is loaded from cover_img_url through the shared image loader.
			AndroidImageLoaderUtils.OLLLoadableImage loadable = new AndroidImageLoaderUtils.OLLLoadableImage(item.cover_img_url);
			
			this.imageView.setImage(loadable);
			this.titleTextView.setText(title);
			this.desc1TextView.setText(desc1);
			this.desc2TextView.setText(desc2);
			this.desc3TextView.setText(desc3);
			
			
			// Both branches set the background and the listener because rows are recycled; without
			// this reset, a row that last showed a purchasable item would keep its highlight and
			// its click handler.
			if (Utils.isStringNullOrEmpty(item.purchase_url)) {
				this.mainContainer.setBackgroundResource(R.color.transparent);
				this.mainContainer.setOnClickListener(null);
			}
			else {				
				// Gives the row a light background drawable to mark it as clickable.
				OLLRFBGDrawable.createSquareLightBgNoBorder(this.mainContainer );
				
				this.mainContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.COURSE_MATERIAL_CLICK) {
					@Override
					public void onClickImpl (View v, OLLAUIActionListenerCallback analyticsCallback) {
						// The item's title and purchase URL become a CampusLink shown in a details
						// subpage, and the item id is reported to analytics with the click.
						CourseMaterialViewHolder.this.mainView.openPage(new CampusLinkDetailsSubPage(CourseMaterialViewHolder.this.mainView, new CampusLink(item.title, item.purchase_url)));
						analyticsCallback.onUIActionCompleted(Integer.valueOf(item.id));
					}
				});				
			}
			
		}
		
	}	
}
