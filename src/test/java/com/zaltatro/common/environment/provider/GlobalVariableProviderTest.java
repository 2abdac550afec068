/*
 * Checks the global variable provider's command protocol. The selection string names the command
 * (GET, CONTAINS or REMOVE) and the first selection arg is the key as text. Insert takes an
 * integer key and a string value in ContentValues.
 */
package com.zaltatro.common.environment.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A global variable stored under an integer key is found again by the text form of that key that
 * GET, CONTAINS and REMOVE take.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalVariableProviderTest {
    private static final Uri URI = Uri.parse("content://com.zaltatro.shiqu.globalvariable/variables");

    /**
     * Sends GET for key; the cursor must have a first row, and its first column is returned as a
     * string, or null when that column is null.
     */
    private Object get(ContentResolver resolver, int key) {
        Cursor c = resolver.query(URI, null, "GET", new String[]{String.valueOf(key)}, null);
        try {
            assertTrue(c.moveToFirst());
            return c.isNull(0) ? null : c.getString(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void variableSetByIntegerKeyIsReadRemovedByItsText() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("key", 8);
        values.put("value", "10086");
        resolver.insert(URI, values);

        assertEquals("10086", get(resolver, 8));
        Cursor contains = resolver.query(URI, null, "CONTAINS", new String[]{"8"}, null);
        assertNotNull(contains);
        contains.close();
        // CONTAINS returns a cursor for a stored key and null for a key never set.
        assertNull(resolver.query(URI, null, "CONTAINS", new String[]{"9"}, null));

        resolver.delete(URI, "REMOVE", new String[]{"8"});
        // After REMOVE, GET still returns a row, but its value is null.
        assertNull(get(resolver, 8));
    }
}
