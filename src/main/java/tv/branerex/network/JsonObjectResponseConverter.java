/*
 * Reads the whole response body as a string and parses it as a JSONObject; malformed JSON prints
 * its stack trace and yields null instead of throwing.
 */
package tv.branerex.network;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

final class JsonObjectResponseConverter implements Converter<ResponseBody, JSONObject> {
    static final JsonObjectResponseConverter INSTANCE = new JsonObjectResponseConverter();

    @Override
    public JSONObject convert(ResponseBody value) throws IOException {
        try {
            return new JSONObject(value.string());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
