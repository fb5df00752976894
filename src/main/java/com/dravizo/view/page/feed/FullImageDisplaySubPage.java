/*
 * Shows one image from a URL full screen in a zoomable photo view, with an optional caption and a
 * header that fades in and then hides itself. Tapping the photo calls toggleHeaderVisibility,
 * which shows the header and schedules a hide three seconds later, and each call cancels earlier
 * hides through a shared timestamp. The share button starts a background task with a wait dialog.
 * That task posts a Picasso load to the UI thread and blocks until a load callback notifies it. A
 * loaded bitmap is then saved to a file under a permission check and handed to a share intent.
 */
package com.dravizo.view.page.feed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebPhotoView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FullImageDisplaySubPage extends AbstractSubPage {

    /**
     * Time in milliseconds that the header stays visible after the last show before the delayed
     * runnable fades it out.
     */
    private static final long DELAY_BEFORE_HIDDING_HEADER = 3000;


    private final String imageUrl;
    private final String captionText;
    private final boolean showShareOption;

    private View headerContainer;

    /**
     * Start time of the most recent header show; -1 until initComponents first calls
     * toggleHeaderVisibility.
     */
    private long lastToggleStartTime = -1;


    /**
     * No caption and no share button: a null caption makes initComponents hide the caption view.
     */
    public FullImageDisplaySubPage(MainView mainView, String imageUrl) {
        this(mainView, imageUrl, null, false);
    }

    public FullImageDisplaySubPage(MainView mainView, String imageUrl, boolean showShareButtons) {
        this(mainView, imageUrl, null, showShareButtons);
    }

    public FullImageDisplaySubPage(MainView mainView, String imageUrl, String captionText, boolean showShareOption) {
        super(mainView);
        this.showShareOption = showShareOption;
        this.imageUrl = imageUrl;
        this.captionText = captionText;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isFullScreenOverridesMultiPane() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLayoutID() {
        return R.layout.subpage_full_image_display;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initComponents(View rootView) {
        this.headerContainer = rootView.findViewById(R.id.full_screen_header_container);
        // The header starts hidden so that the first toggleHeaderVisibility call at the end of
        // this method fades it in from nothing.
        this.headerContainer.setVisibility(View.GONE);

        // hide share button
        if (this.showShareOption == false) {
            rootView.findViewById(R.id.sub_page_header_component_share).setVisibility(View.GONE);
        }

        WebPhotoView photoView = (WebPhotoView) rootView.findViewById(R.id.full_image_display_web_photo_view);
        photoView.setBitmapUrlFullQuality(this.imageUrl);

        TextView captionTextView = (TextView) rootView.findViewById(R.id.full_screen_caption);
        // A null caption hides the text view entirely instead of showing an empty line.
        if (this.captionText == null) {
            captionTextView.setVisibility(View.GONE);
        }
        else {
            captionTextView.setText(this.captionText);
        }


        photoView.getImageView().setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                FullImageDisplaySubPage.this.toggleHeaderVisibility();
            }
        });

        // The header is shown once when the page opens, so the user sees it for the first three
        // seconds even without tapping.
        this.toggleHeaderVisibility();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.IMAGE_FULL_SCREEN;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void actionShareButton(final OLLAUIActionListenerCallback actionListenerCallback) {
        // shareActionRun blocks its thread until the image load reports back, so it runs in the
        // background while the wait dialog covers the UI.
        this.controller.runTaskInBackgroundWithWaitDialog(R.string.loading, R.string.page_feed_full_screen_loading_the_photo_to_share, new Runnable() {
            @Override
            public void run() {
                FullImageDisplaySubPage.this.shareActionRun();
            }
        });
        // The UI action counts as completed as soon as the task is queued, not when the share
        // finishes.
        actionListenerCallback.onUIActionCompleted();
    }

    private void shareActionRun() {

        // We will load the image with picasso
        final Object waitMutex = new Object();
        // The monitor is held while the load is posted. A load callback therefore cannot enter its
        // own synchronized block, and so cannot notify, until this thread gives the monitor up at
        // the wait. A fast callback then cannot notify before anyone is waiting.
        synchronized (waitMutex) {
            this.controller.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FullImageDisplaySubPage.this.controller.loadImageFromURL(FullImageDisplaySubPage.this.imageUrl, new Target() {

                        @Override
                        public void onPrepareLoad(Drawable arg0) {}

                        @Override
                        public void onBitmapFailed(Drawable arg0) {

                            // Show dialog
                            AndroidUtils.showOLLDialog(
                                new AndroidUtils.OLLDialogParams(FullImageDisplaySubPage.this.controller.getMainActivity())
                                .setMessage(R.string.could_not_share));

                            // Notify
                            synchronized (waitMutex) {
                                // Notifying after the dialog is shown ends the background task, so
                                // the wait dialog closes with the error message in its place.
                                waitMutex.notifyAll();
                            }
                        }

                        @Override
                        public void onBitmapLoaded(final Bitmap loadedBitmap, Picasso.LoadedFrom from) {

                            // Notify on background thread
                            synchronized (waitMutex) {
                                // The waiting thread is released first, so the wait dialog can
                                // close before the share steps run on the UI thread. If
                                // loadedBitmap is null, nothing further happens.
                                waitMutex.notifyAll();
                            }

                            if (loadedBitmap != null) {
                                // Run on UI
                                FullImageDisplaySubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FullImageDisplaySubPage.this.shareActionRun(loadedBitmap);
                                    }
                                });
                            }
                        }
                    });
                }
            });
            // Wait for the dialog to be closed or for success callback
            Utils.waitOnObject(waitMutex);
        }
    }

    private void shareActionRun(final Bitmap bitmapToShare) {
        // The save and the share intent run only through the permissions manager, as the Runnable
        // passed to it.
        this.controller.getMainActivity().getPermissionsManager().runActionWithPermission(2, true, new Runnable() {
            @Override
            public void run() {
                // Save image
                final File imageFile = AndroidUtils.createImageFileFromBitmap(bitmapToShare, OLLAppConstants.getAppName(FullImageDisplaySubPage.this.controller.getMainActivity()) + "-SharedImage-");

                // On fail
                if (imageFile == null) {

                    // Show dialog
                    AndroidUtils.showOLLDialog(
                        new AndroidUtils.OLLDialogParams(FullImageDisplaySubPage.this.controller.getMainActivity())
                        .setMessage(R.string.could_not_share));

                    // Returning here skips the share intent when no file could be created.
                    return;
                }

                // The file is shared with the "image/png" MIME type.
                FullImageDisplaySubPage.this.controller.startShareIntent("image/png", imageFile);
            }
        });
    }

    /**
     * Whether in portrait mode or in landscape mode, show header contrainer
     * for 3 seconds
     *
     */
    private void toggleHeaderVisibility() {
        // Each call records a new stamp. The delayed runnable hides the header only if no later
        // call has replaced that stamp. For example, with taps at 0 ms and 2000 ms, the runnable
        // from the first tap runs at 3000 ms, sees a different stamp and does nothing; the second
        // hides the header at 5000 ms.
        this.lastToggleStartTime = System.currentTimeMillis();
        final long currentToggleStartTime = this.lastToggleStartTime;

        AndroidUtils.setViewVisibleWithFadeAnimation(this.headerContainer, View.VISIBLE);

        // Post a runnable a certain time later to close it
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentToggleStartTime == FullImageDisplaySubPage.this.lastToggleStartTime && FullImageDisplaySubPage.this.headerContainer.getVisibility() == View.VISIBLE) {
                    AndroidUtils.setViewVisibleWithFadeAnimation(FullImageDisplaySubPage.this.headerContainer, View.GONE);
                }
            }
        }, DELAY_BEFORE_HIDDING_HEADER);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canBeClosedWithBackButton() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getInAnimation() {
        return 4;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getOutAnimation() {
        return 4;
    }


}
