package service;

public final class SignInConstants {
    /** Version of the sign-in requests this client sends. */
    public static final int CLIENT_VERSION = 1;
}
