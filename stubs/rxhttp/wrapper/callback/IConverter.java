package rxhttp.wrapper.callback;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/** Stand-in for RxHttp's converter interface (RxHttp is not served by a registry). */
public interface IConverter {
    <T> T convert(ResponseBody body, Type type, boolean onResultDecoder) throws IOException;

    <T> RequestBody convert(T value) throws IOException;
}
