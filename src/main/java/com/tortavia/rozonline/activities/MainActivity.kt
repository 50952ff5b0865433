/*
 * The hub after sign-in: it draws the wallet balance from stored values, refreshes them from the
 * server and opens every other screen. onCreate builds one button per entry once, and each resume
 * shows the stored balance, then runs home, whose encrypted request returns the dashboard. A
 * successful reply is written into shared preferences, where this and other screens read it, and
 * the balance is redrawn from there. Every text id passes through text, which picks the Hindi form
 * of a string when Hindi is chosen, and every error or false status ends in an alert dialog.
 */
package com.tortavia.rozonline.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.tortavia.rozonline.R
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The hub after sign-in: it fetches the dashboard (`home`), keeps what the other screens read from
 * it, shows the wallet balance and opens each screen from its list of entries.
 */
class MainActivity : AppCompatActivity() {

    internal lateinit var sharedPreferences: SharedPreferences
    /**
     * Retrofit service set in onCreate and used by home on each resume.
     */
    private var mAPIService: ApiInterface? = null
    private lateinit var balanceText: TextView
    /**
     * Visible only while a home request is in flight.
     */
    private lateinit var pbar: ProgressBar

    /**
     * The hub's entries: a label and the screen it opens.
     */
    private val entries: List<Pair<Int, Class<*>>> = listOf(
        // account
        R.string.menu_profile to ProfilActivity::class.java,
        R.string.menu_group_leader to GroupLeaderActivity::class.java,
        R.string.menu_settings to SettingActivity::class.java,
        // wallet
        R.string.menu_wallet to DashboardActivity::class.java,
        R.string.menu_coin_history to CreditActivity::class.java,
        R.string.menu_redeem_history to RedeemHistoryActivity::class.java,
        // profile, team and community
        R.string.menu_my_team to MyTeam::class.java,
        R.string.menu_invite to com.tortavia.rozonline.d.inviteandea.SharingScreenActivity::class.java,
        R.string.menu_leaderboard to LeaderBoardActivity::class.java,
        // offers
        R.string.menu_today_task to com.tortavia.rozonline.activities.offeractivity.TodayTaskActivity::class.java,
        // more offers
        R.string.menu_watch_video to com.tortavia.rozonline.activities.offeractivity.WatchVideoActivity::class.java,
        R.string.menu_active_task to com.tortavia.rozonline.activities.offeractivity.ActiveTask::class.java,
        R.string.menu_thirty_day to CoolActivity::class.java,
        R.string.menu_rate_us to RatenowActivity::class.java,
        R.string.menu_subscribe to SubscribeActivity::class.java,
        R.string.menu_subscribe_youtube to SubscribeActivity::class.java,
        R.string.menu_subscribe_telegram to SubscribeActivity::class.java,
        // support and help
        R.string.menu_contactus to ContactusActivity::class.java,
        R.string.menu_notification to NotificationActivity::class.java,
        R.string.menu_buy_traffic to BuyTrafficActivity::class.java,
        R.string.menu_sell_traffic to SellTrafficActivity::class.java,
        R.string.menu_player to com.tortavia.rozonline.activities.plyr.PlyerNativeActivity::class.java,
        R.string.menu_rid to RIDActivity::class.java,
        R.string.menu_whats_new to WhatsNewActivity::class.java,
        R.string.menu_hour_offers to HourOffers::class.java,
        R.string.menu_install_help to com.tortavia.rozonline.help.InstallHelp::class.java,
        R.string.menu_video_help to com.tortavia.rozonline.help.VideoHelp::class.java,
        R.string.menu_visit_help to com.tortavia.rozonline.help.VisitOfferHelp::class.java,
        // games
        R.string.menu_guess_word to com.tortavia.rozonline.d.guessword.LevelActivity::class.java,
        R.string.menu_hidden_object to com.tortavia.rozonline.hiddenobjects.LevelHiddenObject::class.java,
        // more games
        R.string.menu_find_difference to com.tortavia.rozonline.d.finddiff.LevelFindDiffernce::class.java,
        R.string.menu_jigsaw to com.tortavia.rozonline.bp.LevelsJoinPartsActivity::class.java,
        R.string.menu_coloured_pipes to com.tortavia.rozonline.coloredpipes.LevelsColoredActivity::class.java,
    )

    /**
     * The subscribe entries' channels, SubscribeActivity's extra `key`: 1 Instagram, 2 YouTube, 3 Telegram.
     */
    private val channels = mapOf(R.string.menu_subscribe to 1, R.string.menu_subscribe_youtube to 2, R.string.menu_subscribe_telegram to 3)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        sharedPreferences = getSharedPreferences(Common.pref_name, Context.MODE_PRIVATE)
        mAPIService = ApiUtils.getAPIService(this)
        balanceText = findViewById(R.id.balance)
        pbar = findViewById(R.id.pbar)
        val menu = findViewById<LinearLayout>(R.id.menu)
        // The order of entries is the order of the buttons.
        for ((label, screen) in entries) {
            // The splash stores whether the leaderboard and today's tasks are offered.
            if (label == R.string.menu_leaderboard && !sharedPreferences.getBoolean("showLeaderBoard", false)) continue
            // Both flags default to false, so preferences that lack them hide both entries.
            if (label == R.string.menu_today_task && !sharedPreferences.getBoolean("showTodayTask", false)) continue
            // Inflated against the menu for its layout parameters but not attached here; addView
            // attaches it.
            val button = layoutInflater.inflate(R.layout.item_main_entry, menu, false) as Button
            button.setText(text(label))
            // channels has keys only for the three subscribe labels, so only those buttons carry a
            // key extra: menu_subscribe_youtube opens SubscribeActivity with key 2, and
            // menu_profile opens ProfilActivity with no extra.
            button.setOnClickListener { startActivity(Intent(this, screen).apply { channels[label]?.let { putExtra("key", it) } }) }
            menu.addView(button)
        }
    }

    override fun onResume() {
        super.onResume()
        // The stored balance is drawn first so the figure shows at once; home redraws it after
        // storing fresh values.
        showBalance()
        home()
    }

    /** The wallet's total, as DashboardActivity sums it. */
    private fun showBalance() {
        // Missing keys count as 0. For balance 500, bonus 50, referral 20, invalidBalance 10,
        // redeem 100 and QuizEntryFee 5, the total is 570 - 115 = 455.
        val total = listOf("balance", "bonus", "referral").sumOf { sharedPreferences.getInt(it, 0) } -
            listOf("invalidBalance", "redeem", "QuizEntryFee").sumOf { sharedPreferences.getInt(it, 0) }
        // main_balance is a format string that receives the total.
        balanceText.text = getString(text(R.string.main_balance), total)
    }

    /** The string's `H` form when Hindi is chosen (`language_index` 2), as every screen picks its texts. */
    private fun text(id: Int): Int =
        if (sharedPreferences.getInt("language_index", 1) == 2) resources.getIdentifier("H" + resources.getResourceEntryName(id), "string", packageName) else id

    /**
     * Stores the dashboard's values for the screens that read them; a reply without status true
     * shows its message.
     */
    private fun home() {
        // Returns before any request, so the progress bar is never shown offline.
        if (!ConnectionDetector(this).isConnectingToInternet()) {
            showDialog(getString(text(R.string.internet_error)))
            return
        }
        val request = JSONObject()
        request.put("regId", sharedPreferences.getInt("regId", Common.regId))
        request.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
        // The request JSON is encrypted and sent as a UTF-8 text body.
        val body = Crypto.Encrypt(request.toString(), this).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
        pbar.visibility = ProgressBar.VISIBLE
        mAPIService!!.home(body).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                pbar.visibility = ProgressBar.GONE
                // Any code other than the SUCCESS resource is reported without reading the error
                // body.
                if (response.code() != resources.getInteger(R.integer.SUCCESS)) {
                    showDialog(getString(text(R.string.something_went_wrong)))
                    return
                }
                try {
                val json = JSONObject(Crypto.Decrypt(response.body(), this@MainActivity))
                if (!json.getBoolean("status")) {
                    // language_index 2 picks the Hindi message, anything else the English one.
                    showDialog(json.getString(if (sharedPreferences.getInt("language_index", 1) == 2) "messageHindi" else "message"))
                    return
                }
                val editor = sharedPreferences.edit()
                // getInt throws when a key is missing; the catch then reports an error, and
                // because apply is never reached, none of the edits are stored.
                for (key in listOf("balance", "bonus", "referral", "redeem", "invalidBalance", "QuizEntryFee", "currencyCoins")) {
                    editor.putInt(key, json.getInt(key))
                }
                editor.putBoolean("isRecharge", json.getBoolean("isRecharge"))
                // The game entries' values are stored as strings for the game screens.
                for (key in listOf("guessWord", "findDifference", "findObject", "connectingDots", "jigsawPuzzel")) {
                    editor.putString(key, json.getString(key))
                }
                // apply updates the in-memory preferences at once and writes to disk later, so
                // showBalance below already reads the new figures.
                editor.apply()
                showBalance()
                } catch (e: Exception) {
                    showDialog(getString(text(R.string.something_went_wrong)))
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                pbar.visibility = ProgressBar.GONE
                // Network failures get the same message as a bad status code.
                showDialog(getString(text(R.string.something_went_wrong)))
            }
        })
    }

    private fun showDialog(message: String) {
        // Skipped when the screen is finishing, since the reply may arrive after it closes.
        if (!isFinishing) {
            // A null listener leaves OK to dismiss the dialog only.
            AlertDialog.Builder(this).setMessage(message).setPositiveButton(text(R.string.ok), null).show()
        }
    }
}
