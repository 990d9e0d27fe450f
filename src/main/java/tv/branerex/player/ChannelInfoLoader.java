/*
 * Fetches a channel's data from the API for this device and the stream now chosen, then applies
 * the answer. Messages go to the listener, and when the answer sets nostream, its stream list
 * replaces the selected channel's streams. fetchChannel builds the query and enqueues the call.
 * The Retrofit callback passes the nested "channel" object to handleResponse, which reads it and
 * notifies the listener. Only one request is held, so a new fetch or cancelRequest cancels the
 * earlier call. The listener may be null; streams are then still written to the playlist, but no
 * one is told.
 */
package tv.branerex.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.branerex.BranerexApp;
import tv.branerex.network.ApiClient;
import tv.branerex.playlist_page.data.PlaylistState;
import tv.branerex.playlist_page.model.Channel;
import tv.branerex.playlist_page.model.Stream;

public class ChannelInfoLoader {
    private PlaylistState playlist;
    private ChannelInfoListener listener;
    /**
     * The one outstanding call. Each fetchChannel replaces it, and cancelRequest cancels it.
     */
    private Call<JSONObject> request;

    /**
     * error may be empty when critical is true, because critical comes from the maintenance flag.
     */
    public interface ChannelInfoListener {
        void onMessage(String error, boolean critical);

        void onStreamsUpdated();
    }

    public ChannelInfoLoader() {
        playlist = BranerexApp.instance.getPlaylistStore();
    }

    /**
     * A null object is ignored, as when the body has no "channel" key. The message is sent when it
     * is non-empty or when maintenance is set, so a maintenance answer with no text still arrives,
     * with an empty string.
     */
    private void handleResponse(JSONObject response){
        if (response == null) {
            return;
        }
        boolean critical = response.optBoolean("maintenance", false);
        String error = response.optString("message", "");
        boolean updateStream = response.optBoolean("nostream", false);
        if (error.length() > 0 || critical) {
            if (listener != null) {
                listener.onMessage(error, critical);
            }
        }
        JSONArray streamsData;
        // Streams are replaced only when "nostream" is true. They go to the selected channel, the
        // one requested, since fetchChannel cancels the request of an earlier one.
        if (updateStream) {
            ArrayList<Stream> streams = new ArrayList<>();
            streamsData = response.optJSONArray("streams");
            // A missing "streams" array gives an empty list, and that empty list still replaces
            // the channel's streams. optJSONObject returns null for an entry that is not an
            // object, and that null is passed to the Stream constructor.
            for (int i = 0; streamsData != null && i < streamsData.length(); i++) {
                streams.add(new Stream(streamsData.optJSONObject(i)));
            }
            Channel channel = playlist.findSelectedChannel();
            if (channel != null) {
                channel.setStreams(streams);
            }
            // The listener is told even when no channel is selected and nothing was replaced.
            if (listener != null) {
                listener.onStreamsUpdated();
            }
        }
    }

    public void fetchChannel(int channelId, int currentStream) {
        String device = BranerexApp.instance.getUserPreferences().getUserId();
        String os = "android";
        Map<String, String> map = new HashMap<>();
        map.put("player", device);
        map.put("os", os);
        map.put("profile", "branerex");
        map.put("brand", "branerex");
        // stream_id carries the id of the stream chosen before this fetch, as decimal text.
        map.put("stream_id", "" + currentStream);


        // Only the latest call is kept: an earlier call still in flight is cancelled, so that its
        // response cannot reach the channel selected since.
        cancelRequest();
        request = ApiClient.createService().getChannelData(channelId, map);
        request.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // Retrofit gives a null body for an unsuccessful HTTP response, so such answers
                // are ignored.
                if (response.body() != null) {
                        JSONObject json = response.body().optJSONObject("channel");
                        handleResponse(json);

                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                call.isCanceled();
            }
        });
    }

    public void setListener(ChannelInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing before the first fetch. The field is not cleared, so a later call cancels the
     * same call again.
     */
    public void cancelRequest() {
        if (request != null) {
            request.cancel();
        }
    }
}
