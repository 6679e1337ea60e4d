package com.cynerex.steinsgate.util;

/**
 * A property list file that is not well-formed or holds an element Plist does not know.
 */
public class XmlParseException extends Exception {

    public XmlParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
