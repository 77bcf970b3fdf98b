/*
 * A plain bean filled through setters. It holds a line's server address and port, its id and name,
 * the id of its parent region, and, for VIP group lines, the unlock state, the unlock time and the
 * required score. Several fields can only be written here, because they have setters and no
 * getters.
 */
package com.ralvidor.forever.free.vpn.bean;

/** One line of a region: its server, and for a VIP line the user's unlock state. */
public class BeanChildLine {
    private String parentId;
    private int alertId;
    private int delay;
    /**
     * lineIp and linePort together give the server to reach. Neither is checked or normalised
     * here.
     */
    private String lineIp;
    private int linePort;
    private String lineName;
    private String lineId;
    private boolean selected;
    private int line_group_type;
    private int unlock;
    /**
     * The unlock time is kept as raw text, with no date parsing here.
     */
    private String unlock_time;
    /**
     * The required score is kept as text, like line_group_score in RXUserLine, so it must be
     * parsed before any numeric comparison.
     */
    private String line_group_score;
    private boolean vip;

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setAlertId(int alertId) {
        this.alertId = alertId;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public String getLineIp() {
        return lineIp;
    }

    public void setLineIp(String lineIp) {
        this.lineIp = lineIp;
    }

    public int getLinePort() {
        return linePort;
    }

    public void setLinePort(int linePort) {
        this.linePort = linePort;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLine_group_type(int line_group_type) {
        this.line_group_type = line_group_type;
    }

    public int getUnlock() {
        return unlock;
    }

    public void setUnlock(int unlock) {
        this.unlock = unlock;
    }

    public String getUnlock_time() {
        return unlock_time;
    }

    public void setUnlock_time(String unlock_time) {
        this.unlock_time = unlock_time;
    }

    public String getLine_group_score() {
        return line_group_score;
    }

    public void setLine_group_score(String line_group_score) {
        this.line_group_score = line_group_score;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
