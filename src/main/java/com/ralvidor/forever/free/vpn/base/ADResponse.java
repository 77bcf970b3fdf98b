package com.ralvidor.forever.free.vpn.base;

/** The ad backend's answer: code "200" carries data, any other code a message. */
public class ADResponse<T> {
    private String code;
    private String message;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
