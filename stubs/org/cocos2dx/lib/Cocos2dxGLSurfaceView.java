/*
 * Stand-in for the cocos2d-x engine's GL view (the engine is not in this repository). It has no
 * renderer: rendering is the engine's.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}
}
