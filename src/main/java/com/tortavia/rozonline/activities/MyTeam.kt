/*
 * Shows the user's team across ten levels, with a member count and a coin total for each level
 * fetched from the server, and an ad banner below. onCreate reads preferences and sets up the
 * banner through showHideG. It then calls initView, which binds the rows, sets the label text by
 * language_index, starts getTeam and makes each row open MemberActivity for its level. getTeam
 * sends an encrypted regId/uniqueId request, decrypts the reply and passes its myTeam object to
 * updateUI for formatting. The wait flag marks a request in flight: back is ignored while it is
 * true, and onStop uses it to decide whether onRestart must request again.
 */
package com.tortavia.rozonline.activities

import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.tortavia.rozonline.R
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.database.SQLitehalper
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.TextViewOutline
import com.tortavia.rozonline.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyTeam : BaseActivity() {


    /**
     * Preferences file named by Common.pref_name; it supplies the ad settings, language_index, and
     * the regId and uniqueId sent by getTeam, so it must be assigned before showHideG or initView
     * run.
     */
    internal lateinit var sharedPreferences: SharedPreferences
    /**
     * Holds the single AdView built by addBannerLoding; its children are removed before each new
     * banner is added.
     */
    internal lateinit var adContainer: LinearLayout
    internal lateinit var cd: ConnectionDetector
    /**
     * Assigned only in addBannerLoding, so addBannerLoding and onDestroy test isInitialized before
     * calling destroy on it.
     */
    internal lateinit var mAdView: AdView
    internal lateinit var activity: AppCompatActivity
    /**
     * Read from preferences in onCreate, defaulting to 1 when the key is absent.
     */
    internal var displayad: Int = 0
    /**
     * Read from preferences in onCreate, defaulting to 1 like displayad.
     */
    internal var whichAdFirst: Int = 0
    /**
     * Made visible or hidden by checkDisplayOverlayBannerG, and made visible again when an ad
     * click leaves the app; tapping it only plays the click sound.
     */
    private var ImageOverlayadview: ImageView? = null
    private var bannerContainer: LinearLayout? = null
    /**
     * Counts banner load failures; showHideG stops building new banners once this passes 2.
     */
    private var appFailed: Int = 0
    private var mAPIService: ApiInterface? = null
    /**
     * The request last started by getTeam, kept so onStop can cancel it while it is still running.
     */
    internal var call: Call<String>? = null
    internal lateinit var sqlitehelper: SQLitehalper

    internal var pref_name = Common.pref_name
    /**
     * True from showProgressbar until hideprogressbar; every assignment in this class sets true or
     * false, which the !! in onBackPressed relies on.
     */
    internal var wait: Boolean? = false
    /**
     * Set by onStop when it cancels a request that had no answer yet, and consumed once by
     * onRestart.
     */
    private var reload = false

    /**
     * Each level from 1 to 10 has four fields: the clickable row, its level label, and the two
     * views that updateUI fills with the member count and the coin total.
     */
    private var lv1Row: LinearLayout? = null
    private var TextViewLevel1: TextViewOutline? = null
    private var TextViewMember1: TextViewOutline? = null
    private var TextViewTotalCoins1: TextViewOutline? = null

    private var lv2Row: LinearLayout? = null
    private var TextViewLevel2: TextViewOutline? = null
    private var TextViewMember2: TextViewOutline? = null
    private var TextViewTotalCoins2: TextViewOutline? = null

    private var lv3Row: LinearLayout? = null
    private var TextViewLevel3: TextViewOutline? = null
    private var TextViewMember3: TextViewOutline? = null
    private var TextViewTotalCoins3: TextViewOutline? = null

    private var lv4Row: LinearLayout? = null
    private var TextViewLevel4: TextViewOutline? = null
    private var TextViewMember4: TextViewOutline? = null
    private var TextViewTotalCoins4: TextViewOutline? = null

    private var lv5Row: LinearLayout? = null
    private var TextViewLevel5: TextViewOutline? = null
    private var TextViewMember5: TextViewOutline? = null
    private var TextViewTotalCoins5: TextViewOutline? = null

    private var lv6Row: LinearLayout? = null
    private var TextViewLevel6: TextViewOutline? = null
    private var TextViewMember6: TextViewOutline? = null
    private var TextViewTotalCoins6: TextViewOutline? = null

    private var lv7Row: LinearLayout? = null
    private var TextViewLevel7: TextViewOutline? = null
    private var TextViewMember7: TextViewOutline? = null
    private var TextViewTotalCoins7: TextViewOutline? = null

    private var lv8Row: LinearLayout? = null
    private var TextViewLevel8: TextViewOutline? = null
    private var TextViewMember8: TextViewOutline? = null
    private var TextViewTotalCoins8: TextViewOutline? = null

    private var lv9Row: LinearLayout? = null
    private var TextViewLevel9: TextViewOutline? = null
    private var TextViewMember9: TextViewOutline? = null
    private var TextViewTotalCoins9: TextViewOutline? = null

    private var lv10Row: LinearLayout? = null
    private var TextViewLevel10: TextViewOutline? = null
    private var TextViewMember10: TextViewOutline? = null
    private var TextViewTotalCoins10: TextViewOutline? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // setContentView must come first, because every findViewById below and in initView looks
        // in this layout.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_team)
        activity = this
        // The helpers are built from activity, which must be assigned on the line above them.
        sqlitehelper = SQLitehalper(activity)
        mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)
        sharedPreferences = getSharedPreferences(pref_name, 0)
        // Both ad settings default to 1 when the preference has never been written.
        displayad = sharedPreferences.getInt("displayad", 1)
        whichAdFirst = sharedPreferences.getInt("whichAdFirst", 1)

        adContainer = findViewById(R.id.adView)
        bannerContainer = findViewById(R.id.banner_container)
        ImageOverlayadview = findViewById(R.id.Image_overlayadview)
        // The overlay's only reaction to a tap is the click sound; its visibility is managed by
        // checkDisplayOverlayBannerG and the ad listener.
        ImageOverlayadview!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ClickSound(activity).playSound()
            }
        })

        // The banner is requested before initView starts getTeam, so the ad load and the team
        // request run at the same time.
        showHideG()

        initView()

    }

    /**
     * Decides whether to show a banner. While appFailed is 0, 1 or 2 it rebuilds the banner if
     * Utils gives a unit id, and hides both containers otherwise. Once appFailed reaches 3 it does
     * nothing, and the containers keep the visibility they had.
     */
    internal fun showHideG() {
        if (appFailed <= 2) {

            // A null id hides both ad areas; banner_container is hidden in both branches, so only
            // adContainer ever shows an ad here.
            if (Utils(activity).bId() != null) {
                addBannerLoding()
                bannerContainer!!.visibility = View.GONE
                adContainer.visibility = View.VISIBLE
                checkDisplayOverlayBannerG()

            } else {
                adContainer.visibility = View.GONE
                bannerContainer!!.visibility = View.GONE
            }

        }

    }
    /**
     * Hides the overlay when Utils.checkTimeB() is true and shows it otherwise; the time it checks
     * is recorded by setLastTimeB when an ad click leaves the app.
     */
    internal fun checkDisplayOverlayBannerG() {
        if (Utils(activity).checkTimeB()) {
            ImageOverlayadview!!.visibility = View.GONE
        } else {
            ImageOverlayadview!!.visibility = View.VISIBLE
        }
    }

    // G Banner Loding...
    fun addBannerLoding() {
        // A retry after a failed load comes back here, so the old AdView is destroyed and the
        // container cleared, and the new banner replaces the old one instead of stacking beside
        // it.
        if (::mAdView.isInitialized) {
            mAdView.destroy()
        }
        if (adContainer.getChildCount() > 0) {
            adContainer.removeAllViews()
        }
        // A new banner takes its unit id from Utils.bId(), which showHideG has already checked is
        // not null before calling here.
        mAdView = AdView(activity)
        mAdView.setAdSize(AdSize.BANNER)
        mAdView.setAdUnitId(Utils(activity).bId())
        adContainer.addView(mAdView)
        // Builds the ad request with two registered test device ids before loading the banner.
        var adRequest = AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A")
                .build()
        mAdView.loadAd(adRequest)

        mAdView.setAdListener(object : AdListener() {
            // Each failure adds one to appFailed and calls showHideG, which loads again while the
            // count is at most 2. Trace: fail gives 1 and a reload, fail gives 2 and a reload,
            // fail gives 3 and loading stops, so there are at most three attempts per activity
            // instance.
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                appFailed += 1
                showHideG()
            }

            override fun onAdClosed() {
                super.onAdClosed()

            }

            override fun onAdLoaded() {
                super.onAdLoaded()

            }

            // When an ad click takes the user out of the app, the overlay is shown and the time is
            // stored, which checkDisplayOverlayBannerG later reads through checkTimeB.
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                ImageOverlayadview!!.setVisibility(View.VISIBLE)
                var utils: Utils = Utils(activity)
                utils.setLastTimeB()
            }
        })

    }



    /**
     * Fills the ten rows from the server's myTeam object, which must hold level1Bal..level10Bal
     * and level1Count..level10Count as ints. A JSONException is only logged, and rows already
     * written keep their new text.
     */
    private fun updateUI(jsonObject: JSONObject) {
        try {
            // All ten balances are read before any view changes, so a missing balance key leaves
            // every row as it was. A missing count key, for example level5Count, stops the method
            // after rows 1 to 4 have been updated.
            val lv1Bal = jsonObject.getInt("level1Bal")
            val lv2Bal = jsonObject.getInt("level2Bal")
            val lv3Bal = jsonObject.getInt("level3Bal")
            val lv4Bal = jsonObject.getInt("level4Bal")
            val lv5Bal = jsonObject.getInt("level5Bal")
            val lv6Bal = jsonObject.getInt("level6Bal")
            val lv7Bal = jsonObject.getInt("level7Bal")
            val lv8Bal = jsonObject.getInt("level8Bal")
            val lv9Bal = jsonObject.getInt("level9Bal")
            val lv10Bal = jsonObject.getInt("level10Bal")

            // Balances of five or more digits are shortened to thousands: 9999 stays "9999", 12345
            // becomes "12k". Zero is caught first because length(0) would take log10 of 0.
            val bal1 = if (lv1Bal == 0) lv1Bal.toString() else if (length(lv1Bal) >= 5) bal(lv1Bal) else lv1Bal.toString()
            val bal2 = if (lv2Bal == 0) lv2Bal.toString() else if (length(lv2Bal) >= 5) bal(lv2Bal) else lv2Bal.toString()
            val bal3 = if (lv3Bal == 0) lv3Bal.toString() else if (length(lv3Bal) >= 5) bal(lv3Bal) else lv3Bal.toString()
            val bal4 = if (lv4Bal == 0) lv4Bal.toString() else if (length(lv4Bal) >= 5) bal(lv4Bal) else lv4Bal.toString()
            val bal5 = if (lv5Bal == 0) lv5Bal.toString() else if (length(lv5Bal) >= 5) bal(lv5Bal) else lv5Bal.toString()
            val bal6 = if (lv6Bal == 0) lv6Bal.toString() else if (length(lv6Bal) >= 5) bal(lv6Bal) else lv6Bal.toString()
            val bal7 = if (lv7Bal == 0) lv7Bal.toString() else if (length(lv7Bal) >= 5) bal(lv7Bal) else lv7Bal.toString()
            val bal8 = if (lv8Bal == 0) lv8Bal.toString() else if (length(lv8Bal) >= 5) bal(lv8Bal) else lv8Bal.toString()
            val bal9 = if (lv9Bal == 0) lv9Bal.toString() else if (length(lv9Bal) >= 5) bal(lv9Bal) else lv9Bal.toString()
            val bal10 = if (lv10Bal == 0) lv10Bal.toString() else if (length(lv10Bal) >= 5) bal(lv10Bal) else lv10Bal.toString()

            // Count and total are padded with a space on each side, for example " 7 " and " 12k ".
            TextViewMember1!!.setText(" " + jsonObject.getInt("level1Count").toString() + " ")
            TextViewTotalCoins1!!.setText(" " + bal1 + " ")

            TextViewMember2!!.setText(" " + jsonObject.getInt("level2Count").toString() + " ")
            TextViewTotalCoins2!!.setText(" " + bal2 + " ")

            TextViewMember3!!.setText(" " + jsonObject.getInt("level3Count").toString() + " ")
            TextViewTotalCoins3!!.setText(" " + bal3 + " ")

            TextViewMember4!!.setText(" " + jsonObject.getInt("level4Count").toString() + " ")
            TextViewTotalCoins4!!.setText(" " + bal4 + " ")

            TextViewMember5!!.setText(" " + jsonObject.getInt("level5Count").toString() + " ")
            TextViewTotalCoins5!!.setText(" " + bal5 + " ")

            TextViewMember6!!.setText(" " + jsonObject.getInt("level6Count").toString() + " ")
            TextViewTotalCoins6!!.setText(" " + bal6 + " ")

            TextViewMember7!!.setText(" " + jsonObject.getInt("level7Count").toString() + " ")
            TextViewTotalCoins7!!.setText(" " + bal7 + " ")

            TextViewMember8!!.setText(" " + jsonObject.getInt("level8Count").toString() + " ")
            TextViewTotalCoins8!!.setText(" " + bal8 + " ")

            TextViewMember9!!.setText(" " + jsonObject.getInt("level9Count").toString() + " ")
            TextViewTotalCoins9!!.setText(" " + bal9 + " ")

            TextViewMember10!!.setText(" " + jsonObject.getInt("level10Count").toString() + " ")
            TextViewTotalCoins10!!.setText(" " + bal10 + " ")



        } catch (e: JSONException) {
            // A parse failure is logged only; no dialog is shown and the progress state is not
            // touched here.
            e.printStackTrace()
        }

    }

    // Number of decimal digits of the balance
    private fun length(bal: Int): Int {
        // log10 plus one, truncated, gives the digit count for positive values: 9999 gives 3.99+1,
        // so 4; 10000 gives 4+1, so 5. The caller never passes 0.
        return (Math.log10(bal.toDouble()) + 1).toInt()
    }

    /**
     * Integer division truncates toward zero: 10999 gives "10k" and 12345 gives "12k"; the result
     * is never rounded up.
     */
    private fun bal(bal: Int): String {
        return (bal / 1000).toString() + "k"
    }

    /**
     * Binds the forty row views, sets the static labels by language, starts the team request, and
     * then attaches the row click handlers.
     */
    private fun initView() {

        // These views receive the values from updateUI; the label views set further down are
        // looked up directly and are not kept in fields.
        lv1Row = findViewById(R.id.lv1_row)
        TextViewLevel1 = findViewById(R.id.TextViewLevel1)
        TextViewMember1 = findViewById(R.id.TextViewMember1)
        TextViewTotalCoins1 = findViewById(R.id.TextViewTotalCoins1)

        lv2Row = findViewById(R.id.lv2_row)
        TextViewLevel2 = findViewById(R.id.TextViewLevel2)
        TextViewMember2 = findViewById(R.id.TextViewMember2)
        TextViewTotalCoins2 = findViewById(R.id.TextViewTotalCoins2)

        lv3Row = findViewById(R.id.lv3_row)
        TextViewLevel3 = findViewById(R.id.TextViewLevel3)
        TextViewMember3 = findViewById(R.id.TextViewMember3)
        TextViewTotalCoins3 = findViewById(R.id.TextViewTotalCoins3)

        lv4Row = findViewById(R.id.lv4_row)
        TextViewLevel4 = findViewById(R.id.TextViewLevel4)
        TextViewMember4 = findViewById(R.id.TextViewMember4)
        TextViewTotalCoins4 = findViewById(R.id.TextViewTotalCoins4)

        lv5Row = findViewById(R.id.lv5_row)
        TextViewLevel5 = findViewById(R.id.TextViewLevel5)
        TextViewMember5 = findViewById(R.id.TextViewMember5)
        TextViewTotalCoins5 = findViewById(R.id.TextViewTotalCoins5)

        lv6Row = findViewById(R.id.lv6_row)
        TextViewLevel6 = findViewById(R.id.TextViewLevel6)
        TextViewMember6 = findViewById(R.id.TextViewMember6)
        TextViewTotalCoins6 = findViewById(R.id.TextViewTotalCoins6)

        lv7Row = findViewById(R.id.lv7_row)
        TextViewLevel7 = findViewById(R.id.TextViewLevel7)
        TextViewMember7 = findViewById(R.id.TextViewMember7)
        TextViewTotalCoins7 = findViewById(R.id.TextViewTotalCoins7)

        lv8Row = findViewById(R.id.lv8_row)
        TextViewLevel8 = findViewById(R.id.TextViewLevel8)
        TextViewMember8 = findViewById(R.id.TextViewMember8)
        TextViewTotalCoins8 = findViewById(R.id.TextViewTotalCoins8)

        lv9Row = findViewById(R.id.lv9_row)
        TextViewLevel9 = findViewById(R.id.TextViewLevel9)
        TextViewMember9 = findViewById(R.id.TextViewMember9)
        TextViewTotalCoins9 = findViewById(R.id.TextViewTotalCoins9)

        lv10Row = findViewById(R.id.lv10_row)
        TextViewLevel10 = findViewById(R.id.TextViewLevel10)
        TextViewMember10 = findViewById(R.id.TextViewMember10)
        TextViewTotalCoins10 = findViewById(R.id.TextViewTotalCoins10)

        // language_index 1, or any value other than 2, gives the same labels with a "  : " suffix.
        // Only 2 uses the H strings with a " :" suffix. A missing key counts as 1.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            findViewById<TextViewOutline>(R.id.TextViewLevels).text=getString(R.string.Levels)
            findViewById<TextViewOutline>(R.id.TextViewLevels1).text=getString(R.string.Levels)
            findViewById<TextViewOutline>(R.id.TextViewLevels2).text=getString(R.string.Levels)
            findViewById<TextViewOutline>(R.id.TextViewLevels3).text=getString(R.string.Levels)
            findViewById<TextViewOutline>(R.id.TextViewLevels4).text=getString(R.string.Levels)
            findViewById<TextViewOutline>(R.id.TextViewLevels5).text=getString(R.string.Levels)
            findViewById<TextViewOutline>(R.id.TextViewLevels6).text=getString(R.string.Levels)
            findViewById<TextViewOutline>(R.id.TextViewLevels7).text=getString(R.string.Levels)
            findViewById<TextViewOutline>(R.id.TextViewLevels8).text=getString(R.string.Levels)
            findViewById<TextViewOutline>(R.id.TextViewLevels9).text=getString(R.string.Levels)

            // Ten label views each for levels, members and coins are set: the base id plus
            // suffixes 1 to 9 for levels and 01 to 09 for the other two.
            findViewById<TextViewOutline>(R.id.TextViewMember).text=" "+getString(R.string.total_member)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewMember01).text=" "+getString(R.string.total_member)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewMember02).text=" "+getString(R.string.total_member)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewMember03).text=" "+getString(R.string.total_member)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewMember04).text=" "+getString(R.string.total_member)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewMember05).text=" "+getString(R.string.total_member)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewMember06).text=" "+getString(R.string.total_member)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewMember07).text=" "+getString(R.string.total_member)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewMember08).text=" "+getString(R.string.total_member)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewMember09).text=" "+getString(R.string.total_member)+"  : "

            findViewById<TextViewOutline>(R.id.TextViewTotalCoins).text=" "+getString(R.string.TotalCoins)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins01).text=" "+getString(R.string.TotalCoins)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins02).text=" "+getString(R.string.TotalCoins)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins03).text=" "+getString(R.string.TotalCoins)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins04).text=" "+getString(R.string.TotalCoins)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins05).text=" "+getString(R.string.TotalCoins)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins06).text=" "+getString(R.string.TotalCoins)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins07).text=" "+getString(R.string.TotalCoins)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins08).text=" "+getString(R.string.TotalCoins)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins09).text=" "+getString(R.string.TotalCoins)+"  : "
        }
        else if (sharedPreferences.getInt("language_index", 1) == 2) {
            // language_index 2 uses the HLevels, Hmember and HTotalCoins strings, with a single
            // space before the colon.
            findViewById<TextViewOutline>(R.id.TextViewLevels).text=getString(R.string.HLevels)
            findViewById<TextViewOutline>(R.id.TextViewLevels1).text=getString(R.string.HLevels)
            findViewById<TextViewOutline>(R.id.TextViewLevels2).text=getString(R.string.HLevels)
            findViewById<TextViewOutline>(R.id.TextViewLevels3).text=getString(R.string.HLevels)
            findViewById<TextViewOutline>(R.id.TextViewLevels4).text=getString(R.string.HLevels)
            findViewById<TextViewOutline>(R.id.TextViewLevels5).text=getString(R.string.HLevels)
            findViewById<TextViewOutline>(R.id.TextViewLevels6).text=getString(R.string.HLevels)
            findViewById<TextViewOutline>(R.id.TextViewLevels7).text=getString(R.string.HLevels)
            findViewById<TextViewOutline>(R.id.TextViewLevels8).text=getString(R.string.HLevels)
            findViewById<TextViewOutline>(R.id.TextViewLevels9).text=getString(R.string.HLevels)

            findViewById<TextViewOutline>(R.id.TextViewMember).text=" "+getString(R.string.Hmember)+" :"
            findViewById<TextViewOutline>(R.id.TextViewMember01).text=" "+getString(R.string.Hmember)+" :"
            findViewById<TextViewOutline>(R.id.TextViewMember02).text=" "+getString(R.string.Hmember)+" :"
            findViewById<TextViewOutline>(R.id.TextViewMember03).text=" "+getString(R.string.Hmember)+" :"
            findViewById<TextViewOutline>(R.id.TextViewMember04).text=" "+getString(R.string.Hmember)+" :"
            findViewById<TextViewOutline>(R.id.TextViewMember05).text=" "+getString(R.string.Hmember)+" :"
            findViewById<TextViewOutline>(R.id.TextViewMember06).text=" "+getString(R.string.Hmember)+" :"
            findViewById<TextViewOutline>(R.id.TextViewMember07).text=" "+getString(R.string.Hmember)+" :"
            findViewById<TextViewOutline>(R.id.TextViewMember08).text=" "+getString(R.string.Hmember)+" :"
            findViewById<TextViewOutline>(R.id.TextViewMember09).text=" "+getString(R.string.Hmember)+" :"

            findViewById<TextViewOutline>(R.id.TextViewTotalCoins).text=" "+getString(R.string.HTotalCoins)+" :"
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins01).text=" "+getString(R.string.HTotalCoins)+" :"
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins02).text=" "+getString(R.string.HTotalCoins)+" :"
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins03).text=" "+getString(R.string.HTotalCoins)+" :"
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins04).text=" "+getString(R.string.HTotalCoins)+" :"
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins05).text=" "+getString(R.string.HTotalCoins)+" :"
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins06).text=" "+getString(R.string.HTotalCoins)+" :"
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins07).text=" "+getString(R.string.HTotalCoins)+" :"
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins08).text=" "+getString(R.string.HTotalCoins)+" :"
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins09).text=" "+getString(R.string.HTotalCoins)+" :"

        }
        else {
            // Any other language_index value falls back to the same text as index 1.
            findViewById<TextViewOutline>(R.id.TextViewLevels).text=getString(R.string.Levels)
            findViewById<TextViewOutline>(R.id.TextViewLevels1).text=getString(R.string.Levels)
            findViewById<TextViewOutline>(R.id.TextViewLevels2).text=getString(R.string.Levels)
            findViewById<TextViewOutline>(R.id.TextViewLevels3).text=getString(R.string.Levels)
            findViewById<TextViewOutline>(R.id.TextViewLevels4).text=getString(R.string.Levels)
            findViewById<TextViewOutline>(R.id.TextViewLevels5).text=getString(R.string.Levels)
            findViewById<TextViewOutline>(R.id.TextViewLevels6).text=getString(R.string.Levels)
            findViewById<TextViewOutline>(R.id.TextViewLevels7).text=getString(R.string.Levels)
            findViewById<TextViewOutline>(R.id.TextViewLevels8).text=getString(R.string.Levels)
            findViewById<TextViewOutline>(R.id.TextViewLevels9).text=getString(R.string.Levels)

            findViewById<TextViewOutline>(R.id.TextViewMember).text=" "+getString(R.string.total_member)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewMember01).text=" "+getString(R.string.total_member)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewMember02).text=" "+getString(R.string.total_member)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewMember03).text=" "+getString(R.string.total_member)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewMember04).text=" "+getString(R.string.total_member)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewMember05).text=" "+getString(R.string.total_member)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewMember06).text=" "+getString(R.string.total_member)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewMember07).text=" "+getString(R.string.total_member)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewMember08).text=" "+getString(R.string.total_member)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewMember09).text=" "+getString(R.string.total_member)+"  : "

            findViewById<TextViewOutline>(R.id.TextViewTotalCoins).text=" "+getString(R.string.TotalCoins)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins01).text=" "+getString(R.string.TotalCoins)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins02).text=" "+getString(R.string.TotalCoins)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins03).text=" "+getString(R.string.TotalCoins)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins04).text=" "+getString(R.string.TotalCoins)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins05).text=" "+getString(R.string.TotalCoins)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins06).text=" "+getString(R.string.TotalCoins)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins07).text=" "+getString(R.string.TotalCoins)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins08).text=" "+getString(R.string.TotalCoins)+"  : "
            findViewById<TextViewOutline>(R.id.TextViewTotalCoins09).text=" "+getString(R.string.TotalCoins)+"  : "

        }

        // getTeam is started here, during onCreate. If onStop cancels the request, onRestart
        // fetches the figures again.
        getTeam()

        // All ten rows behave alike: play the click sound, then open MemberActivity with the int
        // extra "level" set to the row's number, 1 to 10.
        lv1Row!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ClickSound(activity).playSound()
                val intent = Intent(this@MyTeam, MemberActivity::class.java)
                intent.putExtra("level",1)
                startActivity(intent)
            }
        })

        lv2Row!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ClickSound(activity).playSound()
                val intent = Intent(this@MyTeam, MemberActivity::class.java)
                intent.putExtra("level",2)
                startActivity(intent)
            }
        })

        lv3Row!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ClickSound(activity).playSound()
                val intent = Intent(this@MyTeam, MemberActivity::class.java)
                intent.putExtra("level",3)
                startActivity(intent)
            }
        })

        lv4Row!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ClickSound(activity).playSound()
                val intent = Intent(this@MyTeam, MemberActivity::class.java)
                intent.putExtra("level",4)
                startActivity(intent)
            }
        })

        lv5Row!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ClickSound(activity).playSound()
                val intent = Intent(this@MyTeam, MemberActivity::class.java)
                intent.putExtra("level",5)
                startActivity(intent)
            }
        })

        lv6Row!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ClickSound(activity).playSound()
                val intent = Intent(this@MyTeam, MemberActivity::class.java)
                intent.putExtra("level",6)
                startActivity(intent)
            }
        })

        lv7Row!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ClickSound(activity).playSound()
                val intent = Intent(this@MyTeam, MemberActivity::class.java)
                intent.putExtra("level",7)
                startActivity(intent)
            }
        })

        lv8Row!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ClickSound(activity).playSound()
                val intent = Intent(this@MyTeam, MemberActivity::class.java)
                intent.putExtra("level",8)
                startActivity(intent)
            }
        })

        lv9Row!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ClickSound(activity).playSound()
                val intent = Intent(this@MyTeam, MemberActivity::class.java)
                intent.putExtra("level",9)
                startActivity(intent)
            }
        })

        lv10Row!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ClickSound(activity).playSound()
                val intent = Intent(this@MyTeam, MemberActivity::class.java)
                intent.putExtra("level",10)
                startActivity(intent)
            }
        })

    }

    /**
     * Requests the team summary. The body is a JSON object with regId and uniqueId, encrypted by
     * Crypto and sent as plain text through ApiInterface.myTeam. The encrypted reply is passed to
     * updateUI, and error replies open a dialog.
     */
    private fun getTeam() {
        // wait becomes true before the connectivity check, so each path below ends in
        // hideprogressbar: the offline branch, every response code branch and onFailure.
        showProgressbar()
        // When ConnectionDetector reports no connection, nothing is sent, call keeps its previous
        // value, and the internet_error dialog is shown.
        if (cd.isConnectingToInternet) {

            val jsonObject1 = JSONObject()
            try {
                // Values missing from preferences fall back to Common.regId and Common.unique.
                jsonObject1.put("regId", sharedPreferences.getInt("regId", Common.regId))
                jsonObject1.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var body: RequestBody? = null
            try {
                // The request JSON is encrypted to a string and wrapped as a text/plain UTF-8
                // body.
                body = Crypto.Encrypt(jsonObject1.toString(), activity)!!
                        .toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
            }

            // The call is stored before it is enqueued, so onStop can see and cancel it even
            // before any reply.
            call = mAPIService!!.myTeam(body!!)
            call!!.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {

                    // Success is judged against the code kept in the SUCCESS integer resource, not
                    // a literal.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {

                        val strResponse = response.body()
                        try {
                            // The body is decrypted and then parsed; a decryption error or
                            // non-JSON text ends in the generic catch and the common_error dialog.
                            val jObj = JSONObject(Crypto.Decrypt(strResponse, activity))
                            val jobject = jObj
                            // A false status makes no UI change; only the server's message is
                            // shown.
                            if (jobject.getBoolean("status")) {

                                val myTeamJsonObject = jobject.getJSONObject("myTeam")
                                updateUI(myTeamJsonObject)


                            } else {

                                // Index 2 reads messageHindi, and every other index, including the
                                // default 1, reads message.
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    val message = jobject.getString("message")
                                    showDialog(message)
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    val message = jobject.getString("messageHindi")
                                    showDialog(message)
                                } else {
                                    val message = jobject.getString("message")
                                    showDialog(message)
                                }
                            }
                        } catch (e: JSONException) {
                            // Also covers a missing status, myTeam or message key in the decrypted
                            // reply.
                            showDialog(getString(R.string.common_error))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            showDialog(getString(R.string.common_error))
                        }

                        // Runs after whichever dialog or update happened, so wait is cleared for
                        // every reply with the success code.
                        hideprogressbar()

                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {

                        // The SERVER_404 resource code gets the generic error, without reading the
                        // error body.
                        hideprogressbar()
                        showDialog(getString(R.string.common_error))
                    } else {

                        hideprogressbar()
                        try {
                            // Any other code is expected to carry a JSON error body with a
                            // message; a missing body, bad JSON or a missing key all fall back to
                            // common_error.
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            showDialog(jObjError.getString("message"))
                        } catch (e: JSONException) {
                            showDialog(getString(R.string.common_error))
                        } catch (e: Exception) {
                            showDialog(getString(R.string.common_error))
                        }

                    }


                }

                // Network failures land here. So does a call cancelled in onStop, since Retrofit
                // reports cancellation through onFailure. This path clears wait, and shows no
                // error for a cancelled call, which onRestart makes again.
                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideprogressbar()
                    if (call.isCanceled) return
                    showDialog(getString(R.string.common_error))
                }
            })

        } else {
            hideprogressbar()
            showDialog(getString(R.string.internet_error))
        }

    }


    /**
     * Cancels the request only if it was enqueued. reload is set only when wait is still true,
     * that is, when no answer had arrived. Leaving mid-load sets reload, and the cancel reaches
     * onFailure, which returns silently. Leaving after the load leaves reload false, so there is
     * no refetch.
     */
    override fun onStop() {
        super.onStop()
        if (call != null) {

            if (call!!.isExecuted) {
                if (wait == true) reload = true
                call!!.cancel()
            }
        }

    }

    /**
     * One refetch per cancelled request: reload is cleared before getTeam, so a later restart
     * without a new cancel does not request again.
     */
    override fun onRestart() {
        super.onRestart()
        if (reload) {
            reload = false
            getTeam()
        }
    }

    /**
     * The banner is destroyed before the superclass teardown; the isInitialized check covers the
     * case where no unit id was available and no AdView was ever built.
     */
    override fun onDestroy() {
        if (::mAdView.isInitialized) {
            mAdView.destroy()
        }
        super.onDestroy()
    }

    /**
     * Back is ignored while a request is in flight, so the user cannot leave until hideprogressbar
     * clears wait.
     */
    override fun onBackPressed() {
        if (!wait!!) {
            super.onBackPressed()
        }
    }

    /**
     * Pairs the wait flag with the inherited progress dialog; onBackPressed and onStop read wait,
     * so the two must change together.
     */
    fun showProgressbar() {
        wait = true
        showProgressDialog()
    }

    /**
     * Clears wait before hiding the inherited progress dialog.
     */
    fun hideprogressbar() {
        wait = false
        hideProgressDialog()
    }

    /**
     * Builds a new full-width, centred, titleless dialog from dialogpic on each call, with a
     * transparent background and the DialogAnimation style. Two errors in a row produce two
     * dialogs.
     */
    fun showDialog(message: String) {

        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog is shown only if the activity is not finishing, but its text and button are
        // still filled in either way.
        if (!isFinishing)
            dialog.show()

        // txt and txt_okay are cast as non-null, so dialogpic must contain them; title and
        // txt_cancle may be absent.
        val txt = dialog.findViewById<View>(R.id.txt) as AppCompatTextView
        val title = dialog.findViewById<View>(R.id.title) as AppCompatTextView?
        val cancel = dialog.findViewById<View>(R.id.txt_cancle) as AppCompatTextView?
        val okay = dialog.findViewById<View>(R.id.txt_okay) as AppCompatTextView

        okay.setText(getString(R.string.ok))
        txt.setText(message)

        // The OK button plays the click sound and dismisses the dialog; there is no other action
        // on close.
        okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
        }

    }


}
