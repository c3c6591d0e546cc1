/*
 * Checks that ImageDataDatabase keeps one row per image id. Saving a known id replaces its name,
 * hash, width and height, and id 11 still comes before id 12 afterwards. clearAll empties the
 * table, and an id can be saved again after that. Every step uses a new database object on the
 * same application, so each one reads back what the earlier ones wrote.
 */
package com.renvano.tattoo.photo.editor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.objects.ImageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageDataDatabaseTest {

    private static ImageData image(String id, String name, String hash, String width, String height) {
        ImageData data = new ImageData();
        data.id = id;
        data.name = name;
        data.hash = hash;
        data.width = width;
        data.height = height;
        return data;
    }

    /**
     * Joins the five fields with bars so one string comparison checks a whole row.
     */
    private static String row(ImageData d) {
        return d.id + "|" + d.name + "|" + d.hash + "|" + d.width + "|" + d.height;
    }

    @Test
    public void insertsNewIdsUpdatesAnExistingIdAndClearsAll() {
        Context context = RuntimeEnvironment.getApplication();
        new ImageDataDatabase(context).saveImageData(context, image("11", "rose", "aa", "200", "300"));
        new ImageDataDatabase(context).saveImageData(context, image("12", "skull", "bb", "400", "500"));
        new ImageDataDatabase(context).saveImageData(context, image("11", "rose_v2", "cc", "600", "700"));

        ArrayList<ImageData> rows = new ImageDataDatabase(context).getAllImageData();
        assertEquals(2, rows.size());
        assertEquals("11|rose_v2|cc|600|700", row(rows.get(0)));
        assertEquals("12|skull|bb|400|500", row(rows.get(1)));

        new ImageDataDatabase(context).clearAll();
        assertTrue(new ImageDataDatabase(context).getAllImageData().isEmpty());
        new ImageDataDatabase(context).saveImageData(context, image("12", "skull", "dd", "1", "2"));
        assertEquals("12|skull|dd|1|2", row(new ImageDataDatabase(context).getAllImageData().get(0)));
    }
}
