/*
 * Builds a scrolling list with one row per game in the more-games config, each row pairing an icon
 * file with the game's name, and plays the chosen enter animation on the list. The data comes from
 * the MoreGames instance, whose app list and icon paths are read by the same index.
 */
package com.common.android.moregame;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.android.moregame.MoreGameBean.AppsBean;
import com.common.android.moregame.moregameanimation.MoreGameAnimation;

import java.util.List;

/**
 * The more-games screen that MoreGames.show starts: the games of the cached more-games config with
 * their downloaded icons. A tap opens the game through its url scheme when it is installed, else
 * its store url. Extras: "or", the requested orientation; "an", a MoreGameAnimation.
 */
public class MoreGamesActivityForJNI extends Activity {
	private static final String TAG = "MoreGamesActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra, the value 0 requests landscape, which is
		// SCREEN_ORIENTATION_LANDSCAPE.
		setRequestedOrientation(getIntent().getIntExtra("or", 0));

		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		MoreGames moreGames = MoreGames.getInstance(this);
		// With no config loaded, the list stays empty.
		List<AppsBean> apps = moreGames.moreGameBean != null ? moreGames.moreGameBean.apps : null;
		if (apps != null) {
			for (int i = 0; i < apps.size(); i++) {
				// The i-th icon path belongs to the i-th app, so both lists must have the same
				// order and length.
				list.addView(row(apps.get(i), moreGames.moreGamesReultBean.IconsPath.get(i)));
			}
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
		scroll.startAnimation(enterAnimation(MoreGameAnimation.value(getIntent().getIntExtra("an", 0))));
	}

	private View row(final AppsBean app, String iconPath) {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		ImageView icon = new ImageView(this);
		// A null path leaves the row without an image.
		if (iconPath != null) {
			icon.setImageBitmap(BitmapFactory.decodeFile(iconPath));
		}
		row.addView(icon);
		TextView name = new TextView(this);
		name.setText(app.name);
		row.addView(name);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(app);
			}
		});
		return row;
	}

	private void open(AppsBean app) {
		boolean installed;
		try {
			// Throws when the bundle id is not installed, which selects the store url below.
			getPackageManager().getPackageInfo(app.bundle_id, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		String target = installed ? app.url_scheme : app.url;
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
		} catch (ActivityNotFoundException e) {
			// The failure is only logged, so a tap with nothing to open does nothing visible.
			Log.w(TAG, "no app opens " + target);
		}
	}

	private static Animation enterAnimation(MoreGameAnimation animation) {
		Animation enter;
		switch (animation) {
		case MGAT_BOUNCE:
			// Slides in from one own height above, with a bounce.
			enter = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
			enter.setInterpolator(new BounceInterpolator());
			break;
		case MGAT_EXPAND:
			// Grows from nothing to full size about the center.
			enter = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		default:
			// Any other animation gets an identity scale, so there is no visible motion.
			enter = new ScaleAnimation(1, 1, 1, 1);
			break;
		}
		// MGAT_NORMAL appears at once; the others take 500 ms.
		enter.setDuration(animation == MoreGameAnimation.MGAT_NORMAL ? 0 : 500);
		return enter;
	}
}
