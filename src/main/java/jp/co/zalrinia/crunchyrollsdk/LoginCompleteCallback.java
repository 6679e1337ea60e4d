/*
 * Handles a login response by reading the access token from the JSON body, decoding it as a JWT
 * and copying its claims into the shared AuthSession, which is then saved. Parsing errors are
 * reported through handleError. validateSession runs afterwards whether or not parsing succeeded,
 * but not when the request itself failed.
 */
package jp.co.zalrinia.crunchyrollsdk;

import com.auth0.android.jwt.Claim;
import com.auth0.android.jwt.JWT;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import app.login.AuthSession;
import app.login.ResponseCallback;
import unnamed.StringTable;

final class LoginCompleteCallback implements ResponseCallback
{
    final CrunchyrollManagerActivity activity;

    LoginCompleteCallback(CrunchyrollManagerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onResponse(int status, String response)
    {
        CrunchyrollManagerActivity activity = this.activity;
        int defaultStatus = CrunchyrollManagerActivity.defaultStatus;
        Objects.requireNonNull(activity);
        String tokenKey = StringTable.get(2780);

        try {
            JSONObject json = new JSONObject(response);
            AuthSession.getInstance().accessToken = json.getString(tokenKey);
            JWT jwt = new JWT(json.getString(tokenKey));
            Map<String, Claim> claims = jwt.getClaims();

            AuthSession.getInstance().refreshToken = claims.get("anonymous_id").asString();
            // The scopes claim is read as a map, and its cr entry is turned back into a string and
            // parsed again as JSON to reach ext_id and acc_id.
            JSONObject crJson = new JSONObject(claims.get("scopes").asObject(Map.class).get("cr").toString());
            AuthSession.getInstance().userId = crJson.getString("ext_id");
            AuthSession.getInstance().email = crJson.getString("acc_id");
            jwt.getExpiresAt().getTime();
            // Saving comes last, so a failure at any earlier step leaves the stored session
            // unsaved, while fields set before the failure stay changed in memory.
            AuthSession.getInstance().save(activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            activity.handleError(e);
        }

        this.activity.validateSession();
    }

    @Override
    public final void onError(Exception e)
    {
        this.activity.handleError(e);
    }
}
