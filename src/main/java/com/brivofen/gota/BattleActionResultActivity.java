/*
 * Shows a full-screen battle result. onCreate hides the title bar, status bar, system UI and
 * action bar before initUI runs. initUI chooses victory or defeat text and a matching sound effect
 * from a local flag, and fills the star row through setBattleResultStars. The Return button
 * finishes the activity, handing control back to the screen below it.
 */
package com.brivofen.gota;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.storage.MediaManager;

public class BattleActionResultActivity extends AppCompatActivity {

    private Button btnReturnHome;
    private View.OnClickListener oclBtnReturnHome;


    //UI Components
    private TextView tvBattleResult;
    private TextView tvResultRank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title bar is removed before super.onCreate and setContentView because window
        // features must be requested before content is set.
        super.onCreate(savedInstanceState);
        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);

        setContentView(R.layout.activity_battle_action_result);

        //hide actionbar
        getSupportActionBar().hide();

        initUI();
    }

    private void initUI() {
        // The Return button listener is wired before the result is shown.
        initListeners();

        Boolean win = true;
        tvBattleResult = (TextView) this.findViewById(R.id.tvBattleResult);
        tvResultRank = (TextView) this.findViewById(R.id.tvResultRank);
        if(!win) {
            tvBattleResult.setText(getString(R.string.defeat));
            tvResultRank.setText(getString(R.string.surrender_text));
            MediaManager.getInstance().playFx(BattleActionResultActivity.this, MediaManager.FX_FAILURE);
            setBattleResultStars(0);
        } else {
            tvBattleResult.setText(getString(R.string.victory));
            tvResultRank.setText(getString(R.string.flawless_victory));
            MediaManager.getInstance().playFx(BattleActionResultActivity.this, MediaManager.FX_SUCCESS_2);
            setBattleResultStars(3);
        }
    }

    /**
     * Fills stars from left to right. For example, 2 sets the first two to the filled star and
     * leaves the third with whatever image the layout gave it. Only 0 sets all three to the dark
     * star, and values above 3 behave like 3.
     */
    private void setBattleResultStars(int starCount) {
        ImageView star1 = (ImageView) this.findViewById(R.id.ivStarResult1);
        ImageView star2 = (ImageView) this.findViewById(R.id.ivStarResult2);
        ImageView star3 = (ImageView) this.findViewById(R.id.ivStarResult3);

        if(starCount >= 1)
            star1.setImageResource(R.drawable.star);
        if(starCount >= 2)
            star2.setImageResource(R.drawable.star);
        if(starCount >= 3)
            star3.setImageResource(R.drawable.star);
        if(starCount == 0) {
            star1.setImageResource(R.drawable.star_dark);
            star2.setImageResource(R.drawable.star_dark);
            star3.setImageResource(R.drawable.star_dark);
        }
    }

    private void initListeners() {
        // Finishing the activity returns to whichever screen started it.
        oclBtnReturnHome = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        btnReturnHome = (Button) this.findViewById(R.id.btnReturnHome);
        btnReturnHome.setOnClickListener(oclBtnReturnHome);
    }
}
