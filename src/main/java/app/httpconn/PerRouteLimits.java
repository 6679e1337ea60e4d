/*
 * Per-route connection limit that looks each route up in a map and falls back to a default of 2
 * when the route has no entry.
 */
package app.httpconn;

import org.apache.http.util.Args;

import org.apache.http.conn.routing.HttpRoute;

import java.util.concurrent.ConcurrentHashMap;

import unnamed.StringTable;

@Deprecated
public final class PerRouteLimits implements MaxPerRoute {
    private final ConcurrentHashMap<HttpRoute, Integer> maxPerRoute = new ConcurrentHashMap();
    private volatile int defaultMaxPerRoute;

    public PerRouteLimits() {
        Args.positive(2, StringTable.getString(2933));
        this.defaultMaxPerRoute = 2;
    }

    @Override
    public final int getMaxPerRoute(HttpRoute route) {
        // A null route is rejected with IllegalArgumentException before the lookup.
        Args.notNull(route, StringTable.getString(2934));
        Integer max = (Integer)this.maxPerRoute.get(route);
        return max != null?max.intValue():this.defaultMaxPerRoute;
    }

    @Override
    public final String toString() {
        // Shows only the per-route map, not the default limit.
        return this.maxPerRoute.toString();
    }
}
