/*
 * Orders cookies by name, then by domain ignoring case, then by path. A null domain counts as
 * empty, and a dotless domain gets ".local" appended, so "host" and "host.local" compare equal. A
 * null path counts as "/", and paths compare case-sensitively. compare casts both arguments to
 * Cookie, so any other type throws ClassCastException.
 */
package cookie;

import java.io.Serializable;
import java.util.Comparator;

public class CookieComparator implements Serializable, Comparator {
    public int compareCookies(Cookie o1, Cookie o2) {
        String s1, s2;
        int result = o1.getName().compareTo(o2.getName());
        if (result == 0) {
            s1 = o1.getDomain();
            if (s1 == null) {
                s1 = "";
            } else if (s1.indexOf('.') == -1) {
                s1 = s1 + ".local";
            }
            s2 = o2.getDomain();
            if (s2 == null) {
                s2 = "";
            } else if (s2.indexOf('.') == -1) {
                s2 = s2 + ".local";
            }
            result = s1.compareToIgnoreCase(s2);
        }
        if (result == 0) {
            s1 = o1.getPath();
            if (s1 == null) {
                s1 = "/";
            }
            s2 = o2.getPath();
            if (s2 == null) {
                s2 = "/";
            }
            result = s1.compareTo(s2);
        }
        return result;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareCookies((Cookie) o1, (Cookie) o2);
    }
}
