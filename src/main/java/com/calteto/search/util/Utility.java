package com.calteto.search.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Connection, toast and location helpers shared by the screens.
 */
public class Utility {

	Context context;

	public Utility(Context context) {
		this.context = context;
	}

	public boolean isInternetAvailable() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// There is no active network when info is null, for example in airplane mode.
		return info != null && info.isConnected();
	}

	public void MakeToast(int resId) {
		MakeToast(context.getResources().getString(resId));
	}

	/** Shows the toast on the main thread, so background tasks may call it too. */
	public void MakeToast(final String text) {
		// Posted even on the main thread, so the toast appears only after the current work
		// returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/** The newest last known location over the device's providers; null when there is none. */
	public Location getLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// Passing false lists disabled providers too, and their last fix may still be the newest.
		for (String provider : manager.getProviders(false)) {
			Location location = manager.getLastKnownLocation(provider);
			// Only the fix time counts, not accuracy. On a tie, the provider listed first wins.
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}
}
