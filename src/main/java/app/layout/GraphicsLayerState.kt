/*
 * Holds a layer's transform values, defaulting to unit scale, zero rotation and translation,
 * camera distance 8 and a centered origin. copyFrom and isEquivalentTo cover the same nine fields,
 * so a snapshot can be copied and later compared with another state.
 */
package app.layout

import app.graphics.TransformOrigin

private class GraphicsLayerState {
    private var scaleX = 1f

    private var scaleY = 1f

    private var rotationX = 0f

    private var rotationY = 0f

    private var rotationZ = 0f

    private var cameraDistance = 8f

    private var translationX = 0f

    private var translationY = 0f

    private var transformOrigin = TransformOrigin.Center

    /**
     * Copies all the properties of [other] to `this`.
     */
    fun copyFrom(other: GraphicsLayerState) {
        // A field added to the class must be added both here and in isEquivalentTo, or snapshots
        // will miss it.
        scaleX = other.scaleX
        scaleY = other.scaleY
        rotationX = other.rotationX
        rotationY = other.rotationY
        rotationZ = other.rotationZ
        translationX = other.translationX
        translationY = other.translationY
        cameraDistance = other.cameraDistance
        transformOrigin = other.transformOrigin
    }

    /**
     * Returns true if this [GraphicsLayerState] is equivalent to [other].
     */
    fun isEquivalentTo(other: GraphicsLayerState): Boolean {
        // Float == follows IEEE rules here, so a NaN field makes a state unequal even to its own
        // copy, and 0f matches -0f.
        return this.scaleX == other.scaleX &&
                this.scaleY == other.scaleY &&
                this.rotationX == other.rotationX &&
                this.rotationY == other.rotationY &&
                this.rotationZ == other.rotationZ &&
                this.translationX == other.translationX &&
                this.translationY == other.translationY &&
                this.cameraDistance == other.cameraDistance &&
                this.transformOrigin == other.transformOrigin
    }
}
