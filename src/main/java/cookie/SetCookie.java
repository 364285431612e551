package cookie;

import java.util.Date;

/**
 * <p>Cookie interface to be used from user code to set optional modified
 * attributes.</p>
 *
 */
public interface SetCookie extends Cookie {

    /**
     * Sets the value of the cookie.
     *
     * @param value which value to assign to the cookie.
     */
    void setValue(String value);

    /**
     * These setters change the attributes that the Cookie getters report, as used by
     * CookieSpec.parse.
     */
    void setVersion(int value);

    void setDomain(String value);

    void setPath(String value);

    void setExpiryDate(Date date);

    /**
     * Sets the secure attribute of the cookie.
     *
     * @param secure {@code true} indicates a secure cookie.
     */
    void setSecure(boolean secure);
}
