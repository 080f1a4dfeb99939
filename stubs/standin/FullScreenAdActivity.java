/*
 * The screen in which a stand-in ad network shows a full-screen ad (each network has its own
 * subclass, as the real SDKs have their own activities): a plain placeholder of the network's
 * colour. It tells the ad when it is shown, tapped and closed.
 */
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class FullScreenAdActivity extends Activity {

	public interface Ad {
		void onShown(FullScreenAdActivity screen);

		void onClicked();

		void onClosed();
	}

	private static final Map<Long, Ad> ADS = new HashMap<Long, Ad>();
	private static long nextId;

	private Ad ad;

	public static void start(Context context, Class<? extends FullScreenAdActivity> screen, int color, String label, Ad ad) {
		long id = ++nextId;
		ADS.put(id, ad);
		Intent intent = new Intent(context, screen).putExtra("ad", id).putExtra("color", color).putExtra("label", label);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ad = ADS.remove(getIntent().getLongExtra("ad", -1));
		if (ad == null) {
			finish();
			return;
		}
		View view = StandInAds.placeholder(this, getIntent().getIntExtra("color", Color.DKGRAY), getIntent().getStringExtra("label"));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.onClicked();
			}
		});
		setContentView(view);
		ad.onShown(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ad != null && isFinishing()) {
			ad.onClosed();
		}
	}
}
