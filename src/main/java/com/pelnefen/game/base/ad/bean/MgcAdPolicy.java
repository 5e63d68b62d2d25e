package com.pelnefen.game.base.ad.bean;

/**
 * The older ad policy entry: one provider with its join type (1 SDK, 2 API).
 */
public class MgcAdPolicy {
    private String name;
    private int jointype;

    public String getName() { return name; }
    public int getJointype() { return jointype; }
}
