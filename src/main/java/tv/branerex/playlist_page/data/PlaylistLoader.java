/*
 * Fetches the playlist from the server in one asynchronous request that carries device and user
 * parameters, and keeps the parsed result for callers to read. A response body fills the channel
 * and group lists and sets the app version, server clock offset, refresh interval and alert text.
 * Only then does every listener's onLoaded run. A missing body or a network failure reaches the
 * listeners as onError instead. The getters return the live lists, which the next successful load
 * clears and refills in place.
 */
package tv.branerex.playlist_page.data;

import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.branerex.DeviceInfo;
import tv.branerex.BranerexApp;
import tv.branerex.network.ApiClient;
import tv.branerex.playlist_page.model.Channel;
import tv.branerex.playlist_page.model.ChannelGroup;

public class PlaylistLoader {
    private ArrayList<LoaderListener> listeners = new ArrayList<>();
    private ArrayList<Channel> channels = new ArrayList<>();
    private ArrayList<ChannelGroup> groups = new ArrayList<>();
    private long version = 0;
    private long serverTimeOffset = 0;
    /**
     * 720,000 ms until a response arrives; each response then sets it, defaulting to two hours.
     */
    private long intervalMs = 2 * 6 * 60 * 1000;
    private String alert = "";
    /**
     * Only the latest request is kept, so cancel affects that one alone.
     */
    private Call<JSONObject> currentCall;

    private void notifyError(String message) {
        for (LoaderListener l : listeners)
            l.onError(message);
    }

    private void parseChannels(JSONArray jsonArray) {
        // A missing array leaves the previous list untouched rather than emptying it.
        if (jsonArray == null) return;

        channels.clear();
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject chObj = jsonArray.optJSONObject(i);
            channels.add(new Channel(chObj, false));
        }
    }

    private void parseGroups(JSONArray jsonArray) {
        if (jsonArray == null) return;

        groups.clear();
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONArray gr = jsonArray.optJSONArray(i);
            // Each group is an array of id, name and icon path, and the path is joined to a fixed
            // host.
            groups.add(new ChannelGroup(gr.optInt(0), gr.optString(1), "https://app.tvbrand.example" + gr.optString(2)));
        }
    }

    private void notifyLoaded() {
        for (LoaderListener l : listeners) l.onLoaded();
    }

    public void addListener(LoaderListener listener) {
        listeners.add(listener);
    }

    public void cancel() {
        if (currentCall != null)
            currentCall.cancel();
    }

    public String getAlert() {
        return alert;
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }

    public ArrayList<ChannelGroup> getGroups() {
        return groups;
    }

    public long getIntervalMs() {
        return intervalMs;
    }

    public long getServerTimeOffset() {
        return serverTimeOffset;
    }

    public long getVersion() {
        return version;
    }

    public void load() {
        Map<String, String> params = new HashMap<>();
        params.put("os", "android");
        params.put("profile", "tvbrand");
        params.put("brand", "tvbrand");
        params.put("user", BranerexApp.instance.getUserPreferences().getUserId());
        params.put("av", DeviceInfo.getOsVersion());
        params.put("m", DeviceInfo.getMacAddress());
        params.put("b", DeviceInfo.getDeviceModel());
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("version", "5.1.1");
        params.put("version_code", "94");
        currentCall = ApiClient.createService()
                .getPlaylist(DeviceInfo.getLanguageCode(), params);
        currentCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> result) {

                // Retrofit leaves the body null for unsuccessful HTTP responses, and those fall
                // through to the error branch.
                if (result.body() != null) {
                    JSONObject response = result.body();
                    version = response.optInt("version_code", 0);
                    // Offset in seconds, local clock minus server clock: a local 1000 and a server
                    // now of 990 give 10. Without now, both sides use the local clock and the
                    // offset is about zero.
                    serverTimeOffset = System.currentTimeMillis() / 1000 - response.optLong("now", System.currentTimeMillis() / 1000);
                    intervalMs = response.optLong("interval", 2 * 60 * 60) * 1000;
                    alert = response.optString("alert", "");

                    parseChannels(response.optJSONArray("channels"));
                    parseGroups(response.optJSONArray("groups"));

                    // Listeners run only after every field above is set, so they read one
                    // consistent result.
                    notifyLoaded();
                } else {
                    notifyError("Ошибка загрузки плейлиста. " + result.message());
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable error) {
                error.printStackTrace();
                notifyError("Ошибка подключения к интернету. " + error.getLocalizedMessage());
            }
        });
    }

    public void clearListeners() {
        listeners.clear();
    }

    public static interface LoaderListener {
        void onError(String message);

        void onLoaded();
    }
}
