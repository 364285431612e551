/*
 * Owns a font cache that is created with the resolver, plus a resolve entry point that takes a
 * request, a loader and two callbacks.
 */
package app.font

internal class TypefaceResolver {

    private val cache: FontCache = FontCacheFactory.createCache()

    fun resolve(
        typefaceRequest: TypefaceRequest, platformFontLoader: PlatformFontLoader,
        onAsyncCompletion: (Any?) -> Any?, createDefaultTypeface: (Any?) -> Any?,
    ): Typeface2 {
        throw NullPointerException()
    }
}
