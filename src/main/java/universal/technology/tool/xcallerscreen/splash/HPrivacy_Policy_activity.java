/*
 * A screen that displays the privacy policy layout under a titled action bar with an Up button
 * that closes it.
 */
package universal.technology.tool.xcallerscreen.splash;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import universal.technology.tool.xcallerscreen.R;

/**
 * Shows the app's privacy policy (string privacy_policy_text). Started without extras.
 */
public class HPrivacy_Policy_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        getSupportActionBar().setTitle(R.string.privacy_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returning true here stops the default Up handling, so finish alone ends the screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
