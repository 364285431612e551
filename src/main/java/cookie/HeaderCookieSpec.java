/*
 * Cookie spec that also reports its specification name.
 */
package cookie;

public abstract interface HeaderCookieSpec
  extends CookieSpec
{
  public abstract String getSpecName();
}
