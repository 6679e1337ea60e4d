package client;

import android.accounts.Account;

/**
 * The account a sign-in was made with.
 */
public final class AuthAccount {
    private final Account account;

    public AuthAccount(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}
