/*
 * Cookie that can also report whether a named attribute is present.
 */
package cookie;

public abstract interface AttributedCookie
  extends Cookie
{
  public abstract boolean containsAttribute(String name);
}
