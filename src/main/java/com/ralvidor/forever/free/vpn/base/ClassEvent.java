/*
 * Event object carrying an event type plus an optional string attribute that defaults to empty.
 */
package com.ralvidor.forever.free.vpn.base;

public class ClassEvent {
    public EventType eventType;

    // 添加默认属性
    public String attr = "";

    public ClassEvent(EventType eventType) {
        this.eventType = eventType;
    }

    public static enum EventType {
        SWITCH_LANG,
        SELECT_LINE
    }
}
