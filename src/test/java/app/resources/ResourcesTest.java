/*
 * Checks by reflection that each int Styleable index field, other than android_ ones, picks out of
 * its int[] array the id of the Attr it names, and that no two Id values are equal.
 */
package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ResourcesTest {

    @Test
    public void styleableEntriesMatchTheirAttrsAndIdsAreDistinct() throws Exception {
        int checked = 0;
        for (Field index : Resources.Styleable.class.getFields()) {
            // Splits the name once at the first underscore: the array field's name, then the attr
            // name.
            String[] name = index.getName().split("_", 2);
            if (index.getType() != int.class || name[1].startsWith("android_"))
                continue;
            int[] array = (int[]) Resources.Styleable.class.getField(name[0]).get(null);
            assertEquals(index.getName(), Resources.Attr.class.getField(name[1]).getInt(null), array[index.getInt(null)]);
            checked++;
        }
        assertEquals(12, checked);

        Set<Integer> ids = new HashSet<>();
        // add returns false on a repeated id, which fails the test with that field's name.
        for (Field id : Resources.Id.class.getFields())
            assertTrue(id.getName(), ids.add(id.getInt(null)));
    }
}
