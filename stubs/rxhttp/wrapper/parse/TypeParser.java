package rxhttp.wrapper.parse;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/** Stand-in for RxHttp's TypeParser: holds the T a parser produces and turns a response into it. */
public abstract class TypeParser<T> {
    protected Type[] types;

    /** For an anonymous subclass: T is read from the generic superclass. */
    protected TypeParser() {
        types = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments();
    }

    public TypeParser(Type type) {
        types = new Type[]{type};
    }

    public abstract T onParse(Response response) throws IOException;
}
