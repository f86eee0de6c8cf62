/*
 * Checks how the start screen routes on the stored terms acceptance. Without it the terms screen
 * opens; with ACCEPT under MYKEY the first scanner opens. In both cases the routing activity
 * finishes itself.
 */
package us.galdara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.galdara.utils.PreferenceConnector;

@RunWith(RobolectricTestRunner.class)
public class DecisionActivityTest {

    /**
     * Gives the class name of the first activity that the given one started. It throws if that
     * activity started none.
     */
    private String startedBy(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesToTermsUntilAcceptedThenToScanner() {
        Context app = RuntimeEnvironment.getApplication();
        Activity first = Robolectric.buildActivity(DecisionActivity.class).setup().get();
        assertEquals(TnCActivity.class.getName(), startedBy(first));
        assertTrue(first.isFinishing());

        // Preferences persist across activities within a test, so this write changes what the
        // second routing instance reads.
        PreferenceConnector.writeString(app, "MYKEY", "ACCEPT");
        Activity next = Robolectric.buildActivity(DecisionActivity.class).setup().get();
        assertEquals(ScannerActivity.class.getName(), startedBy(next));
        assertTrue(next.isFinishing());
    }
}
