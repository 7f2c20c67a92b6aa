/*
 * Tests the note database through a Robolectric application context: apri opens it before each
 * test and chiudi closes it after, so every insert and query runs on an open database. The helper
 * note turns a filtered, ordered cursor into the list of its second column, which holds the note
 * text. The test inserts two notes, checks the text filter and the order, updates one note,
 * deletes the other, and then deletes it again.
 */
package com.talvovik.secretdiary.free;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class databaseTest {

    private database db;

    @Before
    public void apri() {
        db = new database(RuntimeEnvironment.getApplication());
        db.open();
    }

    @After
    public void chiudi() {
        db.close();
    }

    private List<String> note(String filtro, int ordinamento) {
        List<String> out = new ArrayList<>();
        // Column 1 holds the whole stored text, such as "&az&Bank&az&pin 1234&az&", and the
        // assertions compare whole strings against it.
        Cursor c = db.getNOTA_filtrata(filtro, ordinamento);
        while (c.moveToNext()) out.add(c.getString(1));
        c.close();
        return out;
    }

    @Test
    public void insertFilterUpdateDelete() {
        // The timestamps 1000 and 2000 make the second note the newer one, so with order 3 it
        // comes first.
        long vecchia = db.insertNota("&az&Bank&az&pin 1234&az&", "1000", "1000", "0");
        long nuova = db.insertNota("&az&Trip&az&New York&az&", "2000", "2000", "0");
        // The ids must be positive and must grow with insertion order, which the delete checks
        // below rely on.
        assertTrue(vecchia > 0 && nuova > vecchia);

        // newest first; the filter matches title and body
        assertEquals(Arrays.asList("&az&Trip&az&New York&az&", "&az&Bank&az&pin 1234&az&"), note("", 3));
        assertEquals(Arrays.asList("&az&Bank&az&pin 1234&az&"), note("1234", 3));
        assertTrue(note("nothing like this", 3).isEmpty());

        assertTrue(db.updateNota(vecchia, "&az&Bank&az&pin 9999&az&", "3000", "1000"));
        assertEquals("&az&Bank&az&pin 9999&az&", note("", 3).get(0));

        assertTrue(db.deleteNOTA(nuova));
        assertEquals(Arrays.asList("&az&Bank&az&pin 9999&az&"), note("", 2));
        // The second delete of the same id finds no row, so it returns false instead of throwing.
        assertFalse(db.deleteNOTA(nuova));
    }
}
