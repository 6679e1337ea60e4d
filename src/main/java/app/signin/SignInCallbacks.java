package app.signin;

/**
 * What startSignIn reports to; every SignInCallbacks is a SignInCallbacksHandler.
 */
public interface SignInCallbacks {
}
