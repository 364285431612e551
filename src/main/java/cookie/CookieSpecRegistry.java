package cookie;

import common.Args;
import registry.CookieSpecProvider;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of cookie specification factories, keyed by lower-case name.
 *
 */
public final class CookieSpecRegistry implements CookieSpecProvider {
    /**
     * Specs supported
     */
    private final ConcurrentHashMap<String, CookieSpecFactory> specs;

    /**
     * Names are lower-cased with Locale.ENGLISH, so registration is case-insensitive. Registering
     * an existing name replaces its factory, and the concurrent map allows registration from
     * several threads.
     */
    public CookieSpecRegistry() {
        specs = new ConcurrentHashMap<>();
    }

    /**
     * Registers a cookie specification factory under the given name.
     *
     * @param name name of the cookie specification.
     * @param factory factory.
     */
    public void register(final String name, final CookieSpecFactory factory) {
        Args.notNull(name, "Name");
        Args.notNull(factory, "Cookie spec factory");
        specs.put(name.toLowerCase(Locale.ENGLISH), factory);
    }


}
