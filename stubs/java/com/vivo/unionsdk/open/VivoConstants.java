// Stand-in for the vivo union SDK (com.vivo.unionsdk.open): only the members this SDK calls.
package com.vivo.unionsdk.open;

public class VivoConstants {
    public static final int PAYMENT_RESULT_CODE_SUCCESS = 0;
    public static final int PAYMENT_RESULT_CODE_CANCEL = -1;
}
