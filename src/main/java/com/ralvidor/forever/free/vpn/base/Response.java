package com.ralvidor.forever.free.vpn.base;

/** The backend's answer: code "0" carries data, any other code a message. */
public class Response<T> {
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
