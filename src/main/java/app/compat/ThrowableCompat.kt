package app.compat

import app.platform.BaseThrowableCompat

internal open class ThrowableCompat : BaseThrowableCompat() {
    // Uses the platform's Throwable.addSuppressed from API 19 on, and also when the SDK level is unknown.
    override fun addSuppressed(
        cause: Throwable,
        exception: Throwable
    ) {
        // Below API 19 the platform has no Throwable.addSuppressed, so the base class handles it
        // instead.
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    private fun isSdkAtLeast(minSdk: Int): Boolean {
        // An unknown SDK level counts as new enough, so the platform call is tried.
        return SdkVersion.sdkInt?.let { it >= minSdk } ?: true
    }

    // Reads Build.VERSION.SDK_INT by reflection; a missing or non-positive value becomes null.
    private object SdkVersion {
        /**
         * Computed once, on first access of the object.
         */
        val sdkInt: Int? = try {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        } catch (t: Throwable) {
            null
        }.let {
            if (it != null && it > 0) it else null
        }
    }
}
