/*
 * Shows a SpinnerDialog on a Robolectric activity and inspects its window: the message text before
 * and after showing, the spinner bitmap's size, its rotation advancing as the main looper's clock
 * moves, and dismissal. The last part checks that a message set only after show() still appears.
 */
package cn.bramelio.webankwallet.plugin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bramelio.webankwallet.plugin.view.loading.ResourceUtils;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SpinnerDialogTest {

    /**
     * Searches depth first, in child index order, and returns the first view of the type, or null
     * if there is none. The test therefore relies on the message being the first TextView and the
     * spinner the first ImageView in the window.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsTurningAssetSpinnerAndMessageUntilDismissed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpinnerDialog spinner = new SpinnerDialog(activity);
        spinner.updateMessage("准备打开钱包");
        spinner.show();
        // The most recently shown dialog is the spinner's own window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        TextView message = find(content, TextView.class);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("准备打开钱包", message.getText().toString());
        // Updating the message while the dialog is showing changes that same TextView in place.
        spinner.updateMessage("准备调起支付");
        assertEquals("准备调起支付", message.getText().toString());

        ImageView image = find(content, ImageView.class);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The bitmap width must be 30 dp converted by ResourceUtils.dpToPx on this activity.
        assertEquals(ResourceUtils.dpToPx(activity, 30), bitmap.getWidth());
        // The private field "rotation" is read by reflection, so renaming that field breaks this
        // test.
        Field rotation = image.getClass().getDeclaredField("rotation");
        rotation.setAccessible(true);
        float before = rotation.getFloat(image);
        // Advancing the paused main looper by 200 ms runs the spinner's delayed frames. A delta of
        // 0 means any change in rotation passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotEquals(before, rotation.getFloat(image), 0f);

        spinner.dismiss();
        assertFalse(spinner.isShowing());

        SpinnerDialog untitled = new SpinnerDialog(activity);
        untitled.show();
        // This dialog was shown with no message. Setting one afterwards must still make the
        // TextView visible.
        untitled.updateMessage("准备打开钱包");
        TextView later = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class);
        assertEquals(View.VISIBLE, later.getVisibility());
    }
}
