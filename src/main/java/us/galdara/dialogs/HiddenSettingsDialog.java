/*
 * Shows a dialog whose spinner lists a fixed set of server host names. It preselects the entry
 * stored under the "galdara.us" preference, and Save writes the chosen entry back and closes the
 * dialog. Spinner positions equal indices into the servers array, which ties reading, selecting
 * and saving together.
 */
package us.galdara.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import us.galdara.R;
import us.galdara.utils.PreferenceConnector;

/**
 * Lets the user pick which server name is stored under the "galdara.us" preference.
 */
public class HiddenSettingsDialog extends Dialog {

    public static final String DEFAULT_SERVER = "appserver.example";
    /**
     * The spinner shows these strings in this order, and the save handler indexes this array by
     * spinner position, so the two must stay in step.
     */
    private String[] servers = { DEFAULT_SERVER, "shop.partner.example",
            "test.partner.example", "acceptance.appserver.example", "test.appserver.example" };
    View.OnClickListener btnSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Relies on bindUI having assigned spMarketplaceServerList. The selected position
            // indexes servers directly: position 3, for example, stores
            // "acceptance.appserver.example".
            PreferenceConnector.writeString(getContext(), "galdara.us",
                    servers[spMarketplaceServerList.getSelectedItemPosition()]);
            dismiss();
        }
    };
    private Spinner spMarketplaceServerList;

    public HiddenSettingsDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hidden_settings);
        bindUI();
    }

    private void bindUI() {
        setCancelable(true);
        setTitle("Hidden settings");

        spMarketplaceServerList = findViewById(R.id.spServerList);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                getContext(), android.R.layout.simple_spinner_item, servers);
        spinnerArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMarketplaceServerList.setAdapter(spinnerArrayAdapter);

        spMarketplaceServerList.setSelection(getServerPosition(PreferenceConnector
                        .readString(getContext(), "galdara.us")));

        findViewById(R.id.btnSave).setOnClickListener(btnSaveClickListener);
    }
    
    /**
     * Case-insensitive linear search. A stored value that matches no entry falls back to index 0,
     * the default server; this includes null, since equalsIgnoreCase returns false for it.
     */
    private int getServerPosition(String server) {
        for (int i = 0; i < servers.length; i++) {
            if (servers[i].equalsIgnoreCase(server)) {
                return i;
            }
        }
        return 0;
    }
}
