/*
 * Shows a splash screen, then opens MainActivity after SPLASH_DELAY_MS if the device is online.
 * The preference flag "gm", kept in the prefs file named by AppConfig.appPackage, marks the first
 * run. An empty value becomes "0", and the first online launch switches it to "1" and shows a
 * welcome dialog whose continue button starts the delay. When offline, onCreate stops early and
 * onStart shows a retry dialog that either opens MainActivity directly or closes the app with
 * finishAffinity.
 */
package global.mytalktimerecharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class Splash extends Activity {
    // Handler object
    Handler handler = new Handler();
    /**
     * Delay in milliseconds passed to postDelayed before leaving the splash.
     */
    private static int SPLASH_DELAY_MS = 2000;
    DotProgressBar progressBar;
    String appName;
    Dialog welcomeDialog;
    /**
     * Static, so shared by every Splash instance; reassigned on each onCreate.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    String firstRunFlag;
    /**
     * Never changed here, so the first-run check below depends only on the flag.
     */
    int rotateCount=0;
    int tryCount = 0;
    private String welcomeMessage = "";

    /**
     * True only when an active network exists and is connected or connecting; no reachability
     * check is made.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = conMgr.getActiveNetworkInfo();

        // ARE WE CONNECTED TO THE NET
        if ((activeNetworkInfo != null) && (activeNetworkInfo.isConnectedOrConnecting())) {
            return true;
        } else {
            return false;

        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        // Removing pending posts stops a queued delayed launch from opening MainActivity after the
        // user has left; finishAffinity then also closes the activities below this one in the
        // task.
        handler.removeCallbacksAndMessages(null);
        super.onBackPressed();
        finishAffinity();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        progressBar = (DotProgressBar) findViewById(R.id.dot);
        prefs = getSharedPreferences(AppConfig.appPackage, MODE_PRIVATE);
        firstRunFlag = prefs.getString("gm", "");
        // First launch ever: store "0" so the check below recognises that a welcome is pending.
        if ((rotateCount == 0)
                && (firstRunFlag.equals(""))) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gm", "0");
            editor.commit();
            firstRunFlag = prefs.getString("gm", "");


        }
        // Offline: return without scheduling anything, and onStart, which runs next, shows the
        // retry dialog. The flag stays "0", so the welcome appears on the next online launch.
        if(!isNetworkAvailable()){

            return;
        }else {
            try {


                if ((firstRunFlag.equals("0"))){
                    appName = getResources().getString(R.string.app_name);


                    prefsEditor = prefs.edit();

                    // The flag is set to "1" before the dialog is shown, so leaving the app at
                    // this point still skips the welcome next time.
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();

                    try {
                        // Clears any queued launch so that only continue can schedule the next
                        // one.
                        handler.removeCallbacksAndMessages(null);
                        welcomeDialog = new Dialog(this);
                        welcomeDialog.setContentView(R.layout.help_activity);
                        // only "continue" goes on to the main screen
                        welcomeDialog.setCancelable(false);
                        welcomeDialog.getWindow().setBackgroundDrawable(
                                new ColorDrawable(Color.TRANSPARENT));
                        Window window = welcomeDialog.getWindow();
                        // Full width and content height, centred over a transparent background.
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT);
                        window.setGravity(Gravity.CENTER);
                        Button button = (Button) welcomeDialog.findViewById(R.id.btnDone);
                        button.setText("continue");
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                welcomeDialog.dismiss();

                                // The delay starts only after continue, and connectivity is
                                // checked again when it ends, since the connection may have
                                // dropped meanwhile.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {


                                        if (isNetworkAvailable()) {
                                            try {
                                                Intent mainIntent = new Intent(Splash.this, MainActivity.class);
                                                // CLEAR_TOP removes any activities above an existing
                                                // MainActivity in the task instead of stacking
                                                // another copy.
                                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(mainIntent);
                                                // finish removes the splash, so back from
                                                // MainActivity does not return here.
                                                finish();
                                            } catch (Exception e) {

                                            }
                                        } else {

                                            AlertDialog.Builder networkAlert = new AlertDialog.Builder(Splash.this);
                                            networkAlert.setTitle("No Internet Available");
                                            networkAlert.setCancelable(false);
                                            networkAlert.setMessage("No Internet Connection Available.\nDo You Want to try Again?");
                                            networkAlert.setIcon(R.drawable.ic_account_circle_black_48dp);
                                            networkAlert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                                                @Override
                                                @SuppressLint("NewApi")
                                                public void onClick(DialogInterface dialog, int which) {

                                                    if (isNetworkAvailable()) {
                                                        try {
                                                            Intent mainIntent = new Intent(Splash.this, MainActivity.class);
                                                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            startActivity(mainIntent);
                                                            finish();
                                                            dialog.cancel();
                                                        } catch (Exception ex) {
                                                        }
                                                    } else {
                                                        // Still offline: the builder shows a new copy of the
                                                        // same alert, so Retry can be pressed again.
                                                        networkAlert.show();
                                                    }

                                                }
                                            });

                                            networkAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                @Override
                                                @SuppressLint("NewApi")
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Cancel closes the dialog, and finishAffinity ends
                                                    // the app's activities in this task.
                                                    dialog.cancel();
                                                    finishAffinity();

                                                }
                                            });
                                            networkAlert.show();


                                        }
                                    }
                                }, SPLASH_DELAY_MS);

                            }
                        });
                        welcomeDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    // Returning launch: no welcome, only the delay. If the device is offline when
                    // the delay ends, nothing happens and the splash stays up.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (isNetworkAvailable()) {
                                try {
                                    Intent mainIntent = new Intent(Splash.this, MainActivity.class);
                                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(mainIntent);
                                    finish();
                                } catch (Exception e) {

                                }
                            }
                        }
                    }, SPLASH_DELAY_MS);

                }
            } catch (Exception e) {


            }
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and whenever the activity comes back to the foreground; the retry
        // alert appears only when offline.
        if (!isNetworkAvailable()) {
            AlertDialog.Builder networkAlert = new AlertDialog.Builder(this);
            networkAlert.setTitle("No Internet Available");
            // Not cancelable, so back or an outside tap cannot dismiss it; the user must choose
            // Retry or Cancel.
            networkAlert.setCancelable(false);
            networkAlert.setMessage("No Internet Connection Available.\nDo You Want to try Again?");
            networkAlert.setIcon(R.drawable.ic_account_circle_black_48dp);


            networkAlert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                @Override
                @SuppressLint("NewApi")
                public void onClick(DialogInterface dialog, int which) {

                    if (isNetworkAvailable()) {
                        try {
                            // Retry opens MainActivity immediately, without the splash delay or
                            // the welcome dialog.
                            Intent mainIntent = new Intent(Splash.this, MainActivity.class);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mainIntent);
                            finish();
                            dialog.cancel();
                        } catch (Exception ex) {
                        }
                    } else {
                        networkAlert.show();
                    }


                }
            });

            networkAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                @SuppressLint("NewApi")
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finishAffinity();

                }
            });
            networkAlert.show();

        }

    }


}
