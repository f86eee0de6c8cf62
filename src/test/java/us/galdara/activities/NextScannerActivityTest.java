/*
 * Tests the second scanner, which gets the first code's kind, host, query and address as extras
 * and waits for a code of the other kind. Each accepted path ends in a browser view intent, and
 * the activity finishes. A rejected code shows a dialog and scanning continues. The expected
 * address uses the first code's path with https, joins both queries with an ampersand and repeats
 * them after a hash.
 */
package us.galdara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import us.galdara.R;

@RunWith(RobolectricTestRunner.class)
public class NextScannerActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Checks that the screen opened the address in the browser and finished. */
    private void assertOpenedAndFinished(NextScannerActivity activity, String address) {
        // getNextStartedActivity removes the intent it returns, so this helper can check only one
        // started activity per call.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(address, browser.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksForTheCameraAndStartsScanningOnceGranted() throws Exception {
        // With first query qr1 and a second code whose query is b2, the opened address becomes the
        // first code's address with query qr1&b2 and fragment qr1&b2.
        Intent intent = Scanning.secondScannerIntent("asset", "qr1", "https://scan.vendor.example/p?qr1");
        NextScannerActivity activity = Robolectric.buildActivity(NextScannerActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        Scanning.grantCamera();
        // The result is delivered by hand because Robolectric does not answer the permission
        // request itself. The grant above makes the scanner's later permission check pass.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Scanning.scan(activity, "https://scan.vendor.example/p?b2");
        assertOpenedAndFinished(activity, "https://scan.vendor.example/p?qr1&b2#qr1&b2");
    }

    @Test
    public void secondCodeOfTheOtherKindOpensBothInTheBrowser() throws Exception {
        NextScannerActivity activity = Scanning.secondScanner("asset", "qr1", "https://scan.vendor.example/p?qr1");
        assertEquals(app.getString(R.string.strScanningBottle), Scanning.label(activity, R.id.tvScan));
        assertEquals(app.getString(R.string.btnSkipBottle, app.getString(R.string.strBottle)),
                Scanning.label(activity, R.id.btnSkip));

        // An i prefix marks an asset, the same kind as the first code, so the code is refused with
        // the bottle prompt and the camera keeps running.
        Scanning.scan(activity, "https://scan.vendor.example/p?i2");
        assertEquals(app.getString(R.string.please_scan_valid_bottle), Scanning.confirmLatestDialog());
        assertTrue(Scanning.isScanning(activity, R.id.zxing_barcode_scanner2));
        // A code with no query has no kind and gets the same prompt.
        Scanning.scan(activity, "https://scan.vendor.example/p");
        assertEquals(app.getString(R.string.please_scan_valid_bottle), Scanning.confirmLatestDialog());
        // A bottle query on a foreign host is refused because of its host instead. None of these
        // rejections finishes the screen.
        Scanning.scan(activity, "https://other.vendor.example/p?b2");
        assertEquals(app.getString(R.string.strInvaliddomain), Scanning.confirmLatestDialog());
        assertFalse(activity.isFinishing());

        Scanning.scan(activity, "https://scan.vendor.example/p?b2");
        assertOpenedAndFinished(activity, "https://scan.vendor.example/p?qr1&b2#qr1&b2");
    }

    @Test
    public void afterABottleAnAssetIsAskedFor() {
        NextScannerActivity activity = Scanning.secondScanner("bottle", "b1", "https://scan.vendor.example/p?b1");
        assertEquals(app.getString(R.string.strScanningAsset), Scanning.label(activity, R.id.tvScan));
        assertEquals(app.getString(R.string.btnSkipAsset, app.getString(R.string.strAsset)),
                Scanning.label(activity, R.id.btnSkip));
    }

    @Test
    public void skipOpensTheFirstCodeAloneAsHttps() {
        // Here the first code is plain http. Skip still gives https and adds the query as the
        // fragment, with no second query.
        NextScannerActivity activity = Scanning.secondScanner("asset", "qr1", "http://scan.vendor.example/p?qr1");
        activity.findViewById(R.id.btnSkip).performClick();
        assertOpenedAndFinished(activity, "https://scan.vendor.example/p?qr1#qr1");
    }

    @Test
    public void httpToHttpsKeepsALaterHttpInTheCode() {
        NextScannerActivity activity = Scanning.secondScanner("asset", "qr1", "https://scan.vendor.example/p?qr1");
        // Only the leading scheme is replaced, so an http inside the query value stays as it is.
        assertEquals("https://vendor.example/?qr=http1", activity.addHttps("http://vendor.example/?qr=http1"));
    }
}
