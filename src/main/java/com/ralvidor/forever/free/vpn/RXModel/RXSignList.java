package com.ralvidor.forever.free.vpn.RXModel;

import java.util.List;

/** The user's score and the seven sign-in days. */
public class RXSignList {
    public String userscore;
    public List<Item> rewardlist;

    public static class Item {
        public int isok;
        public String scroe;
    }
}
