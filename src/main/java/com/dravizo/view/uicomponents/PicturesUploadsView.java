/*
 * Shows a horizontally scrolling row of picture slots, each driven by a UIPostPictureInfo, and
 * keeps the slots that hold a selected image packed at the front. Construction reads size and
 * margin attributes. init then copies those margins into caller-supplied params and, on the UI
 * thread, builds one inflated button per slot and opens the first slot for selection. When a slot
 * reports TRUE, the view reorders the slots, enables the first empty one, disables later enabled
 * empty ones, rebuilds the image URL list and runs the registered runnable; any other report only
 * runs the runnable. The add-image entry points do nothing but show a toast while any slot is
 * uploading.
 */
package com.dravizo.view.uicomponents;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.DevConsoleSubController;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.utils.Callback;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.uidatainfo.UIPostPictureInfo;
import com.dravizo.view.uidatainfo.UIPostPictureInfo.UIPostPictureInfoState;

import java.util.ArrayList;
import java.util.List;

public class PicturesUploadsView extends HorizontalScrollView {

    /**
     * Guards initRun so the slots are built once; a second run throws.
     */
    private boolean initCalled = false;

    private @NonNull PicturesUploadsViewParams viewParams = new PicturesUploadsViewParams();
    /**
     * Pixel edge of each square picture button, computed once at construction from the attributes;
     * init does not recompute it.
     */
    private int picButtonSize;

    /**
     * Optional listener, run after each reorder and on each slot report that is not TRUE.
     */
    private @Nullable Runnable onStateChangedRunnable;

    /**
     * Entry i of this list stays paired with child i of picturesContainer: initRun adds both in
     * the same order and updateUIRun moves both together.
     */
    private final List<UIPostPictureInfo> postPictureInfoList = new ArrayList<>();
    /**
     * URLs of selected images in slot order, cleared and refilled by each updateUIRun;
     * getImagesUrls hands out this same list, not a copy.
     */
    private final List<String> imagesUrls = new ArrayList<>();

    /**
     * Null until initRun runs; updateUIRun does nothing while it is null.
     */
    private @Nullable LinearLayout picturesContainer = null;


    /**
     * Construct a PicturesUploadsView
     * @param context
     */
    public PicturesUploadsView(Context context){
        super(context);
        // With no attributes every value falls back to its -1 default, so sizing takes the per-row
        // branch and both margins get their 8dp defaults.
        this.initCustomAttrs(null);
    }

    /**
     * Construct a PicturesUploadsView
     * @param context
     * @param attrs
     */
    public PicturesUploadsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initCustomAttrs(attrs);
    }

    private void fireStateChanged(){
        // Reads the field once into a local so the null check and the call see the same runnable
        // even if it is replaced in between.
        Runnable onStateChangedRunnable = this.onStateChangedRunnable;
        if (onStateChangedRunnable != null){
            onStateChangedRunnable.run();
        }
    }

    private void initCustomAttrs(AttributeSet attrs){
        int rowNumber, sideMargins, topMargin;

        // Indices 0, 1 and 2 of the styleable are read as side margin, row setting and top margin;
        // each one is -1 when absent.
        TypedArray styles = this.getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.PicturesUploadsView,
                0, 0);
        try {
            rowNumber = styles.getDimensionPixelSize(1, -1);
            sideMargins = styles.getDimensionPixelSize(0, -1);
            topMargin = styles.getDimensionPixelSize(2, -1);
        }
        finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            styles.recycle();
        }

        // a negative value gives the number of pictures per row (in dp), otherwise it is the picture button size
        if (rowNumber < 0) {
            // The pixel value is turned back into dp and negated to give the count per row, never
            // below 1. For example, -3dp at density 2 reads as -6px, giving 3 per row. In this
            // branch the context must be an Activity for the screen-width lookup.
            rowNumber = Math.max(1, Math.round(rowNumber / AndroidUtils.dipToPixels(this.getContext(), 1.0f) * -1));
            // Subtracts two side margins for each of the rowNumber+1 gaps from the screen width
            // and splits the rest across the row. With width 1080, margin 16 and 3 per row: (1080
            // - 128) / 3 = 317.
            this.picButtonSize = (AndroidUtils.getScreenWidth((Activity) this.getContext()) - sideMargins * 2 * (rowNumber+1))/rowNumber;
        } else{
            // A non-negative value is used directly as the button edge in pixels.
            this.picButtonSize = rowNumber;
        }

        //default values
        if (sideMargins < 0){
            // The defaults are applied after the size computation above, so they change only the
            // stored margins, not picButtonSize.
            sideMargins = (int) AndroidUtils.dipToPixels(this.getContext(), 8);
        }
        if(topMargin < 0){
            topMargin = (int) AndroidUtils.dipToPixels(this.getContext(), 8);
        }

        this.viewParams.setBaseMargin(sideMargins);
        this.viewParams.setTopMargin(topMargin);
    }



    private void initRun(@NonNull final OLLController _controller, final AbstractPage parentPage){
        if (this.initCalled){
            throw new RuntimeException("PicturesUploadsView - init called more than once");
        }
        this.initCalled = true;

        this.picturesContainer = new LinearLayout(this.getContext());
        this.picturesContainer.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(this.picturesContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        for (int i=0; i < this.viewParams.picturesNumber; i++){
            View curPictureView = AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(R.layout.component_pictures_upload_view__picture_button, null);
            // Each slot is the button edge plus a base margin on each side wide, and the edge plus
            // the top and base margins tall. Edge 317, base 16 and top 8 give 349 by 341.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.picButtonSize+this.viewParams.getBaseMargin()*2, this.picButtonSize+this.viewParams.getTopMargin()+this.viewParams.getBaseMargin());
            this.picturesContainer.addView(curPictureView, layoutParams);
            // Every slot receives the same viewParams instance.
            UIPostPictureInfo postPictureInfo = new UIPostPictureInfo(_controller, parentPage, curPictureView, this.viewParams);
            postPictureInfo.setOnStateChanged(new Callback<Boolean>() {

                @Override
                public void result(@Nullable Boolean _data) {
                    // Only an explicit TRUE triggers the reorder and URL rebuild; FALSE or null
                    // just runs the listener.
                    if(Boolean.TRUE.equals(_data)){
                        PicturesUploadsView.this.updateUI(_controller);
                    }else{
                        PicturesUploadsView.this.fireStateChanged();
                    }
                }
            });
            this.postPictureInfoList.add(postPictureInfo);
        }

        // Needs picturesNumber of at least 1, or get(0) throws. The first slot goes to
        // ENABLED_EMPTY and then to PENDING_IMAGE_SELECTION, in that order; the other slots keep
        // the state UIPostPictureInfo starts them in.
        this.postPictureInfoList.get(0).setCurrentState(UIPostPictureInfoState.ENABLED_EMPTY);
        this.postPictureInfoList.get(0).setCurrentState(UIPostPictureInfoState.PENDING_IMAGE_SELECTION);
    }


    private void updateUI(@NonNull final OLLController _controller){
        // runOnUiThread runs the update at once when called on the UI thread and posts it
        // otherwise.
        _controller.getMainActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                PicturesUploadsView.this.updateUIRun();
            }
        });
    }

    private void updateUIRun(){
        if (this.picturesContainer != null){
            this.imagesUrls.clear();

            boolean followingPositionPictureFound = false;
            // Walking backward, each empty slot that has a selected image somewhere after it is
            // moved to the end of both the list and the container. Removing at i and then
            // appending leaves every index below i unchanged, so the loop stays valid. Example:
            // [A, e1, B, e2] becomes [A, B, e2, e1].
            for (int i = this.postPictureInfoList.size()-1; i >= 0; i--){
                UIPostPictureInfo uiPostPictureInfo =  this.postPictureInfoList.get(i);
                if (uiPostPictureInfo.getSelectedImage() != null){
                    // We found a selected image
                    followingPositionPictureFound = true;
                }
                else if (followingPositionPictureFound) {
                    //when an image is removed, we need to move the button after the next buttons with images
                    this.postPictureInfoList.remove(i);
                    // The view is re-added with its own layout params so it keeps its size.
                    View view = this.picturesContainer.getChildAt(i);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    this.picturesContainer.removeView(view);
                    this.postPictureInfoList.add(uiPostPictureInfo);
                    this.picturesContainer.addView(view, layoutParams);
                }
            }


            boolean nextPositionFound = false;
            // Front to back, images before the first empty slot add their URLs. That first empty
            // slot is enabled if it was DISABLED_EMPTY, and each later ENABLED_EMPTY slot is
            // disabled. Other states, such as PENDING_IMAGE_SELECTION or UPLOADING, are left as
            // they are. Images after the first empty slot are not collected.
            for (int i =0; i<this.postPictureInfoList.size(); i++){
                UIPostPictureInfo uiPostPictureInfo =  this.postPictureInfoList.get(i);
                if(nextPositionFound){
                    if (uiPostPictureInfo.getCurrentState() == UIPostPictureInfoState.ENABLED_EMPTY){
                        uiPostPictureInfo.setCurrentState(UIPostPictureInfoState.DISABLED_EMPTY);
                    }
                }
                else{
                    UploadedImage imageInfo = uiPostPictureInfo.getSelectedImage();
                    if(imageInfo == null){
                        if (uiPostPictureInfo.getCurrentState() == UIPostPictureInfoState.DISABLED_EMPTY){
                            uiPostPictureInfo.setCurrentState(UIPostPictureInfoState.ENABLED_EMPTY);
                        }
                        nextPositionFound = true;
                    }else{
                        this.imagesUrls.add(imageInfo.image_url);
                    }
                }
            }

            // Runs after the URL list is rebuilt, so the listener reads the current list.
            this.fireStateChanged();
        }
    }

    public void addImageClicked(@NonNull Activity activity){
        // Opens only the first slot that is ENABLED_EMPTY or PENDING_IMAGE_SELECTION; if there is
        // none, nothing happens.
        if (!this.hasUploadTaskProgress()){
            for (UIPostPictureInfo uiPostPictureInfo : this.postPictureInfoList){
                if ( (uiPostPictureInfo.getCurrentState() == UIPostPictureInfoState.ENABLED_EMPTY) || (uiPostPictureInfo.getCurrentState() == UIPostPictureInfoState.PENDING_IMAGE_SELECTION) ){
                    uiPostPictureInfo.performAddImageAction();
                    return;
                }
            }
        }else{
            AndroidUtils.showShortToastMessage(activity, R.string.waiting_for_image_upload);
        }
    }



    /**
     * Clears every slot's image and disables it, then reopens the first slot; it neither reorders
     * slots nor touches imagesUrls. Needs at least one slot built by initRun, or get(0) throws.
     */
    public void clearAllPicturesRun(){

        for (UIPostPictureInfo uiPostPictureInfo : this.postPictureInfoList){
            uiPostPictureInfo.setMessageImage(null);
            uiPostPictureInfo.setCurrentState(UIPostPictureInfoState.DISABLED_EMPTY);
        }

        this.postPictureInfoList.get(0).setCurrentState(UIPostPictureInfoState.PENDING_IMAGE_SELECTION);

    }


    /**
     * @return the imagesUrls
     */
    public List<String> getImagesUrls() {
        return this.imagesUrls;
    }


    /**
     *
     * @return true if at least one upload task is in progress, false else
     */
    public boolean hasUploadTaskProgress(){
        // A single UPLOADING slot is enough to block adding images.
        for (UIPostPictureInfo uiPostPictureInfo : this.postPictureInfoList){
            if(uiPostPictureInfo.getCurrentState() == UIPostPictureInfoState.UPLOADING){
                return true;
            }
        }
        return false;
    }


    /**
     *
     * @param _controller
     * @param _parentPage
     * @param viewParams
     */
    public void init(final OLLController _controller, final AbstractPage _parentPage, @NonNull PicturesUploadsViewParams viewParams){

        //Copy customAttrs value in viewParams
        viewParams.setTopMargin(this.viewParams.topMargin);
        // The attribute margins overwrite any margins already set on the caller's params, which
        // then replace the current params and are later handed to every slot.
        viewParams.setBaseMargin(this.viewParams.baseMargin);

        this.viewParams = viewParams;

        // Slots are built on the UI thread, so a second call to init makes initRun throw there
        // rather than here.
        _controller.getMainActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                PicturesUploadsView.this.initRun(_controller, _parentPage);
            }
        });
    }

    public boolean isAddImageEnabled(){
        // Uses the same test that addImageClicked applies before acting, so a caller can enable
        // its control to match.
        if (!this.hasUploadTaskProgress()){
            for (UIPostPictureInfo uiPostPictureInfo : this.postPictureInfoList){
                if ( (uiPostPictureInfo.getCurrentState() == UIPostPictureInfoState.ENABLED_EMPTY) || (uiPostPictureInfo.getCurrentState() == UIPostPictureInfoState.PENDING_IMAGE_SELECTION) ){
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public void setOnStateChangedRunnable(@Nullable Runnable onStateChangedRunnable) {
        this.onStateChangedRunnable = onStateChangedRunnable;
    }

    /**
     * Options read by the view and by each slot; init swaps the view's attribute-only instance for
     * a caller instance.
     */
    public static final class PicturesUploadsViewParams{

        /**
         * Four slots when the dev-console flag is on, otherwise one.
         */
        protected int picturesNumber = (DevConsoleSubController.SHOW_FUTURE_POSTS_OPTIONS ? 4 : 1);
        protected boolean emptyImagesVisible = true;
        protected boolean usesTopRightXButton = false;
        private int topMargin = 0;
        private int baseMargin = 0;

        public int getBaseMargin() {
            return this.baseMargin;
        }

        public int getPicturesNumber() {
            return this.picturesNumber;
        }

        public int getTopMargin() {
            return this.topMargin;
        }

        public boolean isEmptyImagesVisible() {
            return this.emptyImagesVisible;
        }

        public boolean isUsesTopRightXButton() {
            return this.usesTopRightXButton;
        }

        /**
         * Each setter returns this so that calls can be chained.
         */
        public PicturesUploadsViewParams setBaseMargin(int baseMargins) {
            this.baseMargin = baseMargins;
            return this;
        }

        public PicturesUploadsViewParams setEmptyImagesVisible(boolean emptyImagesVisible) {
            this.emptyImagesVisible = emptyImagesVisible;
            return this;
        }

        public PicturesUploadsViewParams setPicturesNumber(int picturesNumber) {
            this.picturesNumber = picturesNumber;
            return this;
        }

        public PicturesUploadsViewParams setTopMargin(int topMargin) {
            this.topMargin = topMargin;
            return this;
        }

        public PicturesUploadsViewParams setUsesTopRightXButton(boolean usesTopRightXButton) {
            this.usesTopRightXButton = usesTopRightXButton;
            return this;
        }


    }
}
