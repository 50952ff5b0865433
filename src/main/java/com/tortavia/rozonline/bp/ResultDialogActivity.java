/*
 * Shows the end-of-level result screen. It reads mymoves and mylevel from the launching intent,
 * gives them to ResultCalculator, and shows the moves count in a message chosen by language_index.
 * One Handler schedules the later steps: countScore after 0.5 s, loadResults after 4 s, and
 * setResult(102) after 29 s. loadResults plays the star glow sound half a second after it is
 * called. onDestroy cancels every pending step, and the home button also sets result 102 and
 * finishes.
 */
package com.tortavia.rozonline.bp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tortavia.rozonline.R;
import com.tortavia.rozonline.bp.utilities.MusicPlayer;
import com.tortavia.rozonline.bp.utilities.ResultCalculator;
import com.tortavia.rozonline.utils.ClickSound;
import com.tortavia.rozonline.utils.Common;
import com.tortavia.rozonline.utils.MyGameFontSpin;

public class ResultDialogActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Every delayed step is posted to this one handler, so onDestroy can cancel them all together.
     */
    private Handler animHandler = new Handler();
    private Context myContext;
    private ResultCalculator myResult;

    SharedPreferences sharedPreferences;
    String pref_name= Common.pref_name;

    /**
     * Sets the app layout- reads the previous activity send bundle
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setOrientation(ResultDialogActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialg_result);

        // getInt gives 0 for a missing key. getExtras returns null if the intent carries no
        // extras, and the next line would then throw.
        Bundle b = getIntent().getExtras();
        sharedPreferences=getSharedPreferences(pref_name, Context.MODE_PRIVATE);
        myResult = new ResultCalculator(b.getInt("mymoves"), b.getInt("mylevel"));
        myContext = this;
        findViewById(R.id.btn_dlg_home).setOnClickListener(this);
        // language_index 2 selects the H-prefixed message, and any other value, including the
        // default 1, selects the plain one. Each message is filled with the moves count from
        // ResultCalculator.
        if (sharedPreferences.getInt("language_index",1)==1) {
            ((MyGameFontSpin) findViewById(R.id.tv_moves)).setText(getString(R.string.u_completed_this_lv, String.valueOf(myResult.getresMoves())));
        }else if(sharedPreferences.getInt("language_index",1)==2){
            ((MyGameFontSpin) findViewById(R.id.tv_moves)).setText(getString(R.string.Hu_completed_this_lv, String.valueOf(myResult.getresMoves())));
        }else {
            ((MyGameFontSpin) findViewById(R.id.tv_moves)).setText(getString(R.string.u_completed_this_lv, String.valueOf(myResult.getresMoves())));
        }

        animHandler.postDelayed(new Runnable() { public void run() {
            countScore();
        }}, 500);

        animHandler.postDelayed(new Runnable() { public void run() {
            loadResults(myResult.getresScore());

        }}, 4000);

        // After 29 seconds this only sets the result code. The activity does not finish, so it
        // stays open until the user leaves it.
        animHandler.postDelayed(new Runnable() { public void run() {
            setResult(102);

        }}, 29000);
    }
    public void setOrientation(Activity activity) {
        // Only on API level 26 is the orientation left unspecified. Every other version is locked
        // to landscape.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    /**
     * Close the activity when user wants
     * @param v
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_dlg_home){
            new ClickSound(this).playSound();
            // The caller receives the same code 102 from this button as from the 29-second timer.
            setResult(102);
            finish();
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending runnable on this handler, so no delayed step runs
        // after the activity is destroyed.
        animHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Plays the star glow sound after a short delay
     * @param score - not used
     */
    public void loadResults(int score){

        animHandler.postDelayed(new Runnable() { public void run() {
            MusicPlayer.play(R.raw.event_star_glow);
        }}, 500);
    }

    /**
     * This method has no body, so the step posted at 0.5 s does nothing.
     */
    public void countScore(){
    }

}
