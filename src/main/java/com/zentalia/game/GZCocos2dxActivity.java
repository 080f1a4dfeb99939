package com.zentalia.game;

import android.content.Intent;

import com.common.android.iap.SSCIAPHelper;
import com.common.android.moregame.MoreGamesJni;
import com.common.android.system.SystemFunction;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity base: it creates and registers with the native side the SDK objects that
 * the game's native code calls (system functions, more games, in-app purchase), hands purchase
 * results to the billing helper and undoes the registrations when it is destroyed.
 */
public abstract class GZCocos2dxActivity extends Cocos2dxActivity {

	protected SSCIAPHelper mIAPHelper;

	/** The store code: 32 Google Play, 33 Amazon. */
	public abstract int getPlatformCode();

	public abstract boolean getDebugMode();

	public abstract boolean enableEvent();

	protected void setupNativeEnvironment() {
		SystemFunction.setup(this, getPlatformCode()).initNativeEnv();
		MoreGamesJni.setup(this, getPlatformCode());

		SSCIAPHelper.platformCode = getPlatformCode();
		mIAPHelper = new SSCIAPHelper(this);
		mIAPHelper.setDebugMode(getDebugMode());
		mIAPHelper.initIAP();
		mIAPHelper.initNativeEnv();
		mIAPHelper.onStartSetupBilling();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mIAPHelper != null && mIAPHelper.mHelper != null) {
			mIAPHelper.mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().destroy();
		}
		if (mIAPHelper != null) {
			mIAPHelper.destory();
		}
		super.onDestroy();
	}
}
