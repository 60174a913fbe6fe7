/*
 * Declares an Animation subclass that adds no fields or overrides.
 */
package com.elrezo.check.activities;

import android.view.animation.Animation;

public class ProgressAnimation extends Animation{
}
