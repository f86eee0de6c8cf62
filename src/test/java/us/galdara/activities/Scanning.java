package us.galdara.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.R;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

/**
 * The camera is a device that isn't rebuilt: these helpers hand decoded text to a scanner view, as
 * the library's decoder does.
 */
public final class Scanning {

    static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric's shadow camera lets the scanner view open it, so pause and resume show.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    /** The first scanner, started with the camera granted. */
    public static ScannerActivity firstScanner() {
        grantCamera();
        return Robolectric.buildActivity(ScannerActivity.class).setup().get();
    }

    /** The intent with which the first scanner starts the second one after the given code. */
    static Intent secondScannerIntent(String type, String query, String code) {
        return new Intent(RuntimeEnvironment.getApplication(), NextScannerActivity.class)
                .putExtra("TYPE", type)
                .putExtra("DOMAIN", "scan.vendor.example")
                .putExtra("QUERY_PARAMETERS", query)
                .putExtra("PREVIOUS_URL", code);
    }

    /** The second scanner started after the given code, the camera granted. */
    static NextScannerActivity secondScanner(String type, String query, String code) {
        grantCamera();
        return Robolectric.buildActivity(NextScannerActivity.class,
                secondScannerIntent(type, query, code)).setup().get();
    }

    /** Hands the text to the scanner view's result handler, as its decoder thread does. */
    static void scan(Activity activity, String text) throws Exception {
        Field view = activity.getClass().getDeclaredField("barcodeScannerView");
        view.setAccessible(true);
        BarcodeView barcodeView = ((DecoratedBarcodeView) view.get(activity)).getBarcodeView();
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        BarcodeResult result = new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        ((Handler) handler.get(barcodeView)).dispatchMessage(
                Message.obtain(null, R.id.zxing_decode_succeeded, result));
    }

    /** The text that the activity's view with the given id shows. */
    static String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** True while the scanner view has its camera open, that is between resume and pause. */
    static boolean isScanning(Activity activity, int scannerId) {
        DecoratedBarcodeView view = activity.findViewById(scannerId);
        return view.getBarcodeView().getCameraInstance() != null;
    }

    /** The message of the latest dialog, which is then closed with its OK button. */
    static String confirmLatestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }
}
