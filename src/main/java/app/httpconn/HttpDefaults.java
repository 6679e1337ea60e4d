package app.httpconn;

import app.http.Host;
import app.routing.Route;

import unnamed.StringTable;

@Deprecated
public final class HttpDefaults {
    public static final Host noHost = new Host(StringTable.getString(2935), 0, "no-host");
    /**
     * Wraps the same noHost instance, whose port is 0.
     */
    public static final Route noHostRoute = new Route(noHost);
}
