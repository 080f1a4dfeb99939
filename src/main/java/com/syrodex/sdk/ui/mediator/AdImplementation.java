/*
 * Common contract that lets an ad host create, load, show and destroy a creative without knowing
 * its format.
 */
package com.syrodex.sdk.ui.mediator;

import android.view.View;

/**
 * This is based on the strategy Pattern.
 */
public interface AdImplementation {

    public View createAdView();

    public void load();

    public void show();

    public void destroy();

    public boolean allowBackPress();

}
