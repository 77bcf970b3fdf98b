/*
 * Parses a response into an ADResponse wrapper around the requested type and returns only its
 * data. Success requires code "200" and non-null data. Anything else throws a ParseException that
 * carries the server's code and message.
 */
package com.ralvidor.forever.free.vpn.base;

import java.io.IOException;
import java.lang.reflect.Type;

import rxhttp.wrapper.entity.ParameterizedTypeImpl;
import rxhttp.wrapper.exception.ParseException;
import rxhttp.wrapper.parse.TypeParser;
import rxhttp.wrapper.utils.Converter;

public class ADResponseParser<T> extends TypeParser<T> {

    protected ADResponseParser() {
        super();
    }

    public ADResponseParser(Type type) {
        super(type);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T onParse(okhttp3.Response response) throws IOException {
        // types[0] is the requested T, and the wrapper type is built as ADResponse<T> so the
        // converter can deserialize the envelope.
        ADResponse<T> data = Converter.convert(response, ParameterizedTypeImpl.get(ADResponse.class, types[0]));
        T t = data.getData();
        if (data.getCode().equals("200") && t != null) {
            return t;
        } else {
            throw new ParseException(data.getCode(), data.getMessage(), response);
        }
    }
}
