/*
 * Builds a perspective turn of a view for each frame. applyTransformation interpolates the angle,
 * has the Camera push the view back along Z and rotate it about Y, then copies the result into the
 * frame's matrix. The Camera is created in initialize, which the framework calls before any frame.
 */
package com.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the Y axis through (centerX, centerY), from fromDegrees to toDegrees. depthZ
 * pushes the view away from the viewer by that distance at the start, easing back to 0 at the end.
 */
public class Rotate3dAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depthZ;
	private Camera camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees,
			float centerX, float centerY) {
		this(fromDegrees, toDegrees, centerX, centerY, 0);
	}

	public Rotate3dAnimation(float fromDegrees, float toDegrees,
			float centerX, float centerY, float depthZ) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The angle grows linearly with interpolatedTime, so a turn from 0 to 90 is at 45 degrees
		// halfway through.
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		camera.save();
		// The depth shrinks as the animation runs: depthZ 300 at 0.25 gives 225, and it reaches 0
		// at the end.
		camera.translate(0.0f, 0.0f, depthZ * (1.0f - interpolatedTime));
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the pivot to the origin first and back afterwards makes the turn happen about
		// (centerX, centerY) instead of the view's top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
