/*
 * Checks that AppSettings starts with every property null, returns each value given to its setter,
 * and keeps all seven values through Java serialization over an in-memory byte stream. The shared
 * assertValues helper runs twice, once on the live object and once on the copy read back, so both
 * are compared against the same expected values.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AppSettingsTest {

    /**
     * The comparisons use boxed values, so the getters must return Integer and Boolean objects; 3
     * and 12 are boxed with Integer.valueOf to match.
     */
    private static void assertValues(AppSettings settings) {
        assertEquals(Integer.valueOf(3), settings.getVersion());
        assertEquals("Frames", settings.getTitle());
        assertEquals("http://localhost/frames", settings.getUrl());
        assertEquals("Label", settings.getLabel());
        assertEquals(Integer.valueOf(12), settings.getCount());
        assertEquals("Photo frames", settings.getDescription());
        assertEquals(Boolean.TRUE, settings.getEnabled());
    }

    @Test
    public void valuesReadBackAsSet_andSurviveSerialization() throws Exception {
        AppSettings settings = new AppSettings();
        // A fresh object has nothing set; these nulls show that the getters return boxed types,
        // not primitives that would default to 0 or false.
        assertNull(settings.getVersion());
        assertNull(settings.getTitle());
        assertNull(settings.getUrl());
        assertNull(settings.getLabel());
        assertNull(settings.getCount());
        assertNull(settings.getDescription());
        assertNull(settings.getEnabled());

        settings.setVersion(3);
        settings.setTitle("Frames");
        settings.setUrl("http://localhost/frames");
        settings.setLabel("Label");
        settings.setCount(12);
        settings.setDescription("Photo frames");
        settings.setEnabled(true);
        assertValues(settings);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before its bytes are read back, which flushes ObjectOutputStream's
        // buffer; reading earlier could see a truncated stream.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(settings);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // The cast throws ClassCastException if something other than an AppSettings is read
            // back.
            assertValues((AppSettings) in.readObject());
        }
    }
}
