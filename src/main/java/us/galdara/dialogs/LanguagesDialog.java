/*
 * Lets the user pick a UI language from a single-choice list and stores the picked position as the
 * integer preference "DEF_LANG". It then applies the matching locale to the context's resources.
 * bindUI restores the check mark from that same preference, and SetLanguage maps the stored
 * position to a language code, so the order of R.array.Language must match the switch cases.
 */
package us.galdara.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.Locale;

import us.galdara.R;
import us.galdara.utils.PreferenceConnector;

public class LanguagesDialog extends Dialog {

    public static final String DEFAULT_SERVER = "appserver.example";
    ListView lstLanguage;
    View.OnClickListener btnSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Written before SetLanguage runs, because that method reads the position back from
            // preferences rather than taking it as an argument.
            PreferenceConnector.writeInteger(getContext(), "DEF_LANG",
                    lstLanguage.getCheckedItemPosition());
            SetLanguage();
            dismiss();
        }
    };
    View.OnClickListener btnCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public LanguagesDialog(Context context) {
        super(context, R.style.DialogSlideAnim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_language);
        bindUI();
    }

    private void bindUI() {
        // The back key cannot dismiss the dialog, so it closes only through Save or Cancel.
        setCancelable(false);
        setTitle(R.string.btnLanguage);
        lstLanguage = findViewById(R.id.lstLanguage);

        lstLanguage.setAdapter(new ArrayAdapter(getContext(),
                android.R.layout.simple_list_item_single_choice, getContext()
                        .getResources().getStringArray(R.array.Language)));
        int langSel = PreferenceConnector.readInteger(getContext(), "DEF_LANG");
        // A stored -1 checks the first entry, which SetLanguage also maps to English.
        if (langSel == -1) {
            lstLanguage.setItemChecked(0, true);
        } else {
            lstLanguage.setItemChecked(langSel, true);
        }

        Button b = findViewById(R.id.btnSave);
        b.setOnClickListener(btnSaveClickListener);
        b.setText(R.string.btnSave);
        
        Button c = findViewById(R.id.btnCancel);
        c.setOnClickListener(btnCancelClickListener);
        c.setText(R.string.btnCancel);
    }

    private void SetLanguage() {
        int langSel = PreferenceConnector.readInteger(getContext(), "DEF_LANG");
        String languageToLoad = "";
        // Maps position to language code: a stored 2, for example, loads "fr". Values outside -1
        // to 4 leave languageToLoad as the empty string.
        switch (langSel) {
        case -1:
        case 0:
            languageToLoad = "en";
            break;
        case 1:
            languageToLoad = "zh";
            break;
        case 2:
            languageToLoad = "fr";
            break;
        case 3:
            languageToLoad = "de";
            break;
        case 4:
            languageToLoad = "es";
            break;
        }

        Resources res = getContext().getResources();
        Configuration conf = res.getConfiguration();
        // Changes the Configuration returned by the resources and pushes it back with
        // updateConfiguration. Strings loaded afterwards through these resources use the new
        // locale, while views already shown keep their text.
        conf.locale = new Locale(languageToLoad);
        getContext().getResources().updateConfiguration(conf,
                getContext().getResources().getDisplayMetrics());
    }

}
