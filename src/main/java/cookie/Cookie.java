/*
 * Read-only cookie view: domain, name, path, ports, version, and an expiry test against a given
 * date.
 */
package cookie;

import java.util.Date;

public abstract interface Cookie
{
  public abstract String getDomain();
  
  public abstract String getName();
  
  public abstract String getPath();
  
  public abstract int[] getPorts();
  
  public abstract int getVersion();
  
  public abstract boolean isExpired(Date date);
}
