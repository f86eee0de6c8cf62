/*
 * Takes the first scan of a pair. A single decode is accepted only when it is a URL on
 * vendor.example or one of its subdomains and has a query. Its host, query-derived type, query and
 * full text are stored in fields. After two seconds NextScannerActivity is started with those
 * values as extras, and this screen recreates itself, ready for a new pair. Rejected codes show a
 * non-cancelable dialog whose OK starts decoding again.
 */
package us.galdara.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import us.galdara.R;
import us.galdara.dialogs.ConfirmationDialog;
import us.galdara.dialogs.HiddenSettingsDialog;
import us.galdara.dialogs.LanguagesDialog;
import us.galdara.utils.SystemUtils;

/**
 * Activity to receive first scan functionality of app
 *
 */
public class ScannerActivity extends Activity {
    /**
     * sendData fills these static fields, and the delayed runnable in callNextScanner reads them.
     */
    public static String type;
    public static String domain = null;
    public static String query;
    public static String mcode = "";
    public static String msg = "";
    public static final int PERMISSION_CAMERA = 100;
    public String url = "";
    public int SCANNING_DELAY = 5000;
    /**
     * This request code is matched in onRequestPermissionsResult.
     */
    public final int REQUEST_CAMERA_PERMISSION = 500;
    private DecoratedBarcodeView barcodeScannerView;
    TextView tvScan;
    ImageView Imglogo;
    TextView tvResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        this.getWindow().setWindowAnimations(0);
        tvScan = findViewById(R.id.tvScan);
        tvScan.setText(getString(R.string.strScanning));
        Imglogo = findViewById(R.id.Imglogo);
        // A long press on the logo opens the hidden server settings.
        Imglogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new HiddenSettingsDialog(ScannerActivity.this).show();
                return true;
            }
        });
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner1);
        if (checkPermissionCamera()) {
            // decodeSingle delivers one result. The error dialog and the recreate after the
            // hand-off arm decoding again.
            barcodeScannerView.decodeSingle(callback);
        }
    }

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // A null text is ignored, and the view keeps scanning.
            if (result.getText() != null) {
                barcodeScannerView.setStatusText(result.getText());
                Log.e("CODE_SCANNED", result.getText());
                // The view is paused before the text is processed, so the preview is stopped
                // during the dialog or the two-second hand-off.
                barcodeScannerView.pause();
                postData(result.getText());
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Function to check scanned codeis correct or not
     * @param res
     */
    public void postData(String res) {
        // The host check runs before any parsing of the query, so codes from other hosts never
        // reach sendData.
        if (checkDomain(res)) {
            sendData(res);
        } else {
            InValidScan(getString(R.string.strInvaliddomain));
        }
    }

    /**
     * Function to parse scanned code and open the next scanner
     * @param result
     */
    private void sendData(String result) {
        if (result != null) {
            try {

                // The sound and vibration confirm any accepted URL, including one rejected just
                // below for having no query.
                SystemUtils.PlaySound(ScannerActivity.this);
                SystemUtils.VibrateDevice(ScannerActivity.this);

                URL url = new URL(result);
                // A code with no query names no asset or bottle, so the user is asked for one.
                if (url.getQuery() == null) {
                    InValidScan(getString(R.string.strScanning));
                    return;
                }
                domain = url.getHost();
                // The type is null when the query starts with none of the known prefixes, and that
                // null is passed on as the TYPE extra.
                type = getType(url.getQuery());
                query = url.getQuery();
                // The field needs the this qualifier because the local URL variable shares its
                // name.
                this.url = result;

                callNextScanner(ScannerActivity.this);


            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e("ScannerAcitivity", "invalid address unable to parse");
            }
        }
    }


    public void openURL(String url) {
        Uri uri = Uri.parse(url);
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(uri);
        startActivity(i);
    }

    private void callNextScanner(final Context con) {
        // The runnable reads the fields when it runs, two seconds later, not when it is posted.
        // recreate() rebuilds this screen, so onCreate arms a fresh single decode. The transition
        // override removes the animation.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent i = new Intent(con, NextScannerActivity.class);
                i.putExtra("TYPE", type);
                i.putExtra("DOMAIN", domain);
                i.putExtra("QUERY_PARAMETERS", query);
                i.putExtra("PREVIOUS_URL", url);
                startActivity(i);
                recreate();
                overridePendingTransition(0, 0);
            }
        }, 2000);
    }

    private String getType(String query) {
        String type = null;
        // The prefixes are case-sensitive. "LotNo=5" gives "asset", while "lot=5" matches none and
        // gives null.
        if (query.startsWith("qr") || query.startsWith("L") || query.startsWith("i")) {
            type = "asset";
        } else if (query.startsWith("b")) {
            type = "bottle";
        }
        return type;
    }

    /**
     * Accepts the host itself or any subdomain. Lowercasing with Locale.ROOT lets
     * "Shop.Vendor.Example" pass. Requiring the leading dot rejects "myvendor.example". Null or
     * unparsable text returns false.
     */
    private boolean checkDomain(String result) {
        if (result == null) {
            return false;
        }
        String host;
        try {
            host = new URL(result).getHost();
        } catch (MalformedURLException e) {
            return false;
        }
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        if (host.equals("vendor.example") || host.endsWith(".vendor.example")) {
            return true;
        }
        return false;
    }

    /**
     * The custom title view gives the dialog its dark, centred "Error" heading.
     */
    private void InValidScan(String msg) {
        // Not cancelable; OK starts single-code decoding again, as the library stopped it after
        // the scan, and resumes the scanner paused in the callback.
        final AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.DialogSlideAnim);
        adb.setMessage(msg).setCancelable(false)
                .setPositiveButton(getString(R.string.btnOk), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        barcodeScannerView.decodeSingle(callback);
                        barcodeScannerView.resume();
                    }
                });
        TextView title = new TextView(this);
        title.setText(getString(R.string.strError));
        title.setBackgroundColor(Color.DKGRAY);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        adb.setCustomTitle(title);
        adb.show();
    }

    public void MyOnClick(View v) {
        switch (v.getId()) {
            case R.id.ibLanguage:
                LanguagesDialog ld = new LanguagesDialog(ScannerActivity.this);
                ld.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // After a language change, the prompt and logo are reloaded so they show
                        // the new locale.
                        tvScan.setText(getString(R.string.strScanning));
                        Imglogo.setImageDrawable(null);
                        Imglogo.setImageResource(R.drawable.logo);
                    }
                });
                ld.show();
                break;
            case R.id.ibHelp:
                Intent in = new Intent(ScannerActivity.this,
                        HelpActivity.class);
                startActivity(in);
                break;
            case R.id.ibTnC:
                Intent i = new Intent(ScannerActivity.this,
                        TnCActivity.class);
                startActivity(i);
                break;

            case R.id.ibCancel:
                ConfirmationDialog.showConfirmationDialog(this, ScannerActivity.this);
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermissionCamera() {
        final String[] permission = new String[]{Manifest.permission.CAMERA};
        if (ActivityCompat.checkSelfPermission(this, permission[0]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permission, REQUEST_CAMERA_PERMISSION);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Decoding is armed and the view resumed here because the grant may arrive
                    // after onCreate skipped both.
                    barcodeScannerView.decodeSingle(callback);
                    barcodeScannerView.resume();
                    Log.d("APP", "permission granted");
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened only while the activity is in front and released when it leaves.
        if (barcodeScannerView != null) {
            barcodeScannerView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (barcodeScannerView != null) {
            barcodeScannerView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (barcodeScannerView != null) {
            barcodeScannerView.destroyDrawingCache();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key first. Only keys it does not consume reach the default
        // handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

}
