/*
 * Plain holder of where a game sat in a list. compact, position and compact_id have setters, while
 * gc_id and gc_source have only getters and no setter in this class, so they stay 0 and null
 * unless they are filled some other way.
 */
package com.pelnefen.game.base.bean;

/** Where a game was tapped in a list (for the click statistics). */
public class GameExtendInfo {
    private int compact;
    private int position;
    private int compact_id;
    private int gc_id;
    private String gc_source;

    public int getCompact() {
        return compact;
    }

    public int getPosition() {
        return position;
    }

    public int getCompact_id() {
        return compact_id;
    }

    public int getGc_id() {
        return gc_id;
    }

    public String getGc_source() {
        return gc_source;
    }

    public void setCompact(int compact) {
        this.compact = compact;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCompact_id(int compact_id) {
        this.compact_id = compact_id;
    }
}
