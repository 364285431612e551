/*
 * Implements a function type that returns the display density from the context's resources, read
 * afresh on each invocation.
 */
package com.alamkanak.weekview

import android.content.Context

/**
 * Provides the device's display density.
 */
private class DensityProvider(
        private val context: Context
) : () -> Float {

    override fun invoke(): Float {
        return context.resources.displayMetrics.density
    }
}
