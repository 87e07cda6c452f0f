package com.solmeria.plugin.Spanish;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.RemoteException;

import com.solmeria.plugin.IDctService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Owns the database handles the binder reads. Writes to the user database never go through uDB:
 * each write path closes uDB, takes a writable database from DBHlpu, closes it, and then reassigns
 * uDB to a new readable handle, so any code holding the old uDB object across a write holds a
 * closed database.
 */
public class DctService extends Service {

    /**
     * Dictionary handle used only with tables SPN0 to SPN26, chosen by letterTable from the first
     * character of the text being searched; every cascade in CandidateList queries it second,
     * after the user table.
     */
    SQLiteDatabase rDB;
    /**
     * Dictionary handle used with SPN tables numbered by twoLetterTable, queried only when the
     * searched text has at least two characters.
     */
    SQLiteDatabase rDB1;
    /**
     * Dictionary handle used with SPN tables numbered by threeLetterTable; the code around its
     * queries also sets tablePrefix, which gates the four- and five-letter queries.
     */
    SQLiteDatabase rDB2;
    /**
     * Serves two table families: SPN followed by fourLetterTable's number (SPN0 to SPN56), and
     * SPN99 followed by fiveLetterTable's number (SPN990 to SPN993), so the two families never
     * produce the same table name.
     */
    SQLiteDatabase rDB3;
    /**
     * User database handle; its tables usTB0 to usTB26 hold one row per learned word: cr the word,
     * c how many times addUsDb recorded it, and af1 to af5 words chosen right after it, newest
     * first. Lookups compare cr case-insensitively with upper().
     */
    SQLiteDatabase uDB;

    /**
     * Helpers are built at field initialisation with the service as their context, before onBind
     * runs.
     */
    MySQLiteHelper DBHlp = new MySQLiteHelper(this);
    MySQLiteHelper1 DBHlp1 = new MySQLiteHelper1(this);
    MySQLiteHelper2 DBHlp2 = new MySQLiteHelper2(this);
    MySQLiteHelper3 DBHlp3 = new MySQLiteHelper3(this);
    /**
     * DBHlpu is the only helper asked for a writable database: onBind creates the user tables
     * through it, and addUsDb and delUsDb write through it before reopening uDB.
     */
    MySQLiteHelperu DBHlpu = new MySQLiteHelperu(this);

    /**
     * Prepares every database before the binder is returned, so binder calls can rely on all five
     * handles being open. Each dictionary file is unpacked only when absent, and a file that
     * exists is taken as complete without any check of its contents.
     */
    @Override
    public IBinder onBind(Intent intent) {

        // getDatabasePath only builds the path; the directory may not exist on first launch, which
        // copyDB handles before writing.
        final File dbFile = getDatabasePath("dcts.db");
        if (dbFile.exists() == false) {
            copyDB(dbFile, "spdct1s.jpg");
        }

        final File dbFile1 = getDatabasePath("dcts1.db");
        if (dbFile1.exists() == false) {
            copyDB(dbFile1, "spdct2s.jpg");
        }

        final File dbFile2 = getDatabasePath("dcts2.db");
        if (dbFile2.exists() == false) {
            copyDB(dbFile2, "spdct3s.jpg");
        }

        final File dbFile3 = getDatabasePath("dcts3.db");
        if (dbFile3.exists() == false) {
            copyDB(dbFile3, "spdct4s.jpg");
        }

        // The user database is not shipped as an asset: when its file is absent,
        // getWritableDatabase creates it and the tables are added here, all with the same seven
        // NOT NULL columns.
        final File dbuFile = getDatabasePath("usdb.db");
        if (dbuFile.exists() == false) {
            SQLiteDatabase db = DBHlpu.getWritableDatabase();
            // Twenty-seven tables cover letterTable's whole range, 0 to 25 for ASCII letters and
            // 26 for any other first character, so every word maps to an existing table. Example:
            // a word starting with 'ñ' goes to usTB26.
            for (int i = 0; i < 27; i++) {
                String s = "create table usTB" + i
                        + "(cr text not null, c integer not null, af1 text not null, af2 text not null, af3 text not null, af4 text not null, af5 text not null);";
                db.execSQL(s);
            }
        }

        // Handles are opened only after the unpacking and table creation above, so each opens a
        // file that is already in place.
        rDB = DBHlp.getReadableDatabase();
        rDB1 = DBHlp1.getReadableDatabase();
        rDB2 = DBHlp2.getReadableDatabase();
        rDB3 = DBHlp3.getReadableDatabase();
        uDB = DBHlpu.getReadableDatabase();

        // The same binder instance is returned on every bind, so all clients bound to this service
        // share its typing state.
        return myBinder;
    }

    // Unpacks a gzipped dictionary asset into the given database file.
    private void copyDB(File file, String src) {
        // Repeats the caller's check, so calling copyDB for a file that already exists writes
        // nothing.
        if (file.exists()) {
            return;
        }
        // A non-directory at the parent path is deleted first; otherwise mkdirs would fail and
        // FileOutputStream could not create the file.
        final File dir = file.getParentFile();
        if (dir.isDirectory() == false)
            dir.delete();
        if (dir.exists() == false)
            dir.mkdirs();

        InputStream assetStream = null;
        InputStream bufferedStream = null;
        InputStream is = null;
        try {
            // Constructing the GZIPInputStream reads the gzip header, so an asset that is absent
            // or not gzip data fails here and the bind is aborted with IllegalStateException
            // before any output file is created.
            assetStream = getResources().getAssets().open(src);
            bufferedStream = new BufferedInputStream(assetStream);
            is = new GZIPInputStream(bufferedStream);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot open " + src, e);
        }

        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // Copies in 1024-byte chunks until read returns -1 at end of stream; decompressed
            // bytes are written as they arrive, so the whole database never sits in memory.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            // Streams are closed in order on success and each variable is set to null, so the
            // finally block finds nothing left to close.
            os.flush();
            os.close();
            os = null;
            is.close();
            is = null;
            bufferedStream.close();
            bufferedStream = null;
            assetStream.close();
            assetStream = null;
        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            // fail the bind: a partly written file, or an empty one opened in its place, would be
            // taken for the dictionary on every later bind
            file.delete();
            throw new IllegalStateException("Cannot unpack " + src, e);
        } finally {
            // Does work only when the copy ended early by exception; closing the gzip stream also
            // closes the buffered and asset streams it wraps, so those need no separate close
            // here.
            try {
                if (os != null) os.close();
                if (is != null) is.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Binder implementation; its fields hold the typing state that CandidateList reads and updates
     * between calls, and that state is reset only when CandidateList receives an empty input.
     * Until sendKeys runs, every key pair holds the zero char, so the doubling and key-character
     * retries find nothing to use.
     */
    private final IDctService.Stub myBinder = new IDctService.Stub() {

        // Sixteen two-character pairs from sendKeys. isDbl matches a typed character against each
        // pair's second character and may return the first; the two-word retry compares the next
        // word's first character with key[10][0], and in extended mode also with key[11][0].
        private char key[][] = new char[16][2];
        // List returned when later input finds nothing. It is assigned after a direct match and by
        // the bare three-slot fallbacks, and set to null by delUsDb when a word is removed; on
        // reuse the same object is edited in place and returned again.
        private List<String> prlist = null;
        // Set by preWord from the text before the current word: while true, follower suggestions
        // are capitalised and addUsDb stores a capitalised choice with its first letter lowered.
        private boolean autoup;
        // Comes from the 33rd character given to sendKeys. When true, CandidateList skips letter
        // doubling and never reapplies a doubled input, and the two-word retry also accepts
        // key[11][0] as a leading character to drop.
        private boolean extendedMode;
        // commonMissCount counts consecutive calls whose main search found no user-table match and
        // no dictionary row with column 1 below 20001; missCount counts consecutive calls that
        // found no row at all. Both restart at zero on an empty input and feed fuzzyLevel and the
        // first-miss rule.
        private int commonMissCount = 0;
        private int missCount = 0;
        // The searched form of the input (first letter lowered, quotes doubled, doubled input
        // applied) from the last call whose main search found a common match; the doubling scan
        // and longestPrefix both start from it.
        private String lastMatch = "";
        // doubledPrefix is the whole doubled input from the last doubling that produced
        // candidates, and doubledPrefixCount how many such doublings have happened since the last
        // reset; each doubling adds one character, which is how the count maps raw input positions
        // onto the doubled form.
        private String doubledPrefix = "";
        private int doubledPrefixCount = 0;

        {
            autoup = false;
            extendedMode = false;
        }

        // Returns a new list of ten fixed strings on each call: slots 2 and 3 hold '#'-prefixed
        // six-digit hex strings, slots 4 and 5 the numbers 17 and 3 as text, and every other slot
        // is empty. No other method here reads these values.
        @Override
        public List<String> GetData() throws RemoteException {
            List<String> displayData = new ArrayList<String>();

            displayData.add("");
            displayData.add("");
            displayData.add("#395069");
            displayData.add("#FFFFFF");
            displayData.add("17");
            displayData.add("3");
            displayData.add("");
            displayData.add("");
            displayData.add("");
            displayData.add("");

            return displayData;
        }

        // Builds the list for the current input sel: slot 0 holds a status code, slot 1 the word
        // to show first, slot 2 the raw input, and candidates follow from slot 3. Candidates are
        // added until the list has index + 2 entries, so at most index - 1 appear, and every query
        // is limited to index rows. Stages run in a fixed order and each returns once it has
        // candidates: prefix search, letter doubling, two-word split, previous list on a first
        // miss, then wildcard searches merged with completions of the longest matching prefix.
        @Override
        public List<String> CandidateList(String pfxs, String sfxs, String sel, int index, boolean alt) {
            // A capital first letter is noted in toUp and removed from sel; every result is
            // recapitalised with cap before it is added, so 'Cas' can offer 'Casa' from a stored
            // 'casa'.
            boolean toUp = false;
            // The raw input is kept because sel is rewritten below by lowering, doubled-input
            // reuse and quote doubling; preSel fills slot 2 and drives the as-typed search.
            String preSel = sel;
            String typedWord = "";
            List<String> candidateList = new ArrayList<String>();
            // An empty input marks the end of a word: every per-word counter and the doubling
            // state reset, and instead of completions the list offers the words recorded as
            // followers of the word just typed.
            if (sel.equals("")) {
                missCount = 0;
                commonMissCount = 0;
                lastMatch = "";
                doubledPrefix = "";
                doubledPrefixCount = 0;
                // This branch has only two header slots, so its follower words start at slot 2
                // rather than slot 3.
                candidateList.add("0");
                candidateList.add("0");
                // preWord with an empty sel reads the last word of pfxs and also resets autoup,
                // which decides the capitalisation of the followers below.
                String before = preWord(sel, pfxs);
                if (!before.equals("")) {
                    // The previous word is bound as a query parameter here, so it needs no quote
                    // doubling.
                    Cursor me = uDB.rawQuery("select * from usTB" + letterTable(before.charAt(0)) + " where upper(cr) = upper(?)", new String[]{before});
                    // Only the first matching row is read. Columns 2 to 6 are af1 to af5, newest
                    // first as addUsDb writes them; empty columns are skipped, so between zero and
                    // five followers are returned.
                    if (me.getCount() > 0) {
                        me.moveToFirst();
                        if (!me.getString(2).equals("")) {
                            if (autoup) {
                                candidateList.add(cap(me.getString(2)));
                            } else {
                                candidateList.add(me.getString(2));
                            }
                        }
                        if (!me.getString(3).equals("")) {
                            if (autoup) {
                                candidateList.add(cap(me.getString(3)));
                            } else {
                                candidateList.add(me.getString(3));
                            }
                        }
                        if (!me.getString(4).equals("")) {
                            if (autoup) {
                                candidateList.add(cap(me.getString(4)));
                            } else {
                                candidateList.add(me.getString(4));
                            }
                        }
                        if (!me.getString(5).equals("")) {
                            if (autoup) {
                                candidateList.add(cap(me.getString(5)));
                            } else {
                                candidateList.add(me.getString(5));
                            }
                        }
                        if (!me.getString(6).equals("")) {
                            if (autoup) {
                                candidateList.add(cap(me.getString(6)));
                            } else {
                                candidateList.add(me.getString(6));
                            }
                        }
                    }
                    me.close();
                }
                return candidateList;
            } else {
                // Only the first character is lowered: 'CASA' is searched as 'cASA', and toUp
                // later restores just the first capital.
                if (Character.isUpperCase(sel.charAt(0))) {
                    toUp = true;
                    sel = low(sel);
                }

                // Placeholders for status, first word and raw input; several later steps compare
                // slot 1 with the empty string to know whether it is still unset.
                candidateList.add("");
                candidateList.add("");
                candidateList.add("");

                // Reapplies the doubling accepted on an earlier call. The raw input still has the
                // undoubled characters, so the part typed after the doubled form is cut from
                // position doubledPrefix.length() - doubledPrefixCount and appended. Example, with
                // X a key character that isDbl maps to l: after 'caXe' became 'calle' (count 1),
                // input 'caXes' gives 'calle' + 'caXes'.substring(4) = 'calles'. Input shorter
                // than that position has been cut back into the doubled part, and the doubling
                // state is dropped.
                if ((!extendedMode) && !doubledPrefix.equals("")) {
                    int i1 = doubledPrefix.length();
                    int i2 = sel.length();
                    if (i2 < i1 - doubledPrefixCount) {
                        doubledPrefix = "";
                        doubledPrefixCount = 0;
                        lastMatch = "";
                    } else {
                        sel = doubledPrefix + sel.substring(doubledPrefix.length() - doubledPrefixCount);
                        // 'a' in slot 0 marks output built from doubled input; the prlist
                        // fallbacks append '1' to their status when they see it.
                        candidateList.set(0, "a");
                    }
                }

                // Double quotes are doubled so sel fits inside the double-quoted LIKE patterns
                // below; hasQuote also skips the doubling retry and the wildcard retry after the
                // prefix.
                boolean hasQuote = false;
                if (sel.contains("\"")) {
                    hasQuote = true;
                    sel = sel.replaceAll("\"", "\"\"");
                }

                // n selects both the usTB table and the first-letter SPN table for this input.
                int n = letterTable(sel.charAt(0));

                // Rows whose length equals the input come first, then rows by count c, highest
                // first. Example: for input 'cas', a stored 'cas' with count 1 precedes 'casa'
                // with count 9.
                String sql = "select cr from usTB" + n + " where cr like \"" + sel + "%\" or cr like \"" + cap(sel) + "%\" order by (case when length(cr)=" + sel.length() +
                        " then 1 else 2 end), c desc limit " + index;

                Cursor me = uDB.rawQuery(sql, null);
                if (me.getCount() > 0) {
                    me.moveToFirst();
                    do {
                        String s;

                        if (toUp) {
                            s = cap(me.getString(0));
                        } else {
                            s = me.getString(0);
                        }
                        // Duplicates are skipped without using up room, and the loop stops once
                        // the list holds index + 2 entries.
                        if (!candidateList.contains(s)) {
                            if (candidateList.size() < index + 2) {
                                candidateList.add(s);
                            } else {
                                break;
                            }
                        }
                    } while (me.moveToNext());
                }
                me.close();
                // Dictionary rows with column 1 at 20001 or more go here and are appended after
                // the common rows. While being collected they count toward the index + 2 limit
                // together with the list, so a full combined count stops the dictionary loops
                // early.
                List<String> lowFreList = new ArrayList<String>();

                if (candidateList.size() < index + 2) {
                    // Searched only while user matches leave room. This query asks for no order
                    // beyond exact length first, unlike the user query, which also sorts by count.
                    sql = "select * from SPN" + n + " where spn like \"" + sel + "%\" or spn like \"" + cap(sel) + "%\" order by (case when length(spn)=" + sel.length() + " then 1 else 2 end)  limit " + index;
                    me = rDB.rawQuery(sql, null);

                    if (me.getCount() > 0) {
                        me.moveToFirst();
                        do {
                            String s;

                            if (toUp) {
                                s = cap(me.getString(0));
                            } else {
                                s = me.getString(0);
                            }
                            // Column 1 decides where the row goes: below 20001 it joins the list,
                            // otherwise it waits in lowFreList; the same split repeats for each
                            // table family.
                            int f = me.getInt(1);
                            // The room check counts held-back rows too, so once the list and the
                            // held-back rows together reach index + 2 the loop breaks even if
                            // common rows remain.
                            if ((candidateList.size() + lowFreList.size()) < (index + 2)) {
                                if (f < 20001) {
                                    if (!candidateList.contains(s)) {
                                        candidateList.add(s);
                                    }
                                } else {
                                    if (!lowFreList.contains(s)) {
                                        lowFreList.add(s);
                                    }
                                }
                            } else {
                                break;
                            }
                        } while (me.moveToNext());
                    }
                    me.close();
                }

                // The two-letter table is tried only for input of two or more characters, and this
                // room check counts only the list; the three-, four- and five-letter checks count
                // held-back rows as well.
                if (candidateList.size() < index + 2) {
                    if (sel.length() > 1) {
                        // twoLetterTable takes the lowercased first two characters; 'ca' and 'bz'
                        // both give 24, so either input searches SPN24 in rDB1.
                        sql = "select * from SPN" + twoLetterTable(low(sel.substring(0, 2))) + " where spn like \"" + sel + "%\" or spn like \"" + cap(sel) + "%\" order by (case when length(spn)=" + sel.length() + " then 1 else 2 end)  limit " + index;
                        me = rDB1.rawQuery(sql, null);

                        if (me.getCount() > 0) {
                            me.moveToFirst();
                            do {
                                String s;

                                if (toUp) {
                                    s = cap(me.getString(0));
                                } else {
                                    s = me.getString(0);
                                }
                                int f = me.getInt(1);
                                if ((candidateList.size() + lowFreList.size()) < (index + 2)) {
                                    if (f < 20001) {
                                        if (!candidateList.contains(s)) {
                                            candidateList.add(s);
                                        }
                                    } else {
                                        if (!lowFreList.contains(s)) {
                                            lowFreList.add(s);
                                        }
                                    }
                                } else {
                                    break;
                                }
                            } while (me.moveToNext());
                        }
                        me.close();
                    }
                }

                // tablePrefix passes the three-letter key to the four-letter gate and then the
                // four-letter key to the five-letter gate; if the three-letter query is skipped it
                // stays empty, which closes both gates.
                String tablePrefix = "";
                if ((candidateList.size() + lowFreList.size()) < (index + 2)) {
                    if (sel.length() > 2) {
                        // Example: input 'casas' sets tablePrefix to 'cas', which threeLetterTable
                        // maps to 62, so SPN62 in rDB2 is searched.
                        tablePrefix = low(sel.substring(0, 3));
                        sql = "select * from SPN" + threeLetterTable(tablePrefix) + " where spn like \"" + sel + "%\" or spn like \"" + cap(sel) + "%\" order by (case when length(spn)=" + sel.length() + " then 1 else 2 end)  limit " + index;
                        me = rDB2.rawQuery(sql, null);

                        if (me.getCount() > 0) {
                            me.moveToFirst();
                            do {
                                String s;

                                if (toUp) {
                                    s = cap(me.getString(0));
                                } else {
                                    s = me.getString(0);
                                }
                                int f = me.getInt(1);
                                if ((candidateList.size() + lowFreList.size()) < (index + 2)) {
                                    if (f < 20001) {
                                        if (!candidateList.contains(s)) {
                                            candidateList.add(s);
                                        }
                                    } else {
                                        if (!lowFreList.contains(s)) {
                                            lowFreList.add(s);
                                        }
                                    }
                                } else {
                                    break;
                                }
                            } while (me.moveToNext());
                        }
                        me.close();
                    }
                }

                if ((candidateList.size() + lowFreList.size()) < (index + 2)) {
                    if (sel.length() > 3) {
                        // Four-letter tables are queried only when the three-letter key is one of
                        // the 34 listed in isCommonQuadPrefix; for any other key the search ends
                        // at three letters.
                        if (isCommonQuadPrefix(tablePrefix)) {
                            tablePrefix = low(sel.substring(0, 4));
                            // Example: input 'contar' passes the gate with key 'con' and searches
                            // fourLetterTable('cont') = 11, table SPN11 in rDB3.
                            sql = "select * from SPN" + fourLetterTable(tablePrefix) + " where spn like \"" + sel + "%\" or spn like \"" + cap(sel) + "%\" order by (case when length(spn)=" + sel.length() + " then 1 else 2 end)  limit " + index;
                            me = rDB3.rawQuery(sql, null);

                            if (me.getCount() > 0) {
                                me.moveToFirst();
                                do {
                                    String s;

                                    if (toUp) {
                                        s = cap(me.getString(0));
                                    } else {
                                        s = me.getString(0);
                                    }
                                    int f = me.getInt(1);
                                    if ((candidateList.size() + lowFreList.size()) < (index + 2)) {
                                        if (f < 20001) {
                                            if (!candidateList.contains(s)) {
                                                candidateList.add(s);
                                            }
                                        } else {
                                            if (!lowFreList.contains(s)) {
                                                lowFreList.add(s);
                                            }
                                        }
                                    } else {
                                        break;
                                    }
                                } while (me.moveToNext());
                            }
                            me.close();
                        }
                    }
                }

                if ((candidateList.size() + lowFreList.size()) < (index + 2)) {
                    if (sel.length() > 4) {
                        // The five-letter step needs the four-letter key in isCommonQuintPrefix.
                        // Its tables are named SPN99 plus fiveLetterTable's number, so input
                        // 'contra' (key 'cont') searches with 'contr' in SPN991.
                        if (isCommonQuintPrefix(tablePrefix)) {
                            tablePrefix = low(sel.substring(0, 5));
                            sql = "select * from SPN99" + fiveLetterTable(tablePrefix) + " where spn like \"" + sel + "%\" or spn like \"" + cap(sel) + "%\" order by (case when length(spn)=" + sel.length() + " then 1 else 2 end)  limit " + index;
                            me = rDB3.rawQuery(sql, null);

                            if (me.getCount() > 0) {
                                me.moveToFirst();
                                do {
                                    String s;

                                    if (toUp) {
                                        s = cap(me.getString(0));
                                    } else {
                                        s = me.getString(0);
                                    }
                                    int f = me.getInt(1);
                                    if ((candidateList.size() + lowFreList.size()) < (index + 2)) {
                                        if (f < 20001) {
                                            if (!candidateList.contains(s)) {
                                                candidateList.add(s);
                                            }
                                        } else {
                                            if (!lowFreList.contains(s)) {
                                                lowFreList.add(s);
                                            }
                                        }
                                    } else {
                                        break;
                                    }
                                } while (me.moveToNext());
                            }
                            me.close();
                        }
                    }
                }

                // missCount restarts when any row matched, common or held back; commonMissCount
                // restarts only on a common match. With only held-back matches, missCount resets
                // but commonMissCount is increased below.
                if (candidateList.size() + lowFreList.size() > 3) {
                    missCount = 0;
                } else {
                    missCount++;
                }
                // A common match settles the call: the searched input becomes lastMatch, held-back
                // rows fill the remaining room, and the finished list is saved as prlist for later
                // misses.
                if (candidateList.size() > 3) {
                    commonMissCount = 0;
                    lastMatch = sel;
                    if (lowFreList.size() > 0) {
                        for (int i = 0; i < lowFreList.size(); i++) {
                            if (candidateList.size() < index + 2) {
                                if (!candidateList.contains(lowFreList.get(i))) {
                                    candidateList.add(lowFreList.get(i));
                                }
                            } else {
                                break;
                            }
                        }
                    }

                    // The input in its displayed capitalisation is promoted when listed: it goes
                    // into slot 1 and moves to slot 3. Example: input 'casa' with candidates
                    // ['casas', 'casa'] ends with slot 1 'casa' and candidates ['casa', 'casas'].
                    // When it is not listed, slot 1 repeats the first candidate.
                    int capsel = -1;
                    if (toUp) {
                        sel = cap(sel);
                    }
                    capsel = candidateList.indexOf(sel);
                    if (capsel > 0) {
                        if (candidateList.get(1).equals("")) {
                            candidateList.set(1, sel);
                            candidateList.remove(capsel);
                            candidateList.add(3, sel);
                        }
                    } else if (candidateList.get(1).equals("")) {
                        candidateList.set(1, candidateList.get(3));
                    }
                    // Slot 2 always carries the raw input, with its capital and undoubled quotes.
                    candidateList.set(2, preSel);
                    prlist = candidateList;
                    return candidateList;
                }
                // Reached only when no common match exists for this input.
                commonMissCount++;
                // fuzzyLevel is the status for fuzzy results: 0 with no misses, 1 on a first miss,
                // 2 when missCount is 1 but common matches have been absent for more than one
                // call, and missCount itself from 2 on. Example: a third miss in a row gives 3.
                int fuzzyLevel = missCount;
                if (missCount == 1) {
                    if (commonMissCount > 1) {
                        fuzzyLevel = 2;
                    } else {
                        fuzzyLevel = 1;
                    }
                } else {
                    if (missCount == 0) {
                        fuzzyLevel = 0;
                    }
                }

                // Doubling is skipped in extended mode and for quoted input. Only one position is
                // doubled per call, and the doubled input is kept as doubledPrefix only if it
                // yields a common match.
                if (!extendedMode && !hasQuote) {
                    // retry with one of the c/l/r keys doubled
                    List<String> lowFreList2 = new ArrayList<String>();
                    String tmpDouble = "";
                    boolean next = false;
                    // With a previous match the scan starts at the end of the input and stops at
                    // the last character of lastMatch, so characters typed after the match are
                    // tried first. Example: lastMatch 'ca' and input 'caXe' scan positions 3, 2,
                    // 1; with X mapped to l, position 2 gives 'ca' + 'll' + 'e' = 'calle'.
                    if (lastMatch.length() > 0) {
                        for (int j = sel.length() - 1; j > lastMatch.length() - 2; j--) {
                            String tmpch = isDbl(sel.charAt(j));
                            if (!tmpch.equals("")) {
                                next = true;
                                tmpDouble = sel.substring(0, j) + tmpch + tmpch + sel.substring(j + 1);
                                break;
                            }
                        }

                        // If nothing after the match can be doubled, positions inside lastMatch
                        // are tried from its second-to-last character down to position 1; none of
                        // the scans ever doubles position 0.
                        if ((!next) && (lastMatch.length() > 1)) {
                            for (int j = lastMatch.length() - 2; j > 0; j--) {
                                String tmpch = isDbl(sel.charAt(j));
                                if ((!tmpch.equals(""))) {
                                    tmpDouble = sel.substring(0, j) + tmpch + tmpch + sel.substring(j + 1);
                                    break;
                                }
                            }
                        }
                    } else {
                        // Without a previous match the first doublable character from position 1
                        // onward is used.
                        for (int j = 1; j < sel.length(); j++) {
                            String tmpch = isDbl(sel.charAt(j));
                            if ((!tmpch.equals(""))) {
                                tmpDouble = sel.substring(0, j) + tmpch + tmpch + sel.substring(j + 1);
                                break;
                            }
                        }
                    }
                    // The doubled input runs through the same user-then-dictionary cascade as the
                    // plain input; its held-back rows go to lowFreList2, kept apart so they can be
                    // ranked separately.
                    if (!tmpDouble.equals("")) {
                        n = letterTable(tmpDouble.charAt(0));
                        // The doubled input is searched like a fresh input: its own exact-length
                        // order and count order, with results recapitalised by toUp as before.
                        sql = "select cr from usTB" + n + " where cr like \"" + tmpDouble + "%\" or cr like \"" + cap(tmpDouble) + "%\" order by (case when length(cr)=" + tmpDouble.length() + " then 1 else 2 end), c desc limit " + index;
                        me = uDB.rawQuery(sql, null);

                        if (me.getCount() > 0) {
                            me.moveToFirst();
                            do {
                                String s;

                                if (toUp) {
                                    s = cap(me.getString(0));
                                } else {
                                    s = me.getString(0);
                                }
                                if (!candidateList.contains(s)) {
                                    if (candidateList.size() < index + 2) {
                                        candidateList.add(s);
                                    } else {
                                        break;
                                    }
                                }
                            } while (me.moveToNext());
                        }
                        me.close();
                        if (candidateList.size() + lowFreList2.size() < index + 2) {
                            // n now comes from the doubled input, whose first character matches
                            // the input's because position 0 is never doubled.
                            sql = "select * from SPN" + n + " where spn like \"" + tmpDouble + "%\" or spn like \"" + cap(tmpDouble) + "%\" order by (case when length(spn)=" + tmpDouble.length() + " then 1 else 2 end)  limit " + index;
                            me = rDB.rawQuery(sql, null);

                            if (me.getCount() > 0) {
                                me.moveToFirst();
                                do {
                                    String s;

                                    if (toUp) {
                                        s = cap(me.getString(0));
                                    } else {
                                        s = me.getString(0);
                                    }
                                    int f = me.getInt(1);
                                    if ((candidateList.size() + lowFreList2.size()) < (index + 2)) {
                                        if (f < 20001) {
                                            if (!candidateList.contains(s)) {
                                                candidateList.add(s);
                                            }
                                        } else {
                                            if (!lowFreList2.contains(s)) {
                                                lowFreList2.add(s);
                                            }
                                        }
                                    } else {
                                        break;
                                    }
                                } while (me.moveToNext());
                            }
                            me.close();
                        }

                        if (candidateList.size() + lowFreList2.size() < index + 2) {
                            if (tmpDouble.length() > 1) {
                                // The two-letter key is recomputed from the doubled input, which
                                // differs from the input's when position 1 was doubled: 'cXa' with
                                // X mapped to r becomes 'crra' and uses key 'cr'.
                                sql = "select * from SPN" + twoLetterTable(low(tmpDouble.substring(0, 2))) + " where spn like \"" + tmpDouble + "%\" or spn like \"" + cap(tmpDouble) + "%\" order by (case when length(spn)=" + tmpDouble.length() + " then 1 else 2 end)  limit " + index;
                                me = rDB1.rawQuery(sql, null);

                                if (me.getCount() > 0) {
                                    me.moveToFirst();
                                    do {
                                        String s;

                                        if (toUp) {
                                            s = cap(me.getString(0));
                                        } else {
                                            s = me.getString(0);
                                        }
                                        int f = me.getInt(1);
                                        if ((candidateList.size() + lowFreList2.size()) < (index + 2)) {
                                            if (f < 20001) {
                                                if (!candidateList.contains(s)) {
                                                    candidateList.add(s);
                                                }
                                            } else {
                                                if (!lowFreList2.contains(s)) {
                                                    lowFreList2.add(s);
                                                }
                                            }
                                        } else {
                                            break;
                                        }
                                    } while (me.moveToNext());
                                }
                                me.close();
                            }
                        }

                        if (candidateList.size() + lowFreList2.size() < index + 2) {
                            if (tmpDouble.length() > 2) {
                                tablePrefix = low(tmpDouble.substring(0, 3));
                                // tablePrefix is reassigned from the doubled input, so the four-
                                // and five-letter gates here follow the doubled text.
                                sql = "select * from SPN" + threeLetterTable(tablePrefix) + " where spn like \"" + tmpDouble + "%\" or spn like \"" + cap(tmpDouble) + "%\" order by (case when length(spn)=" + tmpDouble.length() + " then 1 else 2 end)  limit " + index;
                                me = rDB2.rawQuery(sql, null);

                                if (me.getCount() > 0) {
                                    me.moveToFirst();
                                    do {
                                        String s;

                                        if (toUp) {
                                            s = cap(me.getString(0));
                                        } else {
                                            s = me.getString(0);
                                        }
                                        int f = me.getInt(1);
                                        if ((candidateList.size() + lowFreList2.size()) < (index + 2)) {
                                            if (f < 20001) {
                                                if (!candidateList.contains(s)) {
                                                    candidateList.add(s);
                                                }
                                            } else {
                                                if (!lowFreList2.contains(s)) {
                                                    lowFreList2.add(s);
                                                }
                                            }
                                        } else {
                                            break;
                                        }
                                    } while (me.moveToNext());
                                }
                                me.close();
                            }
                        }

                        if (candidateList.size() + lowFreList2.size() < index + 2) {
                            if (tmpDouble.length() > 3) {
                                if (isCommonQuadPrefix(tablePrefix)) {
                                    tablePrefix = low(tmpDouble.substring(0, 4));
                                    sql = "select * from SPN" + fourLetterTable(tablePrefix) + " where spn like \"" + tmpDouble + "%\" or spn like \"" + cap(tmpDouble) + "%\" order by (case when length(spn)=" + tmpDouble.length() + " then 1 else 2 end)  limit " + index;
                                    me = rDB3.rawQuery(sql, null);

                                    if (me.getCount() > 0) {
                                        me.moveToFirst();
                                        do {
                                            String s;

                                            if (toUp) {
                                                s = cap(me.getString(0));
                                            } else {
                                                s = me.getString(0);
                                            }
                                            int f = me.getInt(1);
                                            if ((candidateList.size() + lowFreList2.size()) < (index + 2)) {
                                                if (f < 20001) {
                                                    if (!candidateList.contains(s)) {
                                                        candidateList.add(s);
                                                    }
                                                } else {
                                                    if (!lowFreList2.contains(s)) {
                                                        lowFreList2.add(s);
                                                    }
                                                }
                                            } else {
                                                break;
                                            }
                                        } while (me.moveToNext());
                                    }
                                    me.close();
                                }
                            }
                        }

                        if (candidateList.size() + lowFreList2.size() < index + 2) {
                            if (tmpDouble.length() > 4) {
                                if (isCommonQuintPrefix(tablePrefix)) {
                                    tablePrefix = low(tmpDouble.substring(0, 5));
                                    sql = "select * from SPN99" + fiveLetterTable(tablePrefix) + " where spn like \"" + tmpDouble + "%\" or spn like \"" + cap(tmpDouble) + "%\" order by (case when length(spn)=" + tmpDouble.length() + " then 1 else 2 end)  limit " + index;
                                    me = rDB3.rawQuery(sql, null);

                                    if (me.getCount() > 0) {
                                        me.moveToFirst();
                                        do {
                                            String s;

                                            if (toUp) {
                                                s = cap(me.getString(0));
                                            } else {
                                                s = me.getString(0);
                                            }
                                            int f = me.getInt(1);
                                            if ((candidateList.size() + lowFreList2.size()) < (index + 2)) {
                                                if (f < 20001) {
                                                    if (!candidateList.contains(s)) {
                                                        candidateList.add(s);
                                                    }
                                                } else {
                                                    if (!lowFreList2.contains(s)) {
                                                        lowFreList2.add(s);
                                                    }
                                                }
                                            } else {
                                                break;
                                            }
                                        } while (me.moveToNext());
                                    }
                                    me.close();
                                }
                            }
                        }
                    }

                    // when a stored doubled prefix was applied, also look up the input as typed
                    List<String> rawSelList = new ArrayList<String>();
                    // The test compares sel with the lowered raw input; since quotes are excluded
                    // here and toUp lowered both the same way, only the doubled-input rewrite at
                    // the start can make them differ. It runs whether or not a doubling was found
                    // in this call, and its rows go to rawSelList without a column-1 split,
                    // ranking after every doubled result.
                    if (!sel.equals(low(preSel))) {
                        n = letterTable(preSel.charAt(0));
                        // preSel keeps its capital in the pattern, cap(preSel) covers the
                        // capitalised spelling, and n is unchanged because letterTable ignores
                        // case.
                        sql = "select cr from usTB" + n + " where cr like \"" + preSel + "%\" or cr like \"" + cap(preSel) + "%\" order by (case when length(cr)=" + preSel.length() + " then 1 else 2 end), c desc limit " + index;
                        me = uDB.rawQuery(sql, null);

                        if (me.getCount() > 0) {
                            me.moveToFirst();
                            do {
                                String s;

                                if (toUp) {
                                    s = cap(me.getString(0));
                                } else {
                                    s = me.getString(0);
                                }
                                if (!rawSelList.contains(s)) {
                                    if (rawSelList.size() < index + 2) {
                                        rawSelList.add(s);
                                    } else {
                                        break;
                                    }
                                }
                            } while (me.moveToNext());
                        }
                        me.close();

                        if (rawSelList.size() < index + 2) {
                            sql = "select * from SPN" + n + " where spn like \"" + preSel + "%\" or spn like \"" + cap(preSel) + "%\" order by (case when length(spn)=" + preSel.length() + " then 1 else 2 end)  limit " + index;
                            me = rDB.rawQuery(sql, null);

                            if (me.getCount() > 0) {
                                me.moveToFirst();
                                do {
                                    String s;

                                    if (toUp) {
                                        s = cap(me.getString(0));
                                    } else {
                                        s = me.getString(0);
                                    }
                                    if (!rawSelList.contains(s)) {
                                        if (rawSelList.size() < index + 2) {
                                            rawSelList.add(s);
                                        } else {
                                            break;
                                        }
                                    }
                                } while (me.moveToNext());
                            }
                            me.close();
                        }

                        if (rawSelList.size() < index + 2) {
                            if (preSel.length() > 1) {
                                sql = "select * from SPN" + twoLetterTable(low(preSel.substring(0, 2))) + " where spn like \"" + preSel + "%\" or spn like \"" + cap(preSel) + "%\" order by (case when length(spn)=" + preSel.length() + " then 1 else 2 end)  limit " + index;
                                me = rDB1.rawQuery(sql, null);

                                if (me.getCount() > 0) {
                                    me.moveToFirst();
                                    do {
                                        String s;

                                        if (toUp) {
                                            s = cap(me.getString(0));
                                        } else {
                                            s = me.getString(0);
                                        }
                                        if (!rawSelList.contains(s)) {
                                            if (rawSelList.size() < index + 2) {
                                                rawSelList.add(s);
                                            } else {
                                                break;
                                            }
                                        }
                                    } while (me.moveToNext());
                                }
                                me.close();
                            }
                        }

                        if (rawSelList.size() < index + 2) {
                            if (preSel.length() > 2) {
                                tablePrefix = low(preSel.substring(0, 3));
                                sql = "select * from SPN" + threeLetterTable(tablePrefix) + " where spn like \"" + preSel + "%\" or spn like \"" + cap(preSel) + "%\" order by (case when length(spn)=" + preSel.length() + " then 1 else 2 end)  limit " + index;
                                me = rDB2.rawQuery(sql, null);

                                if (me.getCount() > 0) {
                                    me.moveToFirst();
                                    do {
                                        String s;

                                        if (toUp) {
                                            s = cap(me.getString(0));
                                        } else {
                                            s = me.getString(0);
                                        }
                                        if (!rawSelList.contains(s)) {
                                            if (rawSelList.size() < index + 2) {
                                                rawSelList.add(s);
                                            } else {
                                                break;
                                            }
                                        }
                                    } while (me.moveToNext());
                                }
                                me.close();
                            }
                        }

                        if (rawSelList.size() < index + 2) {
                            if (preSel.length() > 3) {
                                if (isCommonQuadPrefix(tablePrefix)) {
                                    tablePrefix = low(preSel.substring(0, 4));
                                    sql = "select * from SPN" + fourLetterTable(tablePrefix) + " where spn like \"" + preSel + "%\" or spn like \"" + cap(preSel) + "%\" order by (case when length(spn)=" + preSel.length() + " then 1 else 2 end)  limit " + index;
                                    me = rDB3.rawQuery(sql, null);

                                    if (me.getCount() > 0) {
                                        me.moveToFirst();
                                        do {
                                            String s;

                                            if (toUp) {
                                                s = cap(me.getString(0));
                                            } else {
                                                s = me.getString(0);
                                            }
                                            if (!rawSelList.contains(s)) {
                                                if (rawSelList.size() < index + 2) {
                                                    rawSelList.add(s);
                                                } else {
                                                    break;
                                                }
                                            }
                                        } while (me.moveToNext());
                                    }
                                    me.close();
                                }
                            }
                        }

                        if (rawSelList.size() < index + 2) {
                            if (preSel.length() > 4) {
                                if (isCommonQuintPrefix(tablePrefix)) {
                                    tablePrefix = low(preSel.substring(0, 5));
                                    sql = "select * from SPN99" + fiveLetterTable(tablePrefix) + " where spn like \"" + preSel + "%\" or spn like \"" + cap(preSel) + "%\" order by (case when length(spn)=" + preSel.length() + " then 1 else 2 end)  limit " + index;
                                    me = rDB3.rawQuery(sql, null);

                                    if (me.getCount() > 0) {
                                        me.moveToFirst();
                                        do {
                                            String s;

                                            if (toUp) {
                                                s = cap(me.getString(0));
                                            } else {
                                                s = me.getString(0);
                                            }
                                            if (!rawSelList.contains(s)) {
                                                if (rawSelList.size() < index + 2) {
                                                    rawSelList.add(s);
                                                } else {
                                                    break;
                                                }
                                            }
                                        } while (me.moveToNext());
                                    }
                                    me.close();
                                }
                            }
                        }
                    }

                    // The doubling worked: the doubled input becomes doubledPrefix and the count
                    // grows by one, so the next call rebuilds its input from this form. Rows are
                    // appended in the order doubled held-back, plain held-back, then as-typed.
                    // lastMatch is not moved here.
                    if (candidateList.size() > 3) {
                        doubledPrefix = tmpDouble;
                        doubledPrefixCount++;
                        if (lowFreList2.size() > 0) {
                            for (int i = 0; i < lowFreList2.size(); i++) {
                                if (candidateList.size() < index + 2) {
                                    if (!candidateList.contains(lowFreList2.get(i))) {
                                        candidateList.add(lowFreList2.get(i));
                                    }
                                } else {
                                    break;
                                }
                            }
                        }

                        if (lowFreList.size() > 0) {
                            for (int i = 0; i < lowFreList.size(); i++) {
                                if (candidateList.size() < index + 2) {
                                    if (!candidateList.contains(lowFreList.get(i))) {
                                        candidateList.add(lowFreList.get(i));
                                    }
                                } else {
                                    break;
                                }
                            }
                        }

                        if (rawSelList.size() > 0) {
                            for (int i = 0; i < rawSelList.size(); i++) {
                                if (candidateList.size() < index + 2) {
                                    if (!candidateList.contains(rawSelList.get(i))) {
                                        candidateList.add(rawSelList.get(i));
                                    }
                                } else {
                                    break;
                                }
                            }
                        }

                        // Slot 0 'a' marks this as a doubled result even when as-typed rows fill
                        // much of the list.
                        candidateList.set(0, "a");

                        // correctDbl is the first candidate cut to the doubled input's length,
                        // sel.length() + 1 since doubling adds one character, so it is the doubled
                        // input in that candidate's capitalisation. Example: doubled 'calle' with
                        // first candidate 'callejero' gives 'calle'; if 'calle' itself is listed
                        // it moves to slot 3 and fills slot 1.
                        String correctDbl = candidateList.get(3).substring(0, sel.length() + 1);
                        int correctDblIndex = candidateList.indexOf(correctDbl);

                        if (correctDblIndex > 0) {
                            if (candidateList.get(1).equals("")) {
                                candidateList.set(1, correctDbl);
                                candidateList.remove(correctDblIndex);
                                candidateList.add(3, correctDbl);
                            }
                        }
                        else if (candidateList.get(1).equals("")) {
                            candidateList.set(1, candidateList.get(3));
                        }
                        candidateList.set(2, preSel);
                        return candidateList;
                    }

                    // Only held-back or as-typed rows matched. If plain held-back rows exist they
                    // are the only rows used; otherwise doubled held-back rows, flagged 'a', then
                    // as-typed rows are appended. doubledPrefix is not updated on this path.
                    if (lowFreList.size() + lowFreList2.size() + rawSelList.size() > 0) {
                        if (lowFreList.size() > 0) {
                            for (int i = 0; i < lowFreList.size(); i++) {
                                if (candidateList.size() < index + 2) {
                                    if (!candidateList.contains(lowFreList.get(i))) {
                                        candidateList.add(lowFreList.get(i));
                                    }
                                } else {
                                    break;
                                }
                            }
                        } else {
                            if (lowFreList2.size() > 0) {
                                candidateList.set(0, "a");
                                for (int i = 0; i < lowFreList2.size(); i++) {
                                    if (candidateList.size() < index + 2) {
                                        if (!candidateList.contains(lowFreList2.get(i))) {
                                            candidateList.add(lowFreList2.get(i));
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }
                            if (rawSelList.size() > 0) {
                                for (int i = 0; i < rawSelList.size(); i++) {
                                    if (candidateList.size() < index + 2) {
                                        if (!candidateList.contains(rawSelList.get(i))) {
                                            candidateList.add(rawSelList.get(i));
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }



                        // Promotes the typed word as after the main search, using the lowered
                        // input recapitalised when the input had a capital.
                        String candi = sel;
                        if (toUp) {
                            candi = cap(candi);
                        }
                        int capsel = candidateList.indexOf(candi);
                        if (capsel > 0) {
                            if (candidateList.get(1).equals("")) {
                                candidateList.set(1, candi);
                                candidateList.remove(capsel);
                                candidateList.add(3, candi);
                            }
                        }
                        else if (candidateList.get(1).equals("")) {
                            candidateList.set(1, candidateList.get(3));
                        }
                        candidateList.set(2, preSel);

                        return candidateList;
                    }
                } else {
                    // In extended mode or for quoted input, held-back rows alone are returned;
                    // lastMatch and prlist stay as they were.
                    if (lowFreList.size() > 0) {
                        for (int i = 0; i < lowFreList.size(); i++) {
                            if (candidateList.size() < index + 2) {
                                if (!candidateList.contains(lowFreList.get(i))) {
                                    candidateList.add(lowFreList.get(i));
                                }
                            } else {
                                break;
                            }
                        }
                        String candi = sel;
                        if (toUp) {
                            candi = cap(candi);
                        }
                        int capsel = candidateList.indexOf(candi);
                        if (capsel > 0) {
                            if (candidateList.get(1).equals("")) {
                                candidateList.set(1, candi);
                                candidateList.remove(capsel);
                                candidateList.add(3, candi);
                            }
                        }
                        else if (candidateList.get(1).equals("")) {
                            candidateList.set(1, candidateList.get(3));
                        }
                        candidateList.set(2, preSel);
                        return candidateList;
                    }
                }

                // longestPrefix estimates how much of the input matched last time. For a lastMatch
                // of two or more characters: lastMatch when the input contains it anywhere, the
                // whole input when it is now shorter, otherwise lastMatch minus its last
                // character. Examples with lastMatch 'casa': 'casaro' gives 'casa', 'cas' gives
                // 'cas', 'caza' gives 'cas'.
                String longestPrefix = "";

                if (lastMatch.length() > 1) {
                    if (sel.contains(lastMatch)) {
                        longestPrefix = lastMatch;
                    } else if (sel.length() < lastMatch.length()) {
                        longestPrefix = sel;
                    }
                    else {
                        longestPrefix = lastMatch.substring(0, lastMatch.length() - 1);
                    }
                }
                else
                {
                    // A one-character lastMatch is used only when the input contains it; with no
                    // lastMatch, longestPrefix stays empty, which skips the split and the wildcard
                    // stage inside the prefix.
                    if (sel.contains(lastMatch))
                    {
                        longestPrefix = lastMatch;
                    }
                }

                // try reading the input as two words split after the last matched prefix
                if (longestPrefix.length() > 1) {
                    // The split needs input longer than lastMatch and at least two characters
                    // after longestPrefix, so leftover below always has two or more characters.
                    if ((lastMatch.length() < sel.length()) && ((sel.length() - longestPrefix.length()) > 1)) {
                        // prefixUnknown turns false as soon as longestPrefix begins some word: any
                        // user word counts, but dictionary rows only with f below 10001, a
                        // stricter bound than the 20001 applied to the second word.
                        boolean prefixUnknown = true;
                        n = letterTable(longestPrefix.charAt(0));
                        // Only getCount is read, so this existence check asks for no ordering.
                        sql = "select cr from usTB" + n + " where cr like \"" + longestPrefix + "%\" or cr like \"" + cap(longestPrefix) + "%\" limit " + index;

                        me = uDB.rawQuery(sql, null);
                        if (me.getCount() > 0) {
                            prefixUnknown = false;
                        }

                        me.close();

                        // The dictionary checks stop at the first table family with a match,
                        // walking one to five leading letters in the same order as the main
                        // search.
                        if (prefixUnknown) {
                            sql = "select spn from SPN" + n + " where (spn like \"" + longestPrefix + "%\" or spn like \"" + cap(longestPrefix) + "%\") and f <10001 limit " + index;
                            me = rDB.rawQuery(sql, null);

                            if (me.getCount() > 0) {
                                prefixUnknown = false;
                            }

                            me.close();

                            if (prefixUnknown) {
                                if (longestPrefix.length() > 1) {
                                    sql = "select spn from SPN" + twoLetterTable(low(longestPrefix.substring(0, 2))) + " where (spn like \"" + longestPrefix + "%\" or spn like \"" + cap(longestPrefix) + "%\") and f <10001 limit " + index;
                                    me = rDB1.rawQuery(sql, null);

                                    if (me.getCount() > 0) {
                                        prefixUnknown = false;
                                    }

                                    me.close();

                                    if (prefixUnknown) {
                                        if (longestPrefix.length() > 2) {
                                            tablePrefix = low(longestPrefix.substring(0, 3));
                                            sql = "select spn from SPN" + threeLetterTable(tablePrefix) + " where (spn like \"" + longestPrefix + "%\" or spn like \"" + cap(longestPrefix) + "%\") and f <10001 limit " + index;
                                            me = rDB2.rawQuery(sql, null);

                                            if (me.getCount() > 0) {
                                                prefixUnknown = false;
                                            }

                                            me.close();

                                            if (prefixUnknown) {
                                                if (longestPrefix.length() > 3) {
                                                    // Here the five-letter check sits inside the
                                                    // four-letter length check but outside the
                                                    // four-letter gate.
                                                    if (isCommonQuadPrefix(tablePrefix)) {
                                                        tablePrefix = low(longestPrefix.substring(0, 4));
                                                        sql = "select spn from SPN" + fourLetterTable(tablePrefix) + " where (spn like \"" + longestPrefix + "%\" or spn like \"" + cap(longestPrefix) + "%\") and f <10001 limit " + index;
                                                        me = rDB3.rawQuery(sql, null);

                                                        if (me.getCount() > 0) {
                                                            prefixUnknown = false;
                                                        }

                                                        me.close();
                                                    }

                                                    // If the four-letter gate failed, tablePrefix still
                                                    // holds three letters, which never equals a
                                                    // four-letter entry of isCommonQuintPrefix, so the
                                                    // five-letter check is skipped as well.
                                                    if (prefixUnknown) {
                                                        if (longestPrefix.length() > 4) {
                                                            if (isCommonQuintPrefix(tablePrefix)) {
                                                                tablePrefix = low(longestPrefix.substring(0, 5));
                                                                sql = "select spn from SPN99" + fiveLetterTable(tablePrefix) + " where (spn like \"" + longestPrefix + "%\" or spn like \"" + cap(longestPrefix) + "%\") and f <10001 limit " + index;
                                                                me = rDB3.rawQuery(sql, null);

                                                                if (me.getCount() > 0) {
                                                                    prefixUnknown = false;
                                                                }

                                                                me.close();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // leftover is the text after longestPrefix; each match for it is offered
                        // as longestPrefix, a space, then the matched word. Example: input
                        // 'casaro' with prefix 'casa' searches 'ro' and could offer 'casa rojo'.
                        String leftover = sel.substring(longestPrefix.length());

                        // Second words come from the user table and from dictionary rows with f
                        // below 20001; this stage keeps no held-back list.
                        if ((!prefixUnknown) && (!leftover.equals(""))) {
                            n = letterTable(leftover.charAt(0));
                            // The second word is searched from its own first character, so n and
                            // the table keys switch to leftover.
                            sql = "select cr from usTB" + n + " where cr like \"" + leftover + "%\" or cr like \"" + cap(leftover) + "%\" order by (case when length(cr)=" + leftover.length() + " then 1 else 2 end), c desc limit " + index;
                            me = uDB.rawQuery(sql, null);

                            if (me.getCount() > 0) {
                                me.moveToFirst();
                                do {
                                    String s;

                                    if (toUp) {
                                        // cap acts on the whole phrase, so only its first word is
                                        // capitalised.
                                        s = cap(longestPrefix + " " + me.getString(0));
                                    } else {
                                        s = longestPrefix + " " + me.getString(0);
                                    }
                                    if (!candidateList.contains(s)) {
                                        if (candidateList.size() < index + 2) {
                                            candidateList.add(s);
                                        } else {
                                            break;
                                        }
                                    }
                                } while (me.moveToNext());
                            }
                            me.close();
                            if (candidateList.size() < index + 2) {
                                sql = "select spn from SPN" + n + " where (spn like \"" + leftover + "%\" or spn like \"" + cap(leftover) + "%\") and f <20001 order by (case when length(spn)=" + leftover.length() + " then 1 else 2 end)  limit " + index;
                                me = rDB.rawQuery(sql, null);

                                if (me.getCount() > 0) {
                                    me.moveToFirst();
                                    do {
                                        String s;

                                        if (toUp) {
                                            s = cap(longestPrefix + " " + me.getString(0));
                                        } else {
                                            s = longestPrefix + " " + me.getString(0);
                                        }
                                        if (!candidateList.contains(s)) {
                                            if (candidateList.size() < index + 2) {
                                                candidateList.add(s);
                                            } else {
                                                break;
                                            }
                                        }
                                    } while (me.moveToNext());
                                }
                                me.close();
                            }

                            if (candidateList.size() < index + 2) {
                                if (leftover.length() > 1) {
                                    sql = "select spn from SPN" + twoLetterTable(low(leftover.substring(0, 2))) + " where (spn like \"" + leftover + "%\" or spn like \"" + cap(leftover) + "%\") and f <20001 order by (case when length(spn)=" + leftover.length() + " then 1 else 2 end)  limit " + index;
                                    me = rDB1.rawQuery(sql, null);

                                    if (me.getCount() > 0) {
                                        me.moveToFirst();
                                        do {
                                            String s;

                                            if (toUp) {
                                                s = cap(longestPrefix + " " + me.getString(0));
                                            } else {
                                                s = longestPrefix + " " + me.getString(0);
                                            }
                                            if (!candidateList.contains(s)) {
                                                if (candidateList.size() < index + 2) {
                                                    candidateList.add(s);
                                                } else {
                                                    break;
                                                }
                                            }
                                        } while (me.moveToNext());
                                    }
                                    me.close();
                                }
                            }

                            if (candidateList.size() < index + 2) {
                                if (leftover.length() > 2) {
                                    tablePrefix = low(leftover.substring(0, 3));
                                    sql = "select spn from SPN" + threeLetterTable(tablePrefix) + " where (spn like \"" + leftover + "%\" or spn like \"" + cap(leftover) + "%\") and f <20001 order by (case when length(spn)=" + leftover.length() + " then 1 else 2 end)  limit " + index;
                                    me = rDB2.rawQuery(sql, null);

                                    if (me.getCount() > 0) {
                                        me.moveToFirst();
                                        do {
                                            String s;

                                            if (toUp) {
                                                s = cap(longestPrefix + " " + me.getString(0));
                                            } else {
                                                s = longestPrefix + " " + me.getString(0);
                                            }
                                            if (!candidateList.contains(s)) {
                                                if (candidateList.size() < index + 2) {
                                                    candidateList.add(s);
                                                } else {
                                                    break;
                                                }
                                            }
                                        } while (me.moveToNext());
                                    }
                                    me.close();
                                }
                            }

                            if (candidateList.size() < index + 2) {
                                if (leftover.length() > 3) {
                                    if (isCommonQuadPrefix(tablePrefix)) {
                                        tablePrefix = low(leftover.substring(0, 4));
                                        sql = "select spn from SPN" + fourLetterTable(tablePrefix) + " where (spn like \"" + leftover + "%\" or spn like \"" + cap(leftover) + "%\") and f <20001 order by (case when length(spn)=" + leftover.length() + " then 1 else 2 end)  limit " + index;
                                        me = rDB3.rawQuery(sql, null);

                                        if (me.getCount() > 0) {
                                            me.moveToFirst();
                                            do {
                                                String s;

                                                if (toUp) {
                                                    s = cap(longestPrefix + " " + me.getString(0));
                                                } else {
                                                    s = longestPrefix + " " + me.getString(0);
                                                }
                                                if (!candidateList.contains(s)) {
                                                    if (candidateList.size() < index + 2) {
                                                        candidateList.add(s);
                                                    } else {
                                                        break;
                                                    }
                                                }
                                            } while (me.moveToNext());
                                        }
                                        me.close();
                                    }
                                }
                            }

                            if (candidateList.size() < index + 2) {
                                if (leftover.length() > 4) {
                                    if (isCommonQuintPrefix(tablePrefix)) {
                                        tablePrefix = low(leftover.substring(0, 5));
                                        sql = "select spn from SPN99" + fiveLetterTable(tablePrefix) + " where (spn like \"" + leftover + "%\" or spn like \"" + cap(leftover) + "%\") and f <20001 order by (case when length(spn)=" + leftover.length() + " then 1 else 2 end)  limit " + index;
                                        me = rDB3.rawQuery(sql, null);

                                        if (me.getCount() > 0) {
                                            me.moveToFirst();
                                            do {
                                                String s;

                                                if (toUp) {
                                                    s = cap(longestPrefix + " " + me.getString(0));
                                                } else {
                                                    s = longestPrefix + " " + me.getString(0);
                                                }
                                                if (!candidateList.contains(s)) {
                                                    if (candidateList.size() < index + 2) {
                                                        candidateList.add(s);
                                                    } else {
                                                        break;
                                                    }
                                                }
                                            } while (me.moveToNext());
                                        }
                                        me.close();
                                    }
                                }
                            }
                        }

                        // '2' in slot 0 marks a two-word result. The phrase promoted is the input
                        // split where the first candidate's first word ends: first candidate 'casa
                        // rojo' and input 'casaro' give 'casa ro', which moves to slot 3 only if
                        // it is listed.
                        if (candidateList.size() > 3) {
                            candidateList.set(0, "2");
                            String ucandi = candidateList.get(3);
                            String[] segs = ucandi.split(" ");
                            ucandi = sel.substring(0, segs[0].length()) + " " + sel.substring(segs[0].length());

                            if (toUp) {
                                ucandi = cap(ucandi);
                            }
                            int capsel = candidateList.indexOf(ucandi);
                            if (capsel > 0) {
                                if (candidateList.get(1).equals("")) {
                                    candidateList.set(1, ucandi);
                                    candidateList.remove(capsel);
                                    candidateList.add(3, ucandi);
                                }
                            }
                            else if (candidateList.get(1).equals("")) {
                                candidateList.set(1, candidateList.get(3));
                            }
                            candidateList.set(2, preSel);
                            return candidateList;
                        }

                        // the second word may start with the key stored at index 10 (or 11 in extended mode); retry without it
                        if (!leftover.equals("")) {
                            // leftover has at least two characters, so rest is never empty. Like
                            // the search above, this retry needs longestPrefix to be a known word
                            // start, and its results still join longestPrefix with a space.
                            if (leftover.substring(0, 1).equals(Character.toString(key[10][0]))
                                    || (extendedMode && leftover.substring(0, 1).equals(Character.toString(key[11][0])))) {
                                String rest = leftover.substring(1);
                                if (!prefixUnknown) {
                                    n = letterTable(rest.charAt(0));
                                    // rest picks its own tables from its first character, and the
                                    // user rows are again ordered by exact length, then count.
                                    sql = "select cr from usTB" + n + " where cr like \"" + rest + "%\" or cr like \"" + cap(rest) + "%\" order by (case when length(cr)=" + rest.length() + " then 1 else 2 end), c desc limit " + index;
                                    me = uDB.rawQuery(sql, null);

                                    if (me.getCount() > 0) {
                                        me.moveToFirst();
                                        do {
                                            String s;

                                            if (toUp) {
                                                s = cap(longestPrefix + " " + me.getString(0));
                                            } else {
                                                s = longestPrefix + " " + me.getString(0);
                                            }
                                            if (!candidateList.contains(s)) {
                                                if (candidateList.size() < index + 2) {
                                                    candidateList.add(s);
                                                } else {
                                                    break;
                                                }
                                            }
                                        } while (me.moveToNext());
                                    }
                                    me.close();
                                    if (candidateList.size() < index + 2) {
                                        sql = "select spn from SPN" + n + " where (spn like \"" + rest + "%\" or spn like \"" + cap(rest) + "%\") and f <20001 order by (case when length(spn)=" + rest.length() + " then 1 else 2 end)  limit " + index;
                                        me = rDB.rawQuery(sql, null);

                                        if (me.getCount() > 0) {
                                            me.moveToFirst();
                                            do {
                                                String s;

                                                if (toUp) {
                                                    s = cap(longestPrefix + " " + me.getString(0));
                                                } else {
                                                    s = longestPrefix + " " + me.getString(0);
                                                }
                                                if (!candidateList.contains(s)) {
                                                    if (candidateList.size() < index + 2) {
                                                        candidateList.add(s);
                                                    } else {
                                                        break;
                                                    }
                                                }
                                            } while (me.moveToNext());
                                        }
                                        me.close();
                                    }

                                    if (candidateList.size() < index + 2) {
                                        if (rest.length() > 1) {
                                            sql = "select spn from SPN" + twoLetterTable(low(rest.substring(0, 2))) + " where (spn like \"" + rest + "%\" or spn like \"" + cap(rest) + "%\") and f <20001 order by (case when length(spn)=" + rest.length() + " then 1 else 2 end)  limit " + index;
                                            me = rDB1.rawQuery(sql, null);

                                            if (me.getCount() > 0) {
                                                me.moveToFirst();
                                                do {
                                                    String s;

                                                    if (toUp) {
                                                        s = cap(longestPrefix + " " + me.getString(0));
                                                    } else {
                                                        s = longestPrefix + " " + me.getString(0);
                                                    }
                                                    if (!candidateList.contains(s)) {
                                                        if (candidateList.size() < index + 2) {
                                                            candidateList.add(s);
                                                        } else {
                                                            break;
                                                        }
                                                    }
                                                } while (me.moveToNext());
                                            }
                                            me.close();
                                        }
                                    }

                                    if (candidateList.size() < index + 2) {
                                        if (rest.length() > 2) {
                                            tablePrefix = low(rest.substring(0, 3));
                                            sql = "select spn from SPN" + threeLetterTable(tablePrefix) + " where (spn like \"" + rest + "%\" or spn like \"" + cap(rest) + "%\") and f <20001 order by (case when length(spn)=" + rest.length() + " then 1 else 2 end)  limit " + index;
                                            me = rDB2.rawQuery(sql, null);

                                            if (me.getCount() > 0) {
                                                me.moveToFirst();
                                                do {
                                                    String s;

                                                    if (toUp) {
                                                        s = cap(longestPrefix + " " + me.getString(0));
                                                    } else {
                                                        s = longestPrefix + " " + me.getString(0);
                                                    }
                                                    if (!candidateList.contains(s)) {
                                                        if (candidateList.size() < index + 2) {
                                                            candidateList.add(s);
                                                        } else {
                                                            break;
                                                        }
                                                    }
                                                } while (me.moveToNext());
                                            }
                                            me.close();
                                        }
                                    }

                                    if (candidateList.size() < index + 2) {
                                        if (rest.length() > 3) {
                                            if (isCommonQuadPrefix(tablePrefix)) {
                                                tablePrefix = low(rest.substring(0, 4));
                                                sql = "select spn from SPN" + fourLetterTable(tablePrefix) + " where (spn like \"" + rest + "%\" or spn like \"" + cap(rest) + "%\") and f <20001 order by (case when length(spn)=" + rest.length() + " then 1 else 2 end)  limit " + index;
                                                me = rDB3.rawQuery(sql, null);

                                                if (me.getCount() > 0) {
                                                    me.moveToFirst();
                                                    do {
                                                        String s;

                                                        if (toUp) {
                                                            s = cap(longestPrefix + " " + me.getString(0));
                                                        } else {
                                                            s = longestPrefix + " " + me.getString(0);
                                                        }
                                                        if (!candidateList.contains(s)) {
                                                            if (candidateList.size() < index + 2) {
                                                                candidateList.add(s);
                                                            } else {
                                                                break;
                                                            }
                                                        }
                                                    } while (me.moveToNext());
                                                }
                                                me.close();
                                            }
                                        }
                                    }

                                    if (candidateList.size() < index + 2) {
                                        if (rest.length() > 4) {
                                            if (isCommonQuintPrefix(tablePrefix)) {
                                                tablePrefix = low(rest.substring(0, 5));
                                                sql = "select spn from SPN99" + fiveLetterTable(tablePrefix) + " where (spn like \"" + rest + "%\" or spn like \"" + cap(rest) + "%\") and f <20001 order by (case when length(spn)=" + rest.length() + " then 1 else 2 end)  limit " + index;
                                                me = rDB3.rawQuery(sql, null);

                                                if (me.getCount() > 0) {
                                                    me.moveToFirst();
                                                    do {
                                                        String s;

                                                        if (toUp) {
                                                            s = cap(longestPrefix + " " + me.getString(0));
                                                        } else {
                                                            s = longestPrefix + " " + me.getString(0);
                                                        }
                                                        if (!candidateList.contains(s)) {
                                                            if (candidateList.size() < index + 2) {
                                                                candidateList.add(s);
                                                            } else {
                                                                break;
                                                            }
                                                        }
                                                    } while (me.moveToNext());
                                                }
                                                me.close();
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Same handling as the first two-word result, for matches found after
                        // dropping the leading key character.
                        if (candidateList.size() > 3) {
                            candidateList.set(0, "2");
                            String ucandi = candidateList.get(3);
                            String[] segs = ucandi.split(" ");
                            ucandi = sel.substring(0, segs[0].length()) + " " + sel.substring(segs[0].length());

                            if (toUp) {
                                ucandi = cap(ucandi);
                            }
                            int capsel = candidateList.indexOf(ucandi);
                            if (capsel > 0) {
                                if (candidateList.get(1).equals("")) {
                                    candidateList.set(1, ucandi);
                                    candidateList.remove(capsel);
                                    candidateList.add(3, ucandi);
                                }
                            }
                            else if (candidateList.get(1).equals("")) {
                                candidateList.set(1, candidateList.get(3));
                            }
                            candidateList.set(2, preSel);
                            return candidateList;
                        }

                        // split one character earlier
                        if (longestPrefix.length() > 2) {
                            // Example: longestPrefix 'casa' with input 'casaro' tries 'cas' and
                            // then a second word matching 'aro'. The first word must begin a user
                            // word or a dictionary row with f below 5001, stricter again than the
                            // 10001 used for the full prefix.
                            String shorterPrefix = longestPrefix.substring(0, longestPrefix.length() - 1);
                            boolean shorterFound = false;
                            n = letterTable(shorterPrefix.charAt(0));
                            // Checks only whether shorterPrefix starts some user word; no ordering
                            // is needed.
                            sql = "select cr from usTB" + n + " where cr like \"" + shorterPrefix + "%\" or cr like \"" + cap(shorterPrefix) + "%\" limit " + index;

                            me = uDB.rawQuery(sql, null);
                            if (me.getCount() > 0) {
                                shorterFound = true;
                            }

                            me.close();

                            if (!shorterFound) {
                                sql = "select spn from SPN" + n + " where (spn like \"" + shorterPrefix + "%\" or spn like \"" + cap(shorterPrefix) + "%\") and f <5001 limit " + index;
                                me = rDB.rawQuery(sql, null);

                                if (me.getCount() > 0) {
                                    shorterFound = true;
                                }

                                me.close();

                                if (!shorterFound) {
                                    if (shorterPrefix.length() > 1) {
                                        sql = "select spn from SPN" + twoLetterTable(low(shorterPrefix.substring(0, 2))) + " where (spn like \"" + shorterPrefix + "%\" or spn like \"" + cap(shorterPrefix) + "%\") and f <5001 limit " + index;
                                        me = rDB1.rawQuery(sql, null);

                                        if (me.getCount() > 0) {
                                            shorterFound = true;
                                        }

                                        me.close();

                                        if (!shorterFound) {
                                            if (shorterPrefix.length() > 2) {
                                                tablePrefix = low(shorterPrefix.substring(0, 3));
                                                sql = "select spn from SPN" + threeLetterTable(tablePrefix) + " where (spn like \"" + shorterPrefix + "%\" or spn like \"" + cap(shorterPrefix) + "%\") and f <5001 limit " + index;
                                                me = rDB2.rawQuery(sql, null);

                                                if (me.getCount() > 0) {
                                                    shorterFound = true;
                                                }

                                                me.close();

                                                if (!shorterFound) {
                                                    if (shorterPrefix.length() > 3) {
                                                        if (isCommonQuadPrefix(tablePrefix)) {
                                                            tablePrefix = low(shorterPrefix.substring(0, 4));
                                                            sql = "select spn from SPN" + fourLetterTable(tablePrefix) + " where (spn like \"" + shorterPrefix + "%\" or spn like \"" + cap(shorterPrefix) + "%\") and f <5001 limit " + index;
                                                            me = rDB3.rawQuery(sql, null);

                                                            if (me.getCount() > 0) {
                                                                shorterFound = true;
                                                            }

                                                            me.close();
                                                        }

                                                        if (!shorterFound) {
                                                            if (shorterPrefix.length() > 4) {
                                                                if (isCommonQuintPrefix(tablePrefix)) {
                                                                    tablePrefix = low(shorterPrefix.substring(0, 5));
                                                                    sql = "select spn from SPN99" + fiveLetterTable(tablePrefix) + " where (spn like \"" + shorterPrefix + "%\" or spn like \"" + cap(shorterPrefix) + "%\") and f <5001 limit " + index;
                                                                    me = rDB3.rawQuery(sql, null);

                                                                    if (me.getCount() > 0) {
                                                                        shorterFound = true;
                                                                    }

                                                                    me.close();
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // shorterLeftover is one character longer than leftover, so it has at
                            // least three characters.
                            String shorterLeftover = sel.substring(shorterPrefix.length());

                            if (shorterFound) {
                                n = letterTable(shorterLeftover.charAt(0));
                                sql = "select cr from usTB" + n + " where cr like \"" + shorterLeftover + "%\" or cr like \"" + cap(shorterLeftover) + "%\" order by (case when length(cr)=" + shorterLeftover.length() + " then 1 else 2 end), c desc limit " + index;
                                me = uDB.rawQuery(sql, null);

                                if (me.getCount() > 0) {
                                    me.moveToFirst();
                                    do {
                                        String s;

                                        if (toUp) {
                                            s = cap(shorterPrefix + " " + me.getString(0));
                                        } else {
                                            // Candidates here pair shorterPrefix, not
                                            // longestPrefix, with the second word.
                                            s = shorterPrefix + " " + me.getString(0);
                                        }
                                        if (!candidateList.contains(s)) {
                                            if (candidateList.size() < index + 2) {
                                                candidateList.add(s);
                                            } else {
                                                break;
                                            }
                                        }
                                    } while (me.moveToNext());
                                }
                                me.close();
                                if (candidateList.size() < index + 2) {
                                    sql = "select spn from SPN" + n + " where (spn like \"" + shorterLeftover + "%\" or spn like \"" + cap(shorterLeftover) + "%\") and f <20001 order by (case when length(spn)=" + shorterLeftover.length() + " then 1 else 2 end)  limit " + index;
                                    me = rDB.rawQuery(sql, null);

                                    if (me.getCount() > 0) {
                                        me.moveToFirst();
                                        do {
                                            String s;

                                            if (toUp) {
                                                s = cap(shorterPrefix + " " + me.getString(0));
                                            } else {
                                                s = shorterPrefix + " " + me.getString(0);
                                            }
                                            if (!candidateList.contains(s)) {
                                                if (candidateList.size() < index + 2) {
                                                    candidateList.add(s);
                                                } else {
                                                    break;
                                                }
                                            }
                                        } while (me.moveToNext());
                                    }
                                    me.close();
                                }

                                if (candidateList.size() < index + 2) {
                                    if (shorterLeftover.length() > 1) {
                                        sql = "select spn from SPN" + twoLetterTable(low(shorterLeftover.substring(0, 2))) + " where (spn like \"" + shorterLeftover + "%\" or spn like \"" + cap(shorterLeftover) + "%\") and f <20001 order by (case when length(spn)=" + shorterLeftover.length() + " then 1 else 2 end)  limit " + index;
                                        me = rDB1.rawQuery(sql, null);

                                        if (me.getCount() > 0) {
                                            me.moveToFirst();
                                            do {
                                                String s;

                                                if (toUp) {
                                                    s = cap(shorterPrefix + " " + me.getString(0));
                                                } else {
                                                    s = shorterPrefix + " " + me.getString(0);
                                                }
                                                if (!candidateList.contains(s)) {
                                                    if (candidateList.size() < index + 2) {
                                                        candidateList.add(s);
                                                    } else {
                                                        break;
                                                    }
                                                }
                                            } while (me.moveToNext());
                                        }
                                        me.close();
                                    }
                                }

                                if (candidateList.size() < index + 2) {
                                    if (shorterLeftover.length() > 2) {
                                        tablePrefix = low(shorterLeftover.substring(0, 3));
                                        sql = "select spn from SPN" + threeLetterTable(tablePrefix) + " where (spn like \"" + shorterLeftover + "%\" or spn like \"" + cap(shorterLeftover) + "%\") and f <20001 order by (case when length(spn)=" + shorterLeftover.length() + " then 1 else 2 end)  limit " + index;
                                        me = rDB2.rawQuery(sql, null);

                                        if (me.getCount() > 0) {
                                            me.moveToFirst();
                                            do {
                                                String s;

                                                if (toUp) {
                                                    s = cap(shorterPrefix + " " + me.getString(0));
                                                } else {
                                                    s = shorterPrefix + " " + me.getString(0);
                                                }
                                                if (!candidateList.contains(s)) {
                                                    if (candidateList.size() < index + 2) {
                                                        candidateList.add(s);
                                                    } else {
                                                        break;
                                                    }
                                                }
                                            } while (me.moveToNext());
                                        }
                                        me.close();
                                    }
                                }

                                if (candidateList.size() < index + 2) {
                                    if (shorterLeftover.length() > 3) {
                                        if (isCommonQuadPrefix(tablePrefix)) {
                                            tablePrefix = low(shorterLeftover.substring(0, 4));
                                            sql = "select spn from SPN" + fourLetterTable(tablePrefix) + " where (spn like \"" + shorterLeftover + "%\" or spn like \"" + cap(shorterLeftover) + "%\") and f <20001 order by (case when length(spn)=" + shorterLeftover.length() + " then 1 else 2 end)  limit " + index;
                                            me = rDB3.rawQuery(sql, null);

                                            if (me.getCount() > 0) {
                                                me.moveToFirst();
                                                do {
                                                    String s;

                                                    if (toUp) {
                                                        s = cap(shorterPrefix + " " + me.getString(0));
                                                    } else {
                                                        s = shorterPrefix + " " + me.getString(0);
                                                    }
                                                    if (!candidateList.contains(s)) {
                                                        if (candidateList.size() < index + 2) {
                                                            candidateList.add(s);
                                                        } else {
                                                            break;
                                                        }
                                                    }
                                                } while (me.moveToNext());
                                            }
                                            me.close();
                                        }
                                    }
                                }

                                if (candidateList.size() < index + 2) {
                                    if (shorterLeftover.length() > 4) {
                                        if (isCommonQuintPrefix(tablePrefix)) {
                                            tablePrefix = low(shorterLeftover.substring(0, 5));
                                            sql = "select spn from SPN99" + fiveLetterTable(tablePrefix) + " where (spn like \"" + shorterLeftover + "%\" or spn like \"" + cap(shorterLeftover) + "%\") and f <20001 order by (case when length(spn)=" + shorterLeftover.length() + " then 1 else 2 end)  limit " + index;
                                            me = rDB3.rawQuery(sql, null);

                                            if (me.getCount() > 0) {
                                                me.moveToFirst();
                                                do {
                                                    String s;

                                                    if (toUp) {
                                                        s = cap(shorterPrefix + " " + me.getString(0));
                                                    } else {
                                                        s = shorterPrefix + " " + me.getString(0);
                                                    }
                                                    if (!candidateList.contains(s)) {
                                                        if (candidateList.size() < index + 2) {
                                                            candidateList.add(s);
                                                        } else {
                                                            break;
                                                        }
                                                    }
                                                } while (me.moveToNext());
                                            }
                                            me.close();
                                        }
                                    }
                                }
                            }
                        }

                        // Same promotion as the other two-word results; the first candidate's
                        // first word has the shorter prefix's length, so the input is split one
                        // character earlier.
                        if (candidateList.size() > 3) {
                            candidateList.set(0, "2");
                            String ucandi = candidateList.get(3);
                            String[] segs = ucandi.split(" ");
                            ucandi = sel.substring(0, segs[0].length()) + " " + sel.substring(segs[0].length());

                            if (toUp) {
                                ucandi = cap(ucandi);
                            }
                            int capsel = candidateList.indexOf(ucandi);
                            if (capsel > 0) {
                                if (candidateList.get(1).equals("")) {
                                    candidateList.set(1, ucandi);
                                    candidateList.remove(capsel);
                                    candidateList.add(3, ucandi);
                                }
                            }
                            else if (candidateList.get(1).equals("")) {
                                candidateList.set(1, candidateList.get(3));
                            }
                            candidateList.set(2, preSel);
                            return candidateList;
                        }
                    }
                }

                // Every earlier path that placed a candidate has returned, so only the three
                // header slots remain. On the first miss that is also the first call without a
                // common match, the previous list is shown again instead of fuzzy results: its
                // slot 0 becomes '1', or '11' when slot 0 here holds 'a' for doubled input, and
                // slot 2 the new raw input.
                if ((missCount == 1) && (commonMissCount == 1)) {
                    if (prlist != null) {
                        if (prlist.size() > 0) {
                            if (candidateList.get(0).equals("a")) {
                                prlist.set(0, fuzzyLevel + "1");
                            } else {
                                prlist.set(0, fuzzyLevel + "");
                            }
                        }
                        // The new list is dropped; prlist itself is edited and returned, so the
                        // next miss starts from this same object.
                        candidateList.clear();

                        typedWord = sel;
                        if (toUp) {
                            typedWord = cap(sel);
                        }
                        int capsel = prlist.indexOf(typedWord);
                        if (capsel > 0) {
                            if (prlist.get(1).equals("")) {
                                prlist.set(1, typedWord);
                                prlist.remove(capsel);
                                prlist.add(3, typedWord);
                            }
                        } else if (prlist.get(1).equals("")) {
                            prlist.set(1, prlist.get(3));
                        }
                        prlist.set(2, preSel);
                        return prlist;
                    } else {
                        // With no previous list, three slots are returned, missCount then the raw
                        // input twice, and kept as prlist.
                        candidateList.clear();
                        candidateList.add(0, missCount + "");
                        candidateList.add(1, preSel);
                        candidateList.add(2, preSel);
                        prlist = candidateList;
                        return candidateList;
                    }
                }

                // retry with one character of the prefix replaced by a wildcard
                boolean fuzzyFound = false;
                // Runs only for a non-empty longestPrefix shorter than six characters. In LIKE,
                // '%' matches any run of characters, including none, so each pattern accepts any
                // number of characters where one was replaced.
                if (!longestPrefix.equals("") && (longestPrefix.length() < 6)) {
                    // rankLimit is the f bound for this stage's dictionary queries.
                    int rankLimit;
                    if (longestPrefix.equals("") || (longestPrefix.length() > sel.length())) {
                        rankLimit = 50001;
                    } else {
                        rankLimit = 20001;
                    }
                    // Positions are replaced from the last character of longestPrefix back to
                    // position 1; position 0 is kept so n still comes from the input's first
                    // letter. Example: input 'casx' with prefix 'cas' tries 'ca%x' and then
                    // 'c%sx', each with a trailing '%'.
                    for (int k = 0; k < longestPrefix.length() - 1; k++) {
                        String s = sel.substring(0, longestPrefix.length() - 1 - k) + "%" + sel.substring(longestPrefix.length() - k, sel.length());
                        n = letterTable(s.charAt(0));
                        // The exact-length order compares with the pattern's length, which counts
                        // '%' as one character, so for 'ca%x' four-character words come first.
                        sql = "select cr from usTB" + n + " where cr like \"" + s + "%\" or cr like \"" + cap(s) + "%\" order by (case when length(cr)=" + s.length() + " then 1 else 2 end), c desc limit " + index;
                        me = uDB.rawQuery(sql, null);

                        if (me.getCount() > 0) {
                            me.moveToFirst();
                            do {
                                String ss;

                                if (toUp) {
                                    ss = cap(me.getString(0));
                                } else {
                                    ss = me.getString(0);
                                }
                                if (!candidateList.contains(ss)) {
                                    if (candidateList.size() < index + 2) {
                                        candidateList.add(ss);
                                    } else {
                                        break;
                                    }
                                }
                            } while (me.moveToNext());
                        }
                        me.close();

                        if (candidateList.size() < index + 2) {
                            // Dictionary rows here are bounded by rankLimit rather than a fixed
                            // 20001.
                            sql = "select * from SPN" + n + " where (spn like \"" + s + "%\" or spn like \"" + cap(s) + "%\") and f <" + rankLimit + " order by (case when length(spn)=" + s.length() + " then 1 else 2 end)  limit " + index;
                            me = rDB.rawQuery(sql, null);

                            if (me.getCount() > 0) {
                                me.moveToFirst();
                                do {
                                    String ss;

                                    if (toUp) {
                                        ss = cap(me.getString(0));
                                    } else {
                                        ss = me.getString(0);
                                    }
                                    if (!candidateList.contains(ss)) {
                                        if (candidateList.size() < index + 2) {
                                            candidateList.add(ss);
                                        } else {
                                            break;
                                        }
                                    }
                                } while (me.moveToNext());
                            }
                            me.close();
                        }

                        if (candidateList.size() < index + 2) {
                            if (s.length() > 1) {
                                // When position 1 is the one replaced, the two-letter key contains
                                // '%', which sorts before every letter; 'c%' therefore maps to 24,
                                // the same table as 'ca'.
                                sql = "select spn from SPN" + twoLetterTable(low(s.substring(0, 2))) + " where (spn like \"" + s + "%\" or spn like \"" + cap(s) + "%\") and f <" + rankLimit + " order by (case when length(spn)=" + s.length() + " then 1 else 2 end)  limit " + index;
                                me = rDB1.rawQuery(sql, null);

                                if (me.getCount() > 0) {
                                    me.moveToFirst();
                                    do {
                                        String ss;

                                        if (toUp) {
                                            ss = cap(me.getString(0));
                                        } else {
                                            ss = me.getString(0);
                                        }
                                        if (!candidateList.contains(ss)) {
                                            if (candidateList.size() < index + 2) {
                                                candidateList.add(ss);
                                            } else {
                                                break;
                                            }
                                        }
                                    } while (me.moveToNext());
                                }
                                me.close();
                            }
                        }

                        if (candidateList.size() < index + 2) {
                            if (s.length() > 2) {
                                tablePrefix = low(s.substring(0, 3));
                                sql = "select spn from SPN" + threeLetterTable(tablePrefix) + " where (spn like \"" + s + "%\" or spn like \"" + cap(s) + "%\") and f <" + rankLimit + " order by (case when length(spn)=" + s.length() + " then 1 else 2 end)  limit " + index;
                                me = rDB2.rawQuery(sql, null);

                                if (me.getCount() > 0) {
                                    me.moveToFirst();
                                    do {
                                        String ss;

                                        if (toUp) {
                                            ss = cap(me.getString(0));
                                        } else {
                                            ss = me.getString(0);
                                        }
                                        if (!candidateList.contains(ss)) {
                                            if (candidateList.size() < index + 2) {
                                                candidateList.add(ss);
                                            } else {
                                                break;
                                            }
                                        }
                                    } while (me.moveToNext());
                                }
                                me.close();
                            }
                        }

                        if (candidateList.size() < index + 2) {
                            if (s.length() > 3) {
                                if (isCommonQuadPrefix(tablePrefix)) {
                                    tablePrefix = low(s.substring(0, 4));
                                    sql = "select spn from SPN" + fourLetterTable(tablePrefix) + " where (spn like \"" + s + "%\" or spn like \"" + cap(s) + "%\") and f <" + rankLimit + " order by (case when length(spn)=" + s.length() + " then 1 else 2 end)  limit " + index;
                                    me = rDB3.rawQuery(sql, null);

                                    if (me.getCount() > 0) {
                                        me.moveToFirst();
                                        do {
                                            String ss;

                                            if (toUp) {
                                                ss = cap(me.getString(0));
                                            } else {
                                                ss = me.getString(0);
                                            }
                                            if (!candidateList.contains(ss)) {
                                                if (candidateList.size() < index + 2) {
                                                    candidateList.add(ss);
                                                } else {
                                                    break;
                                                }
                                            }
                                        } while (me.moveToNext());
                                    }
                                    me.close();
                                }
                            }
                        }
                        if (candidateList.size() < index + 2) {
                            if (s.length() > 4) {
                                if (isCommonQuintPrefix(tablePrefix)) {
                                    tablePrefix = low(s.substring(0, 5));
                                    sql = "select spn from SPN99" + fiveLetterTable(tablePrefix) + " where (spn like \"" + s + "%\" or spn like \"" + cap(s) + "%\") and f <" + rankLimit + " order by (case when length(spn)=" + s.length() + " then 1 else 2 end)  limit " + index;
                                    me = rDB3.rawQuery(sql, null);

                                    if (me.getCount() > 0) {
                                        me.moveToFirst();
                                        do {
                                            String ss;

                                            if (toUp) {
                                                ss = cap(me.getString(0));
                                            } else {
                                                ss = me.getString(0);
                                            }
                                            if (!candidateList.contains(ss)) {
                                                if (candidateList.size() < index + 2) {
                                                    candidateList.add(ss);
                                                } else {
                                                    break;
                                                }
                                            }
                                        } while (me.moveToNext());
                                    }
                                    me.close();
                                }
                            }
                        }

                        // The first position that yields any candidate ends the loop, and
                        // fuzzyFound then skips the wildcard stage after the prefix.
                        if (candidateList.size() > 3) {
                            fuzzyFound = true;
                            break;
                        }
                    }
                }

                // retry with one character after the prefix replaced by a wildcard
                if (!fuzzyFound && !hasQuote && (longestPrefix.length() < sel.length())) {
                    String s;
                    // Each character after longestPrefix is replaced in turn, left to right.
                    // Example: input 'casaro' with prefix 'casa' tries 'casa%o' and then 'casar%'.
                    // With an empty longestPrefix position 0 is replaced too, and letterTable
                    // sends the leading '%' to table 26.
                    for (int k = 0; k < sel.length() - longestPrefix.length(); k++) {
                        s = sel.substring(0, longestPrefix.length() + k) + "%" + sel.substring(longestPrefix.length() + 1 + k, sel.length());
                        n = letterTable(s.charAt(0));
                        // As in the stage before, each pattern is searched as a prefix with both
                        // the pattern and cap(pattern).
                        sql = "select cr from usTB" + n + " where cr like \"" + s + "%\" or cr like \"" + cap(s) + "%\" order by (case when length(cr)=" + s.length() + " then 1 else 2 end), c desc limit " + index;
                        me = uDB.rawQuery(sql, null);

                        if (me.getCount() > 0) {
                            me.moveToFirst();
                            do {
                                String ss;

                                if (toUp) {
                                    ss = cap(me.getString(0));
                                } else {
                                    ss = me.getString(0);
                                }
                                if (!candidateList.contains(ss)) {
                                    if (candidateList.size() < index + 2) {
                                        candidateList.add(ss);
                                    } else {
                                        break;
                                    }
                                }
                            } while (me.moveToNext());
                        }
                        me.close();

                        if (candidateList.size() < index + 2) {
                            // Dictionary rows need f below 20001 in this stage.
                            sql = "select * from SPN" + n + " where (spn like \"" + s + "%\" or spn like \"" + cap(s) + "%\") and f <20001 order by (case when length(spn)=" + s.length() + " then 1 else 2 end)  limit " + index;
                            me = rDB.rawQuery(sql, null);

                            if (me.getCount() > 0) {
                                me.moveToFirst();
                                do {
                                    String ss;

                                    if (toUp) {
                                        ss = cap(me.getString(0));
                                    } else {
                                        ss = me.getString(0);
                                    }
                                    if (!candidateList.contains(ss)) {
                                        if (candidateList.size() < index + 2) {
                                            candidateList.add(ss);
                                        } else {
                                            break;
                                        }
                                    }
                                } while (me.moveToNext());
                            }
                            me.close();
                        }

                        if (candidateList.size() < index + 2) {
                            if (s.length() > 1) {
                                sql = "select spn from SPN" + twoLetterTable(low(s.substring(0, 2))) + " where (spn like \"" + s + "%\" or spn like \"" + cap(s) + "%\") and f <20001 order by (case when length(spn)=" + s.length() + " then 1 else 2 end)  limit " + index;
                                me = rDB1.rawQuery(sql, null);

                                if (me.getCount() > 0) {
                                    me.moveToFirst();
                                    do {
                                        String ss;

                                        if (toUp) {
                                            ss = cap(me.getString(0));
                                        } else {
                                            ss = me.getString(0);
                                        }
                                        if (!candidateList.contains(ss)) {
                                            if (candidateList.size() < index + 2) {
                                                candidateList.add(ss);
                                            } else {
                                                break;
                                            }
                                        }
                                    } while (me.moveToNext());
                                }
                                me.close();
                            }
                        }

                        if (candidateList.size() < index + 2) {
                            if (s.length() > 2) {
                                tablePrefix = low(s.substring(0, 3));
                                sql = "select spn from SPN" + threeLetterTable(tablePrefix) + " where (spn like \"" + s + "%\" or spn like \"" + cap(s) + "%\") and f <20001 order by (case when length(spn)=" + s.length() + " then 1 else 2 end)  limit " + index;
                                me = rDB2.rawQuery(sql, null);

                                if (me.getCount() > 0) {
                                    me.moveToFirst();
                                    do {
                                        String ss;

                                        if (toUp) {
                                            ss = cap(me.getString(0));
                                        } else {
                                            ss = me.getString(0);
                                        }
                                        if (!candidateList.contains(ss)) {
                                            if (candidateList.size() < index + 2) {
                                                candidateList.add(ss);
                                            } else {
                                                break;
                                            }
                                        }
                                    } while (me.moveToNext());
                                }
                                me.close();
                            }
                        }

                        if (candidateList.size() < index + 2) {
                            if (s.length() > 3) {
                                if (isCommonQuadPrefix(tablePrefix)) {
                                    tablePrefix = low(s.substring(0, 4));
                                    sql = "select spn from SPN" + fourLetterTable(tablePrefix) + " where (spn like \"" + s + "%\" or spn like \"" + cap(s) + "%\") and f <20001 order by (case when length(spn)=" + s.length() + " then 1 else 2 end)  limit " + index;
                                    me = rDB3.rawQuery(sql, null);

                                    if (me.getCount() > 0) {
                                        me.moveToFirst();
                                        do {
                                            String ss;

                                            if (toUp) {
                                                ss = cap(me.getString(0));
                                            } else {
                                                ss = me.getString(0);
                                            }
                                            if (!candidateList.contains(ss)) {
                                                if (candidateList.size() < index + 2) {
                                                    candidateList.add(ss);
                                                } else {
                                                    break;
                                                }
                                            }
                                        } while (me.moveToNext());
                                    }
                                    me.close();
                                }
                            }
                        }
                        if (candidateList.size() < index + 2) {
                            if (s.length() > 4) {
                                if (isCommonQuintPrefix(tablePrefix)) {
                                    tablePrefix = low(s.substring(0, 5));
                                    sql = "select spn from SPN99" + fiveLetterTable(tablePrefix) + " where (spn like \"" + s + "%\" or spn like \"" + cap(s) + "%\") and f <20001 order by (case when length(spn)=" + s.length() + " then 1 else 2 end)  limit " + index;
                                    me = rDB3.rawQuery(sql, null);

                                    if (me.getCount() > 0) {
                                        me.moveToFirst();
                                        do {
                                            String ss;

                                            if (toUp) {
                                                ss = cap(me.getString(0));
                                            } else {
                                                ss = me.getString(0);
                                            }
                                            if (!candidateList.contains(ss)) {
                                                if (candidateList.size() < index + 2) {
                                                    candidateList.add(ss);
                                                } else {
                                                    break;
                                                }
                                            }
                                        } while (me.moveToNext());
                                    }
                                    me.close();
                                }
                            }
                        }

                        // Stops at the first position that gives any candidate, so the results
                        // come from a single wildcard position.
                        if (candidateList.size() > 3) {
                            break;
                        }
                    }
                }

                // A full list of wildcard results returns with missCount in slot 0. If the first
                // candidate does not end with the input's last character, the first later
                // candidate that does is moved to slot 3. Example: input ending in 'a' with
                // candidates ['perro', 'pera'] becomes ['pera', 'perro'].
                if (candidateList.size() > index + 1) {
                    candidateList.set(0, missCount + "");
                    // move the first candidate ending with the same character as the input to the front
                    if (candidateList.get(3).substring(candidateList.get(3).length() - 1).equals(sel.substring(sel.length() - 1))) {
                    } else {
                        int i;
                        for (i = 4; i < candidateList.size(); i++) {
                            // i stops at the first candidate ending in the same character; if none
                            // does, i becomes -1 and the order stays.
                            if (!candidateList.get(i).substring(candidateList.get(i).length() - 1).equals(sel.substring(sel.length() - 1))) {
                            } else {
                                break;
                            }
                        }
                        if (i >= candidateList.size()) {
                            i = -1;
                        }
                        if (i > -1) {
                            // Inserting at slot 3 shifts the chosen entry from i to i + 1, which
                            // is why i + 1 is removed.
                            candidateList.add(3, candidateList.get(i));
                            candidateList.remove(i + 1);
                        }
                    }
                    if (candidateList.get(1).equals("")) {
                        candidateList.set(1, candidateList.get(3));
                    }
                    candidateList.set(2, preSel);

                    return candidateList;
                }

                // A list that is not full gets the completions of longestPrefix itself appended
                // after any wildcard results, with no f filter on the dictionary rows; an empty
                // longestPrefix skips this.
                if (!longestPrefix.equals("")) {
                    me.close();
                    n = letterTable(longestPrefix.charAt(0));
                    sql = "select cr from usTB" + n + " where cr like \"" + longestPrefix + "%\" or cr like \"" + cap(longestPrefix) + "%\" order by (case when length(cr)=" + longestPrefix.length() + " then 1 else 2 end), c desc limit " + index;
                    me = uDB.rawQuery(sql, null);
                    if (me.getCount() > 0) {
                        me.moveToFirst();
                        do {
                            String ss;

                            if (toUp) {
                                ss = cap(me.getString(0));
                            } else {
                                ss = me.getString(0);
                            }
                            if (!candidateList.contains(ss)) {
                                if (candidateList.size() < index + 2) {
                                    candidateList.add(ss);
                                } else {
                                    break;
                                }
                            }
                        } while (me.moveToNext());
                    }
                    me.close();

                    if (candidateList.size() < index + 2) {
                        // Exact-length order now measures against longestPrefix, so the prefix
                        // itself, if it is a stored word, comes first among these rows.
                        sql = "select spn from SPN" + n + " where spn like \"" + longestPrefix + "%\" or spn like \"" + cap(longestPrefix) + "%\" order by (case when length(spn)=" + longestPrefix.length() + " then 1 else 2 end)  limit " + index;
                        me = rDB.rawQuery(sql, null);

                        if (me.getCount() > 0) {
                            me.moveToFirst();
                            do {
                                String ss;

                                if (toUp) {
                                    ss = cap(me.getString(0));
                                } else {
                                    ss = me.getString(0);
                                }
                                if (!candidateList.contains(ss)) {
                                    if (candidateList.size() < index + 2) {
                                        candidateList.add(ss);
                                    } else {
                                        break;
                                    }
                                }
                            } while (me.moveToNext());
                        }
                        me.close();
                    }

                    if (candidateList.size() < index + 2) {
                        if (longestPrefix.length() > 1) {
                            sql = "select spn from SPN" + twoLetterTable(low(longestPrefix.substring(0, 2))) + " where spn like \"" + longestPrefix + "%\" or spn like \"" + cap(longestPrefix) + "%\" order by (case when length(spn)=" + longestPrefix.length() + " then 1 else 2 end)  limit " + index;
                            me = rDB1.rawQuery(sql, null);
                            if (me.getCount() > 0) {
                                me.moveToFirst();
                                do {
                                    String ss;

                                    if (toUp) {
                                        ss = cap(me.getString(0));
                                    } else {
                                        ss = me.getString(0);
                                    }
                                    if (!candidateList.contains(ss)) {
                                        if (candidateList.size() < index + 2) {
                                            candidateList.add(ss);
                                        } else {
                                            break;
                                        }
                                    }
                                } while (me.moveToNext());
                            }
                            me.close();
                        }
                    }

                    if (candidateList.size() < index + 2) {
                        if (longestPrefix.length() > 2) {
                            tablePrefix = low(longestPrefix.substring(0, 3));
                            sql = "select spn from SPN" + threeLetterTable(tablePrefix) + " where spn like \"" + longestPrefix + "%\" or spn like \"" + cap(longestPrefix) + "%\" order by (case when length(spn)=" + longestPrefix.length() + " then 1 else 2 end)  limit " + index;
                            me = rDB2.rawQuery(sql, null);

                            if (me.getCount() > 0) {
                                me.moveToFirst();
                                do {
                                    String ss;

                                    if (toUp) {
                                        ss = cap(me.getString(0));
                                    } else {
                                        ss = me.getString(0);
                                    }
                                    if (!candidateList.contains(ss)) {
                                        if (candidateList.size() < index + 2) {
                                            candidateList.add(ss);
                                        } else {
                                            break;
                                        }
                                    }
                                } while (me.moveToNext());
                            }
                            me.close();
                        }
                    }

                    if (candidateList.size() < index + 2) {
                        if (longestPrefix.length() > 3) {
                            if (isCommonQuadPrefix(tablePrefix)) {
                                tablePrefix = low(longestPrefix.substring(0, 4));
                                sql = "select spn from SPN" + fourLetterTable(tablePrefix) + " where spn like \"" + longestPrefix + "%\" or spn like \"" + cap(longestPrefix) + "%\" order by (case when length(spn)=" + longestPrefix.length() + " then 1 else 2 end)  limit " + index;
                                me = rDB3.rawQuery(sql, null);

                                if (me.getCount() > 0) {
                                    me.moveToFirst();
                                    do {
                                        String ss;

                                        if (toUp) {
                                            ss = cap(me.getString(0));
                                        } else {
                                            ss = me.getString(0);
                                        }
                                        if (!candidateList.contains(ss)) {
                                            if (candidateList.size() < index + 2) {
                                                candidateList.add(ss);
                                            } else {
                                                break;
                                            }
                                        }
                                    } while (me.moveToNext());
                                }
                                me.close();
                            }
                        }
                    }

                    if (candidateList.size() < index + 2) {
                        if (longestPrefix.length() > 4) {
                            if (isCommonQuintPrefix(tablePrefix)) {
                                // The five-letter key is built inline and tablePrefix is not
                                // updated, as nothing after this reads it.
                                sql = "select spn from SPN99" + fiveLetterTable(low(longestPrefix.substring(0, 5))) + " where spn like \"" + longestPrefix + "%\" or spn like \"" + cap(longestPrefix) + "%\" order by (case when length(spn)=" + longestPrefix.length() + " then 1 else 2 end)  limit " + index;
                                me = rDB3.rawQuery(sql, null);

                                if (me.getCount() > 0) {
                                    me.moveToFirst();
                                    do {
                                        String ss;

                                        if (toUp) {
                                            ss = cap(me.getString(0));
                                        } else {
                                            ss = me.getString(0);
                                        }
                                        if (!candidateList.contains(ss)) {
                                            if (candidateList.size() < index + 2) {
                                                candidateList.add(ss);
                                            } else {
                                                break;
                                            }
                                        }
                                    } while (me.moveToNext());
                                }
                                me.close();
                            }
                        }
                    }

                }

                // Any candidate from the wildcard or prefix-only stages is returned with
                // fuzzyLevel in slot 0 and the same last-character reordering used for a full
                // wildcard list.
                if (candidateList.size() > 3) {
                    candidateList.set(0, fuzzyLevel + "");
                    if (candidateList.get(3).substring(candidateList.get(3).length() - 1).equals(sel.substring(sel.length() - 1))) {
                    } else {
                        int i;
                        for (i = 4; i < candidateList.size(); i++) {
                            if (!candidateList.get(i).substring(candidateList.get(i).length() - 1).equals(sel.substring(sel.length() - 1))) {
                            } else {
                                break;
                            }
                        }
                        if (i >= candidateList.size()) {
                            i = -1;
                        }
                        if (i > -1) {
                            candidateList.add(3, candidateList.get(i));
                            candidateList.remove(i + 1);
                        }
                    }
                    if (candidateList.get(1).equals("")) {
                        candidateList.set(1, candidateList.get(3));
                    }
                    candidateList.set(2, preSel);

                    return candidateList;
                } else {
                    // Nothing matched at all: as on a first miss, the previous list returns with
                    // slot 0 set to fuzzyLevel, plus '1' for doubled input, and slot 2 set to the
                    // raw input; without one, the three-slot list is returned.
                    if (prlist != null) {
                        if (prlist.size() > 0) {
                            if (candidateList.get(0).equals("a")) {
                                prlist.set(0, fuzzyLevel + "1");
                            } else {
                                prlist.set(0, fuzzyLevel + "");
                            }
                        }
                        candidateList.clear();

                        typedWord = sel;
                        if (toUp) {
                            typedWord = cap(sel);
                        }
                        // The typed word is promoted inside prlist only when the old list already
                        // contains it.
                        int capsel = prlist.indexOf(typedWord);
                        if (capsel > 0) {
                            if (prlist.get(1).equals("")) {
                                prlist.set(1, typedWord);
                                prlist.remove(capsel);
                                prlist.add(3, typedWord);
                            }
                        } else if (prlist.get(1).equals("")) {
                            prlist.set(1, prlist.get(3));
                        }
                        prlist.set(2, preSel);
                        return prlist;
                    } else {
                        candidateList.clear();
                        candidateList.add(0, missCount + "");
                        candidateList.add(1, preSel);
                        candidateList.add(2, preSel);
                        prlist = candidateList;
                        return candidateList;
                    }
                }
            }

        }

        // Learns a chosen word: its row's count c goes up by one, or a row with count 1 is
        // inserted, and it becomes the newest follower of the word before it. hrclick 0 records
        // nothing, and above 1 clears autoup so a capital is stored as chosen. Each write closes
        // uDB, writes through a writable handle, then reopens uDB as readable.
        @Override
        public void addUsDb(String sel, String pfxs, int hrclick, int index) throws RemoteException {
            if (hrclick == 0) {
                return;
            }
            // preWord runs first because it sets autoup from the text before the word, and the
            // hrclick test below may then override that.
            String before = preWord(sel, pfxs);
            if ((hrclick > 1)) {
                autoup = false;
            }
            boolean toUp = false;
            if (!sel.equals("")) {
                // A leading capital is kept (toUp) unless autoup is set; in that case the first
                // letter is lowered before storing.
                if (Character.isUpperCase(sel.charAt(0))) {
                    if (!autoup) {
                        toUp = true;
                    } else {
                        sel = low(sel);
                    }
                }
                boolean hasQuote = false;
                // esc is the quote-doubled form used in SQL text; sel stays raw for the
                // ContentValues insert, which binds its values.
                String esc = sel;
                if (sel.contains("\"")) {
                    hasQuote = true;
                    esc = sel.replaceAll("\"", "\"\"");
                }
                if (before.contains("\"")) {
                    before = before.replaceAll("\"", "\"\"");
                }
                int count = -1;
                // Case-insensitive lookup of the word's row; count stays -1 when there is none.
                Cursor me = uDB.rawQuery("select c from usTB" + letterTable(esc.charAt(0)) + " where upper(cr) = upper(\"" + esc + "\")", null);
                if (me.getCount() > 0) {
                    me.moveToFirst();
                    count = me.getInt(0);
                }
                me.close();

                // uDB is closed before the writable handle is taken and reassigned after that
                // handle is closed, so uDB is not usable between these points.
                uDB.close();
                SQLiteDatabase db = DBHlpu.getWritableDatabase();
                if (count > -1) {
                    // With toUp the stored spelling is also replaced: choosing 'Madrid' when
                    // 'madrid' is stored turns the row into 'Madrid' with its count raised.
                    if (toUp) {
                        db.execSQL("update usTB" + letterTable(esc.charAt(0)) + " set c = " + (count + 1) + ", cr = \"" + esc + "\" where upper(cr) = upper(\"" + esc + "\")");
                    } else {
                        db.execSQL("update usTB" + letterTable(esc.charAt(0)) + " set c = " + (count + 1) + " where upper(cr) = upper(\"" + esc + "\")");
                    }
                } else {
                    // New rows start with count 1 and empty follower columns, since every column
                    // was created NOT NULL in onBind.
                    ContentValues values = new ContentValues();
                    values.put("cr", sel);
                    values.put("c", 1);
                    values.put("af1", "");
                    values.put("af2", "");
                    values.put("af3", "");
                    values.put("af4", "");
                    values.put("af5", "");
                    db.insert("usTB" + letterTable(esc.charAt(0)), null, values);
                }
                db.close();
                db = null;
                uDB = DBHlpu.getReadableDatabase();

                // Words containing a quote are counted but never linked as followers.
                if (hasQuote) {
                    return;
                }
                if (!before.equals("")) {
                    // remember the selected word as a follower of the previous word
                    Cursor me1 = uDB.rawQuery("select * from usTB" + letterTable(before.charAt(0)) + " where upper(cr) = upper(\"" + before + "\")", null);
                    // beforeCount stays -1 when the previous word has no row; af01 to af05 hold
                    // its five follower columns, newest first.
                    int beforeCount = -1;
                    String af01 = "";
                    String af02 = "";
                    String af03 = "";
                    String af04 = "";
                    String af05 = "";
                    if (me1.getCount() > 0) {
                        me1.moveToFirst();
                        beforeCount = me1.getInt(1);
                        af01 = me1.getString(2);
                        af02 = me1.getString(3);
                        af03 = me1.getString(4);
                        af04 = me1.getString(5);
                        af05 = me1.getString(6);
                    }
                    me1.close();

                    uDB.close();
                    SQLiteDatabase db1 = DBHlpu.getWritableDatabase();
                    // Follower columns form a newest-first list of up to five: the chosen word
                    // goes to af1, the entries before its old place shift down one, and its old
                    // place is cleared or overwritten. Example: a, b, c, d, e with c chosen gives
                    // c, a, b, d, e; a new x gives x, a, b, c, d, dropping e.
                    if (beforeCount > -1) {
                        // Nothing changes when the word already sits in af1. These comparisons are
                        // exact string matches, while the row lookups ignore case.
                        if (!esc.equals(af01)) {
                            String set;
                            // With af1 empty the word goes straight to af1 and a copy further down
                            // is cleared; no other column moves.
                            if (af01.equals("")) {
                                if (esc.equals(af02)) {
                                    set = "af1 = \"" + esc + "\", af2= ''";
                                } else if (esc.equals(af03)) {
                                    set = "af1 = \"" + esc + "\", af3= ''";
                                } else if (esc.equals(af04)) {
                                    set = "af1 = \"" + esc + "\", af4= ''";
                                } else if (esc.equals(af05)) {
                                    set = "af1 = \"" + esc + "\", af5= ''";
                                } else {
                                    set = "af1 = \"" + esc + "\"";
                                }
                            } else if (af02.equals("")) {
                                // Only af1 filled: the old af1 moves to af2 and a copy in af3 to
                                // af5 is cleared.
                                if (esc.equals(af03)) {
                                    set = "af1 = \"" + esc + "\", af2= \"" + af01 + "\", af3= ''";
                                } else if (esc.equals(af04)) {
                                    set = "af1 = \"" + esc + "\", af2= \"" + af01 + "\", af4= ''";
                                } else if (esc.equals(af05)) {
                                    set = "af1 = \"" + esc + "\", af2= \"" + af01 + "\", af5= ''";
                                } else {
                                    set = "af1 = \"" + esc + "\", af2= \"" + af01 + "\"";
                                }
                            } else if (af03.equals("")) {
                                // af1 and af2 filled: a word in af2 just swaps places with af1;
                                // any other word pushes af1 and af2 down one, clearing its copy in
                                // af4 or af5.
                                if (esc.equals(af02)) {
                                    set = "af1 = \"" + esc + "\", af2= \"" + af01 + "\"";
                                } else if (esc.equals(af04)) {
                                    set = "af1 = \"" + esc + "\", af2= \"" + af01 + "\", af3= \"" + af02 + "\", af4= ''";
                                } else if (esc.equals(af05)) {
                                    set = "af1 = \"" + esc + "\", af2= \"" + af01 + "\", af3= \"" + af02 + "\", af5= ''";
                                } else {
                                    set = "af1 = \"" + esc + "\", af2= \"" + af01 + "\", af3= \"" + af02 + "\"";
                                }
                            } else if (af04.equals("")) {
                                // af1 to af3 filled: the entries above the word's old place shift
                                // down one, and a copy in af5 is cleared.
                                if (esc.equals(af02)) {
                                    set = "af1 = \"" + esc + "\", af2= \"" + af01 + "\"";
                                } else if (esc.equals(af03)) {
                                    set = "af1 = \"" + esc + "\", af2= \"" + af01 + "\", af3= \"" + af02 + "\"";
                                } else if (esc.equals(af05)) {
                                    set = "af1 = \"" + esc + "\", af2= \"" + af01 + "\", af3= \"" + af02 + "\", af4= \"" + af03 + "\", af5= ''";
                                } else {
                                    set = "af1 = \"" + esc + "\", af2= \"" + af01 + "\", af3= \"" + af02 + "\", af4= \"" + af03 + "\"";
                                }
                            } else {
                                // All of af1 to af4 filled: a word not in af2 to af4 shifts
                                // everything down and the old af5 is lost; a word equal to af5
                                // needs no clearing because af4 overwrites af5 in that shift.
                                if (esc.equals(af02)) {
                                    set = "af1 = \"" + esc + "\", af2= \"" + af01 + "\"";
                                } else if (esc.equals(af03)) {
                                    set = "af1 = \"" + esc + "\", af2= \"" + af01 + "\", af3= \"" + af02 + "\"";
                                } else if (esc.equals(af04)) {
                                    set = "af1 = \"" + esc + "\", af2= \"" + af01 + "\", af3= \"" + af02 + "\", af4= \"" + af03 + "\"";
                                } else {
                                    set = "af1 = \"" + esc + "\", af2= \"" + af01 + "\", af3= \"" + af02 + "\", af4= \"" + af03 + "\", af5= \"" + af04 + "\"";
                                }
                            }
                            // The previous word's row is updated in its own table, matched
                            // case-insensitively.
                            db1.execSQL("update usTB" + letterTable(before.charAt(0)) + " set " + set + " where upper(cr) = upper(\"" + before + "\")");
                        }
                    } else {
                        // A previous word without a row is inserted with its first letter lowered,
                        // count 1 and the chosen word as its only follower.
                        String lowBefore = low(before);
                        ContentValues values = new ContentValues();
                        values.put("cr", lowBefore);
                        values.put("c", 1);
                        values.put("af1", esc);
                        values.put("af2", "");
                        values.put("af3", "");
                        values.put("af4", "");
                        values.put("af5", "");
                        db1.insert("usTB" + letterTable(lowBefore.charAt(0)), null, values);
                    }
                    db1.close();
                    db1 = null;
                    uDB = DBHlpu.getReadableDatabase();
                }

            }
        }

        // Loads the key pairs from a flat string: keys must hold at least 32 characters, or
        // reading them throws ArrayIndexOutOfBoundsException. A 33rd character of '1' turns
        // extended mode on; any other character, or none, leaves it off.
        @Override
        public void sendKeys(String keys) throws RemoteException {
            // Cleared first so a 32-character string also turns extended mode off.
            extendedMode = false;
            char[] c = keys.toCharArray();

            for (int i = 0; i < key.length; i++) {
                for (int j = 0; j < key[i].length; j++) {
                    key[i][j] = (char) 0;
                }
            }
            // Pair i takes characters 2i and 2i + 1: for keys starting 'a1b2', pair 0 is ('a',
            // '1') and pair 1 is ('b', '2').
            for (int i = 0; i < key.length; i++) {
                key[i][0] = c[2 * i];
            }
            for (int i = 0; i < key.length; i++) {
                key[i][1] = c[2 * i + 1];
            }

            if (c.length > 32) {
                if (c[32] == '1') {
                    extendedMode = true;
                }
                else {
                    extendedMode = false;
                }
            }
        }

        // Forgets a word: deletes its row and, for words without quotes, blanks it out of every
        // follower column. Returns 1 only when the delete ran and no row remains afterwards;
        // otherwise 0, including for an empty word.
        @Override
        public int delUsDb(String pfxs, String sel) throws RemoteException {
            if (!sel.equals("")) {
                boolean hasQuote = false;
                if (sel.contains("\"")) {
                    hasQuote = true;
                    // Quotes are doubled for the SQL text; a quoted word is deleted from its own
                    // table but not searched for in follower columns, where addUsDb never puts it.
                    sel = sel.replaceAll("\"", "\"\"");
                }
                // i first tells whether the word has a row; it is reused after the write for the
                // re-check.
                Cursor me = uDB.rawQuery("select cr from usTB" + letterTable(sel.charAt(0)) + " where upper(cr) = upper(\"" + sel + "\")", null);
                int i = me.getCount();
                me.close();
                // The delete runs when the word has a row, or when it contains a space while pfxs
                // is empty, even without a row.
                if ((sel.contains(" ") && pfxs.equals("")) || (i > 0)) {
                    uDB.close();

                    SQLiteDatabase db = DBHlpu.getWritableDatabase();
                    db.execSQL("delete from usTB" + letterTable(sel.charAt(0)) + " where upper(cr) = upper(\"" + sel + "\")");
                    if (!hasQuote) {
                        // All 27 tables are updated, since any row may list the word as a
                        // follower; matches ignore case.
                        for (int n = 0; n < 27; n++) {
                            db.execSQL("update usTB" + n + " set af1 = '' where upper(af1) = upper(\"" + sel + "\")");
                            db.execSQL("update usTB" + n + " set af2 = '' where upper(af2) = upper(\"" + sel + "\")");
                            db.execSQL("update usTB" + n + " set af3 = '' where upper(af3) = upper(\"" + sel + "\")");
                            db.execSQL("update usTB" + n + " set af4 = '' where upper(af4) = upper(\"" + sel + "\")");
                            db.execSQL("update usTB" + n + " set af5 = '' where upper(af5) = upper(\"" + sel + "\")");
                        }
                    }
                    db.close();
                    db = null;
                    uDB = DBHlpu.getReadableDatabase();

                    // Re-reads after the write; a space-containing word that never had a row also
                    // reads as absent, so it returns 1.
                    String s = "select cr from usTB" + letterTable(sel.charAt(0)) + " where upper(cr) = upper(\"" + sel + "\")";
                    me = uDB.rawQuery(s, null);
                    i = me.getCount();
                    me.close();

                    if (i == 0) {
                        // prlist is dropped so a later miss cannot show the old list with the
                        // removed word.
                        prlist = null;
                        return 1;
                    }
                }
            }
            return 0;
        }

        // Returns the word typed before the current selection and updates the auto-capitalisation flag.
        private String preWord(String sel, String pfxs) {
            // n counts the previous word's characters while scanning backwards from its end.
            // autoup is cleared first and set again only for: no text, a single space, a line
            // break at the end, or a space after '.', '?', '!' or another space.
            int n = 0;
            autoup = false;
            // s is pfxs with the current word's length removed from the end, so pfxs must end with
            // sel; a pfxs shorter than sel throws.
            String s = pfxs.substring(0, pfxs.length() - sel.length());
            if (s.length() > 1) {
                if (s.charAt(s.length() - 1) == ' ') {
                    // A space after a separator: both are removed and the word before them
                    // returned. Example: 'hola. ' returns 'hola' and sets autoup; 'hola, ' returns
                    // 'hola' with autoup off.
                    if (isSeparator(s.charAt(s.length() - 2))) {
                        if ((s.charAt(s.length() - 2) == '.') || (s.charAt(s.length() - 2) == '?') || (s.charAt(s.length() - 2) == '!') || (s.charAt(s.length() - 2) == ' ')) {
                            autoup = true;
                        }
                        s = s.substring(0, s.length() - 2);
                        for (int i = 1; i < s.length() + 1; i++) {
                            char c = s.charAt(s.length() - i);
                            if (isSeparator(c)) {
                                break;
                            }
                            n++;
                        }
                        return s.substring(s.length() - n, s.length());
                    }
                    // A space after a word character: the word is read back from just before the
                    // space. Example: 'mi casa ' returns 'casa'.
                    for (int i = 2; i < s.length() + 1; i++) {
                        char c = s.charAt(s.length() - i);
                        if (isSeparator(c)) {
                            break;
                        }
                        n++;
                    }
                    return s.substring(s.length() - 1 - n, s.length() - 1);
                } else if (s.charAt(s.length() - 1) == '\n') {
                    autoup = true;
                } else {
                    // No trailing space: one trailing separator is removed and the word before it
                    // returned, so both 'casa,' and 'casa' give 'casa'.
                    if (isSeparator(s.charAt(s.length() - 1))) {
                        s = s.substring(0, s.length() - 1);
                    }
                    for (int i = 1; i < s.length() + 1; i++) {
                        char c = s.charAt(s.length() - i);
                        if (isSeparator(c)) {
                            break;
                        }
                        n++;
                    }
                    return s.substring(s.length() - n, s.length());
                }
            } else if (s.length() == 1) {
                // A single character gives no previous word; only a space sets autoup.
                if (s.charAt(0) == ' ') {
                    autoup = true;
                }
            } else
                autoup = true;
            return "";
        }

        // Decides where words end: '、' and '。' separate, letters and digits never do, and
        // apostrophe, '@', '#' and '*' count as part of a word. Any other character below 127,
        // such as space, comma or period, separates, while other non-ASCII symbols such as '¿' do
        // not.
        private boolean isSeparator(char c) {
            boolean b;
            switch (c) {
                case '、':
                case '。':
                    b = true;
                    break;
                default:
                    b = Character.isLetterOrDigit(c);
                    if (b)
                        b = false;
                    else {
                        switch (c) {
                            case '\'':
                            case '@':
                            case '#':
                            case '*':
                                b = false;
                                break;
                            default:
                                b = c < 127;
                                break;
                        }
                    }
            }
            return b;
        }

        // Returns the letter that the key producing c doubles (c, l or r), or "" if none.
        private String isDbl(char c) {
            // Only the first pair whose second character equals c is used: if its first character
            // is not c, l or r the answer is empty even when a later pair would qualify. Example:
            // with pair ('l', '9') loaded, isDbl('9') returns "l", which CandidateList writes
            // twice.
            char[] cc;
            for (int i = 0; i < key.length; i++) {
                cc = key[i];
                if (cc[1] == c) {
                    switch (cc[0]) {
                        case 'c':
                        case 'l':
                        case 'r':
                            return cc[0] + "";
                    }
                    return "";
                }
            }
            return "";
        }

        // Maps ASCII letters of either case to 0 to 25 and every other character, accented
        // letters, digits and '%' included, to 26, the same range as the 27 user tables. Example:
        // 'C' gives 2 and 'ñ' gives 26.
        private int letterTable(char c) {
            if ((c >= 'A') && (c <= 'Z')) {
                return c - 'A';
            } else if ((c >= 'a') && (c <= 'z')) {
                return c - 'a';
            } else {
                return 26;
            }
        }

        // Finds the table for a two-character key in a sorted list of upper bounds: the result is
        // the first i where s is at most ss[i], or ss.length past the last bound. Comparison is by
        // UTF-16 code units, so accented characters sort after 'z'. Example: 'bz' and 'ca' both
        // fall after 'bu' and at most 'ca', giving 24.
        private int twoLetterTable(String s) {
            String ss[] = {
                    "ab", "ac", "ad", "ae", "af", "ag", "ah", "ai", "al", "am",
                    "an", "ap", "ar", "as", "at", "au", "av", "ay", "ba", "be",
                    "bi", "bo", "br", "bu", "ca", "ce", "ch", "ci", "co", "cr",
                    "cu", "cz", "da", "de", "di", "do", "dr", "du", "dz", "ec",
                    "ef", "el", "em", "en", "er", "es", "eu", "ex", "ey", "fa",
                    "fe", "fi", "fl", "fo", "fr", "fu", "fz", "ga", "ge", "gi",
                    "gl", "go", "gr", "gu", "ha", "he", "hi", "ho", "hr", "hu",
                    "ia", "id", "ig", "il", "im", "in", "ir", "is", "iz", "ja",
                    "ji", "jp", "ju", "ka", "kg", "ki", "ko", "kr", "ku", "la",
                    "le", "li", "ll", "ln", "lo", "lu", "lz", "ma", "mc", "me",
                    "mi", "mo", "mu", "mz", "na", "nc", "ne", "ng", "ni", "no",
                    "nq", "ny", "ob", "od", "oj", "om", "or", "ou", "pa", "pe",
                    "ph", "pi", "pl", "po", "pr", "pu", "pz", "qu", "ra", "re",
                    "ri", "ro", "ru", "ry", "sa", "sc", "se", "sh", "si", "sk",
                    "sn", "so", "sr", "st", "su", "sw", "sz", "ta", "te", "th",
                    "ti", "to", "tr", "ts", "tu", "tz", "un", "us", "va", "ve",
                    "vi", "vo", "vw", "wa", "wh", "wo", "ya", "yo", "yz", "ze",
                    "zz", "éé", "ąd"
            };

            // n starts at ss.length so a key above every bound maps one past the last entry.
            int n = ss.length;

            for (int i = 0; i < ss.length; i++) {
                // Raising the bound's last character by one turns 'at most ss[i]' into the strict
                // compareTo test: at entry 'ca' the comparison is against 'cb'.
                if (s.compareTo(ss[i].charAt(0) + "" + (char) (ss[i].charAt(1) + 1)) < 0) {
                    n = i;
                    break;
                }
            }

            return n;
        }

        // Same bound search with three-character keys. Example: 'cas' is past 'car' and at most
        // 'cas', giving 62; 'caz' is past 'cav' and gives 64, the slot of 'cel'.
        private int threeLetterTable(String s) {
            String ss[] = {
                    "abi", "abr", "aca", "ach", "acn", "aco", "acu", "ade", "adv", "agq",
                    "ajo", "alb", "ale", "ali", "alo", "alé", "ame", "amy", "ane", "ans",
                    "ant", "aoz", "ape", "apo", "apr", "ara", "arg", "arq", "arr", "asd",
                    "aso", "atd", "atq", "aud", "ava", "baa", "bai", "bal", "baq", "bar",
                    "bas", "baz", "bek", "beq", "bha", "bio", "ble", "bof", "bon", "bot",
                    "bra", "bri", "bud", "bus", "caa", "cac", "cak", "cal", "cam", "can",
                    "caq", "car", "cas", "cav", "cel", "cgŭ", "cha", "chh", "chi", "cht",
                    "cil", "ckŭ", "cla", "clo", "coc", "cog", "cok", "col", "com", "con",
                    "coq", "cor", "cou", "cre", "crr", "cua", "cul", "cus", "cïr", "dak",
                    "dat", "deb", "dec", "def", "dei", "dek", "del", "dem", "den", "deq",
                    "der", "des", "deu", "dev", "dia", "dif", "dim", "dir", "dis", "dls",
                    "dom", "dov", "dár", "eco", "ekl", "ell", "ema", "emb", "emo", "emp",
                    "enb", "enc", "ene", "enf", "eng", "enn", "enr", "ens", "ent", "epi",
                    "esb", "esc", "eso", "esp", "ess", "est", "exa", "exi", "exo", "exp",
                    "ext", "fac", "fan", "fax", "fic", "fin", "flu", "for", "frd", "frü",
                    "fíg", "gal", "gas", "geo", "god", "got", "gra", "gru", "gul", "haa",
                    "hac", "hal", "haq", "hav", "hem", "hha", "hip", "hol", "hos", "hur",
                    "ihe", "ilá", "imo", "imz", "inb", "inc", "ine", "inf", "inh", "inp",
                    "ins", "int", "inv", "jal", "juj", "kal", "kat", "kli", "kou", "lad",
                    "lam", "lar", "lce", "len", "ley", "lif", "lip", "lle", "lnv", "lov",
                    "lár", "mab", "mad", "mai", "mak", "mal", "mam", "man", "maq", "mar",
                    "mas", "mat", "mec", "mej", "mem", "men", "mer", "met", "mie", "mim",
                    "mir", "mls", "moj", "mom", "mon", "mor", "moz", "mul", "mut", "mój",
                    "nan", "naz", "ner", "niñ", "nos", "oam", "olg", "opr", "ort", "oíd",
                    "pai", "pam", "paq", "par", "pas", "pat", "pax", "pee", "pel", "peo",
                    "peq", "per", "pes", "pia", "pik", "pir", "pla", "poe", "pom", "poq",
                    "por", "poŭ", "prd", "pre", "prn", "pro", "pte", "pun", "pín", "qud",
                    "que", "qui", "rad", "ram", "ras", "raŭ", "rea", "reb", "rec", "red",
                    "ree", "ref", "reg", "rei", "rel", "rem", "reo", "rep", "rer", "res",
                    "ret", "reu", "rev", "ric", "rob", "rom", "rot", "réa", "sab", "sah",
                    "sak", "sal", "sam", "saq", "sau", "sch", "sec", "sel", "sen", "ser",
                    "señ", "she", "sho", "sig", "sim", "sit", "soa", "sob", "soi", "som",
                    "sor", "spa", "ste", "sua", "sub", "suf", "sum", "suo", "sup", "suw",
                    "súm", "tak", "tan", "tar", "ted", "tel", "teo", "tes", "tin", "tod",
                    "ton", "tot", "toŭ", "tra", "trh", "trl", "tro", "tur", "uki", "uní",
                    "vak", "vas", "vel", "veq", "ver", "vid", "viq", "vob", "vír", "win",
                    "zai"
            };

            int n = ss.length;

            for (int i = 0; i < ss.length; i++) {
                if (s.compareTo(ss[i].charAt(0) + "" + ss[i].charAt(1) + (char) (ss[i].charAt(2) + 1)) < 0) {
                    n = i;
                    break;
                }
            }

            return n;
        }

        // Four-letter tables are queried only for these three-letter keys; matching is exact and
        // case-sensitive, and callers pass keys with the first letter lowered.
        private boolean isCommonQuadPrefix(String s) {
            String ss[] = {
                    "arr", "cal", "car", "cha", "col", "com", "con", "cor", "dec", "des",
                    "dis", "enc", "ent", "esc", "esp", "est", "exp", "inc", "ins", "int",
                    "mal", "man", "mar", "par", "per", "pre", "pro", "rec", "reg", "rep",
                    "res", "ret", "sup", "tra"
            };
            for (int i = 0; i < ss.length; i++) {
                if (s.equals(ss[i])) {
                    return true;
                }
            }
            return false;
        }

        // Same bound search with four-character keys. Example: 'cont' is past 'cons' and at most
        // 'cont', giving 11.
        private int fourLetterTable(String s) {
            String ss[] = {
                    "calg", "carr", "coll", "comi", "como", "comp", "conc", "cone", "conf", "conr",
                    "cons", "cont", "conv", "cori", "derŭ", "desa", "desb", "desc", "desd", "dese",
                    "desg", "desl", "deso", "desp", "desu", "dise", "enbŭ", "encn", "entq", "escl",
                    "espa", "esta", "estr", "inca", "intd", "inté", "mano", "mari", "pare", "perf",
                    "pers", "pref", "prer", "proa", "prok", "pros", "rece", "recn", "reco", "recí",
                    "resa", "rest", "trab", "tral", "tran", "trat"
            };

            int n = ss.length;

            for (int i = 0; i < ss.length; i++) {
                if (s.compareTo(ss[i].charAt(0) + "" + ss[i].charAt(1) + ss[i].charAt(2) + (char) (ss[i].charAt(3) + 1)) < 0) {
                    n = i;
                    break;
                }
            }

            return n;
        }

        // Five-letter tables are queried only for these seven four-letter keys.
        private boolean isCommonQuintPrefix(String s) {
            String ss[] = {
                    "comp", "cons", "cont", "desa", "desc", "dese", "desp"
            };
            for (int i = 0; i < ss.length; i++) {
                if (s.equals(ss[i])) {
                    return true;
                }
            }
            return false;
        }

        // Three bounds give results 0 to 3, which the callers turn into SPN990 to SPN993. Example:
        // 'conta' gives 0, 'contr' is past 'conte' and gives 1, and any key above 'desen' gives 3.
        private int fiveLetterTable(String s) {
            String ss[] = {
                    "conte", "desar", "desen"
            };

            int n = ss.length;

            for (int i = 0; i < ss.length; i++) {
                if (s.compareTo(ss[i].charAt(0) + "" + ss[i].charAt(1) + ss[i].charAt(2) + ss[i].charAt(3) + (char) (ss[i].charAt(4) + 1)) < 0) {
                    n = i;
                    break;
                }
            }

            return n;
        }

        // Uppercases only the first character; an empty string throws
        // StringIndexOutOfBoundsException at charAt(0).
        private String cap(String s) {
            char c = s.charAt(0);
            if (Character.isLowerCase(c)) {
                c = Character.toUpperCase(c);
            }
            return String.valueOf(c) + s.substring(1);
        }

        // Counterpart of cap: lowers only the first character, so 'CASA' becomes 'cASA'.
        private String low(String s) {
            char c = s.charAt(0);
            if (Character.isUpperCase(c)) {
                c = Character.toLowerCase(c);
            }
            return String.valueOf(c) + s.substring(1);
        }
    };

}
