/*
 * Certificate check modes with fixed codes: plain 0, CRL 1, OCSP 2.
 */
package com.alderel.scsk;

public enum EnumCertVerifyMode {
    Normal(0), WithCrl(1), WithOcsp(2);

    private final int value;

    EnumCertVerifyMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
