/*
 * Parses a response into a Response wrapper around the requested type and returns its data.
 * Success requires code "0" and non-null data. Otherwise it throws a ParseException with the
 * server's code and message.
 */
package com.ralvidor.forever.free.vpn.base;

import java.io.IOException;
import java.lang.reflect.Type;

import rxhttp.wrapper.entity.ParameterizedTypeImpl;
import rxhttp.wrapper.exception.ParseException;
import rxhttp.wrapper.parse.TypeParser;
import rxhttp.wrapper.utils.Converter;

public class ResponseParser<T> extends TypeParser<T> {

    protected ResponseParser() {
        super();
    }

    public ResponseParser(Type type) {
        super(type);
    }

    @Override
    public T onParse(okhttp3.Response response) throws IOException {
        // types[0] is the requested T, so the envelope is deserialized as Response<T> before the
        // data is unwrapped.
        Response<T> data = Converter.convert(response, ParameterizedTypeImpl.get(Response.class, types[0]));
        T t = data.getData();
        if (data.getCode().equals("0") && t != null) {
            return t;
        } else {
            throw new ParseException(data.getCode(), data.getMessage(), response);
        }
    }
}
