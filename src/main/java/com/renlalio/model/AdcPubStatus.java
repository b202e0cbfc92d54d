/*
 * Int status codes for a published entry. 0 and 1 are the two send outcomes, 2 to 4 and 6 to 7 are
 * client states, and STATUS_CLIENT_newDOWNEND sits alone at 100. The value 5 is not used.
 */
package com.renlalio.model;

public class AdcPubStatus {
    public static final int STATUS_CLIENT_RCVED=2;
    public static final int STATUS_CLIENT_DOWNING=3;
    public static final int STATUS_CLIENT_DOWNEND=4;
    public static final int STATUS_CLIENT_newDOWNEND= 100;
    public static final int STATUS_CLIENT_NoRom=6;
    public static final int STATUS_CLIENT_ErrFile=7;
    public static final int STATUS_SENDMQ_FAILED=0;
    public static final int STATUS_SENDMQ_SUCCESS=1;
}
