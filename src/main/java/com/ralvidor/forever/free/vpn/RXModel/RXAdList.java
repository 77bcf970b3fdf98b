package com.ralvidor.forever.free.vpn.RXModel;

import java.util.List;

/** The ad units by position (e.g. "signin", "connect", "banner"). */
public class RXAdList {
    public List<Ad> ads;

    public static class Ad {
        public String position;
        public String ad_id;
    }
}
