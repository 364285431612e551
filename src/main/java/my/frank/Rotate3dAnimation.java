package my.Frank;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis through (centerX, centerY), from fromDegrees to
 * toDegrees, as the main screen's flip between the month and day views does. While turning, the
 * view is pushed back along Z by up to depthZ: reverse pushes it away as time goes on (first half
 * of a flip), otherwise it comes forward. With backFace the angle is taken past 180 degrees, so a
 * view turned from 90 to 180 shows its front rather than a mirror image.
 */
public class Rotate3dAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depthZ;
    private final boolean reverse;
    private final boolean backFace;
    private Camera camera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
        this(fromDegrees, toDegrees, centerX, centerY, depthZ, reverse, false);
    }

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse, boolean backFace) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.reverse = reverse;
        this.backFace = backFace;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        if (backFace) {
            degrees -= 180.0f;
        }
        final Matrix matrix = t.getMatrix();
        camera.save();
        if (reverse) {
            camera.translate(0.0f, 0.0f, depthZ * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, depthZ * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
