/*
 * Shows the account screen of the game, where a player can email their access token, restore an
 * army from a token, claim a bonus code, rename the army and pull a server-side update. Every
 * handler reads and writes the shared static ArmyManager.army, and after each change it saves the
 * army with ArmyManager.saveArmyOnLocal so that local storage matches the in-memory copy. onCreate
 * prepares a full-screen window and the layout, then updateUI hides the sections that need an
 * account and wires every button. Remote calls go through RemoteService as asynchronous Retrofit
 * callbacks, and each outcome is reported with a toast.
 */
package com.brivofen.gota;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.MediaManager;
import com.brivofen.gota.storage.ScreenManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.ArmyUpdate;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Holds no game state of its own beyond the analytics handle; army, tutorial and numeric data live
 * in the static managers it calls.
 */
public class AccountActivity extends AppCompatActivity {


    /**
     * Set in onCreate and read in onResume to log the screen, which relies on onCreate always
     * running before onResume in the activity lifecycle.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * HTML body for the token email. The mail click handler fills {ARMY_NAME} and {TOKEN} with
     * String.replace, so every occurrence of each placeholder is substituted.
     */
    String mailTemplate=   "<div style=\"font-family: arial,sans-serif; text-align: center; background-color: #e7e7e8; padding: 10px\">\n" +
            "<h4>Please keep your access token safe!</h4>\n" +
            "<p style=\"font-size: small\">Army Name<br/><br/><b style=\"font-size: large;\n" +
            "  font-weight: bold;\n" +
            "  line-height: 22px;\n" +
            "  margin-top: 5px;\n" +
            "  color: #fff;\n" +
            "  background-color: #000000;\n" +
            "  padding: 3px 4px 2px;\n" +
            "  roulette_border-radius: 3px;\">{ARMY_NAME}</b> </p>\n" +
            "<p style=\"font-size: small\">Access Token<br/><br/><b style=\"font-size: large;\n" +
            "  font-weight: bold;\n" +
            "  line-height: 22px;\n" +
            "  color: #fff;\n" +
            "  background-color: #ff3b18;\n" +
            "  padding: 3px 4px 2px;\n" +
            "  roulette_border-radius: 3px;\">{TOKEN}</b></p>\n" +
            "  <div class=\"fb-like\" data-href=\"https://www.facebook.com/groups/000000000000000\" data-layout=\"box_count\" data-action=\"like\" data-show-faces=\"true\" data-share=\"true\"></div>\n" +
            "  <a style=\"font-size: small\" href=\"https://play.google.com/store/apps/details?id=com.example.colonycommander\">Colony Commander in Play Store</a>\n" +
            "</div>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag and hideSystemUI together keep the system bars out of the way before
        // the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);

        setContentView(R.layout.activity_account);
        // The action bar is hidden so the custom layout, with its own back button, fills the
        // screen.
        getSupportActionBar().hide();

        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);

        // Must follow setContentView, because updateUI looks up every view by id.
        updateUI();
    }

    private void updateUI() {
        // An army counts as registered only when it exists and has a server id. Otherwise the
        // token, bonus and rename sections are hidden, since they act on an existing army; the
        // other controls stay as laid out.
        if(ArmyManager.army == null || ArmyManager.army.getId() == null){
            ((LinearLayout)findViewById(R.id.myTokenContainer)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.bonusContainer)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.renameContainer)).setVisibility(View.GONE);
        }
        else{
            ((TextView)findViewById(R.id.tokenId)).setText(ArmyManager.army.getAccessToken());
        }
        final ImageView btnMail = (ImageView)findViewById(R.id.sendMail);

        btnMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that handle email.
                sendIntent.setType("message/rfc822");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "General of the Armies Account Token");
                // The placeholders are filled first, then the trailing empty-string concatenation
                // yields the String that Html.fromHtml turns into styled text for the mail body.
                sendIntent.putExtra(Intent.EXTRA_TEXT,Html.fromHtml(mailTemplate.replace("{ARMY_NAME}",ArmyManager.army.getName()).replace("{TOKEN}", ArmyManager.army.getAccessToken())+""));
                try {
                    // A device with no matching app raises ActivityNotFoundException, which is
                    // caught and reported with a toast rather than ending the activity.
                    startActivity(Intent.createChooser(sendIntent, "Send token using mail"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(AccountActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });



        final ImageView btnRestore = (ImageView)findViewById(R.id.btnRestore);

        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText etToken = (EditText)AccountActivity.this.findViewById(R.id.etToken);
                // matches("") is true only for an empty field; text made only of spaces passes the
                // check and is sent.
                if(etToken.getText().toString().matches("")){
                    // Empty input makes the field blink instead of sending a request.
                    AnimationTool.blink(etToken, 300, 2);
                }else{
                    // The button is hidden while the request is in flight so it cannot be pressed
                    // again. Failure shows it again; success never does, because the task is
                    // closed.
                    btnRestore.setVisibility(View.GONE);

                    RemoteService.getInstance().getArmyServiceApi().restoreArmy(etToken.getText().toString(), new Callback<Army>() {
                        @Override
                        public void success(Army army, Response response) {
                            //Game tutorial status
                            TutorialManager.init(AccountActivity.this);
                            // A restored account skips the tutorial: its state is loaded, then
                            // marked finished.
                            TutorialManager.finishTutorial(AccountActivity.this);

                            // Replaces the whole in-memory army with the server copy before it is
                            // saved locally.
                            ArmyManager.army = army;

                            Toast.makeText(AccountActivity.this, "Account restored successfully!", Toast.LENGTH_LONG).show();

                            ArmyManager.saveArmyOnLocal(AccountActivity.this);

                            // stop the music and close the task after a short delay
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    MediaManager.getInstance().stop();
                                    // Runs 3000 ms after success, giving the toast time to show.
                                    // Closing the whole task rather than only this screen leaves
                                    // no older screens of the task still running with the previous
                                    // army.
                                    finishAndRemoveTask();
                                }
                            }, 3000);
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            Toast.makeText(AccountActivity.this, "Failed to restore account!", Toast.LENGTH_LONG).show();
                            btnRestore.setVisibility(View.VISIBLE);
                            // Clearing the token makes the user enter it again before another try.
                            etToken.setText("");
                        }
                    });
                }
            }
        });

        final ImageView btnBonus = (ImageView)findViewById(R.id.btnBonus);

        btnBonus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText etBonus = (EditText)AccountActivity.this.findViewById(R.id.etBonus);
                if(etBonus.getText().toString().matches("")){
                    AnimationTool.blink(etBonus, 300, 2);
                }else{
                    btnBonus.setVisibility(View.GONE);

                    // Sends the army's access token and the entered code. The reply body is read
                    // as the number of black coins to add.
                    RemoteService.getInstance().getBonusServiceApi().claimBonus(ArmyManager.army.getAccessToken(), etBonus.getText().toString(), new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            // Example: with 120 black coins and a reply of "50", the army ends
                            // with 170. The reply must be an integer string for Integer.valueOf to
                            // parse it.
                            ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() + Integer.valueOf(s));

                            ArmyManager.saveArmyOnLocal(AccountActivity.this);

                            Toast.makeText(AccountActivity.this, "Bonus applied successfully!", Toast.LENGTH_LONG).show();

                            // Success and failure both show the button again and clear the code,
                            // so the field is ready for the next code.
                            btnBonus.setVisibility(View.VISIBLE);
                            etBonus.setText("");
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            Toast.makeText(AccountActivity.this, "Bonus activation failed!", Toast.LENGTH_LONG).show();
                            btnBonus.setVisibility(View.VISIBLE);
                            etBonus.setText("");
                        }
                    });
                }
            }
        });

        ImageView btnSaveName = (ImageView)findViewById(R.id.btnSaveName);
        btnSaveName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText etArmyName = (EditText)AccountActivity.this.findViewById(R.id.etArmyName);
                if(etArmyName.getText().toString().matches("")){
                    AnimationTool.blink(etArmyName, 300, 2);
                }else{
                    // Naming the army also marks the ARMY_NAME_GIVEN tutorial step, which is saved
                    // apart from the army.
                    TutorialManager.setTutorialValue("ARMY_NAME_GIVEN", true);
                    TutorialManager.saveOnLocal(AccountActivity.this);

                    // The new name is set and saved only on the device; no server call is made
                    // here.
                    ArmyManager.army.setName(etArmyName.getText().toString());

                    ArmyManager.saveArmyOnLocal(AccountActivity.this);

                    Toast.makeText(AccountActivity.this, "Army name saved successfully!", Toast.LENGTH_LONG).show();
                }
            }
        });



        final Button btnUpdate = (Button)findViewById(R.id.btnUpdateArmy);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an army there is no token or id to send, so the click does nothing.
                if(ArmyManager.army == null){
                    return;
                }

                RemoteService.getInstance().getArmyServiceApi().getArmyUpdate(ArmyManager.army.getAccessToken(), ArmyManager.army.getId(), new Callback<ArmyUpdate>() {
                    @Override
                    public void success(ArmyUpdate update, Response response) {
                        // A null body is treated as meaning no update is pending.
                        if(update == null){
                            Toast.makeText(AccountActivity.this, "No update found!.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Each field uses -1 to mean "not set". Add steps run before set steps, so
                        // when both are present the set value wins: with 500 resources, an add of
                        // 100 and a set of 300 leave 300.
                        if(update.getAddResources() != -1){
                            ArmyManager.army.setResources(ArmyManager.army.getResources() + update.getAddResources());
                        }
                        if(update.getSetResources() != -1){
                            ArmyManager.army.setResources(update.getSetResources());
                        }
                        if(update.getAddCrystals() != -1){
                            ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() + update.getAddCrystals());
                        }
                        if(update.getSetCrystals() != -1){
                            ArmyManager.army.setBlackCoins(update.getSetCrystals());
                        }
                        // The technology level lives in LocalStorageManager rather than in the
                        // army, so it is saved through its own call.
                        if(update.getSetTechLevel() != -1){
                            LocalStorageManager.setValue(LocalStorageManager.MILITARY_TECHNOLOGIES_LEVEL, update.getSetTechLevel());
                            LocalStorageManager.saveNumbersStorageOnLocal(AccountActivity.this);
                        }

                        // The army is saved and success reported even when every field was -1 and
                        // nothing changed.
                        ArmyManager.saveArmyOnLocal(AccountActivity.this);
                        Toast.makeText(AccountActivity.this, "Update found and applied successfully!.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(AccountActivity.this, "No update found! (error).", Toast.LENGTH_SHORT).show();
                        return;
                    }
                });
            }
        });

        Button btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands off to the standard back handling.
                AccountActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_acount, menu);
        // Returning true makes the inflated menu available, although the action bar that would
        // show it is hidden in onCreate.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifyableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action; other items go to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the account screen each time the activity returns to the foreground, using the
        // handle fetched in onCreate.
        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics, AnalyticsManager.SCREEN.ACCOUNT);
    }
}
