/*
 * Runnable that sends one form-encoded HTTP POST and reports to a ResponseCallback on whatever
 * thread runs it. run takes an optional bearer token out of params, encodes the remaining entries
 * as the request body and writes it, then reads the response body only for status 200. Other
 * statuses lead to onResponse with a null body. An exception anywhere leads to onError, whereas
 * GetRequestTask reports its failures through onResponse.
 */
package app.login;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import unnamed.StringTable;

final class PostRequestTask implements Runnable {
    final Map params;
    final String url;
    final ResponseCallback callback;

    PostRequestTask(Map map, String url, ResponseCallback callback) {
        this.params = map;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String tokenKey = StringTable.getString(2757);
        // Starts empty, so an empty params map posts a zero-length body.
        String body = "";
        String token = null;
        try {
            // The token is removed so it is sent only in the Authorization header and not in the
            // form body. This changes the caller's map.
            if (this.params.containsKey(tokenKey)) {
                token = (String) this.params.get(tokenKey);
                this.params.remove(tokenKey);
            }
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(this.url).openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (token != null) {
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);
            }
            httpURLConnection.setDoOutput(true);
            StringBuilder sb = new StringBuilder();
            Map map = this.params;
            if (map != null) {
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    if (sb.length() != 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode((String) entry.getKey(), "UTF-8"));
                    sb.append('=');
                    sb.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
                    // body is rebuilt after each entry, so after the loop it holds the full
                    // string. For example, {grant_type=x, id=a&b} gives grant_type=x&id=a%26b, in
                    // the map's iteration order.
                    body = sb.toString();
                }
            }
            OutputStream outputStream = httpURLConnection.getOutputStream();
            // If the write fails, the stream is closed, any close error is attached as suppressed,
            // and the original error is rethrown to the outer catch, which calls onError.
            try {
                byte[] bytes = body.getBytes("utf-8");
                outputStream.write(bytes, 0, bytes.length);
            } catch (Throwable error) {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                }
                throw error;
            }
            outputStream.close();
            int responseCode = httpURLConnection.getResponseCode();
            PrintStream printStream = System.out;
            printStream.println("POST Response Code :: " + responseCode);
            // Only exactly 200 counts as success. Statuses such as 201 or 204 still take the
            // null-body branch.
            if (responseCode == 200) {
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()))) {
                    StringBuffer response = new StringBuffer();
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine != null) {
                            response.append(readLine);
                        } else {
                            // Lines are joined without separators before the body is handed to the
                            // callback.
                            bufferedReader.close();
                            this.callback.onResponse(responseCode, response.toString());
                            return;
                        }
                    }
                }
            } else {
                System.out.println("POST request not worked");
                callback.onResponse(responseCode, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e);
        }
    }

}
