/*
 * Shows the terms from a bundled HTML asset in a WebView. Accept stores "ACCEPT" under the key
 * that DecisionActivity reads, then opens the scanner. Decline only closes the screen. Once the
 * terms are accepted, later visits hide Accept and relabel Decline as Dismiss, so the screen only
 * displays the text.
 */
package us.galdara.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import us.galdara.R;
import us.galdara.utils.PreferenceConnector;

/**
 * Activity for to show Term and condition information
 *
 */
public class TnCActivity extends Activity {
    Button btndecline, btnaccept;
    private WebView webView;
    /**
     * This key must be the same string that DecisionActivity reads at launch.
     */
    private String key = "MYKEY";
    public final int REQUEST_CAMERA_PERMISSION = 400;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tnc);
        btndecline = findViewById(R.id.btnDecline);
        btnaccept = findViewById(R.id.btnAccept);
        webView = findViewById(R.id.mwebview);
        // A stored value means the terms were already accepted, so only a dismiss button remains.
        if (PreferenceConnector.readString(TnCActivity.this, key) != null) {
            btnaccept.setVisibility(View.GONE);
            btndecline.setText(getString(R.string.btnDismiss));
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // The asset file name comes from a string resource, so each language can load its own
        // terms file.
        webView.loadUrl("file:///android_asset/" + getString(R.string.TncFile));
        webView.setBackgroundColor(Color.parseColor("#d5d5d5"));
    }

    public void MyOnClick(View v) {
        if (v.getId() == R.id.btnAccept) {
            // The value is written before the scanner starts, so the next launch goes straight to
            // scanning.
            PreferenceConnector.writeString(TnCActivity.this, key, "ACCEPT");
            startActivity(new Intent(TnCActivity.this,
                    ScannerActivity.class));
            TnCActivity.this.finish();
            overridePendingTransition(0,0);
        } else if (v.getId() == R.id.btnDecline) {
            // Nothing is stored on decline, so the next launch shows the terms again.
            TnCActivity.this.finish();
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
                    Log.d("APP", "permission granted");
                }
                break;
        }
    }
}
