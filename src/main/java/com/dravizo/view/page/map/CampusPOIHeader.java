/*
 * Builds and fills the header view shown above a campus POI's list: the name, a swipeable pager of
 * video thumbnails and photos, a description and a block of tips. The constructor inflates the
 * layout, looks up its child views once and fills them from the given POI.
 * updateContentWithBuilding can later refill the same views for another POI. Each section is
 * hidden when its data is missing or blank, and a POI without tour data shows only the name.
 */
package com.dravizo.view.page.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusTourData;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.MainView;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;

class CampusPOIHeader {
    private final MainView mainView;
    private final OLLController controller;

    private final View tourHeaderView;
    private final OLLViewPagerWrapper pager;
    private final TextView nameTextView, descriptionTextView, tipsTextView, floorsListTitleTextView;
    private final View tipsTitleTextView;

    public CampusPOIHeader(MainView mainView, ListView listView, CampusPOI poi) {
        this.mainView = mainView;
        this.controller = mainView.getController();

        // Inflated with the list view as parent for layout params but not attached to it. The view
        // is handed out through getTourHeaderView.
        this.tourHeaderView = AndroidUtils.getLayoutInflaterFromContext(mainView.getController().getMainActivity()).inflate(R.layout.subpage_campus_poi_tour_header, listView, false);
        this.pager = (OLLViewPagerWrapper) this.tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_viewpager);
        this.pager.setTabsColors(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()), 0xFF888888);
        this.nameTextView = (TextView) this.tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_name_textview);
        this.descriptionTextView = (TextView) this.tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_description_textview);
        this.tipsTitleTextView = this.tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_tips_title_textview);
        this.tipsTextView = (TextView) this.tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_tips_textview);
        this.floorsListTitleTextView = (TextView) this.tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_floors_list_title_textview);

        // updateContentWithBuilding is final, so this constructor call always runs the body below
        // and never an override.
        this.updateContentWithBuilding(poi);
    }

    /**
     * Exposed so a page can relabel the list section, as the bus schedule page does with its bus
     * stops label.
     */
    public TextView getFloorsListTitleTextView() {
        return this.floorsListTitleTextView;
    }

    @NonNull
    public View getTourHeaderView() {
        return this.tourHeaderView;
    }

    public final void updateContentWithBuilding(CampusPOI building) {
        this.nameTextView.setText(building.name);

        CampusTourData tourData = building.tour_data;
        // Without tour data every section but the name is hidden. The pager is hidden but not
        // cleared here.
        if (tourData == null) {
            this.pager.setVisibility(View.GONE);
            this.descriptionTextView.setVisibility(View.GONE);
            this.tipsTitleTextView.setVisibility(View.GONE);
            this.tipsTextView.setVisibility(View.GONE);
            return;
        }

        //Setup the view pager with the data, without the pages of an earlier call
        this.pager.clearAllTabViews();
        // The counts, not the list sizes, decide visibility. When the sum is non-zero, videos are
        // added first and then images, so video pages come first in the pager.
        if (tourData.vid_count + tourData.img_count == 0) {
            this.pager.setVisibility(View.GONE);
        }
        else {
            this.pager.setVisibility(View.VISIBLE);
            for (final String videoUrl : tourData.vid_data) {
                // The play icon is decoded for each video and captured by the overlay below.
                final Bitmap playBitmap = BitmapFactory.decodeResource(this.controller.getMainActivity().getResources(), R.drawable.ic_action_youtube_play);
                WebImageView currentPageImageView = new WebImageView(this.pager.getContext()) {
                    @Override
                    public void draw(Canvas canvas) {
                        super.draw(canvas);
                        // Centers the icon with integer math: on a 400 by 300 view with a 100 by
                        // 100 icon, it is drawn at 150, 100.
                        canvas.drawBitmap(playBitmap, (this.getWidth() - playBitmap.getWidth()) / 2, (this.getHeight() - playBitmap.getHeight()) / 2, null);
                    }
                };
                // Clears the will-not-draw flag so the view's drawing, and the overlay with it, is
                // not skipped.
                currentPageImageView.setWillNotDraw(false);
                currentPageImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                this.pager.addTabView(currentPageImageView);
                // The page shows the video's thumbnail image, while a tap starts the video itself.
                currentPageImageView.setBitmapUrl(Utils.getYoutubeVideoImageUrl(videoUrl));
                currentPageImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_TOUR_BUILDING_DETAILS_VIDEO) {
                    @Override
                    public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                        CampusPOIHeader.this.controller.startYoutubeVideo(videoUrl);
                        callback.onUIActionCompleted();
                    }
                });
            }
            // Each tuple holds the image URL first and the caption second.
            for (final Tuple2<String, String> urlAndDescription : tourData.img_data) {
                WebImageView currentPageImageView = new WebImageView(this.pager.getContext());
                currentPageImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                this.pager.addTabView(currentPageImageView);
                currentPageImageView.setBitmapUrl(urlAndDescription.get1());
                currentPageImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_TOUR_BUILDING_DETAILS_IMAGE) {
                    @Override
                    public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                        String description = urlAndDescription.get2();
                        // An empty caption is passed as null, while a whitespace-only caption is
                        // passed as is.
                        if ("".equals(description)) {
                            description = null;
                        }
                        CampusPOIHeader.this.mainView.openPage(new FullImageDisplaySubPage(CampusPOIHeader.this.mainView, urlAndDescription.get1(), description, false));
                        callback.onUIActionCompleted();
                    }
                });
            }
        }

        //Handle description, showing or not
        if (Utils.isTrimmedStringNullOrEmpty(tourData.description)) {
            this.descriptionTextView.setVisibility(View.GONE);
        }
        else {
            this.descriptionTextView.setVisibility(View.VISIBLE);
            this.descriptionTextView.setText(tourData.description);
        }

        //Handle tips, showing or not
        String tipsText = null;
        // Tips are joined with a blank line between them, so A and B become A, an empty line, then
        // B. With no tips the text view keeps its old text and is only hidden below.
        if (!tourData.txt_data.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(tourData.txt_data.get(0));
            for (int i = 1; i < tourData.txt_data.size(); i++) {
                String tip = tourData.txt_data.get(i);
                sb.append("\n\n").append(tip);
            }
            tipsText = sb.toString();
            this.tipsTextView.setText(tipsText);
        }
        // The tips title and text are hidden together when there are no tips or the joined text is
        // only whitespace.
        if (Utils.isTrimmedStringNullOrEmpty(tipsText)) {
            this.tipsTitleTextView.setVisibility(View.GONE);
            this.tipsTextView.setVisibility(View.GONE);
        }
        else {
            this.tipsTitleTextView.setVisibility(View.VISIBLE);
            this.tipsTextView.setVisibility(View.VISIBLE);
        }
    }

}
