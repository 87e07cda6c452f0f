package com.solmeria.plugin.Spanish;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solmeria.plugin.IDctService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Stands in for the keyboard app, the separate program that uses this plug-in; Robolectric is the
 * Android host. It opens the launcher screen, binds DctService and types the text given as
 * -Dtext=... letter by letter, as the keyboard does. Run it with:
 * mvn -B test -Dtest=KeyboardExample -Dtext="hola como estas " [-Ddelete=WORD]
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardExample {

    // A sample layout: 16 keys of two characters; the keys that start with c, l and r give
    // d, m and s as their second character.
    private static final String KEYS = "abcdefghijkñlmnopqrstuvwxyzáéíóú";

    @Test
    public void run() throws Exception {
        // Built from a MAIN intent with the LAUNCHER category, as a launcher starts it.
        AppStart start = Robolectric.buildActivity(AppStart.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        WebView page = (WebView) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Launcher page: " + shadowOf(page).getLastLoadDataWithBaseURL().data);

        DctService service = Robolectric.setupService(DctService.class);
        IDctService dct = IDctService.Stub.asInterface(
                service.onBind(new Intent("com.solmeria.plugin.IDctService")));
        System.out.println("GetData: " + dct.GetData());
        // The sample layout goes in before any typing, so corrections use its keys.
        dct.sendKeys(KEYS);

        String text = System.getProperty("text", "");
        String before = "";
        String word = "";
        // Only a space commits a word, so text without a trailing space leaves its last word
        // unlearnt.
        for (char c : text.toCharArray()) {
            if (c == ' ') {
                // Repeated spaces commit nothing but still ask for followers.
                if (!word.isEmpty()) {
                    // Committed before the space is added, so the text passed ends with the word
                    // itself.
                    dct.addUsDb(word, before, 1, 8);
                }
                before += c;
                word = "";
                System.out.println("after \"" + before + "\": " + dct.CandidateList(before, "", "", 8, false));
            } else {
                before += c;
                word += c;
                System.out.println(word + ": " + dct.CandidateList(before, "", word, 8, false));
            }
        }

        String delete = System.getProperty("delete");
        if (delete != null) {
            // Prints 0 when the word was never learnt.
            System.out.println("delUsDb(\"" + delete + "\"): " + dct.delUsDb("", delete));
        }
    }
}
