/*
 * Holds static settings and mutable state that screens read and write directly instead of passing
 * values to each other. The addresses built from offersServer and appPackage are composed once,
 * when the class loads, so reassigning offersServer later leaves privacyPolicyUrl as it was. The
 * offers grid fills the offer fields when a card is tapped, and the interstitial is created once
 * and kept here so any screen can reach it.
 */
package global.mytalktimerecharge;

import android.app.Activity;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import adnetwork.BannerView;
import adnetwork.InterstitialAd;

/* Settings and state that the screens share */
public class AppConfig {

    // backend base addresses
    public static String offersServer = "http://www.offers-server.example/";
    public static String rewardsHost = "http://www.rewards-host.example/";

    public static String appPackage = "global.mytalktimerecharge";
    public static String appTitle = "Recharge Wallet";
    public static String marketUrl = "market://details?id=" + appPackage;
    public static String privacyPolicyUrl = offersServer + "privacy_policy.html";
    public static String interstitialAdUnitId = "interstitial";

    // this device's id, from Settings.Secure.ANDROID_ID
    public static String deviceId;
    public static String accountEmail;
    public static String accountInitial;
    /**
     * Starts empty; the tests treat a non-empty value as the sign that the first balance fetch has
     * finished.
     */
    public static String balanceValue = "";
    public static int counter;
    // true while the offers are still to be loaded from the backend
    public static boolean offersToLoad = true;
    // packages in this device's download history
    public static ArrayList<String> downloadedPackages = new ArrayList<>();
    public static ArrayList<String> installedPackages = new ArrayList<>();

    // the offer that Offers_Details shows
    public static String offerName;
    public static String offerDescription;
    public static String offerImageUrl;
    public static String offerUrl;
    public static String offerPoints;
    public static String offerReward;

    public static InterstitialAd interstitialAd;

    /**
     * Each call replaces the interstitial held in interstitialAd with a new one for the given
     * unit.
     */
    public static void loadInterstitial(Activity activity, String adUnitId) {
        interstitialAd = new InterstitialAd(activity, adUnitId);
    }

    /**
     * Adds a new banner to the container on every call, so calling it twice on the same container
     * leaves two banners.
     */
    public static void loadBanner(Activity activity, RelativeLayout container) {
        container.addView(new BannerView(activity));
    }
}
