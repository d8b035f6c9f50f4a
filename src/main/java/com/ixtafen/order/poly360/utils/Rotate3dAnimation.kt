/*
 * Rotates a view in 3D with a Camera, moving each axis angle linearly from its from value to its
 * to value and turning about a pivot point. Callers chain setRotationZRange and setPivot. The X
 * and Y ranges have no setters and stay at 0.
 */
package com.ixtafen.order.poly360.utils

import android.graphics.Camera
import android.view.animation.Animation
import android.view.animation.Transformation

class Rotate3dAnimation : Animation() {
    private var fromDegreesX = 0f
    private var toDegreesX = 0f
    private var fromDegreesY = 0f
    private var toDegreesY = 0f
    private var fromDegreesZ = 0f
    private var toDegreesZ = 0f
    private var pivotX = 0f
    private var pivotY = 0f

    private val camera: Camera

    init {
        duration = 280L
        camera = Camera()
    }

    fun setRotationZRange(fromDegrees: Float, toDegrees: Float): Rotate3dAnimation {
        fromDegreesZ = fromDegrees
        toDegreesZ = toDegrees
        return this
    }

    /**
     * At interpolatedTime 0.5, a Z range of 0 to 90 gives 45 degrees. The pre- and
     * post-translations make the view turn about the pivot rather than its top-left corner. Save
     * and restore stop rotations from piling up across frames.
     */
    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val matrix = t.matrix
        camera.save()
        val rotateX = fromDegreesX + (toDegreesX - fromDegreesX) * interpolatedTime
        val rotateY = fromDegreesY + (toDegreesY - fromDegreesY) * interpolatedTime
        val rotateZ = fromDegreesZ + (toDegreesZ - fromDegreesZ) * interpolatedTime

        camera.rotateX(rotateX)
        camera.rotateY(rotateY)
        camera.rotateZ(rotateZ)
        camera.getMatrix(matrix)
        matrix.preTranslate(-pivotX, -pivotY)
        matrix.postTranslate(pivotX, pivotY)
        camera.restore()
    }

    fun setPivot(pivotX: Float, pivotY: Float): Rotate3dAnimation {
        this.pivotX = pivotX
        this.pivotY = pivotY
        return this
    }
}
