package tv.branerex.network;

import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Path;
import retrofit2.w.c_2;
import retrofit2.w.d_2;
import retrofit2.w.e_2;
import retrofit2.w.l;
import retrofit2.w.q;
import retrofit2.w.r;

/**
 * Интерфейс API для библиотеки retrofit.
 */
public interface ApiService {

    @d_2
    @l("/tvapp_android_v5_api/feedback")
    Call<JSONObject>
    submitFeedback(@c_2 Map<String, String> fields);

    /**
     * {channel_id} is replaced by id. Paths start with "/", so they resolve from the host root of
     * SERVER_URL.
     */
    @e_2("/tvapp_android_v5_api/{channel_id}/channeldata.json")
    Call<JSONObject>
    getChannelData(@Path("channel_id") int id,
                   @r Map<String, String> options);

    @e_2("/tvapp_android_v5_api/playlist.json")
    Call<JSONObject>
    getPlaylist(@q("locale") String locale,
                @r Map<String, String> options);
}
