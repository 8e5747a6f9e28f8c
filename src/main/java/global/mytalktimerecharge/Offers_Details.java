/*
 * Shows the offer whose name, description, points, reward, image URL and link AppConfig currently
 * holds, so those fields must be set before this activity starts. onCreate fills the views and
 * derives the remaining amount as points minus reward. It then loads the image with Glide and
 * slides two containers in. Tapping the offer layout opens AppConfig.offerUrl in another app.
 */
package global.mytalktimerecharge;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

public class Offers_Details extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    TextView offerNameView, offerDescView, pointsView;
    ImageView offerImageView;
    TextView rewardView, futureView, clickView;
    Uri offerUri;
    LinearLayout offerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_details_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        offerNameView = (TextView) findViewById(R.id.offerName);
        offerImageView = (ImageView) findViewById(R.id.offerImage);
        offerDescView = (TextView) findViewById(R.id.offerDesc);
        pointsView = (TextView) findViewById(R.id.offerpointstxt);
        rewardView = (TextView) findViewById(R.id.txtReward);
        futureView = (TextView) findViewById(R.id.txtfuture);
        clickView = (TextView) findViewById(R.id.offerClick);
        offerLayout = (LinearLayout) findViewById(R.id.lnOffer);
        offerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is read at tap time, so it reflects AppConfig when clicked rather than
                // offerUri from onCreate.
                Uri appUri = Uri.parse(AppConfig.offerUrl);

                Intent intentapp = new Intent(Intent.ACTION_VIEW, appUri);

                try {
                    startActivity(intentapp);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rewardView.setText("₹ " + AppConfig.offerReward);
        // Both values must be integer strings; anything else throws an uncaught
        // NumberFormatException here, before the rest of the screen is filled. Example: points
        // "100" and reward "20" show ₹ 20 as the reward and ₹ 80 as the future amount.
        int offerReward = Integer.parseInt(AppConfig.offerReward);
        int offerAmount = Integer.parseInt(AppConfig.offerPoints);
        int futureAmount = offerAmount - offerReward;
        futureView.setText("₹ " + futureAmount);

        offerUri = Uri.parse(AppConfig.offerUrl);

        offerNameView.setText(AppConfig.offerName);
        offerDescView.setText(AppConfig.offerDescription);
        pointsView.setText(AppConfig.offerPoints + "*");
        // Glide loads the image off the UI thread and sets it on the view when it is ready.
        Glide.with(getApplicationContext())
                .load(AppConfig.offerImageUrl)
                .into(offerImageView);

        clickView.setText("Click to get " + AppConfig.offerPoints +  " points");


        // ln1 and ln2 slide in from opposite sides when the screen opens.
        slide_left(findViewById(R.id.ln1));
        slide_right(findViewById(R.id.ln2));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up arrow closes this screen rather than navigating to a parent.
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Plays the slide_left animation on the given view; slide_right below does the same with its
     * own animation.
     */
    public void slide_left(View view) {
        Animation animation = AnimationUtils
                .loadAnimation(getApplicationContext(), R.anim.slide_left);
        view.startAnimation(animation);
    }

    public void slide_right(View view) {

        Animation animation = AnimationUtils
                .loadAnimation(getApplicationContext(), R.anim.slide_right);
        view.startAnimation(animation);
    }
}
