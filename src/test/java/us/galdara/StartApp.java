/*
 * Starts the package's launch activity under Robolectric, follows the first activity it starts,
 * and prints that screen's class name, its visible texts and the pages its web views loaded. The
 * launcher's intent comes from the package manager, so the printout follows whatever the manifest
 * declares. print walks the view tree depth first, starting from the window's decor view.
 */
package us.galdara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher does and prints the screen it opens. Not part of the test suite:
 * run it with the start command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The package manager gives null here if the manifest declares no launcher activity for
        // the package, and the next line then throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("us.galdara");
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // This is the first activity the launcher started during setup. It is null if it started
        // none, and then the build below throws.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    private void print(View view) {
        // A hidden view is skipped along with its whole subtree, because isShown is false for any
        // view that has a hidden ancestor.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped. A TextView with text is printed without descending into it, and
        // buttons are printed here too because they are TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println("  [page] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
