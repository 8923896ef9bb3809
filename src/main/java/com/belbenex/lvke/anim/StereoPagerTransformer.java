package com.belbenex.lvke.anim;

import android.view.View;

import com.belbenex.lvke.view.BaseTransformer;

/**
 * Rotates pages around the Y axis like the faces of a cube.
 */
public class StereoPagerTransformer extends BaseTransformer {

	private static final float MAX_ROTATE_Y = 90f;

	@Override
	protected void onTransform(View view, float position) {
		view.setPivotY(view.getHeight() / 2);
		if (position < -1f) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setPivotX(0);
			view.setRotationY(MAX_ROTATE_Y);
		} else if (position <= 0) { // [-1,0]
			
			// The left page hinges on its right edge and the right page on its left edge, so both
			// turn about the shared seam like cube faces.
			view.setPivotX(view.getWidth());
			// Rotation is proportional to the offset: position -0.5 gives -45 degrees.
			view.setRotationY(position * MAX_ROTATE_Y);
		} else if (position <= 1) { // (0,1]
			
			// Position 0.5 gives +45 degrees about the left edge.
			view.setPivotX(0);
			view.setRotationY(position * MAX_ROTATE_Y);
		} else {
			// This page is way off-screen to the right.
			view.setPivotX(0);
			view.setRotationY(MAX_ROTATE_Y);
		}
	}

}
