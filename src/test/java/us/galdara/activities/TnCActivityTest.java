/*
 * Tests the terms screen that the app opens while no acceptance is stored. The screen loads its
 * page from the app assets, named by a string resource. Decline finishes without storing anything,
 * and accept stores ACCEPT under MYKEY and opens the first scanner. When it is opened from a
 * scanner after acceptance, the accept button is hidden and the other button reads Dismiss.
 */
package us.galdara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.galdara.R;
import us.galdara.utils.PreferenceConnector;

@RunWith(RobolectricTestRunner.class)
public class TnCActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts the app and opens the terms, the screen it routes to while they aren't accepted. */
    private Activity firstScreen() {
        Activity decision = Robolectric.buildActivity(DecisionActivity.class).setup().get();
        Intent next = shadowOf(decision).getNextStartedActivity();
        // This guards the precondition that no acceptance is stored yet; otherwise the routing
        // goes elsewhere.
        assertEquals(TnCActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TnCActivity.class, next).setup().get();
    }

    @Test
    public void declineStoresNothingAndAcceptOpensTheScanner() throws Exception {
        Activity terms = firstScreen();
        WebView page = terms.findViewById(R.id.mwebview);
        assertEquals("file:///android_asset/" + app.getString(R.string.TncFile),
                shadowOf(page).getLastLoadedUrl());
        // Opening the asset proves that the file the page names exists among the app's assets,
        // since open throws otherwise.
        app.getAssets().open(app.getString(R.string.TncFile)).close();

        terms.findViewById(R.id.btnDecline).performClick();
        assertTrue(terms.isFinishing());
        // Declining leaves the key unset, so readString returns its null default.
        assertNull(PreferenceConnector.readString(app, "MYKEY"));

        // A second start still routes to the terms, because nothing was stored.
        terms = firstScreen();
        terms.findViewById(R.id.btnAccept).performClick();
        assertEquals("ACCEPT", PreferenceConnector.readString(app, "MYKEY"));
        assertEquals(ScannerActivity.class.getName(),
                shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertTrue(terms.isFinishing());
    }

    @Test
    public void termsButtonAfterAcceptanceOnlyDismisses() {
        // Acceptance is stored first, so the terms screen is reached from the scanner's button and
        // not from the start routing.
        PreferenceConnector.writeString(app, "MYKEY", "ACCEPT");
        Activity scanner = Scanning.firstScanner();
        scanner.findViewById(R.id.ibTnC).performClick();
        Intent next = shadowOf(scanner).getNextStartedActivity();
        Activity terms = Robolectric.buildActivity(TnCActivity.class, next).setup().get();

        assertEquals(View.GONE, terms.findViewById(R.id.btnAccept).getVisibility());
        // After acceptance the decline button is relabelled. The expected text is the one for the
        // default English locale.
        assertEquals("Dismiss", ((Button) terms.findViewById(R.id.btnDecline)).getText().toString());
    }
}
