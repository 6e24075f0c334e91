/*
 * Starts a network-only location fix through the Baidu client, with one lazily created helper
 * serving all requests. Each call builds a new client and a LocationReceiver constructed with this
 * helper, and stores the caller's callback in a package-visible field. Without a connection a
 * toast is shown and the client is not started.
 */
package unnamed;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fentetia.cwatch.R;
import com.fentetia.watchme.gson.Utils;

/**
 * Starts a network location request with the Baidu location client.
 */
public final class LocationHelper {
    LocationClient client = null;

    private static LocationHelper instance = null;

    private LocationReceiver listener;
    
    CityChooserCallback callback;

    /**
     * Created on the first call; every later call returns that same helper.
     */
    public static LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    public final void startLocation(Context context, CityChooserCallback cityCallback) {
        // A new client and listener for every request.
        this.client = null;
        listener = null;
        this.client = new LocationClient(context);
        listener = new LocationReceiver(this);
        this.client.registerLocationListener(listener);
        if (client != null) {
            // Returning here leaves the callback from any earlier request in place and the newly
            // registered client unstarted.
            if (!Utils.getInstance().checkConnection()) {
                Utils.showToast(R.string.txt_no_network_tips);
                return;
            }
            this.callback = null;
            callback = cityCallback;

            // Network positioning only, no cache.
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(false);
            option.setCoorType("bd09ll");
            option.setServiceName("com.baidu.location.service_v2.9");
            option.setAddrType("all");
            option.setPriority(2);
            option.setPoiNumber(10);
            option.disableCache(true);
            client.setLocOption(option);
            client.start();
        }
    }
}
