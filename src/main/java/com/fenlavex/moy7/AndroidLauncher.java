/*
 * Hosts the libGDX game inside an Android activity and answers the game's Communicator calls for
 * ads, billing, permissions, dialogs, toasts, notifications, orientation and review prompts.
 * onCreate starts a consent check that brings up the Mobile Ads SDK once ads may be requested,
 * then stacks the game view and a top-anchored adaptive banner in one RelativeLayout. Billing
 * connects only after the game calls postConstruct. A successful connection queries owned
 * purchases and product prices, and each purchase is matched to a position in IAB.PRODUCT_ID,
 * granted on the render thread and acknowledged. Game callbacks arrive through runOnUiThread or
 * Gdx.app.postRunnable, depending on the call.
 */
package com.fenlavex.moy7;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.interfaces.ConfirmInterface;
import com.fenlavex.misc.Language;
import com.fenlavex.utils.shop.IAB;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class AndroidLauncher extends AndroidApplication implements Communicator {
	/**
	 * Game instance created in onCreate; loadBanner and showBanners check its adsRemoved flag
	 * before doing any banner work.
	 */
	Main main;
	RelativeLayout.LayoutParams admobBannerParams;
	AdView bannerView;
	RelativeLayout layout;
	/**
	 * Surface returned by initializeForView; confirm posts to it so dialogs are built on the UI
	 * thread.
	 */
	View gameView;

	/**
	 * Null until a load succeeds, after a failed load, and from the moment an ad is shown, so
	 * showInterstitial is a no-op in those windows.
	 */
	private InterstitialAd interstitial;
	static final String ADMOB_BANNER_ID = "ca-app-pub-0000000000000000/0000000001";

	private BillingClient billingClient;
	/**
	 * Set by postConstruct; until then onResume skips banner resume and billing work, because the
	 * client has not been connected yet.
	 */
	private boolean gameInitialized;
	private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
	private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 60L * 15L;
	/**
	 * Current billing reconnect delay: 1000 ms, doubled after each failure and capped at 15
	 * minutes, e.g. 1000, 2000, 4000 … 512000, then 900000 instead of 1024000.
	 */
	private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
	static final String ADMOB_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000002";
	/**
	 * Tracks whether bannerView is in the layout; it starts true because onCreate adds the view,
	 * and showBanners returns early on an unchanged value so the view is not added twice.
	 */
	boolean displayBannerAds = true;

	private ConsentInformation consentInformation;
	private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

	/**
	 * Passed to the ads request configuration as test device IDs.
	 */
	static final String testDevices[] = {
			"37A6BA99490A90270338DF9E63D7D0C4",
			"AD2CDCFE72DC1DA93B5AB405BBCC1C7B",
			"4D5D8D5B4683117B8C92F553AD6DCDF8",
			"DBBEAB4E43A6D95AEACF2E368F4C50B5",
			"26A67047F3F751F4B6598A27F1B52B06",
			"A78EDD4DA7E2CCC84DB0BB07199D41D5",
			"8E513CF79F1D295CB23DE36AAB91849A",
			"A5E29EF20D122E2FA4645D7E825BBE68"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);

		MultiDex.install(this);

		// Asks for consent info with the under-age tag; on success the form is loaded and shown
		// only if the SDK reports one is required.
		ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(true).build();
		this.consentInformation = UserMessagingPlatform.getConsentInformation(this);
		this.consentInformation.requestConsentInfoUpdate(this, params, () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(AndroidLauncher.this, loadAndShowError -> {
			// Consent has been gathered.
			if (loadAndShowError != null) {
				Log.w("ContentValues", String.format("%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
			}
			// Form errors are only logged; ads still start whenever the resulting consent state
			// allows requests.
			if (AndroidLauncher.this.consentInformation.canRequestAds()) {
				initializeMobileAdsSdk();
			}
		}), requestConsentError -> Log.w("ContentValues", String.format("%s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage())));

		// Uses the consent state already stored on the device, so ads can start without waiting
		// for the asynchronous update above.
		if (this.consentInformation.canRequestAds()) {
			initializeMobileAdsSdk();
		}
		// Built but not connected here; connecting waits for postConstruct. Pending purchases are
		// delivered but skipped by handlePurchase until their state is PURCHASED.
		billingClient = BillingClient.newBuilder(this)
				.setListener(purchasesUpdatedListener)
				.enablePendingPurchases()
				.build();

		layout = new RelativeLayout(this);
		main = new Main(this);


		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.maxSimultaneousSounds = 8;
		config.useImmersiveMode = true;
		// initializeForView returns the game surface as a View instead of setting it as content,
		// so it can share the layout with the banner.
		gameView = initializeForView(main, config);

		admobBannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		admobBannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		admobBannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bannerView = new AdView(this);
		bannerView.setAdUnitId(ADMOB_BANNER_ID);
		// Adaptive size fitted to the full screen width, computed by getAdSize.
		bannerView.setAdSize(getAdSize());

		// The game view is added first so the banner, added after it, is drawn on top of it.
		layout.addView(gameView);
		layout.addView(bannerView, admobBannerParams);
		layout.setKeepScreenOn(true);
		setContentView(layout);

	}

	/**
	 * The child-directed tag and test devices are set before initialize so they apply to every
	 * later request; the first interstitial is then preloaded.
	 */
	private void initializeMobileAdsSdk() {
		List<String> testDeviceIds = Arrays.asList(testDevices);
		RequestConfiguration configuration =
				new RequestConfiguration.Builder()
						.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
						.setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);

		MobileAds.initialize(this);
		loadInterstitialAd();
	}

	@Override
	public void postConstruct() {
		// Marks the game ready before the first billing connection, so later onResume calls may
		// query or reconnect.
		gameInitialized = true;
		connectToBillingClient();
	}

	void loadInterstitialAd() {
		// Loads asynchronously; a loaded ad gets interstitialCallback, which reloads after
		// dismissal, so at most one ad is held. After a failed load the next attempt comes only
		// from initializeMobileAdsSdk or a dismissal.
		InterstitialAd.load(this,ADMOB_INTERSTITIAL_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
				AndroidLauncher.this.interstitial = interstitialAd;
				AndroidLauncher.this.interstitial.setFullScreenContentCallback(interstitialCallback);
			}

			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				AndroidLauncher.this.interstitial = null;
			}
		});
	}

	@Override
	public void scanFile(String path) {
		// Tells the media scanner about the file as a PNG so it is indexed in the media store; the
		// null callback means completion is not reported.
		MediaScannerConnection.scanFile(this, new String[]{path}, new String[]{"image/png"}, null);
	}
	/**
	 * Request code that ties the microphone request to its result in onRequestPermissionsResult.
	 */
	private static final int PERM_MIC = 48939593;

	@Override
	public void requestPermission(int type) {
		// The type argument is not consulted; RECORD_AUDIO is requested, and only when it is not
		// already granted.
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERM_MIC);
		}
	}

	@Override
	public boolean gotPermission(int type) {
		String perm = Manifest.permission.RECORD_AUDIO;
		// Type 0 checks the microphone and any other value checks storage writes, e.g.
		// gotPermission(1) reports WRITE_EXTERNAL_STORAGE.
		if(type != 0) perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		return ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PERM_MIC) {
			// An empty results array means the request was interrupted; only an explicit grant
			// notifies the game.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission Granted
				runOnUiThread(() -> {
					// Any exception from the call chain, such as a null along the way before the
					// game is set up, is swallowed so a permission result cannot crash the
					// activity.
					try {
						main.g.mainRoom.gameRoom.onMicPermissionGranted();
					} catch (Exception ignored) {
					}
				});
			}
		}
	}

	@Override
	public void showInterstitial() {
		runOnUiThread(() -> {
			// With no ad ready the call does nothing, and the game then gets no
			// OnInterstitialClosed either.
			if(interstitial != null) {
				interstitial.show(AndroidLauncher.this);
			}
		});
	}

	@Override
	public void loadBanner() {
		if (main.adsRemoved) return;
		loadBannerAd();
	}

	@Override
	public void showBanners(boolean show) {
		// The game is told the requested state before the early returns, so it records the request
		// even when the view is left alone.
		main.setShowBanners(show);
		if (main.adsRemoved) return;
		if (show == displayBannerAds) return;
		displayBannerAds = show;
		runOnUiThread(() -> {
			if (show) {
				// The same view is re-added with the saved params so it returns to the top, then a
				// fresh ad is requested.
				layout.addView(bannerView, admobBannerParams);
				loadBannerAd();
			} else {
				// Only removed, not destroyed: the same view is added again when banners return.
				if (bannerView != null) {
					layout.removeView(bannerView);
				}
			}
		});
	}

	void loadBannerAd() {
		// AdView calls must run on the UI thread, and this method can be reached from game code
		// through loadBanner.
		runOnUiThread(() -> bannerView.loadAd(new AdRequest.Builder().build()));
	}

	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Width in dp, truncated: 1080 px at density 2.75 gives 392.
		int adWidth = (int) (widthPixels / density);

		// Get adaptive banner for orientation and width.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	FullScreenContentCallback interstitialCallback = new FullScreenContentCallback() {
		@Override
		public void onAdShowedFullScreenContent() {
			// Cleared as soon as the ad is on screen so it cannot be shown a second time.
			interstitial = null;
		}

		@Override
		public void onAdDismissedFullScreenContent() {
			// The replacement load starts before the game is told the ad closed; the notice runs
			// on the UI thread.
			loadInterstitialAd();
			runOnUiThread(() -> main.g.OnInterstitialClosed());
		}
	};

	@Override
	public void setOrientation(boolean vertical) {
		int o;
		if(vertical) {
			// Compared below to skip a request when already in the target orientation.
			o = Configuration.ORIENTATION_PORTRAIT;
		}
		else {
			o = Configuration.ORIENTATION_LANDSCAPE;
		}
		// Avoids a new request when the configuration already matches the target.
		if(getResources().getConfiguration().orientation == o) return;
		// Portrait is locked to one direction, while the sensor landscape mode allows either
		// landscape side.
		if(vertical) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	@Override
	public void confirm(final ConfirmInterface ci, String message, String title) {
		// Built on the UI thread; the yes and no callbacks also run there, and each button closes
		// the dialog after its callback.
		gameView.post(() -> {
			AlertDialog.Builder builder = new AlertDialog.Builder(AndroidLauncher.this, android.R.style.Theme_DeviceDefault_Dialog);
			builder.setMessage(message);
			builder.setTitle(title);
			builder.setPositiveButton(Language.YES, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ci.yes();
					dialog.cancel();
				}
			});
			builder.setNegativeButton(Language.NO, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ci.no();
					dialog.cancel();
				}
			});
			builder.create();
			builder.show();
		});
	}

	@Override
	public void openURL(String url) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Any failure, such as no app handling the URI, is ignored, and the game gets no
			// signal that the link did not open.
			startActivity(i);
		}
		catch(Exception ignored) {}
	}

	@Override
	public String getPackage() {
		// Returns the Java package of this class, which is not necessarily the application ID.
		return this.getClass().getPackage().getName();
	}

	@Override
	public void showToast(final String toast, final boolean longPeriod) {
		runOnUiThread(() -> Toast.makeText(AndroidLauncher.this, toast, (longPeriod ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show());
	}

	@Override
	public void setNotification(String title, String text, int minutes) {
		Log.d("Fenlavex", "Set notification in " + minutes + " minutes");
		Calendar cal = Calendar.getInstance();
		// Fire time is local now plus the minutes, e.g. 30 at 14:10 gives 14:40.
		cal.add(Calendar.MINUTE, minutes);
		Intent intent = new Intent(AndroidLauncher.this, AlarmReceiver.class);
		intent.putExtra("title", title);
		intent.putExtra("text", text);
		// With the fixed request code, FLAG_UPDATE_CURRENT makes a later call reuse the same
		// PendingIntent with new extras, so setting the alarm replaces the earlier one instead of
		// adding a second. FLAG_IMMUTABLE is added only on API 23 and up, where it exists.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags = flags | PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent alarmIntent = PendingIntent.getBroadcast(AndroidLauncher.this, 6548466, intent, flags);
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP fires on wall-clock time and can wake the device; set is inexact on newer API
		// levels, so delivery may be deferred.
		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
	}

	@Override
	public void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		try {
			// Removes a shown notification by AlarmReceiver.NOTIF_ID; any failure is ignored.
			notificationManager.cancel(AlarmReceiver.NOTIF_ID);
		}
		catch(Exception e) {
			//notification failed to cancel
		}


		//Cancel alarm
		Intent intent = new Intent(AndroidLauncher.this, AlarmReceiver.class);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags = flags | PendingIntent.FLAG_IMMUTABLE;
		}
		// Same component, request code and flags as in setNotification, so this matches the
		// scheduled PendingIntent; extras are not part of that match, so the alarm is cancelled
		// whatever text it carries.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(AndroidLauncher.this, 6548466, intent, flags);
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		try {
			alarmManager.cancel(alarmIntent);
		}
		catch (Exception ignored) {}
	}

	@Override
	public String getLanguage() {
		// Two- or three-letter ISO language code such as "en", without the region.
		return Locale.getDefault().getLanguage();
	}

	@Override
	public void askForReview() {
		ReviewManager manager = ReviewManagerFactory.create(this);
		// The review flow launches only if requesting review info succeeds; the game is notified
		// on the render thread only when the launch succeeds, so any failure leaves it without a
		// callback.
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				// We can get the ReviewInfo object
				ReviewInfo reviewInfo = task.getResult();
				Task<Void> flow = manager.launchReviewFlow(AndroidLauncher.this, reviewInfo);
				flow.addOnSuccessListener(aVoid -> {
					// The flow has finished. The API does not indicate whether the user
					// reviewed or not, or even whether the review dialog was shown. Thus, no
					// matter the result, we continue our app flow.
					Gdx.app.postRunnable(() -> main.g.onCompletedReviewPrompt());
				});
			}
		});
	}

	@Override
	public int getAPI() {
		return Build.VERSION.SDK_INT;
	}

	@Override
	public void onPause() {
		// The ad is paused before the activity pauses.
		if (bannerView != null) bannerView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Before postConstruct the billing client has never been connected, so all resume work
		// waits for the game.
		if (!gameInitialized) return;
		if (bannerView!= null) bannerView.resume();
		if (billingClient != null) {
			// When ready, owned purchases are queried again so purchases completed outside the app
			// are picked up; when disconnected, a reconnect starts; connecting or closed states
			// are left alone.
			if (billingClient.isReady()) {
				billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, purchasesResponseListener);
			} else if (billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
				billingClient.startConnection(billingClientStateListener);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bannerView != null) bannerView.destroy();
		if (billingClient != null) {
			billingClient.endConnection();
		}
	}

	//IN APP ITEMS
	List<SkuDetails> skuDetailsList = new ArrayList<>();
	/**
	 * Queries one-time product details for every ID in IAB.PRODUCT_ID. The list is replaced only
	 * on an OK response, so a failed query keeps the old entries, which are empty at start.
	 * getProductDetails and purchaseItem read it by position.
	 */
	void getAvailableProducts () {
		List<String> skuList = new ArrayList<>(Arrays.asList(IAB.PRODUCT_ID));

		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		billingClient.querySkuDetailsAsync(params.build(),
				(billingResult, skuDetails) -> {
					// Process the result.
					int responseCode = billingResult.getResponseCode();
					if (responseCode == BillingClient.BillingResponseCode.OK) {
						skuDetailsList = skuDetails;
					}
				});
	}

	/**
	 * Receives the results of launchBillingFlow; a failed or cancelled flow, or a null list,
	 * grants nothing.
	 */
	PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
				&& purchases != null) {
			for (Purchase purchase : purchases) {
				handlePurchase(purchase);
			}
		} else {
			billingResult.getResponseCode();
		}
	};

	BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
		@Override
		public void onBillingServiceDisconnected() {
			// A dropped connection is retried later instead of failing the pending calls here.
			retryBillingServiceConnectionWithExponentialBackoff();
		}

		@Override
		public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				// The billing client is ready. You can query purchases here.
				reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
				billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, purchasesResponseListener);
				getAvailableProducts();
			} else {
				// The billing client is not ready. You can attempt to reconnect here.
				retryBillingServiceConnectionWithExponentialBackoff();
			}
		}
	};

	void handlePurchase(final Purchase purchase) {
		// Pending purchases return here without acknowledgment and are handled when a later query
		// or update reports them as PURCHASED.
		if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
			//Purchase is Pending. Please complete payment to continue.
			return;
		}
		// Purchase retrieved from BillingClient#queryPurchasesAsync or your PurchasesUpdatedListener.

		//Check if purchase item is found in the list of our products
		final ArrayList<String> skus = purchase.getSkus();
		int itemIndex = -1;
		for (int x=0; x<IAB.PRODUCT_ID.length; x++) {
			// Only the first SKU of the purchase is compared; its position becomes the item index,
			// e.g. a match at IAB.PRODUCT_ID[2] yields 2.
			if (IAB.PRODUCT_ID[x].equals(skus.get(0))) {
				itemIndex = x;
				break;
			}
		}
		final int index = itemIndex;
		// Every resume query and setup runs this again for owned items, so onItemPurchased can be
		// called again for the same purchase; an unknown SKU grants nothing but is still
		// acknowledged.
		if (index > -1) {
			// Grant entitlement to the user.
			Gdx.app.postRunnable(() -> {
				main.onItemPurchased(index);
				//Check if AdsRemoved
				main.setAdsRemoved();
			});
		}
		// Acknowledge the purchase if it hasn't already been acknowledged.
		if (!purchase.isAcknowledged()) {
			AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
			AcknowledgePurchaseParams acknowledgePurchaseParams =
					builder.setPurchaseToken(purchase.getPurchaseToken()).build();
			billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
		}
	}

	AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
		@Override
		public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
		}
	};

	private void retryBillingServiceConnectionWithExponentialBackoff() {
		// Schedules the retry after the current delay, then doubles the delay for the next
		// failure, capped at 15 minutes.
		handler.postDelayed(
				this::connectToBillingClient,
				reconnectMilliseconds);
		reconnectMilliseconds = Math.min(reconnectMilliseconds * 2,
				RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
	}

	PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
		@Override
		public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
			// Each returned purchase goes through handlePurchase, so ownership is granted again on
			// every successful query.
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				// Process the result.
				for (Purchase purchase: list) {
					handlePurchase(purchase);
				}
			} else {
				billingResult.getResponseCode();
			}
		}
	};

	private void connectToBillingClient() {

		billingClient.startConnection( billingClientStateListener);
	}

	@Override
	public String getProductDetails(int index) {
		// A reconnect is triggered if the client is not ready, but the answer comes at once from
		// the cached list. "No internet" covers both an empty list and an index past the end, e.g.
		// index 3 with three entries.
		if (!billingClient.isReady()) {
			billingClient.startConnection(billingClientStateListener);
		}
		if (skuDetailsList.isEmpty() || skuDetailsList.size() <= index) return "No internet";
		return skuDetailsList.get(index).getPrice();
	}

	@Override
	public void purchaseItem(int index) {
		// Only emptiness is checked, so callers must pass an index within skuDetailsList.
		if (skuDetailsList.isEmpty()) {
			return;
		}
		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				.setSkuDetails(skuDetailsList.get(index))
				.build();
		// The response code is discarded; the purchase outcome arrives through
		// purchasesUpdatedListener.
		billingClient.launchBillingFlow(this, billingFlowParams).getResponseCode();
	}
}
