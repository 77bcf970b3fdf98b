package com.ralvidor.forever.free.vpn.RXModel;

/** A VIP line group and this user's unlock state (isunlock 2: locked until line_group_score is reached). */
public class RXUserLine {
    public String line_group_id;
    public String line_group_type;
    public int isunlock;
    public String unlock_time;
    public String line_group_score;
}
