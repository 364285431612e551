/*
 * Contract for parsing a header into cookies and validating a cookie against its origin.
 */
package cookie;

import http.HeaderBuffer;

import java.util.List;

public interface CookieHeaderParser {
    int getVersion();

    List parse(HeaderBuffer header, CookieOrigin origin);

    void validate(Cookie cookie, CookieOrigin origin);
}
