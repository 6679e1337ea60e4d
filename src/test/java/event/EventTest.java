/*
 * Checks two small value types. An Event made by Event.of holds its payload with a null code and
 * default priority, and compares and hashes by payload; an Encoding compares and hashes by name
 * and prints as Encoding{name="json"}.
 */
package event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.google.android.datatransport.Priority;

import org.junit.Test;

public class EventTest {
    @Test
    public void anEventCarriesItsPayloadAtDefaultPriorityAndItsEncodingIsNamed() {
        Event<String> event = Event.of("{\"level\":3}");
        assertEquals("{\"level\":3}", event.getPayload());
        assertNull(event.getCode());
        assertEquals(Priority.DEFAULT, event.getPriority());
        // Events built from equal payloads must be equal and hash alike, and a different payload
        // must break equality.
        assertEquals(Event.of("{\"level\":3}"), event);
        assertEquals(Event.of("{\"level\":3}").hashCode(), event.hashCode());
        assertNotEquals(Event.of("{\"level\":4}"), event);

        Encoding json = Encoding.of("json");
        assertEquals("json", json.getName());
        assertEquals(Encoding.of("json"), json);
        assertEquals(Encoding.of("json").hashCode(), json.hashCode());
        assertEquals("Encoding{name=\"json\"}", json.toString());
    }
}
