/*
 * Keeps one process-wide login session, created lazily by getInstance, whose token, user and
 * status fields callers set directly. save writes the access token, user id, email and refresh
 * token to private shared preferences with apply, so the disk write is asynchronous. status and
 * userType are not written. clear nulls the four stored values, resets userType to 1 and status to
 * 6, then saves, so the cleared values replace the stored ones.
 */
package app.login;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.StringTable;

public final class AuthSession {
    private static AuthSession instance = null;

    public static AuthSession getInstance() {
        if (instance == null) {
            instance = new AuthSession();
        }
        return instance;
    }
    public String accessToken;
    public int status;
    public String userId;
    public String email;
    public int userType;
    public String refreshToken;

    public final void clear(Context context) {
        userId = null;
        accessToken = null;
        email = null;
        refreshToken = null;
        userType = 1;
        status = 6;
        save(context);
    }

    public final String getUserId() {
        String str = this.userId;
        return str == null ? "" : str;
    }

    public final void save(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences(StringTable.getString(2742), Context.MODE_PRIVATE).edit();
        edit.putString(StringTable.getString(2743), this.accessToken);
        edit.putString(StringTable.getString(2744), this.userId);
        edit.putString(StringTable.getString(2745), this.email);
        edit.putString(StringTable.getString(2517), this.refreshToken);
        edit.apply();
    }
}
