/*
 * Fills the annotated view fields of an AssignActivity from a root view, reads the avatar size in
 * pixels, and clears those fields again on unbind. A missing view or a wrong view type fails when
 * the binding is constructed, and a second unbind fails too.
 */
package dk.melvono.falconengage.ui.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import dk.melvono.falconengage.R;
import dk.melvono.falconengage.ui.widget.AssignCompletionView;
import dk.melvono.falconengage.ui.widget.AssignUserCompletionView;
import dk.melvono.falconengage.ui.widget.NotificationCard;
import dk.melvono.falconengage.ui.widget.ProgressView;

public class AssignActivity_ViewBinding implements Unbinder
{
    /**
     * Holds the activity until unbind; null marks the bindings as already cleared.
     */
    private AssignActivity target;


    public AssignActivity_ViewBinding(AssignActivity target)
    {
        // Uses the window's decor view as the root, so every bound view must be in the activity's
        // window.
        this(target, target.getWindow().getDecorView());
    }


    public AssignActivity_ViewBinding(AssignActivity target, View source)
    {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or has another type; the quoted
        // field name goes into that error message.
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.activity_assign_tabs, "field 'mTabLayout'", TabLayout.class);
        target.mAssignUserCompletionView = Utils.findRequiredViewAsType(source, R.id.activity_assign_to_user, "field 'mAssignUserCompletionView'", AssignUserCompletionView.class);
        target.mAssignToUserSepLine = Utils.findRequiredView(source, R.id.activity_assign_sepLine_assign_to_user, "field 'mAssignToUserSepLine'");
        target.mAssignCompletionView = Utils.findRequiredViewAsType(source, R.id.activity_assign_to_email, "field 'mAssignCompletionView'", AssignCompletionView.class);
        target.mMailToViewSepLine = Utils.findRequiredView(source, R.id.activity_assign_sepLine_assign_to_email, "field 'mMailToViewSepLine'");
        target.mSubjectView = Utils.findRequiredViewAsType(source, R.id.activity_assign_subject, "field 'mSubjectView'", EditText.class);
        target.mSubjectViewSepLine = Utils.findRequiredView(source, R.id.activity_assign_sepLine_subject, "field 'mSubjectViewSepLine'");
        target.mNoteView = Utils.findRequiredViewAsType(source, R.id.activity_assign_note, "field 'mNoteView'", EditText.class);
        target.mAssignedCard = Utils.findRequiredViewAsType(source, R.id.activity_assign_notification_assigned, "field 'mAssignedCard'", NotificationCard.class);
        target.mProgressView = Utils.findRequiredViewAsType(source, R.id.activity_assign_progressView, "field 'mProgressView'", ProgressView.class);

        Context context = source.getContext();
        Resources res = context.getResources();
        // getDimensionPixelSize converts the dimension to whole pixels.
        target.mAvatarSize = res.getDimensionPixelSize(R.dimen.avatar_size);

    }


    @Override public void unbind()
    {
        AssignActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the view fields are cleared; mAvatarSize keeps its value.
        target.mTabLayout = null;
        target.mAssignUserCompletionView = null;
        target.mAssignToUserSepLine = null;
        target.mAssignCompletionView = null;
        target.mMailToViewSepLine = null;
        target.mSubjectView = null;
        target.mSubjectViewSepLine = null;
        target.mNoteView = null;
        target.mAssignedCard = null;
        target.mProgressView = null;
    }
}
