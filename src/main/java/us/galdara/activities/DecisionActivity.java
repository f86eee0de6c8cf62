/*
 * Runs at launch and only routes. It applies the saved language to the app resources, then opens
 * the terms screen when no acceptance value is stored under the key, or the scanner otherwise. It
 * then finishes, so it never stays on the back stack.
 */
package us.galdara.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.util.Locale;

import us.galdara.utils.PreferenceConnector;

/**
 * Activity for to load decision activity
 *
 */
public class DecisionActivity extends Activity {
    /**
     * This key must be the same string that TnCActivity writes "ACCEPT" under when the user
     * accepts the terms.
     */
    private String key = "MYKEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before either screen starts, so the next screen loads its
        // strings in the chosen language.
        SetLanguage();
        if (PreferenceConnector.readString(this, key) == null) {
            startActivity(new Intent(this,
                    TnCActivity.class));
        } else {
            startActivity(new Intent(this,
                    ScannerActivity.class));
        }
        finish();
    }

    private void SetLanguage() {
        int langSel = PreferenceConnector.readInteger(this, "DEF_LANG");
        String languageToLoad = "";
        // Stored values -1 and 0 both give "en", and 1 to 4 give "zh", "fr", "de" and "es". Any
        // other value leaves the string empty.
        switch (langSel){
            case -1:
            case 0:
                languageToLoad = "en";
                break;
            case 1:
                languageToLoad="zh";
                break;
            case 2:
                languageToLoad = "fr";
                break;
            case 3:
                languageToLoad="de";
                break;
            case 4:
                languageToLoad="es";
                break;
        }

        Resources res = getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(languageToLoad);
        res.updateConfiguration(conf, dm);
    }
}
