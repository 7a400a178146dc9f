/*
 * Integer result codes handed to SDK callbacks: every *_SUCCESS code equals RESULT_OK (0), and
 * failures are negative, with network and parse errors at -1 and -2 and each operation's codes
 * grouped by tens (init -10, login -20s, pay -30s).
 */
package com.dravinex.gamesdk.callback;

public class ResultCode {

    public static final int RESULT_NET_ERROR = -1;
    public static final int RESULT_OK = 0;
    public static final int RESULT_PARSE_ERROR = -2;

    public static final int SESSION_INVALID = 0;
    public static final int HAS_REAL_NAME = 0;

    public static final int INIT_SUCCESS = RESULT_OK;
    /**
     * Failure codes are offsets from INIT_SUCCESS (0), so INIT_FAIL is -10, LOGIN_FAIL -21,
     * PAY_SUBMIT_ORDER -32 and LOGOUT_FAIL reuses LOGIN_CANCEL's -20.
     */
    public static final int INIT_FAIL = INIT_SUCCESS - 10;

    public static final int LOGIN_SUCCESS = RESULT_OK;
    public static final int LOGIN_CANCEL = INIT_SUCCESS - 20;
    public static final int LOGIN_FAIL = INIT_SUCCESS - 21;

    public static final int LOGOUT_SUCCESS = RESULT_OK;
    public static final int LOGOUT_FAIL = LOGIN_CANCEL;

    public static final int PAY_SUCCESS = RESULT_OK;
    public static final int PAY_CANCEL = INIT_SUCCESS - 30;
    public static final int PAY_FAIL = INIT_SUCCESS - 31;
    public static final int PAY_SUBMIT_ORDER = INIT_SUCCESS - 32;


}
