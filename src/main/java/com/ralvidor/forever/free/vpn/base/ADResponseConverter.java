/*
 * Response converter for RxHttp. It decrypts the whole body with a fixed key string, parses the
 * result as JSON and drops the data field when code is not "200". It then deserializes the JSON
 * into the requested type with Gson, and the body is closed whether or not parsing succeeds.
 */
package com.ralvidor.forever.free.vpn.base;

import com.google.gson.Gson;
import com.ralvidor.forever.free.vpn.util.Tools;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rxhttp.wrapper.callback.IConverter;

public class ADResponseConverter implements IConverter {

    MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

    @SuppressWarnings("unchecked")
    @Override
    public <T> T convert(ResponseBody responseBody, Type type, boolean onResultDecoder) throws IOException {
        String decryptJson = Tools.decryptParams(responseBody.string(),"DECRYPT_KEY_PLACEHOLDER");

        try {
            JSONObject jsonObject = new JSONObject(decryptJson);
            // On a non-200 code the payload is removed, so the deserialized object carries a null
            // data field.
            if (!jsonObject.get("code").equals("200")) {
                if(jsonObject.has("data")){
                    jsonObject.remove("data");
                }
            }

            return new Gson().fromJson(jsonObject.toString(), type);

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            //关闭流
            responseBody.close();
        }
        return null;
    }

    @Override
    public <T> RequestBody convert(T value) throws IOException {
        return null;
    }
}
