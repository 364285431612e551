/*
 * Contract to parse a header value into a settable cookie and to validate a cookie against its
 * origin.
 */
package cookie;

import org.apache.http.cookie.MalformedCookieException;

public abstract interface CookieSpec
{
  public abstract void parse(SetCookie cookie, String value)
    throws MalformedCookieException;
  
  public abstract void validate(Cookie cookie, CookieOrigin origin);
}
