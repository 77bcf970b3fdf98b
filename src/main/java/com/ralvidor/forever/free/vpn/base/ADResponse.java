package com.ralvidor.forever.free.vpn.base;

/** The ad backend's answer: code "200" carries data, any other code a message. */
public class ADResponse<T> extends Response<T> {
}
