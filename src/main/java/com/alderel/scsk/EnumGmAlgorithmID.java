package com.alderel.scsk;

/**
 * Digest algorithm ids (GM/T 0006): SM3 1, SHA1 2, SHA256 4.
 */
public enum EnumGmAlgorithmID {
    SM3(1), SHA1(2), SHA256(4);

    private final int value;

    EnumGmAlgorithmID(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
