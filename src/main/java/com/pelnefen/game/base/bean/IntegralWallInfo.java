package com.pelnefen.game.base.bean;

/** The app an integral-wall task is about, in task reports. */
public class IntegralWallInfo {
    public String dappName;
    public String pkgName;
    public int apkStatus;

    public IntegralWallInfo(String dappName, String pkgName, int apkStatus) {
        this.dappName = dappName;
        this.pkgName = pkgName;
        this.apkStatus = apkStatus;
    }
}
