/*
 * A request runs only when its Observable is subscribed. execute builds the OkHttp call, tags it
 * with the converter so Converter.convert can find it, and sends the body only for postBody; the
 * parser or download then reads the response on the io scheduler.
 */
package rxhttp;

import com.ralvidor.forever.free.vpn.base.ADResponseParser;
import com.ralvidor.forever.free.vpn.base.ResponseParser;

import java.io.File;
import java.io.IOException;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Okio;
import rxhttp.wrapper.callback.IConverter;
import rxhttp.wrapper.entity.ParameterizedTypeImpl;
import rxhttp.wrapper.parse.TypeParser;

/**
 * Small working replacement for the RxHttp class that RxHttp's annotation processor generates from
 * the app's parsers (not served by a registry): OkHttp calls on RxJava's io scheduler. When the
 * system property api.redirect is set (e.g. http://127.0.0.1:8080), every request goes to that
 * address, keeping its path and query.
 */
public class RxHttp {
    private static final OkHttpClient client = new OkHttpClient();
    private final String url;
    private final boolean post;
    private String body = "";
    private MediaType mediaType;
    private IConverter converter = RxHttpPlugins.converter;

    private RxHttp(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    public static RxHttp postBody(String url) {
        return new RxHttp(url, true);
    }

    public static RxHttp get(String url) {
        return new RxHttp(url, false);
    }

    public RxHttp setBody(String body, MediaType mediaType) {
        this.body = body;
        this.mediaType = mediaType;
        return this;
    }

    public RxHttp setConverter(IConverter converter) {
        this.converter = converter;
        return this;
    }

    public <T> Observable<T> asResponse(Class<T> type) {
        return asParser(new ResponseParser<>(type));
    }

    public <T> Observable<T> asADResponse(Class<T> type) {
        return asParser(new ADResponseParser<>(type));
    }

    public <T> Observable<List<T>> asADResponseList(Class<T> type) {
        return asParser(new ADResponseParser<>(ParameterizedTypeImpl.get(List.class, type)));
    }

    /** Saves the body to the file and emits its path. */
    public Observable<String> asDownload(String path) {
        return Observable.fromCallable(() -> {
            try (Response response = execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                try (okio.BufferedSink sink = Okio.buffer(Okio.sink(new File(path)))) {
                    sink.writeAll(response.body().source());
                }
            }
            return path;
        }).subscribeOn(Schedulers.io());
    }

    private <T> Observable<T> asParser(TypeParser<T> parser) {
        return Observable.fromCallable(() -> {
            try (Response response = execute()) {
                return parser.onParse(response);
            }
        }).subscribeOn(Schedulers.io());
    }

    private Response execute() throws IOException {
        Request.Builder request = new Request.Builder().url(redirect(url));
        if (converter != null) request.tag(IConverter.class, converter);
        if (post) request.post(RequestBody.create(body, mediaType));
        return client.newCall(request.build()).execute();
    }

    static String redirect(String url) {
        String to = System.getProperty("api.redirect");
        if (to == null || to.isEmpty()) return url;
        HttpUrl target = HttpUrl.get(to);
        return HttpUrl.get(url).newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }
}
