package api;

/**
 * Told when a client's connection is made (W) or suspended (J, with the cause).
 */
public interface ConnectionCallbacks {
    void J(int cause);

    void W();
}
