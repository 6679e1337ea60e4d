package service;

/**
 * The sign-in service, as a connected SignInClientApi hands it out (w()).
 */
public interface SignInServiceStub {
    void send(Object payload);
}
