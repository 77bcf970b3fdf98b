/*
 * A region in the line lists. It holds the display name and icon, an id, the child lines it
 * groups, and the outcome of measuring it. complete, state and delay are written through their
 * setters and read back when the region's row is drawn.
 */
package com.ralvidor.forever.free.vpn.bean;

import java.util.List;

/** A region (a line group) with its lines and the result of its ping (state 1: measured, 2: unavailable). */
public class BeanParentLine {
    private String arrName;
    private String icon;
    private String myId;
    /**
     * The field has no initializer, so lineArr is null until setLineArr is called.
     */
    private List<BeanChildLine> lineArr;
    private boolean selected;
    /**
     * complete starts false, and state and delay start at 0. A fresh region therefore matches
     * neither state 1 nor state 2.
     */
    private boolean complete;
    private int state;
    private int delay;

    public String getArrName() {
        return arrName;
    }

    public void setArrName(String arrName) {
        this.arrName = arrName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public List<BeanChildLine> getLineArr() {
        return lineArr;
    }

    public void setLineArr(List<BeanChildLine> lineArr) {
        this.lineArr = lineArr;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
