/*
 * Numeric constants: result codes read from server response bodies and the HTTP statuses compared
 * by ServerRst.
 */
package com.dalterex.app.core.fw.mycloud;

public class SvrCode {

    public static final int UNKNOWN_ERR = 0x700000;
    public static final int ERROR_CODE_OK = 0;
    public static final int ERRO_RESULT = 400;
    public static final int HTTP_OK = 200;
    public static final int HTTP_FOUND = 302;
}
