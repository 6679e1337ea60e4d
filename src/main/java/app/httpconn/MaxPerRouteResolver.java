package app.httpconn;

import org.apache.http.params.HttpParams;

/**
 * Resolves the maximum number of simultaneous connections per route
 * from the parameters, with a limit of 2 if none is set.
 */
@Deprecated
public final class MaxPerRouteResolver {
    private static final MaxPerRoute defaultMaxPerRoute
            = new DefaultMaxPerRoute();

    public static MaxPerRoute fromParams(final HttpParams params) {
        // The parameter must hold a MaxPerRoute or the cast throws. A missing value falls back to
        // the shared default of 2.
        MaxPerRoute resolver = (MaxPerRoute)
                params.getParameter("http.conn-manager.max-per-route");
        if (resolver == null) {
            resolver = defaultMaxPerRoute;
        }
        return resolver;
    }
}
