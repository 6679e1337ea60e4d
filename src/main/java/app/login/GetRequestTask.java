/*
 * Runnable that performs one HTTP GET and reports the outcome to a ResponseCallback on whatever
 * thread runs it. run takes an optional bearer token out of params, encodes the remaining entries
 * as a query string, reads the whole response body into one string and passes it on with the
 * status code. Any exception ends in onResponse with a null body rather than onError. This
 * includes the IOException that HttpURLConnection throws when the body of an error status is read.
 */
package app.login;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import unnamed.StringTable;

final class GetRequestTask implements Runnable {
    final Map params;
    final String url;
    final ResponseCallback callback;

    GetRequestTask(Map map, String url, ResponseCallback callback) {
        this.params = map;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String tokenKey = StringTable.getString(2757);
        String requestUrl;
        String token = null;
        // Stays -1 if the failure happens before a status arrives, so a malformed URL or a
        // connection error reaches the callback as -1.
        int i = -1;
        try {
            // The token is removed so it travels only in the Authorization header and never in the
            // URL; this mutates the map the caller passed in.
            if (this.params.containsKey(tokenKey)) {
                token = (String) this.params.get(tokenKey);
                this.params.remove(tokenKey);
            }
            StringBuilder sb = new StringBuilder();
            Map map = this.params;
            // Example: params {a=1, b=x y} gives url?a=1&b=x+y, with pairs in the map's iteration
            // order. A null or empty map leaves the URL as given.
            if (map != null && map.size() > 0) {
                for (Map.Entry entry : (Set<Map.Entry>) this.params.entrySet()) {
                    if (sb.length() != 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode((String) entry.getKey(), "UTF-8"));
                    sb.append('=');
                    sb.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
                }
                requestUrl = this.url + "?" + sb.toString();
            } else {
                requestUrl = this.url;
            }
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(requestUrl).openConnection();
            httpURLConnection.setRequestMethod("GET");
            if (token != null) {
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);
            }
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            i = httpURLConnection.getResponseCode();
            PrintStream printStream = System.out;
            printStream.println("GET Response Code :: " + i);
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()))) {
                StringBuffer response = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    // Lines are concatenated without separators, so line breaks in the response
                    // are lost.
                    if (readLine != null) {
                        response.append(readLine);
                    } else {
                        bufferedReader.close();
                        this.callback.onResponse(i, response.toString());
                        return;
                    }
                }
            } finally {
                // disconnect runs only after the callback has returned, because the callback is
                // called inside this try block.
                httpURLConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResponse(i, null);
        }
    }

}
