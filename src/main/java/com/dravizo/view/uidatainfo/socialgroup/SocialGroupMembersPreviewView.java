/*
 * A FrameLayout that inflates the social group members preview layout and exposes its child views
 * to SocialGroupMembersPreviewController in the same package. setSocialGroupId creates that
 * controller on first use on the UI thread and forwards the join-only flag and the group id to it.
 * The controller, not this view, chooses what is shown.
 */
package com.dravizo.view.uidatainfo.socialgroup;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uicomponents.LineMultiWebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.view.page.AbstractPage;

public class SocialGroupMembersPreviewView extends FrameLayout {
    
    /**
     * Package-private so the controller can switch these views directly.
     */
    TextView countTextView;
    LineMultiWebImageView avatarsLineImagesView;
    View spacingView;
    
    View progressBar, joinGroupButton;
    
    /**
     * Created lazily by setSocialGroupId; null until its first call.
     */
    @Nullable
    private SocialGroupMembersPreviewController previewController;
    
    public SocialGroupMembersPreviewView(Context context) {
        super(context);
        init();
    }
    
    public SocialGroupMembersPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public SocialGroupMembersPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    @TargetApi(value = 21)
    public SocialGroupMembersPreviewView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }
    
    /**
     * Inflates with attachToRoot true, so the layout's views become children of this FrameLayout
     * before the lookups below.
     */
    private void init() {
        AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(R.layout.component_social_group_members_preview, this, true);
        
        this.countTextView = (TextView) this.findViewById(R.id.page_feed_social_group_members_preview_count_textview);
        this.avatarsLineImagesView = (LineMultiWebImageView) this.findViewById(R.id.page_feed_social_group_members_preview_avatars_line_images_view);
        this.spacingView = this.findViewById(R.id.page_feed_social_group_members_spacing_view);
        this.progressBar = this.findViewById(R.id.page_feed_social_group_members_preview_progressbar);
        this.joinGroupButton = this.findViewById(R.id.page_feed_social_group_members_preview_join_group_button);
        this.avatarsLineImagesView.setStarIconDrawable(AndroidUtils.getDrawable(this.getContext(), R.drawable.ic_special_member));
    }
    
    /**
     * The controller and page given on the first call are kept; later calls reuse that controller
     * and ignore these two arguments. The join-only flag is set before the id so that the redraw
     * triggered by setSocialGroupId already uses the new mode, which holds because runOnUiThread
     * runs inline on the UI thread.
     */
    public void setSocialGroupId(@NonNull final OLLController controller, @NonNull final AbstractPage parentPage, final boolean showJoinOptionOnly,
                                 @Nullable final Integer id, @Nullable final Store store) {
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SocialGroupMembersPreviewView.this.previewController == null) {
                    SocialGroupMembersPreviewView.this.previewController = new SocialGroupMembersPreviewController(controller, parentPage, SocialGroupMembersPreviewView.this);
                }
                SocialGroupMembersPreviewView.this.previewController.setShowJoinOptionOnly(showJoinOptionOnly);
                SocialGroupMembersPreviewView.this.previewController.setSocialGroupId(id, store);
            }
        });
        
    }
    
}
