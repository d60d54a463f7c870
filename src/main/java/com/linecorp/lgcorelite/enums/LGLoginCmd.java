/*
 * Mutable holder for one int and one String parameter; until assigned they read as 0 and null.
 */
package com.linecorp.lgcorelite.enums;

public class LGLoginCmd {
    public int mIntParam;
    public String mStringParam;
}
