/*
 * Checks the per-route connection limit. A new PerRouteLimits answers 2 for a route.
 * MaxPerRouteResolver.fromParams gives the same default when the parameters hold nothing, and
 * hands back the stored object when one is set under the max-per-route key. A null route is
 * refused with IllegalArgumentException.
 */
package app.httpconn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.apache.http.HttpHost;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.junit.Test;

public class PerRouteLimitsTest {
    private final HttpRoute route = new HttpRoute(new HttpHost("127.0.0.1", 8080));

    @Test
    public void answersTheLimitForARoute() {
        assertEquals(2, new PerRouteLimits().getMaxPerRoute(route));
    }

    @Test
    public void theParametersGiveTheLimitsSetThereOrTheDefault() {
        HttpParams params = new BasicHttpParams();
        assertEquals(2, MaxPerRouteResolver.fromParams(params).getMaxPerRoute(route));
        PerRouteLimits limits = new PerRouteLimits();
        // Once an object is stored under this key, fromParams returns that same instance instead
        // of a default, which assertSame checks.
        params.setParameter("http.conn-manager.max-per-route", limits);
        assertSame(limits, MaxPerRouteResolver.fromParams(params));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aMissingRouteIsRefused() {
        new PerRouteLimits().getMaxPerRoute(null);
    }
}
