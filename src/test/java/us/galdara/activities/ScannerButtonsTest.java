/*
 * Tests the help and cancel buttons that both scanners have. Help opens the help screen from
 * either one, and that screen's content shows the help text. Cancel differs between them: the
 * first scanner asks for confirmation and finishes only on the positive answer, while the second
 * scanner starts the first one and finishes.
 */
package us.galdara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import us.galdara.R;

@RunWith(RobolectricTestRunner.class)
public class ScannerButtonsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private Activity secondScanner() {
        return Scanning.secondScanner("asset", "qr1", "https://scan.vendor.example/?qr1");
    }

    /** Clicks the button and gives the screen it opened. */
    private Intent click(Activity scanner, int id) {
        scanner.findViewById(id).performClick();
        // Null when the click started nothing. Each call removes the intent it returns.
        return shadowOf(scanner).getNextStartedActivity();
    }

    @Test
    public void helpButtonOfEitherScannerOpensTheHelpText() {
        Intent fromFirst = click(Scanning.firstScanner(), R.id.ibHelp);
        assertEquals(HelpActivity.class.getName(), fromFirst.getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(),
                click(secondScanner(), R.id.ibHelp).getComponent().getClassName());

        Activity help = Robolectric.buildActivity(HelpActivity.class, fromFirst).setup().get();
        // The layout's root is the first child of the content frame, and it must be a TextView
        // that holds the help string.
        ViewGroup content = help.findViewById(android.R.id.content);
        assertEquals(app.getString(R.string.strHelp),
                ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void cancelOnFirstScannerAsksAndOnSecondGoesBack() {
        Activity first = Scanning.firstScanner();
        first.findViewById(R.id.ibCancel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.strConfirmation), shadowOf(dialog).getMessage().toString());
        // The negative answer leaves the first scanner running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs any work the click posted before finishing is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(first.isFinishing());
        first.findViewById(R.id.ibCancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(first.isFinishing());

        // The second scanner needs no confirmation: cancel starts the first scanner and finishes
        // right away.
        Activity second = secondScanner();
        assertEquals(ScannerActivity.class.getName(),
                click(second, R.id.ibCancel).getComponent().getClassName());
        assertTrue(second.isFinishing());
    }
}
