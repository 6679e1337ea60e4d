package app.signin;

/**
 * Maps the Status a call failed with to the exception its task fails with. FeatureRemoteCall requires one and makes
 * that exception itself (FailureResult, or SuccessResult when the status has a resolution).
 */
public interface ArgumentReader {
}
