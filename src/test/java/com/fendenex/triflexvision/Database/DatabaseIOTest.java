/*
 * Robolectric tests of DatabaseIO's texture queries, run against its singleton and compared by
 * texture name. The names helper is also used by ActivityARTest to read the adapter's list.
 */
package com.fendenex.triflexvision.Database;

import android.app.Activity;

import com.fendenex.triflexvision.Model.Texture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DatabaseIOTest {

    DatabaseIO db;

    @Before
    public void setUp() {
        // Clearing the static instance makes getInstance build a new one for each test, bound to
        // the fresh activity, instead of reusing one left by an earlier test.
        DatabaseIO.self = null;
        db = DatabaseIO.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
    }

    public static List<String> names(ArrayList<Texture> textures) {
        List<String> names = new ArrayList<>();
        for (Texture t : textures) names.add(t.getName());
        return names;
    }

    @Test
    public void subgroupGivesItsProductsInOrder() {
        // Group 1, subgroup 3 gives two products, Fein before Grob, each with a file name and a
        // preview loaded from the group's folder.
        ArrayList<Texture> textures = db.getAllTexturesOfGroupAndSubgroup(1, 3);
        assertEquals(List.of("Fein 3", "Grob 3"), names(textures));
        assertEquals("grob3.png", textures.get(1).getTextureFileName());
        assertNotNull(textures.get(1).getPreview());
        // Vorschau aus dem Ordner der Gruppe: Gruppe 2 hat kein grob3.png
        assertNull(db.getAllTexturesOfGroupAndSubgroup(2, 3).get(1).getPreview());
    }

    @Test
    public void typeFilterKeepsOnlyThatType() {
        assertEquals(List.of("Fein 6"), names(db.getAllTexturesOfGroupAndSubgroupWithFilter(2, 6, "fein")));
        assertEquals(List.of("Grob 6"), names(db.getAllTexturesOfGroupAndSubgroupWithFilter(2, 6, "grob")));
        // The filter is case-sensitive: "Fein" matches nothing, whereas "fein" matched.
        assertEquals(List.of(), names(db.getAllTexturesOfGroupAndSubgroupWithFilter(2, 6, "Fein")));
    }

    @Test
    public void groupMapsToItsSection() {
        assertEquals(List.of("Fein 6", "Grob 6"), names(db.getAllTexturesOfGroup(2)));
        assertEquals(List.of("Fein 7", "Grob 7"), names(db.getAllTexturesOfGroup(3)));
        // Group 1 queried without a subgroup gives the same list as group 2.
        assertEquals(List.of("Fein 6", "Grob 6"), names(db.getAllTexturesOfGroup(1)));
    }

    @Test
    public void sectionOutsideTheDataGivesAnEmptyList() {
        // Subgroup 8 lies outside the data, and both queries must give an empty list rather than
        // null or an exception.
        assertTrue(db.getAllTexturesOfGroupAndSubgroup(1, 8).isEmpty());
        assertTrue(db.getAllTexturesOfGroupAndSubgroupWithFilter(1, 8, "fein").isEmpty());
    }
}
