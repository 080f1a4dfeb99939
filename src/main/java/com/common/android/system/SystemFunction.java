/*
 * A process-wide singleton that wraps one Activity context and offers platform helpers: email and
 * share intents, store links, toasts and alert dialogs, network and screen queries, asset counts,
 * a rate-us flow and a news popup. Most public helpers cast the stored context to Activity and
 * post their work with runOnUiThread, so the context given to the first getInstance(Context) call
 * must be an Activity for them to work. setup or getInstance(Context) has to run before the
 * no-argument getInstance, which otherwise logs and returns null. destroy calls the native
 * teardown and clears the singleton so the next getInstance(Context) builds a new one.
 * platformCode, stored by setup, chooses between Amazon and Google Play store links, and the rated
 * flag is persisted in a private SharedPreferences file.
 */
package com.common.android.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.common.android.PlatformCode;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.internal.R;
import com.common.android.newsblast.ErrorCode;
import com.common.android.newsblast.NewsBean;
import com.common.android.newsblast.NewsBlast;
import com.common.android.newsblast.NewsBlastListener;

import java.io.File;
import java.io.IOException;

public class SystemFunction {
	/**
	 * Name of the private preferences file that holds the rated flag read by isRate().
	 */
	private static final String SP_FLURRY = "sharedPre_flurry";
	private static final int THREADINTERVAL = 5;
	/**
	 * Request code that both picture-sharing methods pass to startActivityForResult, so the
	 * Activity can recognise their results in onActivityResult.
	 */
	public static final int REQ_CODE_SEND = 161;
	public static final String STR_SESSIONS_PLAYED = "Sessions Played";
	protected static final String STR_FLURRT_KEY = "Flurry_Key";
	protected static final String STR_LAUNCHSESSIONS = "launchSessions";
	protected static final String STR_INSTALLATIONTIME = "installationTime";
	/**
	 * Preference key for the rated flag. It is written when the user accepts rating or the dialog
	 * is skipped, and read by isRate().
	 */
	protected static final String STR_ISRATE = "isRate";
	protected static final String STR_ISFIRSTTIME = "isFirstTime";
	protected static final String STR_DAY14 = "day14";
	protected static final String STR_DAY28 = "day28";
	protected static final String STR_DAY1 = "day1";
	protected static final String STR_DAY2 = "day2";
	protected static final String STR_DAY3 = "day3";
	protected static final String STR_DAY7 = "day7";
	protected static final String STR_DAY21 = "day21";

	/**
	 * Broadcast action sent on every showRateUsDialog call, before it decides whether to show the
	 * dialog.
	 */
	public static final String ACTION_INTENT_RATEUS = "com.android.porting.common.rateus";
	public static final String ACTION_LIFR_CIRCLE_FILTER = "com.ssc.broadcast.life_cricle";

	public static final String STR_SNEDERID = "GCM_SenderId";
	public static final String STR_NEWSBLAST_SERVICE = "NewsBlastService";

	/**
	 * Current rate-us dialog, kept so a second show request does not stack another dialog and so
	 * closeRateUsDialog can dismiss it.
	 */
	private AlertDialog rateDialog;
	private boolean isRunning;
	/**
	 * When false, showRateUsDialog skips the dialog, marks the app as rated and opens the store
	 * directly.
	 */
	private boolean bNeedRateUsDlg = true;

	/**
	 * Singleton instance. It is null until getInstance(Context) runs and null again after
	 * destroy().
	 */
	static protected SystemFunction mInstance;
	/**
	 * Store platform compared with PlatformCode.AMAZON and GOOGLEPLAY to build store links. It
	 * stays at the int default of zero when only getInstance(Context) is used.
	 */
	protected int platformCode;
	protected Context mContext;
	/**
	 * Guards initNativeEnv so that nativeInit runs at most once per instance.
	 */
	protected boolean isNativeEnvInitialized;
	/**
	 * In-memory rated flag, always written together with the preference. isRate() reads the
	 * preference, not this field.
	 */
	protected boolean isRate;
	/**
	 * Set by the NewsBlast listener callbacks. While it is true, newsBlast() does nothing.
	 */
	protected boolean isNewsShowing;
	private SharedPreferences sharedPre;

	/**
	 * Opens the preferences file once. Every later read and write uses this handle.
	 */
	protected SystemFunction(Context context) {
		mContext = context;
		isNativeEnvInitialized = false;
		sharedPre = context.getSharedPreferences(SP_FLURRY,
				Context.MODE_PRIVATE);
	}

	private native void nativeInit();

	private native void nativeDestroy();

	/**
	 * Creates the singleton if needed, then stores the platform on it. When an instance already
	 * exists the context argument is ignored, but the platform code is still overwritten.
	 */
	public static SystemFunction setup(Context context, int platform) {
		getInstance(context).platformCode = platform;
		return SystemFunction.getInstance(context);
	}

	/**
	 * Lazily creates the singleton without synchronisation. The context from the first call is
	 * kept for the instance's lifetime, and contexts from later calls are ignored.
	 */
	public static SystemFunction getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SystemFunction(context);
		}
		return mInstance;
	}

	/**
	 * Before any getInstance(Context) or setup call, this only logs an error and returns null, so
	 * callers must initialise first.
	 */
	public static SystemFunction getInstance() {
		if (mInstance == null) {
			Log.e("SystemFunction",
					"error: SystemFunction did not initialize, please call SystemFunction.getInstance(context)");
		}
		return mInstance;
	}

	/**
	 * Only the first call on an instance reaches nativeInit. The flag is set after that call
	 * returns.
	 */
	public void initNativeEnv() {
		if (!isNativeEnvInitialized) {
			nativeInit();
			isNativeEnvInitialized = true;
		}
	}

	/**
	 * Calls the native teardown even if initNativeEnv never ran, then drops the singleton. The
	 * next getInstance(Context) creates an instance whose native state is not yet initialised.
	 */
	public void destroy() {
		nativeDestroy();
		mInstance = null;
	}

	/**
	 * Runs on the calling thread, unlike most helpers here, and opens a chooser for a plain-text
	 * send intent.
	 */
	public void sendMailByIntent(String subject, String emailBody) {
		Intent myIntent = new Intent(Intent.ACTION_SEND);
		myIntent.setType("plain/text");
		myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		myIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
		mContext.startActivity(Intent.createChooser(myIntent,
				mContext.getString(R.string.email_chooser)));
	}

	/**
	 * Shows a non-cancelable message dialog whose only button just closes it. It is posted through
	 * runOnUiThread so it can be called from any thread.
	 */
	public void popAlertDialog(final String message) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(mContext)
						.setMessage(message)
						.setPositiveButton(
								R.string.com_facebook_dialogloginactivity_ok_button,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).setCancelable(false).create().show();
			}
		});
	}

	public void makeToast(final String message) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns the external storage root only when its state is MEDIA_MOUNTED. A read-only mount or
	 * no card falls back to the app's private files directory.
	 */
	public String getSdCardPath() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) ? Environment
				.getExternalStorageDirectory().getAbsolutePath()
				: mContext.getFilesDir().getAbsolutePath();
	}

	public void rating() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				Uri uri;
				// 33: Amazon platform
				if (platformCode == PlatformCode.AMAZON) {
					uri = Uri
							.parse("http://www.amazon.com/gp/mas/dl/android?p="
									+ mContext.getPackageName() + "&showAll=1");
				} else {
					uri = Uri.parse("market://details?id="
							+ mContext.getPackageName());
				}
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					mContext.startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mContext, "unable to find market app",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	}

	public void go2MarketDetail(final String packagename) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				Uri uri;
				if (platformCode == PlatformCode.AMAZON) {
					uri = Uri
							.parse("http://www.amazon.com/gp/mas/dl/android?p="
									+ packagename + "&showAll=1");
				} else {
					uri = Uri.parse("market://details?id=" + packagename);
				}
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					mContext.startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mContext, "unable to find market app",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	}

	public void sendEmailAndAssetPic(final String subject,
			final String message, final String assetName) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				// The body is the message, a newline, then the store link for the current platform
				// from getPackageLink.
				sendIntent.putExtra(Intent.EXTRA_TEXT, message + "\n"
						+ getPackageLink());
				sendIntent.setType("image/*");
				Uri picUri = Uri.parse("content://" + mContext.getPackageName()
						+ ".AssetContentProvider/" + assetName);
				sendIntent.putExtra(Intent.EXTRA_STREAM, picUri);
				try {
					((Activity) mContext).startActivityForResult(
							Intent.createChooser(sendIntent,
									mContext.getString(R.string.email_chooser)),
							REQ_CODE_SEND);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mContext, "There are no clients installed.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void sendEmailAndFilePic(final String subject,
			final String message, final String fileName) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				sendIntent.putExtra(Intent.EXTRA_TEXT, message + "\n"
						+ getPackageLink());
				sendIntent.setType("image/*");

				File file = new File(fileName);
				Uri picUri = Uri.fromFile(file);
				sendIntent.putExtra(Intent.EXTRA_STREAM, picUri);

				try {
					((Activity) mContext).startActivityForResult(
							Intent.createChooser(sendIntent,
									mContext.getString(R.string.email_chooser)),
							REQ_CODE_SEND);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mContext, "There are no clients installed.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Does nothing for a null or empty url. Otherwise it hands the URI to whichever app handles
	 * VIEW for it.
	 */
	public void openUrl(final String url) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					mContext.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Builds a support email addressed to the contact_address resource, with diagnostic lines
	 * appended to the contact_msg text.
	 */
	public void contactUs() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String contacr_msg = mContext.getString(R.string.contact_msg);
				String app_name = "App Name:"
						+ mContext.getString(R.string.app_name) + "\n";
				String android_version = "Android Version:"
						+ SystemInfo.getOSVersion() + "\n";
				String app_version = "App Version:"
						+ SystemInfo.getAppVersion(mContext) + "\n";
				String device_model = "Device:" + SystemInfo.getModel() + "\n";
				// The order is message, app name, device, Android version, then app version, each
				// ending in a newline.
				contacr_msg = contacr_msg + app_name + device_model
						+ android_version + app_version;
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						mContext.getString(R.string.contact_subject));
				emailIntent.putExtra(Intent.EXTRA_TEXT, contacr_msg);
				String[] contacts = { mContext
						.getString(R.string.contact_address) };
				emailIntent.putExtra(Intent.EXTRA_EMAIL, contacts);
				emailIntent.setType("plain/text");
				mContext.startActivity(Intent.createChooser(emailIntent,
						mContext.getString(R.string.email_chooser)));
			}
		});
	}

	/**
	 * Returns true only when there is an active network that reports itself available. With no
	 * active network, info is null and the result is false.
	 */
	public boolean checkNetworkAvailable() {
		boolean result = true;
		ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		result = (info != null && info.isAvailable());
		return result;
	}

	/**
	 * Store link appended to share messages. Amazon gets a full http link, and every other
	 * platform code gets the Play store path without a scheme.
	 */
	private String getPackageLink() {
		String packageLink = null;

		// 33: Amazon platform, any other: Google Play platform
		if (this.platformCode == PlatformCode.AMAZON) {
			packageLink = "http://www.amazon.com/gp/mas/dl/android?p="
					+ mContext.getPackageName();
		} else {
			packageLink = "play.google.com/store/apps/details?id="
					+ mContext.getPackageName();
		}
		return packageLink;
	}

	public boolean isTablet() {
		// Masks the size bits of screenLayout and compares them. LARGE and XLARGE count as tablet
		// while SMALL, NORMAL and UNDEFINED do not, because the size constants rise in that order.
		return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public float densityScale() {
		// For example, 1.0 on mdpi screens and 2.0 on xhdpi screens.
		return mContext.getResources().getDisplayMetrics().density;
	}

	/**
	 * Posts showRateUsDialog to the UI thread, where building and showing the dialog must happen.
	 */
	public void rateUs() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showRateUsDialog();
			}
		});
	}

	public void dismissRateUs() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeRateUsDialog();
			}
		});
	}

	/**
	 * Skips everything when AnalyticsCenter has no instance. The posted task fetches the instance
	 * again when it runs.
	 */
	public void endSession() {
		if (AnalyticsCenter.getInstace() != null) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AnalyticsCenter.getInstace().endSession();
				}
			});
		}
	}

	public void refreshDCIM(String _file) {
		final Uri data = Uri.parse("file://" + _file);
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent scanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				scanIntent.setData(data);
				mContext.sendBroadcast(scanIntent);
			}
		});
	}

	/**
	 * Counts the direct entries under an asset path, where "" means the root. It returns 0 when
	 * listing throws, which callers cannot tell apart from an empty or missing directory.
	 */
	public int listAssetFiles(String path) {
		AssetManager am = mContext.getAssets();
		int ret = 0;
		try {
			ret = am.list(path).length;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int getScreenRotation(){
		// The value is one of Surface.ROTATION_0, 90, 180 or 270, which are 0 to 3, for the
		// default display.
		@SuppressWarnings("deprecation")
		int rotation = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getRotation();
		
		
		
		
		return rotation;
	}

	public void onFlurryEvent(String eventName) {
	}


	
	/**
	 * Dismisses and forgets the dialog only if it is showing. A dialog already closed by its
	 * buttons stays referenced but is not showing, so the next showRateUsDialog builds a fresh
	 * one.
	 */
	public void closeRateUsDialog() {
		if (rateDialog != null && rateDialog.isShowing()) {
			rateDialog.dismiss();
			rateDialog = null;
		}
	}

	/**
	 * Must run on the UI thread. The broadcast goes out first on every call, whichever branch
	 * follows.
	 */
	public void showRateUsDialog() {
		Intent intent= new Intent(ACTION_INTENT_RATEUS);
		mContext.sendBroadcast(intent);
		if (!bNeedRateUsDlg) {
			isRate = true;
			// commit() writes synchronously, so the flag is persisted before the store app takes
			// over.
			sharedPre.edit().putBoolean(STR_ISRATE, isRate).commit();
			String pkg = mContext.getPackageName();
			String uri = "https://play.google.com/store/apps/details?id=" + pkg;
			if (platformCode == PlatformCode.GOOGLEPLAY) {
				uri = "market://details?id=" + pkg;
			} else if (platformCode == PlatformCode.AMAZON) {
				uri = "https://www.amazon.com/gp/mas/dl/android?p=" + pkg;
			}
			openStorePage(uri);
			AnalyticsCenter.getInstace().sendEvent("app", "grading", "OK", -1);
		} else {
			// Prevents a second dialog while one is showing, and replaces a stale dialog that has
			// been dismissed.
			if (rateDialog == null || !rateDialog.isShowing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				LayoutInflater inflater = LayoutInflater.from(mContext);

				final View view = inflater.inflate(R.layout.layout_dialog, null);

				builder.setView(view);
				// Not cancelable, so back presses and outside taps do not close it; only its two
				// buttons do.
				builder.setCancelable(false);

				builder.setPositiveButton(R.string.str_rate,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Same effect as the no-dialog branch: persist the flag, open the
								// store and log OK.
								isRate = true;
								sharedPre.edit()
										.putBoolean(STR_ISRATE, isRate)
										.commit();

								String pkg = mContext.getPackageName();
								String uri = "https://play.google.com/store/apps/details?id="
										+ pkg;
								if (platformCode == PlatformCode.GOOGLEPLAY) {
									uri = "market://details?id=" + pkg;
								} else if (platformCode == PlatformCode.AMAZON) {
									uri = "https://www.amazon.com/gp/mas/dl/android?p="
											+ pkg;
								}
								openStorePage(uri);
								AnalyticsCenter.getInstace().sendEvent("app",
										"grading", "OK", -1);
							}
						});
				// Later only logs Cancel and stores nothing, so the next call shows the dialog
				// again.
				builder.setNegativeButton(R.string.str_later,
						new DialogInterface.OnClickListener() {

							@SuppressWarnings("deprecation")
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AnalyticsCenter.getInstace().sendEvent("app",
										"grading", "Cancel", -1);
							}
						});

				rateDialog = builder.create();
				rateDialog.show();
			}
		}
	}

	/** Opens the rate-us store page, or tells the user no store app can open it. */
	private void openStorePage(String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(uri));
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, "unable to find market app", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads the persisted flag, so the value survives restarts. It stays false until the user
	 * accepts rating or the dialog is skipped.
	 */
	public boolean isRate() {
		return sharedPre.getBoolean(STR_ISRATE, false);
	}

	/**
	 * Starts a NewsBlast on the UI thread unless one is showing. isNewsShowing turns true only
	 * when a message arrives, and false on close, error or redirect.
	 */
	public void newsBlast() {
		if (!isNewsShowing) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					NewsBlast news = new NewsBlast((Activity) mContext,
							platformCode);
					news.registerListener(new NewsBlastListener() {
						@Override
						public void onRedirectAndClose() {
							isNewsShowing = false;
						}

						@Override
						public void onMessage(NewsBean message) {
							isNewsShowing = true;
						}

						@Override
						public void onError(ErrorCode code) {
							isNewsShowing = false;
						}

						@Override
						public void onClose() {
							isNewsShowing = false;
						}
					});
					news.continueNews();
					news.doNewsBlast_always();
				}
			});
		}
	}

	/**
	 * Passing false makes later showRateUsDialog calls go straight to the store without asking.
	 */
	public void setNeedRateUsDlg(boolean bNeed) {
		bNeedRateUsDlg = bNeed;
	}
}
