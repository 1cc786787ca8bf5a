// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.layers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCTouchDelegateProtocol;

/**
 * A window-sized node that can take touches (through CCTouchDispatcher, while it is in the running scene)
 * and the accelerometer (from the device's SensorManager, likewise).
 */
public class CCLayer extends CCNode implements CCTouchDelegateProtocol, SensorEventListener {
    protected boolean isTouchEnabled_;
    protected boolean isAccelerometerEnabled_;

    public static CCLayer node() {
        return new CCLayer();
    }

    protected CCLayer() {
        setRelativeAnchorPoint(false);
        setAnchorPoint(0.5f, 0.5f);
        setContentSize(CCDirector.sharedDirector().winSize());
    }

    public boolean isTouchEnabled() {
        return isTouchEnabled_;
    }

    public void setIsTouchEnabled(boolean enabled) {
        if (isTouchEnabled_ == enabled)
            return;
        isTouchEnabled_ = enabled;
        if (isRunning_) {
            if (enabled)
                registerWithTouchDispatcher();
            else
                CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        }
    }

    /** Standard delegate at priority 0; subclasses may register otherwise. */
    protected void registerWithTouchDispatcher() {
        CCTouchDispatcher.sharedDispatcher().addDelegate(this, 0);
    }

    public boolean isAccelerometerEnabled() {
        return isAccelerometerEnabled_;
    }

    public void setIsAccelerometerEnabled(boolean enabled) {
        if (isAccelerometerEnabled_ == enabled)
            return;
        isAccelerometerEnabled_ = enabled;
        if (isRunning_) {
            if (enabled)
                registerAccelerometer();
            else
                unregisterAccelerometer();
        }
    }

    private SensorManager sensorManager() {
        return CCDirector.theApp == null ? null
                : (SensorManager) CCDirector.theApp.getSystemService(Context.SENSOR_SERVICE);
    }

    private void registerAccelerometer() {
        SensorManager sm = sensorManager();
        if (sm != null)
            sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    private void unregisterAccelerometer() {
        SensorManager sm = sensorManager();
        if (sm != null)
            sm.unregisterListener(this);
    }

    @Override
    public void onEnter() {
        if (isTouchEnabled_)
            registerWithTouchDispatcher();
        super.onEnter();
        if (isAccelerometerEnabled_)
            registerAccelerometer();
    }

    @Override
    public void onExit() {
        if (isTouchEnabled_)
            CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        if (isAccelerometerEnabled_)
            unregisterAccelerometer();
        super.onExit();
    }

    public boolean ccTouchesBegan(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesEnded(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesCancelled(MotionEvent event) {
        return false;
    }

    public void ccAccelerometerChanged(float accelX, float accelY, float accelZ) {
    }

    public void onSensorChanged(SensorEvent event) {
        if (event.values != null && event.values.length >= 3)
            ccAccelerometerChanged(event.values[0], event.values[1], event.values[2]);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
