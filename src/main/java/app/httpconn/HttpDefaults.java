/*
 * Shared constants: a host with port 0 and scheme "no-host", and an HttpRoute built from that
 * host.
 */
package app.httpconn;

import org.apache.http.HttpHost;
import org.apache.http.conn.routing.HttpRoute;

import unnamed.StringTable;

@Deprecated
public final class HttpDefaults {
    public static final HttpHost noHost = new HttpHost(StringTable.getString(2935), 0, "no-host");
    public static final HttpRoute noHostRoute = new HttpRoute(noHost);
}
