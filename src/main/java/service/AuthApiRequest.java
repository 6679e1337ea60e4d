package service;

/**
 * A request to the sign-in service; its payload is what the service is sent.
 */
public final class AuthApiRequest {
    public final Object payload;

    public AuthApiRequest(Object payload) {
        this.payload = payload;
    }
}
