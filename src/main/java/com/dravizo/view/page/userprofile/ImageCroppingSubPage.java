/*
 * Lets a subclass receive a cropped version of a picture. The page puts the given bitmap into an
 * ImageCroppingView when its components are built and, on validation, reads the crop back from
 * that view. initComponents must run before actionValidateButton, since the view field is only set
 * there. The subclass callback runs before the page closes and before the action is reported as
 * completed.
 */
package com.dravizo.view.page.userprofile;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ImageCroppingView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Shows a picked picture with a square selection the user can move and resize; the validate
 * button hands the selected part to {@link #bitmapCroppingSelected(Bitmap)} and closes the page.
 * Closing with the back button hands nothing on.
 */
public abstract class ImageCroppingSubPage extends AbstractSubPage {

    /**
     * The whole picture, as picked by the user
     */
    @NonNull
    private final Bitmap bitmap;

    private ImageCroppingView imageCroppingView;

    /**
     * @param mainView the main view
     * @param bitmap the picture to crop
     */
    public ImageCroppingSubPage(MainView mainView, @NonNull Bitmap bitmap) {
        super(mainView);
        this.bitmap = bitmap;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_image_cropping;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.crop_picture;
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.IMAGE_CROPPING;
    }

    @Override
    public void initComponents(View rootView) {
        this.imageCroppingView = (ImageCroppingView) rootView.findViewById(R.id.subpage_image_cropping_view);
        // The bitmap is handed to the view here rather than in the constructor because the view
        // only exists once the page's layout has been built.
        this.imageCroppingView.setBitmap(this.bitmap);
    }

    @Override
    protected void actionValidateButton(OLLAUIActionListenerCallback listenerCallback) {
        Bitmap croppedBitmap = this.imageCroppingView.getCroppedBitmap();
        // The view gives null when the selection could not be cut out; the whole picture is then
        // handed on rather than nothing.
        this.bitmapCroppingSelected(croppedBitmap == null ? this.bitmap : croppedBitmap);
        // bitmapCroppingSelected has already run at this point, so the subclass receives the
        // picture while this page is still open.
        this.closeSubPage();
        listenerCallback.onUIActionCompleted();
    }

    /**
     * Called on the UI thread once the user validated the selection
     * @param croppedBitmap the selected part of the picture
     */
    protected abstract void bitmapCroppingSelected(Bitmap croppedBitmap);

}
