/*
 * Reads every public static int[] field of ResourceIds by reflection and fails when any array's
 * ids are not strictly ascending.
 */
package com.cmcm.onionlive;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

/**
 * obtainStyledAttributes reads an attribute array as a sorted list of ids: an array out of
 * ascending order hands the views wrong or no values at their indexes.
 */
public class ResourceIdsTest {

    @Test
    public void everyAttributeArrayIsInAscendingIdOrder() throws Exception {
        int arrays = 0;
        for (Field field : ResourceIds.class.getFields()) {
            // field.get(null) below works only on static fields, and plain int constants are not
            // arrays, so both are skipped.
            if (field.getType() != int[].class || !Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            int[] ids = (int[]) field.get(null);
            // The comparison is strict, so a repeated id also fails: {5, 5} fails at index 1.
            for (int i = 1; i < ids.length; i++) {
                assertTrue(field.getName() + " index " + i + " is not above index " + (i - 1),
                        ids[i] > ids[i - 1]);
            }
            arrays++;
        }
        // Without this, a ResourceIds with no int[] fields would pass with nothing checked.
        assertTrue(arrays > 0);
    }
}
