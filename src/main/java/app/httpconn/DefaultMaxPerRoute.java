package app.httpconn;

import app.routing.Route;

final class DefaultMaxPerRoute implements MaxPerRoute {
    @Override
    public int getMaxPerRoute(Route route) {
        // The same limit applies to every route.
        return 2;
    }
}
