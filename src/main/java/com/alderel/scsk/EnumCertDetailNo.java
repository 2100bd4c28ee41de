/*
 * Numbers the certificate items 1 through 19: version, serial number and signature algorithm; then
 * seven issuer items; then the validity start and end; then seven subject items in the same C, O,
 * OU, ST, CN, L, E order.
 */
package com.alderel.scsk;

/**
 * The certificate items that certDetailWithCert reads, numbered 1 to 19 in the order of
 * SafeEngineUtil.getCertDetail.
 */
public enum EnumCertDetailNo {
    EnumCertDetailNoVERSION(1),
    EnumCertDetailNoSN(2),
    EnumCertDetailNoSignAlgo(3),
    EnumCertDetailNoIssuerC(4),
    EnumCertDetailNoIssuerO(5),
    EnumCertDetailNoIssuerOU(6),
    EnumCertDetailNoIssuerST(7),
    EnumCertDetailNoIssuerCN(8),
    EnumCertDetailNoIssuerL(9),
    EnumCertDetailNoIssuerE(10),
    EnumCertDetailNoNotBefore(11),
    EnumCertDetailNoNotAfter(12),
    EnumCertDetailNoSubjectC(13),
    EnumCertDetailNoSubjectO(14),
    EnumCertDetailNoSubjectOU(15),
    EnumCertDetailNoSubjectST(16),
    EnumCertDetailNoSubjectCN(17),
    EnumCertDetailNoSubjectL(18),
    EnumCertDetailNoSubjectE(19);

    /**
     * An explicit number rather than ordinal(), which starts at 0; for example, SN has ordinal 1
     * but value 2.
     */
    private final int value;

    EnumCertDetailNo(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
