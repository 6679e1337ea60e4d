package app.httpconn;

import app.routing.Route;

@Deprecated
public abstract interface MaxPerRoute  {
    /**
     * Returns the connection limit for the given route.
     */
    int getMaxPerRoute(Route route);
}
