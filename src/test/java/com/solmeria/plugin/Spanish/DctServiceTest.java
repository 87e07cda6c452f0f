/*
 * Binds a fresh DctService before each test and calls it through IDctService to check installed
 * databases, display data, prediction, correction, layout-based retries, learning and deletion.
 * The helpers model the keyboard: type sends growing prefixes, commit stores each word with its
 * growing context, and next asks for followers after a space. As the assertions read it, an answer
 * holds a code, the best word and the typed text, and then the candidates.
 */
package com.solmeria.plugin.Spanish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solmeria.plugin.IDctService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Drives the bound service as the keyboard does, one keystroke at a time. */
@RunWith(RobolectricTestRunner.class)
public class DctServiceTest {

    // 16 keys of two characters; the keys that start with c, l and r give d, m and s.
    private static final String KEYS = "abcdefghijkñlmnopqrstuvwxyzáéíóú";

    private DctService service;
    private IDctService dct;

    @Before
    public void bind() {
        // A new service for every test, so words learnt in one test do not reach another; the
        // first test expects the database files to exist once this binding is done.
        service = Robolectric.setupService(DctService.class);
        dct = IDctService.Stub.asInterface(
                service.onBind(new Intent("com.solmeria.plugin.IDctService")));
    }

    /** Types the word after the given text, letter by letter, and returns the last answer. */
    private List<String> type(String before, String word) throws Exception {
        List<String> answer = null;
        // For "hol" the calls carry "h", "ho" and "hol", each as both the text before the cursor
        // and the current word, and only the answer to "hol" is kept.
        for (int i = 1; i <= word.length(); i++) {
            answer = dct.CandidateList(before + word.substring(0, i), "", word.substring(0, i), 8, false);
        }
        return answer;
    }

    private List<String> candidates(List<String> answer) {
        // Drops the code, best word and typed text, leaving only candidates; an answer shorter
        // than three entries would throw here.
        return answer.subList(3, answer.size());
    }

    /** Commits each word of the text as the keyboard does at a space. */
    private void commit(String text, int hrclick) throws Exception {
        String before = "";
        // For "hola tlacuache" the calls are addUsDb("hola", "hola") and then addUsDb("tlacuache",
        // "hola tlacuache"): the context ends with the word itself, and the space is added only
        // after the call.
        for (String word : text.split(" ")) {
            before += word;
            dct.addUsDb(word, before, hrclick, 8);
            before += " ";
        }
    }

    private List<String> next(String before) throws Exception {
        // An empty current word after a trailing space asks for the words learnt after the last
        // one; the tests expect two "0" entries before them.
        return dct.CandidateList(before, "", "", 8, false);
    }

    @Test
    public void bindingInstallsTheFourDictionariesAndTheUserTables() {
        for (String name : new String[] {"dcts.db", "dcts1.db", "dcts2.db", "dcts3.db", "usdb.db"}) {
            assertTrue(name, service.getDatabasePath(name).exists());
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                service.getDatabasePath("usdb.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name like 'usTB%'", null);
        c.moveToFirst();
        // The count is checked as a whole, not table by table.
        assertEquals(27, c.getInt(0));
        c.close();
        db.close();
    }

    @Test
    public void getDataGivesTheDisplayData() throws Exception {
        // Compared entry by entry, so the order and the ten entries are fixed; colours and sizes
        // come back as strings.
        assertEquals(Arrays.asList("", "", "#395069", "#FFFFFF", "17", "3", "", "", "", ""), dct.GetData());
    }

    @Test
    public void predictionGivesDictionaryWordsCapitalisedAsTyped() throws Exception {
        List<String> answer = type("", "hol");
        // The first entry is empty here but holds a code such as "3" or "2" in the correction
        // tests.
        assertEquals(Arrays.asList("", "hola", "hol"), answer.subList(0, 3));
        for (String word : candidates(answer)) {
            assertTrue(word, word.startsWith("hol"));
        }

        answer = type("", "Hol");
        // A capital first letter is carried to the best word and to every candidate, and the best
        // word is repeated as the first candidate.
        assertEquals(Arrays.asList("", "Hola", "Hol", "Hola"), answer.subList(0, 4));
        for (String word : candidates(answer)) {
            assertTrue(word, word.startsWith("Hol"));
        }
    }

    @Test
    public void predictionGivesRareWordsWhenNoCommonOneMatches() throws Exception {
        // Every dictionary word that starts with "caut" ranks above 20000.
        List<String> answer = type("", "caut");
        assertEquals(Arrays.asList("", "cauteloso", "caut", "cauteloso", "cautela"), answer.subList(0, 5));
    }

    @Test
    public void correctionReplacesAWrongLetter() throws Exception {
        List<String> answer = type("", "cqsa");
        // "cqsa" becomes "casa" with code "3"; "cosa", another one-letter change, is also offered.
        assertEquals(Arrays.asList("3", "casa", "cqsa"), answer.subList(0, 3));
        assertTrue(candidates(answer).contains("cosa"));
    }

    @Test
    public void correctionSplitsTwoWordsRunTogether() throws Exception {
        List<String> answer = type("", "holacomo");
        // Run-together words come back with code "2" and a space at the split.
        assertEquals(Arrays.asList("2", "hola como", "holacomo", "hola como"), answer.subList(0, 4));
    }

    @Test
    public void correctionDoublesTheCLOrRKeyOfTheLayout() throws Exception {
        dct.sendKeys(KEYS);
        // The s is read as the second character of the r key and doubled to rr, giving "arroz";
        // this answer has only four entries and the code "a".
        List<String> answer = type("", "asoz");
        assertEquals(Arrays.asList("a", "arroz", "asoz", "arroz"), answer);
    }

    @Test
    public void extendedModeTurnsTheDoubledKeyRetryOff() throws Exception {
        // A "1" after the layout turns on extended mode, and the same input no longer yields
        // "arroz".
        dct.sendKeys(KEYS + "1");
        List<String> answer = type("", "asoz");
        assertFalse(answer.toString(), answer.contains("arroz"));
    }

    @Test
    public void learntWordsArePredictedAndFollowTheWordBefore() throws Exception {
        // A clicked commit makes "tlacuache" the first candidate for its prefix and the only
        // follower of "hola".
        commit("hola tlacuache", 1);
        assertEquals("tlacuache", type("", "tlac").get(3));
        assertEquals(Arrays.asList("0", "0", "tlacuache"), next("hola "));
    }

    @Test
    public void aWordNotClickedIsNotLearnt() throws Exception {
        commit("hola tlacuache", 0);
        assertFalse(type("", "tlac").contains("tlacuache"));
        assertEquals(Arrays.asList("0", "0"), next("hola "));
    }

    @Test
    public void followersAreKeptMostRecentFirst() throws Exception {
        commit("hola amigos", 1);
        commit("hola chicos", 1);
        // The latest word committed after "hola" comes first; committing "amigos" again moves it
        // to the front without a duplicate.
        assertEquals(Arrays.asList("0", "0", "chicos", "amigos"), next("hola "));
        commit("hola amigos", 1);
        assertEquals(Arrays.asList("0", "0", "amigos", "chicos"), next("hola "));
    }

    @Test
    public void aCapitalAfterASentenceStartIsNotLearntButOneInsideASentenceIs() throws Exception {
        // A capital at the very start of the text is stored in lower case, while the same word
        // after others keeps its capital and then takes the first candidate slot.
        commit("Tlacuache", 1);
        assertEquals("tlacuache", type("", "tlac").get(3));
        commit("vi un Tlacuache", 1);
        assertEquals("Tlacuache", type("", "tlac").get(3));
    }

    @Test
    public void deletingRemovesTheWordAndItsPlaceAfterOthers() throws Exception {
        commit("hola tlacuache", 1);
        // Returns 1 for a stored word, and removes it from the followers of "hola" too.
        assertEquals(1, dct.delUsDb("", "tlacuache"));
        assertFalse(type("", "tlac").contains("tlacuache"));
        assertEquals(Arrays.asList("0", "0"), next("hola "));
    }

    @Test
    public void deletingAnEmptyOrUnknownWordGivesZero() throws Exception {
        // An empty word and a word never committed both give 0.
        assertEquals(0, dct.delUsDb("", ""));
        assertEquals(0, dct.delUsDb("", "tlacuache"));
    }
}
