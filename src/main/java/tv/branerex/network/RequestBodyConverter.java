/*
 * Sends any value as a text/plain UTF-8 body made from String.valueOf(value), so a JSONObject goes
 * as its JSON text.
 */
package tv.branerex.network;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

public class RequestBodyConverter<T> implements Converter<T, RequestBody> {
    static final RequestBodyConverter<Object> INSTANCE = new RequestBodyConverter<>();
    private static final MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain; charset=UTF-8");

    private RequestBodyConverter() {
    }

    @Override
    public RequestBody convert(T value) {
        return RequestBody.create(MEDIA_TYPE_TEXT, String.valueOf(value));
    }
}
