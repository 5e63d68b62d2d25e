package com.vallavan.lib.leto.mgc.bean;

/** One withdraw point: an amount (yuan) the user may withdraw; selected is the screen's state. */
public class WithdrawItem {
    private int point_id;
    private int price;
    private transient boolean selected;

    public int getPoint_id() {
        return point_id;
    }

    public int getPrice() {
        return price;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
