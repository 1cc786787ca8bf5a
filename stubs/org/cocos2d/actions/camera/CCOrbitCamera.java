// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.actions.camera;

/** A timed action: the orbit's parameters are kept, nothing is drawn. */
public class CCOrbitCamera extends CCCameraAction {
    private final float radius, deltaRadius, angleZ, deltaAngleZ, angleX, deltaAngleX;

    public static CCOrbitCamera action(float t, float radius, float deltaRadius, float angleZ, float deltaAngleZ,
                                       float angleX, float deltaAngleX) {
        return new CCOrbitCamera(t, radius, deltaRadius, angleZ, deltaAngleZ, angleX, deltaAngleX);
    }

    protected CCOrbitCamera(float t, float radius, float deltaRadius, float angleZ, float deltaAngleZ,
                            float angleX, float deltaAngleX) {
        super(t);
        this.radius = radius;
        this.deltaRadius = deltaRadius;
        this.angleZ = angleZ;
        this.deltaAngleZ = deltaAngleZ;
        this.angleX = angleX;
        this.deltaAngleX = deltaAngleX;
    }

    @Override
    public CCOrbitCamera copy() {
        return new CCOrbitCamera(duration, radius, deltaRadius, angleZ, deltaAngleZ, angleX, deltaAngleX);
    }

    @Override
    public CCOrbitCamera reverse() {
        return new CCOrbitCamera(duration, radius + deltaRadius, -deltaRadius, angleZ + deltaAngleZ, -deltaAngleZ,
                angleX + deltaAngleX, -deltaAngleX);
    }
}
