/*
 * Calls a geocoder web service and parses its JSON reply into GeocoderSearchResponse. The Location
 * overload asks for the address at a coordinate, and the String overload asks for the coordinate
 * of an address, optionally limited to a city. Both add the output format and key, then share
 * getGeocoderSearchResponseByParams. That method sends the request through AppConfig.request, logs
 * the reply and decodes it with the Gson from Utils.createGson.
 */
package com.fentetia.watchme.gson;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import unnamed.AppConfig;
import com.google.gson.annotations.Expose;

public class BaiduMapGeocoding {
    
    public static final String BAIDUMAP_KEY = "YOUR_BAIDU_MAP_KEY";
    
    public static final String STATUS_OK = "OK";
    
    public static final String GEOCODER_URL = "https://api.map.baidu.com/geocoder";
    
    private static final String TAG = BaiduMapGeocoding.class.getSimpleName();
    
    public BaiduMapGeocoding() {

    }
    
    public static GeocoderSearchResponse getGeocoderSearchResponse(Location location) {
        // Latitude comes first, so latitude 31.2 and longitude 121.5 give the parameter
        // 31.2,121.5.
        String locationParam = location.getLatitude() + "," + location.getLongitude();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("location", locationParam);
        params.put("output", "json");
        params.put("key", BAIDUMAP_KEY);
        return getGeocoderSearchResponseByParams(params);
    }
    
    public static GeocoderSearchResponse getGeocoderSearchResponse(String addressString, String city) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("address", addressString);
        params.put("output", "json");
        params.put("key", BAIDUMAP_KEY);
        if (!TextUtils.isEmpty(city)) {
            params.put("city", city);
        }
        return getGeocoderSearchResponseByParams(params);
    }
    
    private static GeocoderSearchResponse getGeocoderSearchResponseByParams(HashMap<String, String> params) {
        byte[] response = AppConfig.request(GEOCODER_URL, params, null);
        // Decodes the reply bytes with the platform default charset.
        String responseString = new String(response);
        Log.d(TAG, "BaiduMapGeocoding json:" + responseString);
        return Utils.createGson()
                .fromJson(responseString, GeocoderSearchResponse.class);
    }

    public class GeocoderSearchResponse {

        /**
         * Expose only affects parsing when the Gson instance is configured to honour it.
         */
        @Expose
        public String status;

        @Expose
        public Result result;

        public class Result {

            public String formatted_address;

            public String business;

            @Expose
            public AddressComponent addressComponent;

            public Location location;

            public class AddressComponent {

                public String province;

                @Expose
                public String city;

                public String district;

                public String street;

                public String street_number;

            }

            /**
             * Inside Result this nested class shadows android.location.Location, so the location
             * field holds lat and lng as strings.
             */
            public class Location {

                public String lat;

                public String lng;

            }

        }

    }
    
}
