package com.ralvidor.forever.free.vpn.RXModel;

/** The login answer: the session token and the user. */
public class RXLogin {
    public String token;
    public UserInfo user_info;

    public static class UserInfo {
        public String userId;
    }
}
