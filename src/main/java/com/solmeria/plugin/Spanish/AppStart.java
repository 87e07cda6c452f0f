/*
 * Shows one help page built entirely in code. onCreate makes a WebView, sets it as the activity's
 * whole content, and loads a hand-assembled HTML string with setup steps, usage notes and a
 * licence notice. An insets listener keeps the page clear of the system bars by turning their
 * insets into margins each time insets are dispatched, and asks the window to show the status bar.
 * No state is kept between calls, and everything is rebuilt on each onCreate.
 */
package com.solmeria.plugin.Spanish;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class AppStart extends Activity {

     @Override
  protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The WebView is created directly with this activity as its context, so there is no layout
        // resource to edit.
        WebView wv = new WebView(this);
        // When setContentView adds the view, the window's content container wraps these params in
        // its own margin-capable params. The listener below relies on that when it casts to
        // MarginLayoutParams, because plain ViewGroup.LayoutParams would fail the cast.
        wv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Attaching the view here is what lets the window dispatch insets to it later, so the
        // listener registered next gets called.
        setContentView(wv);

        // Runs on every insets dispatch, such as the first layout or a rotation, so the margins
        // follow the current bar sizes rather than a fixed value.
        ViewCompat.setOnApplyWindowInsetsListener(wv, (v,  windowInsets) -> {
            // Only system bars are measured here, which means status, navigation and caption bars.
            // Display cutouts and the on-screen keyboard are not part of this type.
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Apply the system bar insets as margins on all four sides of the view.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // Example: a 63-pixel status bar and a 126-pixel bottom navigation bar in portrait
            // give topMargin 63, bottomMargin 126, and left and right margins of 0.
            mlp.leftMargin = insets.left;
            mlp.topMargin = insets.top;
            mlp.rightMargin = insets.right;
            mlp.bottomMargin = insets.bottom;
            // Writing the params back requests a new layout, so the changed margins take effect on
            // screen.
            v.setLayoutParams(mlp);

            // A new controller is built on every dispatch. It acts on this activity's window, with
            // v as the view the request goes through.
            WindowInsetsControllerCompat windowInsetsController =
                    new WindowInsetsControllerCompat(getWindow(), v);
            // Show the status bar.
            windowInsetsController.show(WindowInsetsCompat.Type.statusBars());

            // Return the insets unconsumed so descendant views still receive them.
            return windowInsets;
        });

        // Load an HTML string into the WebView.
        String Content = "<html><style>A:link {color:black;text-decoration:none;} A:visited {color:black;text-decoration:none;} A:active  {color:black;text-decoration:none;} A:hover  {color:444444;text-decoration:underline}</style><body>";
        // Each href here must match a named anchor further down (set, dsc, ref). Renaming one side
        // breaks the in-page jump.
        Content += "<font size=3><a href=\"#set\">1.Setting</a><br><a href=\"#dsc\">2.Description of app</a><br><a href=\"#ref\">3.References</a></font>";
        // This font size=4 tag stays open until the closing tag appended last, so every section
        // after this point shares it.
        Content += "<br><br><font size=4><b><a name=\"set\">1. Setting</a></b>";
        Content += "<br>To utilize this app, go to B16x2 Keyoard that <font color=\"0080C0\">was already set as default keyboard</font>, ";
        Content += "<br><br>and at special mode, ";
        Content += "<br>long press [lang] &#x2192 1st or 2nd dictionary settings &#x2192 select dictionary &#x2192 Spanish. ";
        Content += "<br><br>After that, you can see a list of Spanish words at the top when you type a word in Spanish.";
        Content += "<br><br>Attention : you cannot see it at the Tutor's own keyboard - shown at game mode or before being set as default keyboard. ";
        Content += "<br><br><b><a name=\"dsc\">2.Description of app</a></b>";
        Content += "<br>This app is for word prediction and spelling error check for Spanish within B16x2 Keyboard. You will fail if you depend on this app rather than your typing. From a top level standpoint, B16x2 Keyoard stand-alone typing is faster and more accurate than any other keyboard with the help of auto correction. Therefore you had rather depend on your typing and utilize this as a helpful means.";
        Content += "<br><br> ";
        Content += "1. If this app is not connected to B16x2 Keyboard because you do not use this app long, you need to run this app and see this screen once. ";
        Content += "<br><br>2. If you have trouble with speed in a low level device, you are recommended \"no sound\". ";
        Content += "<br><br>3. You can remove wrong or unnecessary words from your vocabularies by long press a word of the list.";
        Content += "<br><br>** Ascii symbols except #*'@ are regarded as a separator, inputting which will complete composing text. ";
        Content += "<br><br>4. As long as usage count is not off, a new word is auto saved after the next word is completely input to increase its correctness. When you need to save a word instantly like a password or email address, you can do it by selecting it from word list.  ";
        Content += "<br><br>** When you input in a password-inputting field, you can include special characters except space and save them all as a new word. If in so rare cases you have trouble transforming a letter to capital (by tapping caps), you can first change the entire keyboard to capital (by long-press caps) and then input a capital letter.";
        Content += "<br> <br>** Email address can be all saved as a word by utilizing period(.) of symbol mode. ";
        Content += "<br><br>5. After your skill is up, you can try auto correction on. At first you should keep it off. After your vocabularies are enough accumuated, you had better try it on. Especially as you type a lot fast, it is helpful to reduce spelling errors otherwise passed. The more your vocabularies are, the more exact the auto correction is. Nonetheless don't expect so much. Try to correctly type first. If the word is long or difficult, you would rather pick it from the list. ";
        Content += "<br><br>Regardless of auto correction on or off, you can write the typed word as it is by selecting the first word that is always the same as typed, or [&#x2192] in input method1. ";
        Content += "<br><br>6. If back-revise mode(delete or add at the end of the completed word) does not work on special devices, you can quit it by long press [F5]. ";
        Content += "<br><br>* Any third party developers can develop their own word prediction app plugged in B16x2 Keyboard: <font color=\"0080C0\">www.keyboard-maker.example/b16x2/crdict.html</font>. ";
        Content += "<br><br><b><a name=\"ref\">3. References</a></b>";
        Content += "<br>This app was created based on Spanish word DB extracted from GitHub/janeroe/FrequencyWords under MIT license as below: ";
        Content += "<br><br>MIT License ";
        Content += "<br><br>Copyright (c) 2016 Jane Roe ";
        Content += "<br><br>Permission is hereby granted, free of charge, to any person obtaining a copy ";
        Content += "of this software and associated documentation files (the \"Software\"), to deal ";
        Content += "in the Software without restriction, including without limitation the rights ";
        Content += "to use, copy, modify, merge, publish, distribute, sublicense, and/or sell ";
        Content += "copies of the Software, and to permit persons to whom the Software is ";
        Content += "furnished to do so, subject to the following conditions: ";
        Content += "<br><br>The above copyright notice and this permission notice shall be included in all ";
        Content += "copies or substantial portions of the Software. ";
        Content += "<br><br>THE SOFTWARE IS PROVIDED \"AS IS\", WITHOUT WARRANTY OF ANY KIND, EXPRESS OR ";
        Content += "IMPLIED, INCLUDING BUT NOT LIMITED TO THE WARRANTIES OF MERCHANTABILITY, ";
        Content += "FITNESS FOR A PARTICULAR PURPOSE AND NONINFRINGEMENT. IN NO EVENT SHALL THE ";
        Content += "AUTHORS OR COPYRIGHT HOLDERS BE LIABLE FOR ANY CLAIM, DAMAGES OR OTHER ";
        Content += "LIABILITY, WHETHER IN AN ACTION OF CONTRACT, TORT OR OTHERWISE, ARISING ";
        Content += "FROM, OUT OF OR IN CONNECTION WITH THE SOFTWARE OR THE USE OR OTHER ";
        Content += "DEALINGS IN THE SOFTWARE. ";

        // Closes the size=4 font tag opened at the first section heading, then the body and html
        // opened in the first string.
        Content += "<br></font></body></html>";
        // With a null base URL the WebView uses about:blank as the page address. The null history
        // URL leaves the back-history entry at its default.
        wv.loadDataWithBaseURL(null, Content, "text/html", "utf-8", null);
    }

     /**
      * Returning true lets the options menu show, but no items are added to it, so it is empty.
      */
     @Override
  public boolean onCreateOptionsMenu(Menu menu) {

        return true;

    }

}
