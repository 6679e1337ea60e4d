/*
 * Routes a numbered request type to one endpoint under a configurable base URL and runs the HTTP
 * call on a newly started thread. Type 1 sends a GET to a subscription-benefits path whose id is
 * taken from the params map. Types 2 to 4 send the map as a form POST through PostRequestTask. The
 * ResponseCallback is therefore invoked on that worker thread, not on the caller's thread.
 */
package app.login;

import java.util.Map;

import unnamed.StringTable;

public final class ApiRequests {

    // The API's base address; the system property login.api.base points it elsewhere (tests: the
    // stand-in server on 127.0.0.1).
    private static String baseUrl() {
        return System.getProperty("login.api.base", "https://beta-api.platform.example");
    }

    // POST http続執行用タッスク
    private static void postInBackground(String url, Map params, ResponseCallback callback) {
        new Thread(new PostRequestTask(params, url, callback)).start();
    }

    public static void sendRequest(int i, Map map, ResponseCallback callback) {
        // request types start at 1
        if (i == 0) {
            throw null;
        }
        // Shifting to zero-based means, for example, that i = 3 becomes 2 and posts to the token
        // endpoint. Values above 4 match no branch, so nothing is sent and the callback never
        // fires.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 == 1) {
                // サブスクリプションの状態をverify
                String url = baseUrl() + "/partners/v2/google-play/verify-purchase";
                postInBackground(url, map, callback);
            } else if (i2 == 2 || i2 == 3) {
                String url = baseUrl() + "/auth/v1/token";
                postInBackground(url, map, callback);
            }
        } else {
            String key = StringTable.getString(959);
            String url = baseUrl() + "/subs/v1/subscriptions/"
                    + (String) map.get(key)
                    + "/benefits";

            // The id is removed so GetRequestTask does not also add it as a query parameter. This
            // changes the caller's map.
            map.remove(key);
            Thread thread = new Thread(new GetRequestTask(map, url, callback));
            thread.start();
        }
    }
}
