/*
 * Takes the second scan of a pair begun in ScannerActivity. onCreate copies the first code's type,
 * host, query and full URL from the intent extras into static fields, which the scan callback and
 * the Skip button read later. A code from the same host and of the other kind opens the browser on
 * the first URL joined with the second query. That URL is forced to https and has its query
 * repeated after "#". Decoding is continuous: each result pauses the view, and the error dialog's
 * OK resumes it.
 */
package us.galdara.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import us.galdara.R;
import us.galdara.dialogs.LanguagesDialog;
import us.galdara.utils.SystemUtils;

/**
 * Activity for to next scan to get domain type and set view based on that
 */
public class NextScannerActivity extends Activity {
    /**
     * These are static, so every instance shares them, and each onCreate overwrites them from its
     * own intent.
     */
    public static String prevUrl;
    public static String queryParameters;
    public static String domain = null;
    public static String ptype;
    String murl;
    String mdomain;
    String mcode;
    String mtype;

    /**
     * cType is the kind of the latest scanned code and is reset to empty for each scan. newType
     * holds the opposite kind.
     */
    public static String cType;
    public static String newType;
    String url = "";

    TextView tvScan;
    Button btnSkip;
    String Msg_InValid;

    ImageView Imglogo;

    /**
     * This request code is matched in onRequestPermissionsResult to start decoding after the
     * grant.
     */
    public final int REQUEST_CAMERA_PERMISSION = 100;
    public int SCANNING_DELAY = 5000;
    private DecoratedBarcodeView barcodeScannerView;
    TextView tvResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nextscanner);
        this.getWindow().setWindowAnimations(0);
        Imglogo = findViewById(R.id.Imglogo);

        tvScan = findViewById(R.id.tvScan);
        btnSkip = findViewById(R.id.btnSkip);

        // These extra keys match the ones ScannerActivity.callNextScanner puts into its intent.
        ptype = getIntent().getStringExtra("TYPE");
        domain = getIntent().getStringExtra("DOMAIN");
        queryParameters = getIntent().getStringExtra("QUERY_PARAMETERS");
        prevUrl = getIntent().getStringExtra("PREVIOUS_URL");

        // setType reads queryParameters, so it must run after the extras are copied; it also sets
        // Msg_InValid, which is shown on a same-kind rescan or a code with no query.
        setType(ptype);

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner2);
        // Decoding starts here only when camera permission is already granted; otherwise
        // onRequestPermissionsResult starts it after the grant.
        if (checkPermissionCamera()) {
            barcodeScannerView.decodeContinuous(callback);
        }
    }

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // The view is paused before the text is checked, so no further result arrives while a
            // dialog or the browser takes over.
            barcodeScannerView.setStatusText(result.getText());
            barcodeScannerView.pause();
            checkScannedData(result.getText());
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Function to check scanned code is valid or not
     * @param res
     */
    public void checkScannedData(String res) {
        if (res != null) {
            Log.e("CODE_SCANNED", res);
            // cType is cleared for each scan, so the kind found in an earlier scan cannot carry
            // over.
            cType = "";
            URL url = null;
            SystemUtils.PlaySound(NextScannerActivity.this);
            SystemUtils.VibrateDevice(NextScannerActivity.this);

            // A text that is not a URL leaves url null, and that leads to the invalid-domain
            // dialog below.
            try {
                url = new URL(res);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            // The host must equal the first code's host exactly, character for character. For
            // example, a first code on "a.vendor.example" and a second on "b.vendor.example" is
            // rejected.
            if (url != null && domain.contentEquals(url.getHost())) {
                // A code with no query names no asset or bottle, so the awaited kind is asked
                // for again.
                if (url.getQuery() == null) {
                    InValidScan(Msg_InValid);
                    return;
                }
                // The kind comes from case-sensitive query prefixes. For example, "b=2" is a
                // bottle and "qr=1" is an asset. A query with any other prefix leaves cType empty.
                if (url.getQuery().startsWith("b")) {
                    cType = "bottle";
                    newType = "asset";
                } else if (url.getQuery().startsWith("qr") || url.getQuery().startsWith("L") || url.getQuery().startsWith("i")) {
                    cType = "asset";
                    newType = "bottle";

                }
                // An empty cType never equals a type, so of the codes with a query only one of
                // the same kind as the first is rejected; its dialog resumes scanning.
                if (cType.equalsIgnoreCase(ptype)) {
                    setType(ptype);
                    InValidScan(Msg_InValid);
                } else {
                    openURL(reArrangeUrl(prevUrl + "&" + url.getQuery()));
                    // Finishing means Back from the browser does not return to this scanner.
                    finish();
                }
            } else {
                InValidScan(getString(R.string.strInvaliddomain));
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

    /**
     * Function to set view based on type
     * @param type
     */
    private void setType(String type) {
        // The prompt is chosen from the first code's query, not from the argument. After an asset
        // first code the screen asks for a bottle, and after a bottle it asks for an asset. Any
        // other prefix leaves the texts and Msg_InValid unchanged.
        if (queryParameters.startsWith("qr") || queryParameters.startsWith("i") || queryParameters.startsWith("L")) {
            tvScan.setText(getString(R.string.strScanningBottle));
            btnSkip.setText(getString(R.string.btnSkipBottle, getString(R.string.strBottle)));
            Msg_InValid = getString(R.string.please_scan_valid_bottle);
        } else if (queryParameters.startsWith("b")) {
            tvScan.setText(getString(R.string.strScanningAsset));
            btnSkip.setText(getString(R.string.btnSkipAsset, getString(R.string.strAsset)));
            Msg_InValid = getString(R.string.please_scan_valid_asset);
        }
    }

    /**
     * Function to append the query as a fragment to the https url
     * @param oldUrl
     * @return
     */
    public String reArrangeUrl(String oldUrl) {
        // The query is read from the https form and appended after "#". If that form cannot be
        // parsed, the result is null.
        String newUrl = null;
        try {
            oldUrl = addHttps(oldUrl);
            URL ourl = new URL(oldUrl);
            newUrl = oldUrl + "#" + ourl.getQuery();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return newUrl;
    }

    /**
     * Function to add https to url
     * @param url
     * @return
     */
    public String addHttps(String url) {
        String newUrl = url;
        if (!url.startsWith("https://")) {
            String addhttps[] = url.split("http", 2);
            newUrl = "https" + addhttps[1];
        }
        return newUrl;
    }

    /**
     * Skip opens only the first code's URL, in the same https-plus-fragment form used after a
     * second scan, and closes this screen.
     */
    public void callUrl(View v) {
        switch (v.getId()) {
            case R.id.btnSkip:
                openURL(reArrangeUrl(prevUrl));
                finish();
                break;
        }
    }

    /**
     * Function to show dialog for invalid scan
     * @param msg
     */
    private void InValidScan(String msg) {
        final AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(msg).setCancelable(false)
                .setPositiveButton(getString(R.string.btnOk), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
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

    /**
     * The first branch is taken only for the Skip button with a non-empty murl. Every other click
     * goes to the icon switch.
     */
    public void MyOnClick(View v) {
        if (v.getId() == R.id.btnSkip && !murl.equals("")) {
            openURL(murl);

            finish();
        } else {
            switch (v.getId()) {
                case R.id.ibLanguage:
                    LanguagesDialog dialog = new LanguagesDialog(NextScannerActivity.this);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // After a language change the visible texts are reloaded; a "bottle"
                            // first code means an asset is awaited next; after a first code of
                            // neither kind the texts stay.
                            if ("bottle".equals(ptype)) {
                                tvScan.setText(getString(R.string.strScanningAsset));
                                btnSkip.setText(getString(R.string.btnSkipAsset, getString(R.string.strAsset)));
                            } else if ("asset".equals(ptype)) {
                                tvScan.setText(getString(R.string.strScanningBottle));
                                btnSkip.setText(getString(R.string.btnSkipBottle, getString(R.string.strBottle)));
                            }
                            // The drawable is cleared first so the logo is loaded again under the
                            // new language, instead of being kept as the same resource.
                            Imglogo.setImageDrawable(null);
                            Imglogo.setImageResource(R.drawable.logo);
                        }
                    });
                    dialog.show();
                    break;
                case R.id.ibHelp:
                    Intent i2 = new Intent(NextScannerActivity.this,
                            HelpActivity.class);
                    startActivity(i2);
                    break;
                case R.id.ibTnC:
                    Intent i = new Intent(NextScannerActivity.this,
                            TnCActivity.class);
                    startActivity(i);
                    break;
                // Cancel starts a fresh first-scan screen and ends this one, dropping the pair in
                // progress.
                case R.id.ibCancel:
                    Intent i1 = new Intent(NextScannerActivity.this,
                            ScannerActivity.class);
                    startActivity(i1);
                    finish();
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    /**
     * This override removes the exit animation for every finish, including the one after opening a
     * URL.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause open and release the camera with the activity's visibility.
        barcodeScannerView.resume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeScannerView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        barcodeScannerView.destroyDrawingCache();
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

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermissionCamera() {
        // Returns true only if the permission is already granted. Otherwise it asks for it and
        // returns false, and the answer arrives in onRequestPermissionsResult. The runtime request
        // needs API 23, hence the annotation.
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
                // Decoding starts after the grant; onResume, which follows, opens the camera.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    barcodeScannerView.decodeContinuous(callback);
                    Log.d("APP", "permission granted");
                }
                break;
        }
    }

}
