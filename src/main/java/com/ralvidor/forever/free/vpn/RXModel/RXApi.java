package com.ralvidor.forever.free.vpn.RXModel;

/** The API addresses that getapi answers. */
public class RXApi {
    public Api login;
    public Api line;
    public Api language;
    public Api adlist;
    public Api update;

    public static class Api {
        public String url;
    }
}
