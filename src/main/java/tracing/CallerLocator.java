/*
 * Returns a stack frame with a fixed class and method name but with the file name and line of
 * getCallerLocation's own top frame.
 */
package tracing;

import unnamed.StringTable;

public final class CallerLocator {
    public final StackTraceElement getCallerLocation() {
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        String simpleName = CallerClass.class.getSimpleName();
        StackTraceElement stackTraceElement = stackTrace[0];
        return new StackTraceElement(StringTable.get(0) + "." + simpleName, StringTable.get(1), stackTraceElement.getFileName(), stackTraceElement.getLineNumber());
    }
}
