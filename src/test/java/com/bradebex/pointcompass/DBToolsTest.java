/*
 * Tests DBTools against the Robolectric application context by writing rows with eisagogi_merous,
 * then reading them back, looking one up by kodikos, deleting one, and clearing the table. Every
 * test calls store first. The kodikos helper then finds the key that DBTools gave each row by
 * scanning get_ola_ta_merh, so no test assumes a particular key value.
 */
package com.bradebex.pointcompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DBToolsTest {

    private final DBTools db = new DBTools(RuntimeEnvironment.getApplication());

    /**
     * Every stored row gets the same platos, mikos, info and color, so only onoma_merous tells
     * rows apart, and each test must use a different name per row.
     */
    private void store(String name) {
        HashMap<String, String> place = new HashMap<>();
        place.put("onoma_merous", name);
        place.put("platos", "38.0");
        place.put("mikos", "23.5");
        place.put("info", " ");
        place.put("color", "GREEN");
        db.eisagogi_merous(place);
    }

    /**
     * Scans every row and returns the kodikos of the first one whose onoma_merous equals name; if
     * none matches, the test fails with the name as its message.
     */
    private String kodikos(String name) {
        for (HashMap<String, String> row : db.get_ola_ta_merh())
            if (row.get("onoma_merous").equals(name))
                return row.get("kodikos");
        throw new AssertionError(name);
    }

    @Test
    public void getMerosReturnsTheRowOfAKodikos() {
        store("Delphi");
        store("Olympia");
        HashMap<String, String> row = db.get_meros(kodikos("Olympia"));
        assertEquals("Olympia", row.get("onoma_merous"));
        assertEquals("38.0", row.get("platos"));
        assertEquals("23.5", row.get("mikos"));
        assertEquals("GREEN", row.get("color"));
        // A kodikos with no row gives an empty map rather than null.
        assertTrue(db.get_meros("999").isEmpty());
    }

    @Test
    public void diagrafiMerousRemovesThatRowAloneAndDiagrafiOlonEmptiesTheTable() {
        store("Delphi");
        store("Olympia");
        store("Sparta");
        db.diagrafi_merous(kodikos("Olympia"));
        ArrayList<HashMap<String, String>> rows = db.get_ola_ta_merh();
        // After the middle row is deleted, the remaining rows must still come back in the order
        // they were stored.
        assertEquals(2, rows.size());
        assertEquals("Delphi", rows.get(0).get("onoma_merous"));
        assertEquals("Sparta", rows.get(1).get("onoma_merous"));

        db.diagrafi_olon();
        assertTrue(db.get_ola_ta_merh().isEmpty());
    }
}
