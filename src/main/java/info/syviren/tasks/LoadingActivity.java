/*
 * Startup screen that routes to MainActivity. Premium users go straight there. Everyone else first
 * goes through ConsentHelper's consent request, whose callback sets up the interstitial ad manager
 * with the consent info before MainActivity opens. Both paths finish this activity, so back does
 * not return to it.
 */
package info.syviren.tasks;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import ads.InterstitialManager;
import consent.ConsentHelper;
import app.ui.SortOrder;

public class LoadingActivity extends AppCompatActivity {

    private void proceedToMain(boolean consentGiven) {
        // Ad setup runs before the interstitial is created and stored in MainActivity's static
        // field, where the task editor later reads it to show or load an ad.
        InterstitialManager.initialize(this, ConsentHelper.getConsentInfo(this), null,
                Arrays.asList(getResources().getStringArray(R.array.facebook_test_devices)));

        // Crear el Interstitial para Admob
        MainActivity.interstitialAd = new InterstitialManager(getString(R.string.insterstitialAdmobId), "MainActivity");

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        if (SortOrder.isPremium(this)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            ConsentHelper.requestConsent(this, R.drawable.ic_launcher, R.string.app_name,
                    this::proceedToMain);
        }
    }

}
