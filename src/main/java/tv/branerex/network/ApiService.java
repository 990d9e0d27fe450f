/*
 * Declares the three server calls Retrofit implements: a form-encoded feedback POST, channel data
 * fetched by an id placed in the path, and the playlist for a locale. Each map adds extra form
 * fields or query parameters, and every reply arrives as a JSONObject.
 */
package tv.branerex.network;

import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Path;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Интерфейс API для библиотеки retrofit.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("/tvapp_android_v5_api/feedback")
    Call<JSONObject>
    submitFeedback(@FieldMap Map<String, String> fields);

    @GET("/tvapp_android_v5_api/{channel_id}/channeldata.json")
    Call<JSONObject>
    getChannelData(@Path("channel_id") int id,
                   @QueryMap Map<String, String> options);

    @GET("/tvapp_android_v5_api/playlist.json")
    Call<JSONObject>
    getPlaylist(@Query("locale") String locale,
                @QueryMap Map<String, String> options);
}
