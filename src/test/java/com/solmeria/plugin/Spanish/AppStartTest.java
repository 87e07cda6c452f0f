/*
 * Starts the launcher activity under Robolectric and checks that the first child of its content
 * view is a WebView whose loaded HTML holds three numbered section anchors.
 */
package com.solmeria.plugin.Spanish;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheHelpPageWithItsThreeSections() {
        AppStart activity = Robolectric.setupActivity(AppStart.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        WebView page = (WebView) content.getChildAt(0);

        // The shadow records the last loadDataWithBaseURL call, so its data is the HTML string the
        // activity passed in.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<a name=\"set\">1. Setting</a>"));
        assertTrue(html.contains("<a name=\"dsc\">2.Description of app</a>"));
        assertTrue(html.contains("<a name=\"ref\">3. References</a>"));
    }
}
