/*
 * Appends to the builder the remainder of the string's length divided by the given divisor,
 * written as a decimal number.
 */
package com.cynerex.steinsgate.gameclass;

public final class LengthAppender {

    //===========================================================================
    public static void appendLengthRemainder(
            final String str,
            final int nMultipe ,
            final StringBuilder stringbuilder) {
        int length = str.length();
        // Length 7 with divisor 3 appends 1; a divisor of zero throws ArithmeticException.
        int lengthCeil = length % nMultipe;
        stringbuilder.append(lengthCeil);
    }
}
