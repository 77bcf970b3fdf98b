/*
 * Response converter for RxHttp that decrypts the body with a key from a string resource, then
 * deserializes it with Gson. Any parse failure returns null, and the body is closed in every case.
 */
package com.ralvidor.forever.free.vpn.base;

import com.google.gson.Gson;
import com.ralvidor.forever.free.vpn.AppLoader;
import com.ralvidor.forever.free.vpn.R;
import com.ralvidor.forever.free.vpn.util.Tools;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import rxhttp.wrapper.callback.IConverter;

public class ResponseConverter implements IConverter {

    MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

    @SuppressWarnings("unchecked")
    @Override
    public <T> T convert(ResponseBody responseBody, Type type, boolean onResultDecoder) throws IOException {
        // Reads the key through AppLoader.applicationContext, so that context must be set before
        // any response is converted.
        String decryptJson = Tools.decryptParams(responseBody.string(),AppLoader.applicationContext.getResources().getString(R.string.test_key));
        try {
            return new Gson().fromJson(decryptJson, type);
        } catch (Exception e) {
            return null;
        } finally {
            //关闭流
            responseBody.close();
        }
    }

    @Override
    public <T> RequestBody convert(T value) throws IOException {
        return null;
    }
}
