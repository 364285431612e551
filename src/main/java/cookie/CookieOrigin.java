/*
 * Immutable record of where a cookie came from: host, port, path and whether the connection was
 * secure. The constructor rejects a blank host, a negative port and a null path. It lower-cases
 * the host with the root locale and turns a blank path into "/". toString renders, for example,
 * [(secure)host:443/path].
 */
package cookie;

import common.Args;
import common.Strings;

import java.util.Locale;

public final class CookieOrigin
{
  private final String host;
  private final String path;
  private final int port;
  private final boolean secure;
  
  public CookieOrigin(String host, int port, String path, boolean secure)
  {
    Args.notBlank(host, "Host");
    Args.notNegative(port, "Port");
    Args.notNull(path, "Path");
    this.host = host.toLowerCase(Locale.ROOT);
    this.port = port;
    if (!Strings.isBlank(path)) {
      this.path = path;
    } else {
      this.path = "/";
    }
    this.secure = secure;
  }
  
  public String getHost()
  {
    return this.host;
  }
  
  public String getPath()
  {
    return this.path;
  }
  
  public int getPort()
  {
    return this.port;
  }
  
  public boolean isSecure()
  {
    return this.secure;
  }
  
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append('[');
    if (this.secure) {
      builder.append("(secure)");
    }
    builder.append(this.host);
    builder.append(':');
    builder.append(Integer.toString(this.port));
    builder.append(this.path);
    builder.append(']');
    return builder.toString();
  }
}
