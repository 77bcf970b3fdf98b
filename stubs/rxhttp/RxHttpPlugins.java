package rxhttp;

import rxhttp.wrapper.callback.IConverter;

/** Stand-in for RxHttp's global settings: the converter a request uses when it sets none. */
public class RxHttpPlugins {
    static IConverter converter;

    public static void setConverter(IConverter defaultConverter) {
        converter = defaultConverter;
    }
}
