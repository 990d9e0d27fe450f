/*
 * Reads the whole response body as a string and parses it as a JSONArray; malformed JSON prints
 * its stack trace and yields null instead of throwing.
 */
package tv.branerex.network;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Converter;

final class JsonArrayResponseConverter implements Converter<ResponseBody, JSONArray> {
    static final JsonArrayResponseConverter INSTANCE = new JsonArrayResponseConverter();

    @Override
    public JSONArray convert(ResponseBody value) throws IOException {
        try {
            return new JSONArray(value.string());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
