/*
 * Tests the server selection dialog opened by a long press on the scanner's logo. The spinner
 * lists five servers and starts at position 0 while none is stored. Saving stores the selected
 * server's host under a preference key and closes the dialog, and reopening selects the stored
 * server again.
 */
package us.galdara.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import us.galdara.R;
import us.galdara.activities.Scanning;
import us.galdara.utils.PreferenceConnector;

@RunWith(RobolectricTestRunner.class)
public class HiddenSettingsDialogTest {

    @Test
    public void longPressOnLogoChoosesTheServer() {
        Context app = RuntimeEnvironment.getApplication();
        Activity scanner = Scanning.firstScanner();

        // performLongClick returns true only when a listener consumed the press, so this also
        // proves the logo has one.
        assertTrue(scanner.findViewById(R.id.Imglogo).performLongClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HiddenSettingsDialog);
        Spinner servers = dialog.findViewById(R.id.spServerList);
        assertEquals(5, servers.getCount());
        assertEquals(0, servers.getSelectedItemPosition());

        servers.setSelection(3);
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals("acceptance.appserver.example", PreferenceConnector.readString(app, "galdara.us"));
        assertFalse(dialog.isShowing());

        scanner.findViewById(R.id.Imglogo).performLongClick();
        servers = ShadowDialog.getLatestDialog().findViewById(R.id.spServerList);
        // Reopening reads the stored host back and selects its position, so the stored values must
        // match the list's entries.
        assertEquals(3, servers.getSelectedItemPosition());
    }
}
