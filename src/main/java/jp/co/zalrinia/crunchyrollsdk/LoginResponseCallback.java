/*
 * Handles a login response much like LoginCompleteCallback, but parses the token only when the
 * status is 200. It then always sends a follow-up request carrying the user id and access token
 * from AuthSession. The result of that request goes to NestedResponseCallback, which applies the
 * subscription response and navigates by plan.
 */
package jp.co.zalrinia.crunchyrollsdk;

import com.auth0.android.jwt.Claim;
import com.auth0.android.jwt.JWT;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import app.login.ApiRequests;
import app.login.AuthSession;
import app.login.ResponseCallback;
import unnamed.StringTable;

final class LoginResponseCallback implements ResponseCallback
{
    final CrunchyrollManagerActivity activity;

    LoginResponseCallback(CrunchyrollManagerActivity activity)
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
        // For any other status, the parsing block is skipped and AuthSession keeps whatever it
        // held before.
        if (status == 200) {
            try {
                JSONObject json = new JSONObject(response);

                // The access token and the JWT come from the same JSON key, so the stored access
                // token is the encoded JWT itself.
                AuthSession.getInstance().accessToken = json.getString(tokenKey);
                JWT jwt = new JWT(json.getString(tokenKey));
                Map<String, Claim> claims = jwt.getClaims();

                AuthSession.getInstance().refreshToken = claims.get("anonymous_id").asString();
                JSONObject crJson = new JSONObject(claims.get("scopes").asObject(Map.class).get("cr").toString());
                AuthSession.getInstance().userId = crJson.getString("ext_id");
                AuthSession.getInstance().email = crJson.getString("acc_id");
                jwt.getExpiresAt().getTime();
                AuthSession.getInstance().save(activity.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
                activity.handleError(e);
            }
        }

        // The parameters are read from AuthSession after the block above. They hold freshly parsed
        // values on success and earlier values after a non-200 status or a parse failure.
        HashMap params = new HashMap<>();
        String value = AuthSession.getInstance().userId;
        params.put(StringTable.get(959), value);
        value = AuthSession.getInstance().accessToken;
        params.put(StringTable.get(2757), value);
        // NestedResponseCallback keeps this callback so it can reach the same activity.
        ApiRequests.sendRequest(1, params, new NestedResponseCallback(this));
    }

    @Override
    public final void onError(Exception e)
    {
        this.activity.handleError(e);
    }
}
