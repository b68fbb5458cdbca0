/*
 * Passes Java data to encoding routines in the native DXHUtils library, which is loaded when the
 * class is first initialized. The public helpers take a Context and a host id and flatten their
 * input into an alternating key/value string array, built from a map, a NameValuePair list or a
 * URL's query string. That array goes to the native encode1 or encode4, while a plain string goes
 * straight to the native encode3.
 */
package com.renrevex.enc;

import android.content.Context;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class DXHEnc {

    static {
        // If the library cannot be loaded, System.loadLibrary throws UnsatisfiedLinkError and the
        // class fails to initialize, so no method here can run.
        System.loadLibrary("DXHUtils");
    }

    //encode
    public static native String encode(String data);

    //decode
    public static native String decode(String data);

    // Flattens the map into alternating key/value entries.
    private static String[] mapToArray(Map<String,String> map) {
        // Order follows the map's iteration order; for example, {a=1, b=2} iterated in that order
        // gives [a, 1, b, 2].
        ArrayList<String> result = new ArrayList<String>();
        for (Map.Entry<String,String> entry : map.entrySet()) {
            result.add(entry.getKey());
            result.add(entry.getValue());
        }
        return result.toArray(new String[result.size()]);
    }

    // Flattens the pairs into alternating name/value entries.
    private static String[] pairsToArray(List<NameValuePair> list) {
        ArrayList<String> result = new ArrayList<String>();
        for (NameValuePair np : list) {
            result.add(np.getName());
            result.add(np.getValue());
        }
        return result.toArray(new String[result.size()]);
    }

    public static String encodeWithMap(Context ctx, Map<String,String> data, String hostId) {
        return encode1(ctx, hostId, mapToArray(data));
    }

    public static String encodeWithPairs(Context ctx, List<NameValuePair> data, String hostId) {
        return encode1(ctx, hostId, pairsToArray(data));
    }

    public static String encodeUrl(Context ctx, String data, String hostId) {
        return encodeUrlQuery(ctx, data, hostId);
    }


    private static String encodeUrlQuery(Context ctx, String url, String hostId) {
        // A null or empty url, a null context, or a host id shorter than 32 characters returns an
        // empty string without calling native code.
        if (url == null || url.length() == 0 || ctx == null ||
                hostId == null || hostId.length() < 32) {
            return "";
        }
        String[] query = null;
        try {
            URL u = new URL(url);
            String tmpQuery = u.getQuery();
            if (tmpQuery == null) {
                tmpQuery = "";
            }
            query = parseQuery(tmpQuery);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return encode1(ctx, hostId, query);
    }

    // Splits a query string into alternating name/value entries with URL-decoded values.
    private static String[] parseQuery(String query) throws Exception {
        // An empty query, including a URL that has none, yields null rather than an empty array.
        if (query.length() == 0) {
            return  null;
        }

        ArrayList<String> list = new ArrayList<String>();
        String[] seg = query.split("&");
        for (String item : seg) {
            // split drops trailing empty strings, so both "k" and "k=" give length 1 and become
            // name k with an empty value. For "k=a=b", only "a" is kept as the value.
            String[] tmp = item.split("=");
            if (tmp.length == 1) {
                list.add(tmp[0]);
                list.add("");
                continue;
            }
            list.add(tmp[0]);
            // Only values are URL-decoded and names pass through as written; for example,
            // "q=a%20b" gives [q, "a b"].
            list.add(URLDecoder.decode(tmp[1], "UTF-8"));
        }

        return  list.toArray(new String[list.size()]);
    }

    public static String encodeText(Context ctx, String data, String hostId) {
        // Unlike encode1 and encode4, encode3 takes the data before the host id.
        return encode3(ctx, data, hostId);
    }

    public static String encodeMapAlt(Context ctx, Map<String,String> data, String hostId) {
        return encode4(ctx, hostId, mapToArray(data));
    }

    public static String encodePairsAlt(Context ctx, List<NameValuePair> data, String hostId) {
        return encode4(ctx, hostId, pairsToArray(data));
    }

    private static native String encode1(Context ctx, String key, String[] data);

    private static native String encode2(Context ctx, String key, String data);

    private static native String encode3(Context ctx, String data, String hostId);

    private static native String encode4(Context ctx, String hostId, String[] data);

    public static native byte[] ocrKey();
}
