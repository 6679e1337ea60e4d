/*
 * Receives the outcome of a request: either a status and body, or an exception.
 */
package app.login;

public interface ResponseCallback {
    void onResponse(int responseCode, String responseBody);

    void onError(Exception exception);
}
