package com.ralvidor.forever.free.vpn.RXModel;

/** The newest version of the app (a versionCode) and what it brings. */
public class RXUpdate {
    public int version;
    public String content;
}
