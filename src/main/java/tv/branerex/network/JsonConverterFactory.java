/*
 * Tells Retrofit which converter handles a type: JSONObject or JSONArray request bodies go to
 * RequestBodyConverter, and responses declared as JSONObject or JSONArray go to the matching
 * response converter. Returning null lets Retrofit try other factories for any other type.
 */
package tv.branerex.network;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Конвертер для преобразования объектов JSON на стороне сервера и обратно.
 */
public class JsonConverterFactory extends Converter.Factory {
    private JsonConverterFactory() {
    }

    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations,
                                                          Retrofit retrofit)
    {
        // Compares exact classes, so a subclass or any other type is not matched here.
        if (type == JSONObject.class || type == JSONArray.class) {
            return RequestBodyConverter.INSTANCE;
        } else {
            return null;
        }
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                             Annotation[] annotations,
                                                             Retrofit retrofit) {
        // ApiService declares JSONObject for all three calls, so this branch serves every reply.
        if (type == JSONObject.class) {
            return JsonObjectResponseConverter.INSTANCE;
        } else if (type == JSONArray.class) {
            return JsonArrayResponseConverter.INSTANCE;
        } else {
            return null;
        }
    }
}
