/*
 * Holds the two direction markers for budget transfers, out and in.
 */
package com.renrelin.sip.tpm.budget.constants;

public class TransferConstant {

    public static final String TRANSFER_OUT = "out";

    public static final String TRANSFER_IN = "in";

    private TransferConstant() {
    }
}
