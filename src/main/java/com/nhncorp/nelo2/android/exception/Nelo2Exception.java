/*
 * A checked error type; the two-argument form joins title and message with no separator, so ("A",
 * "b") gives "Ab".
 */
package com.nhncorp.nelo2.android.exception;

public class Nelo2Exception extends Exception {

    public Nelo2Exception(String message) {
        super(message);
    }

    public Nelo2Exception(String title, String message) {
        super(title + message);
    }
}
