package rxhttp.wrapper.utils;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;
import rxhttp.wrapper.callback.IConverter;

/** Stand-in for RxHttp's Converter: maps a body with the converter the request carries. */
public class Converter {
    public static <T> T convert(Response response, Type type) throws IOException {
        IConverter converter = response.request().tag(IConverter.class);
        return converter.convert(response.body(), type, true);
    }
}
