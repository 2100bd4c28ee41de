package com.alderel.scsk;

/**
 * A key pair reply: data is the UCM key, containerID the container it belongs to.
 */
public class AlderelCryptoDeviceGenKeyPairResponse extends AlderelCryptoDeviceResponse {
    public String containerID;
}
