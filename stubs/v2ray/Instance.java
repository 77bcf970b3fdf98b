package v2ray;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the v2ray proxy core, an engine that is not rebuilt here. It checks that the config
 * is the JSON the app builds (an outbound whose first vnext server has an address, a port and a
 * user id) and then runs until stopped. It moves no traffic.
 */
public class Instance {
    private volatile CountDownLatch stopped = new CountDownLatch(0);

    /** Starts the core on the tunnel's descriptor; throws when the config is refused. */
    public void start(String config, int tunFd, PacketFlow flow) throws JSONException {
        JSONObject server = new JSONObject(config).getJSONArray("outbounds").getJSONObject(0)
                .getJSONObject("settings").getJSONArray("vnext").getJSONObject(0);
        if (server.getString("address").isEmpty() || server.getInt("port") <= 0
                || server.getJSONArray("users").getJSONObject(0).getString("id").isEmpty()) {
            throw new JSONException("config refused: no server address, port or user id");
        }
        stopped = new CountDownLatch(1);
    }

    /** Blocks while the core runs. */
    public void waitStopped() throws InterruptedException {
        stopped.await();
    }

    public void stop() {
        stopped.countDown();
    }
}
