/*
 * Supplies the maximum number of connections allowed for a given route.
 */
package app.httpconn;

import org.apache.http.conn.routing.HttpRoute;

@Deprecated
public abstract interface MaxPerRoute  {
    int getMaxPerRoute(HttpRoute route);
}
