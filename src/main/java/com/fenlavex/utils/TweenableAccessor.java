/*
 * Lets a tween engine read and write a Tweenable: getValues copies x, y or both into the engine's
 * array and returns how many values it wrote, and setValues writes tweened values back under the
 * same type code.
 */
package com.fenlavex.utils;

import aurelienribon.tweenengine.TweenAccessor;

public class TweenableAccessor implements TweenAccessor<Tweenable> {
    public static final int X = 0, Y = 1, XY = 2;

    @Override
    public int getValues(Tweenable target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case X:
                returnValues[0] = target.getX();
                return 1;
            case Y:
                returnValues[0] = target.getY();
                return 1;
            case XY:
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                return 2;
            default:
                // An unknown type reports -1 here and is ignored by setValues.
                return -1;
        }
    }

    @Override
    public void setValues(Tweenable target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case X:
                target.setX(newValues[0]);
                break;
            case Y:
                target.setY(newValues[0]);
                break;
            case XY:
                target.set(newValues[0], newValues[1]);
                break;
        }
    }
}
