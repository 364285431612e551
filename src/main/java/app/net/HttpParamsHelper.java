/*
 * Reads connection and protocol settings from a d_2 parameter set, first handing each p to
 * dc.a_2.g with the label HTTP parameters.
 */
package app.net;

import bc.c_2;
import bc.d_2;

public abstract class HttpParamsHelper
{
	public static long getConnectionTimeout(d_2 p) {
        dc.a_2.g((Object)p, (String)"HTTP parameters");
        Long value = (Long)p.l("http.conn-manager.timeout");
        // A Long stored under the timeout name wins; when none is stored, the value comes from
        // c_2.a.
        if (value != null) {
            return value;
        }
        return c_2.a((d_2)p);
    }

	public static boolean shouldHandleAuthentication(d_2 p) {
        dc.a_2.g((Object)p, (String)"HTTP parameters");
        return p.k("http.protocol.handle-authentication", true);
    }

	public static boolean shouldHandleRedirects(d_2 p) {
        dc.a_2.g((Object)p, (String)"HTTP parameters");
        return p.k("http.protocol.handle-redirects", true);
    }
}
