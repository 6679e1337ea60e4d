package client;

/**
 * Passed to a client's sign-out, to be told when it is done.
 */
public interface ConnectionListener {
}
