/*
 * Limits every route to 2 connections, whatever route is passed.
 */
package app.httpconn;

import org.apache.http.conn.routing.HttpRoute;

final class DefaultMaxPerRoute implements MaxPerRoute {
    @Override
    public int getMaxPerRoute(HttpRoute route) {
        return 2;
    }
}
