/*
 * Tests the first scanner: the camera permission gate, the domain check on scanned codes, and how
 * the query's first letters pick the kind passed to the second scanner. An accepted code beeps,
 * vibrates and starts the second scanner after a delay, so the tests advance the main looper by
 * two seconds before reading the started intent. A rejected code shows a dialog whose OK button
 * resumes the camera.
 */
package us.galdara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;

import us.galdara.R;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void asksForTheCameraAndStartsScanningOnceGranted() {
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Before the grant, the scanner view must not have opened the camera.
        assertFalse(Scanning.isScanning(activity, R.id.zxing_barcode_scanner1));

        Scanning.grantCamera();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Scanning.isScanning(activity, R.id.zxing_barcode_scanner1));
    }

    /** Hands the code to a new first scanner and gives the intent it started 2 s later, or null. */
    private Intent firstScan(String code) throws Exception {
        ScannerActivity activity = Scanning.firstScanner();
        Scanning.scan(activity, code);
        // Advances virtual time so that the delayed start of the second scanner runs before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The intent is read from the application's shadow, and each read removes the intent it
        // returns, so consecutive firstScan calls do not see each other's starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void vendorCodeBeepsVibratesAndOpensSecondScanner() throws Exception {
        Intent next = firstScan("https://scan.vendor.example/p?qr123");

        // Robolectric records each tone that is played, and index 0 is this test's beep.
        assertEquals(ToneGenerator.TONE_PROP_BEEP,
                ShadowToneGenerator.getPlayedTones().get(0).type());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE))
                .getMilliseconds() > 0);
        assertEquals(NextScannerActivity.class.getName(), next.getComponent().getClassName());
        // Query qr123 starts with qr, which gives asset. DOMAIN gets the host, QUERY_PARAMETERS
        // gets the query alone, and PREVIOUS_URL gets the whole code.
        assertEquals("asset", next.getStringExtra("TYPE"));
        assertEquals("scan.vendor.example", next.getStringExtra("DOMAIN"));
        assertEquals("qr123", next.getStringExtra("QUERY_PARAMETERS"));
        assertEquals("https://scan.vendor.example/p?qr123", next.getStringExtra("PREVIOUS_URL"));
    }

    @Test
    public void otherCodeShowsInvalidDomainDialogWhoseOkResumesScanning() throws Exception {
        ScannerActivity activity = Scanning.firstScanner();
        Scanning.scan(activity, "https://othervendor.example/p?qr123");
        // A rejected code pauses the camera until the dialog is answered.
        assertFalse(Scanning.isScanning(activity, R.id.zxing_barcode_scanner1));

        assertEquals(app.getString(R.string.strInvaliddomain), Scanning.confirmLatestDialog());
        assertTrue(Scanning.isScanning(activity, R.id.zxing_barcode_scanner1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Even after the delay, no start follows the rejected code.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Scanning.scan(activity, "https://scan.vendor.example/p?qr123");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(NextScannerActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                        .getComponent().getClassName());
    }

    @Test
    public void domainCheckAcceptsVendorAndItsSubdomainsInAnyCase() throws Exception {
        // The host check ignores case and accepts the bare vendor domain and any subdomain of it.
        assertEquals(NextScannerActivity.class.getName(),
                firstScan("https://vendor.example/?b1").getComponent().getClassName());
        assertEquals(NextScannerActivity.class.getName(),
                firstScan("https://Scan.VENDOR.Example/?b1").getComponent().getClassName());
        // These all fail: a host that only begins with the domain, one that ends with the same
        // letters without a dot boundary, and a code without a scheme.
        assertNull(firstScan("https://vendor.example.org/?b1"));
        assertNull(firstScan("https://othervendor.example/?b1"));
        assertNull(firstScan("vendor.example/?b1"));
    }

    @Test
    public void queryPrefixGivesTheKind() throws Exception {
        // The prefixes qr, L and i give asset, and b gives bottle. The match is case-sensitive, so
        // lower-case l gives no kind. Codes with no known kind still open the second scanner, with
        // a null TYPE.
        assertEquals("asset", firstScan("https://vendor.example/?qr1").getStringExtra("TYPE"));
        assertEquals("asset", firstScan("https://vendor.example/?L1").getStringExtra("TYPE"));
        assertEquals("asset", firstScan("https://vendor.example/?i1").getStringExtra("TYPE"));
        assertEquals("bottle", firstScan("https://vendor.example/?b1").getStringExtra("TYPE"));
        assertNull(firstScan("https://vendor.example/?x1").getStringExtra("TYPE"));
        assertNull(firstScan("https://vendor.example/?l1").getStringExtra("TYPE"));
        // A code without a query starts nothing and shows the scanning prompt instead, which is
        // confirmed below.
        assertNull(firstScan("https://vendor.example/p"));
        assertEquals(app.getString(R.string.strScanning), Scanning.confirmLatestDialog());
    }
}
