/*
 * Robolectric tests of w.a on a laid-out root holding one 40 by 40 child. Each test hands w.a
 * Counted fades, changes the child's visibility, runs the main looper and checks how many times
 * each fade started. The second test first detaches and reattaches the root without running the
 * looper.
 */
package android.support.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DelayedTransitionTest {
    Activity activity;
    FrameLayout root;
    View child;

    @Before
    public void layOutARoot() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        child = new View(activity);
        root.addView(child, 40, 40);
        activity.setContentView(root);
        // Running the main looper lets the pending layout pass happen, so each test starts from a
        // root that is already laid out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ViewCompat.isLaidOut(root));
    }

    /** A transition that counts its starts. */
    static class Counted extends Fade {
        int starts;

        Counted() {
            addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionStart(Transition transition) {
                    starts++;
                }
            });
        }
    }

    @Test
    public void theGivenTransitionPlaysOnTheNextPreDrawAndASecondCallDoesNothing() {
        Counted first = new Counted(), second = new Counted();

        w.a(root, first);
        w.a(root, second);
        // Hiding the child gives the fades a visibility change to animate.
        child.setVisibility(View.GONE);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, first.starts);
        assertEquals(0, second.starts);
    }

    @Test
    public void aRootDetachedBeforeItDrawsIsNoLongerPending() {
        Counted dropped = new Counted(), later = new Counted();
        ViewGroup parent = (ViewGroup) root.getParent();

        w.a(root, dropped);
        // Removing and re-adding before the looper runs means the root never draws while the first
        // fade is pending.
        parent.removeView(root);
        parent.addView(root);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dropped.starts);

        w.a(root, later);
        child.setVisibility(View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, later.starts);
    }
}
