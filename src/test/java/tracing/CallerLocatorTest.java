/*
 * Checks that CallerLocator.getCallerLocation returns a frame whose class is string-table entry 0
 * plus ".CallerClass", whose method is entry 1, whose file is CallerLocator.java and whose line
 * number is positive.
 */
package tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.StringTable;

public class CallerLocatorTest {
    @Test
    public void givesAnArtificialFrameAtItsOwnSourceLine() {
        StackTraceElement frame = new CallerLocator().getCallerLocation();
        assertEquals(StringTable.get(0) + ".CallerClass", frame.getClassName());
        assertEquals(StringTable.get(1), frame.getMethodName());
        assertEquals("CallerLocator.java", frame.getFileName());
        assertTrue(frame.getLineNumber() > 0);
    }
}
