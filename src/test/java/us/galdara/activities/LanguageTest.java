/*
 * Exercises the language dialog opened from either scanner. Cancel leaves DEF_LANG unset, so it
 * reads as -1, and save stores the checked list position and relabels the open screen. A later
 * start uses the stored language even when the device locale is English. The helpers find views
 * through the latest dialog Robolectric recorded, so each step must open the dialog before acting
 * on it.
 */
package us.galdara.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import us.galdara.R;
import us.galdara.utils.PreferenceConnector;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private ListView openLanguages(Activity scanner) {
        scanner.findViewById(R.id.ibLanguage).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.lstLanguage);
    }

    private void click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        // Runs the work the click posted to the main looper, so the relabelling and dismissal are
        // in place before anything is asserted.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void savedLanguageSwitchesTheTextsNowAndOnTheNextStart() {
        Activity scanner = Scanning.firstScanner();
        // Position 0 is checked while no language has been saved.
        assertEquals(0, openLanguages(scanner).getCheckedItemPosition());
        click(R.id.btnCancel);
        assertEquals(-1, PreferenceConnector.readInteger(app, "DEF_LANG"));

        // Position 2 is the entry that the following assertions show in French.
        openLanguages(scanner).setItemChecked(2, true);
        click(R.id.btnSave);
        assertEquals(2, PreferenceConnector.readInteger(app, "DEF_LANG"));
        assertEquals("Scannez le code d'un équipement ou d'une bouteille",
                Scanning.label(scanner, R.id.tvScan));
        assertEquals(2, openLanguages(scanner).getCheckedItemPosition());
        click(R.id.btnCancel);

        // With the device locale switched to English, a fresh scanner still shows French, which
        // proves that the stored choice, not the locale, decides its texts.
        RuntimeEnvironment.setQualifiers("en");
        PreferenceConnector.writeString(app, "MYKEY", "ACCEPT");
        Activity decision = Robolectric.buildActivity(DecisionActivity.class).setup().get();
        Intent next = shadowOf(decision).getNextStartedActivity();
        assertEquals("Scannez le code d'un équipement ou d'une bouteille",
                Scanning.label(Robolectric.buildActivity(ScannerActivity.class, next).setup().get(),
                        R.id.tvScan));
    }

    @Test
    public void secondScannerReloadsItsSkipTextWithTheKind() {
        // After an asset, the second scanner's skip button names the bottle it still expects, so
        // that text must be rebuilt in the new language.
        Activity scanner = Scanning.secondScanner("asset", "qr1", "https://scan.vendor.example/?qr1");
        openLanguages(scanner).setItemChecked(2, true);
        click(R.id.btnSave);
        assertEquals("Passer la bouteille",
                Scanning.label(scanner, R.id.btnSkip));
    }

    @Test
    public void secondScannerAfterACodeOfNoKnownKindTakesALanguageChange() {
        // A null kind is what the first scanner passes for a prefix it does not recognise. Saving
        // must still store the choice without failing.
        Activity scanner = Scanning.secondScanner(null, "x1", "https://scan.vendor.example/?x1");
        openLanguages(scanner).setItemChecked(2, true);
        click(R.id.btnSave);
        assertEquals(2, PreferenceConnector.readInteger(app, "DEF_LANG"));
    }
}
