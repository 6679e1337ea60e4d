package auth;

/**
 * A client that signs the user in (built by SignInApi.CLIENT_FACTORY).
 */
public interface SignInClient {
}
