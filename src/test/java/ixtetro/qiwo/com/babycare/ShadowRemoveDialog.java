package ixtetro.qiwo.com.babycare;

import android.app.ActivityGroup;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host fix, not app code: Android's Activity.removeDialog dismisses a managed dialog that is
 * showing before it forgets it; Robolectric's only forgets it, so the dialog stayed on screen
 * (KkBady's and CreateDaily's media sheets, CreateKkBady's label sheet). For the app's screens,
 * which are all ActivityGroups (kk.BaseActivity); registered by the run launcher and by the tests
 * of screens that remove their dialogs.
 */
@Implements(ActivityGroup.class)
public class ShadowRemoveDialog extends ShadowActivityGroup {

    @Implementation
    @Override
    protected void removeDialog(int id) {
        // A null dialog, such as for an id that was never created, skips dismissing, and the base
        // removal still runs.
        Dialog dialog = getDialogById(id);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Dismiss first. Once the base has forgotten the id, getDialogById can no longer find the
        // dialog to close it.
        super.removeDialog(id);
    }
}
