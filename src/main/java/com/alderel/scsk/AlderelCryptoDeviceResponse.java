package com.alderel.scsk;

/**
 * One scsk_android reply: code 0 is success, data is the result text.
 */
public class AlderelCryptoDeviceResponse {
    public int code;
    public String data;
}
