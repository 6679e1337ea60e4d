package tracing;

/**
 * Names the artificial frame that CallerLocator builds; only its simple name is read.
 */
final class CallerClass {
}
