/*
 * Declares an Activity subclass that adds nothing to Activity's own behaviour.
 */
package com.common.android.ads;

import android.app.Activity;

public class RewardedIntentActivity extends Activity {

}
