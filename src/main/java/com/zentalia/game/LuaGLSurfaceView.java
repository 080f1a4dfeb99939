package com.zentalia.game;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class LuaGLSurfaceView extends Cocos2dxGLSurfaceView
{
	/**
	 * Uses an RGB565 config without alpha, with a 24-bit depth and 8-bit stencil buffer.
	 * 
	 * @param context Current context.
	 */
	public LuaGLSurfaceView(Context context)
	{  
		super(context);
		// Values are red, green, blue, alpha, depth and stencil sizes in bits: RGB565, no alpha,
		// 24-bit depth, 8-bit stencil.
		setEGLConfigChooser(5, 6, 5, 0, 24, 8);
	}            
}
