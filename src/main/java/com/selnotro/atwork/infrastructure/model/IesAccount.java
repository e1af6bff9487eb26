package com.selnotro.atwork.infrastructure.model;

/**
 * The account that the IES client on the device holds for automatic login.
 */
public class IesAccount {

    public String iesAccountName;

    /**
     * Just the two fields; nothing in this class checks or clears them.
     */
    public String iesPassword;
}
