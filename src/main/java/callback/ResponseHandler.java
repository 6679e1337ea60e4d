package callback;

/**
 * Turns one response into a result.
 */
public interface ResponseHandler<T, R> {
    R handle(T response);
}
