/*
 * Checks how BottomContainerBackProgress scales a laid-out 480x800 sheet during a predictive back
 * gesture, and that cancelling restores it. Starting the gesture and updating at progress 0 leave
 * the scale at 1. At progress 1 the sheet loses 48dp of its width and 24dp of its height and is
 * pivoted on its bottom edge. At that point the child's vertical scale equals the sheet's scaleX
 * divided by its scaleY.
 */
package backgesture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.BackEventCompat;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BottomContainerBackProgressTest {
    @Test
    public void shrinksTowardTheBottomAsProgressGrowsAndRestoresOnCancel() {
        FrameLayout sheet = new FrameLayout(RuntimeEnvironment.getApplication());
        View child = new View(sheet.getContext());
        sheet.addView(child);
        sheet.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // The sheet has to be measured and laid out, because the expected scales divide by its 480
        // width and 800 height.
        sheet.layout(0, 0, 480, 800);
        BottomContainerBackProgress progress = new BottomContainerBackProgress(sheet);
        // Example at density 1: scaleX is 1 - 48/480 = 0.9, and scaleY is 1 - 24/800 = 0.97.
        float density = sheet.getResources().getDisplayMetrics().density;

        progress.startBackProgress2(new BackEventCompat(0f, 400f, 0f, BackEventCompat.EDGE_LEFT));
        progress.updateBackProgress2(new BackEventCompat(0f, 400f, 0f, BackEventCompat.EDGE_LEFT));
        assertEquals(1f, sheet.getScaleX(), 1e-4f);

        // This event's progress argument is 1, the end of the gesture; touch position and edge
        // match the earlier events.
        progress.updateBackProgress2(new BackEventCompat(100f, 400f, 1f, BackEventCompat.EDGE_LEFT));
        // 48dp of the width and 24dp of the height are taken away at progress 1, toward the bottom edge.
        assertEquals(1f - 48f * density / 480f, sheet.getScaleX(), 1e-4f);
        assertEquals(1f - 24f * density / 800f, sheet.getScaleY(), 1e-4f);
        assertEquals(800f, sheet.getPivotY(), 0f);
        // At density 1 this is 0.9 / 0.97, about 0.928, for the child.
        assertEquals(sheet.getScaleX() / sheet.getScaleY(), child.getScaleY(), 1e-4f);

        progress.animateCancelBackProgress();
        // The cancel animation runs on the main looper. Advancing it a full second lets it finish,
        // after which every scale is exactly 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, sheet.getScaleX(), 0f);
        assertEquals(1f, sheet.getScaleY(), 0f);
        assertEquals(1f, child.getScaleY(), 0f);
    }
}
