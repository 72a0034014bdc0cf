package com.zenribex.airdiskhdd.model;

/**
 * A disk code as the QR screens pass it on, in JSON.
 */
public class QRBCSanBean {

    public String bcCode;
}
