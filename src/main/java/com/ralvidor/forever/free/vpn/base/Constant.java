/*
 * App-wide constants and shared mutable state. It holds broadcast action names, the action used to
 * bind the service, connection state codes, message codes, and static fields for the selected line
 * group, login data and ad list. isHuawei is computed once when the class loads.
 */
package com.ralvidor.forever.free.vpn.base;

import com.ralvidor.forever.free.vpn.RXModel.RXAdList;
import com.ralvidor.forever.free.vpn.RXModel.RXLogin;
import com.ralvidor.forever.free.vpn.bean.BeanParentLine;
import com.ralvidor.forever.free.vpn.util.Tools;

public class Constant {
    public static final String BROADCAST_ACTION_SERVICE = "com.ralvidor.forever.free.vpn.action.service";
    public static final String BROADCAST_ACTION_V2RAY_START = "com.ralvidor.forever.free.vpn.action.start";
    public static final String BROADCAST_ACTION_V2RAY_STOP = "com.ralvidor.forever.free.vpn.action.stop";

    /**
     * These codes are matched in AbsConnection's stateChanged switch, where only CONNECTED and
     * STOPPED call a subclass hook.
     */
    public static final int STOPPED = 4;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    public static final int STOPPING = 3;

    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_STATE_START = 3;
    public static final int MSG_STATE_STOP = 4;
    public static final int MSG_STATE_RESTART = 5;

    public static final String SERVICE = "com.ralvidor.forever.free.vpn.SERVICE";
    public static boolean isHuawei = Tools.isHuaWei();
    public static String BRAND_MARK = "laotouvpnproxysxskywalking";

    /**
     * Null until a group is selected; LineAdapter2 compares row names against it and catches the
     * failure while it is null.
     */
    public static BeanParentLine selectLine;

    public static RXLogin login;
    public static RXAdList adList;

    public static boolean CLICK_HOME = false;
}
