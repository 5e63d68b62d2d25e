package com.vallavan.lib.leto.mgc.model;

/** Settings of the coin and login features shared by the SDK's parts. */
public class MGCSharedModel {
    /** The host app signs users in itself (Leto's login callback) instead of the SDK's dialog. */
    public static boolean thirdLoginEnabled;
}
