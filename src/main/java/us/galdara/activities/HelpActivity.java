package us.galdara.activities;

import android.app.Activity;
import android.os.Bundle;

import us.galdara.R;

/**
 * Activity to show the help text, opened by the help button of either scanner.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
