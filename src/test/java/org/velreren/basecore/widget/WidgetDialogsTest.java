/*
 * Robolectric tests that build a real Activity and check three widgets against their own inflated
 * layouts: ToastUtils, CustomDialog through its Builder, and MyLoadingDialog. Each test drives the
 * widget through its public calls. It then looks up child views by resource id to check text,
 * gravity and visibility. The dialog test also runs the main looper so posted work finishes before
 * the checks.
 */
package org.velreren.basecore.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.velreren.res.R;

import java.util.ArrayList;
import java.util.List;

/** Toast, custom dialog and loading dialog, built from their own layouts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetDialogsTest {

    /**
     * Each test instance builds its own resumed Activity, which serves as the context for toasts
     * and dialogs.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void toastShowsTheTextInItsLayoutAboveTheBottom() {
        ToastUtils.showToast(activity, "saved");
        // The null context is passed to check that it is dropped: the shown count stays at one and
        // the latest toast is still the "saved" one.
        ToastUtils.showToast(null, "nothing");

        Toast toast = ShadowToast.getLatestToast();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("saved", ((TextView) toast.getView().findViewById(R.id.message)).getText().toString());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, toast.getGravity());
        // Only a positive offset is required, so the toast sits some distance above the bottom
        // edge rather than at one exact value.
        assertTrue(toast.getYOffset() > 0);
    }

    @Test
    public void customDialogRunsTheClickedButtonsListenerAndDismisses() {
        final List<Integer> clicks = new ArrayList<>();
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setTitle("Sign out?")
                .setMessage("You will need to sign in again.")
                .setConfirmButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Records the "which" argument so the test can check that the confirm
                        // button reports BUTTON_POSITIVE.
                        clicks.add(which);
                    }
                })
                .show();
        // The dialog's root layout; the title, message and button views are all looked up inside
        // it.
        View content = dialog.findViewById(R.id.layout);

        assertEquals("Sign out?", ((TextView) content.findViewById(R.id.title)).getText().toString());
        assertEquals("You will need to sign in again.",
                ((TextView) content.findViewById(R.id.message)).getText().toString());
        // no cancel text: cancel, neutral and their separators are hidden
        assertEquals(View.GONE, content.findViewById(R.id.cancel_btn).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.neutral_btn).getVisibility());

        ((Button) content.findViewById(R.id.confirm_btn)).performClick();
        // Idling the main looper lets any posted listener call or dismiss run before the
        // assertions read clicks and isShowing.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, clicks.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialogShowsItsFooterLayoutAndTheCallersTextUntilDismissed() {
        MyLoadingDialog dialog = new MyLoadingDialog(activity);
        dialog.show();

        assertTrue(dialog.isShowing());
        TextView text = (TextView) dialog.findViewById(R.id.textView1);
        // With no message set, the default loading string from resources is what the dialog shows.
        assertEquals(activity.getString(R.string.widget_loading_text), text.getText().toString());

        dialog.dismiss();
        assertFalse(dialog.isShowing());

        // a caller's text is the one shown
        dialog = new MyLoadingDialog(activity);
        // The message is set before show, and it still reaches the text view once the layout is
        // shown.
        dialog.setMessage("Saving");
        dialog.show();
        assertEquals("Saving", ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
    }
}
