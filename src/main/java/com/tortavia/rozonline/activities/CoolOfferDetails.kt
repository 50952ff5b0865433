/*
 * Shows a thirty-day offer as thirty cards, each marking one day as done, missed, in progress or
 * pending, and lets the user open the offer's app on the current day to earn that day's reward.
 * onCreate reads the package and offer id from the launching intent, binds every card view, then
 * posts an encrypted status request; a successful reply goes to the setUIData task, which parses
 * the day flags off the main thread and paints the cards before scrolling to the current one.
 * Tapping the in-progress card checks that the package is installed and launches it, after saving
 * a timestamp and the isComeBackToBrowser flag in shared preferences. onResume reads that flag
 * back: if enough time has passed it posts the coin claim, which on success shows a message and
 * reloads the status; otherwise it offers to reopen the app. Most error paths go through
 * showDialog, whose OK button closes the activity.
 */
package com.tortavia.rozonline.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen state lives in the fields below and in the preferences file named by pref_name. The keys
 * isComeBackToBrowser and last_interstial_timing carry the launch handshake between the open
 * dialogs and onResume.
 */
class CoolOfferDetails : BaseActivity()
{
    /**
     * Set to this in onCreate and used as the Context for API setup, Crypto, dialogs, package
     * lookups and click sounds.
     */
    internal lateinit var activity: AppCompatActivity

    /**
     * Offer id read from the intent extra offerId, or 0 when absent. It is sent in both the status
     * request and the coin request.
     */
    internal var offerId: 	Int = 0
    /**
     * Package of the app this offer is about, read from the intent extra package. It is sent to
     * the server, checked for installation in getOpen and launched from the dialogs.
     */
    internal lateinit var package_name: 			String

    // Connection detector
    internal lateinit var cd: ConnectionDetector


    /**
     * Retrofit service built in onCreate. Both requests dereference it with !!, so they can only
     * run after onCreate has set it.
     */
    private var mAPIService: ApiInterface? = null
    /**
     * Holds whichever request was enqueued last; the status call and the coin call overwrite it in
     * turn.
     */
    internal lateinit var call: Call<String>


    /**
     * Preferences opened in onCreate. They supply regId and uniqueId for every request and store
     * the launch timestamp and flag that onResume reads.
     */
    internal lateinit var sharedPreferences: SharedPreferences
    /**
     * Cached copy of the isComeBackToBrowser preference, refreshed at the start of each onResume.
     */
    internal var isComeBackToBrowser: Boolean? = false
    internal var pref_name = Common.pref_name


    private var mainLayout: LinearLayout? = null

    /**
     * Each of the thirty day groups below holds the card used as the scroll target, the row layout
     * that becomes clickable while its day is in progress, a day label, the open label and the
     * status label.
     */
    private var cardD1: CardView? = null
    private var d1Layout: LinearLayout? = null
    private var d1: TextView? = null
    private var d1Open: TextView? = null
    private var d1Status: TextView? = null

    private var cardD2: CardView? = null
    private var d2Layout: LinearLayout? = null
    private var d2: TextView? = null
    private var d2Open: TextView? = null
    private var d2Status: TextView? = null

    private var cardD3: CardView? = null
    private var d3Layout: LinearLayout? = null
    private var d3: TextView? = null
    private var d3Open: TextView? = null
    private var d3Status: TextView? = null

    private var cardD4: CardView? = null
    private var d4Layout: LinearLayout? = null
    private var d4: TextView? = null
    private var d4Open: TextView? = null
    private var d4Status: TextView? = null

    private var cardD5: CardView? = null
    private var d5Layout: LinearLayout? = null
    private var d5: TextView? = null
    private var d5Open: TextView? = null
    private var d5Status: TextView? = null

    private var cardD6: CardView? = null
    private var d6Layout: LinearLayout? = null
    private var d6: TextView? = null
    private var d6Open: TextView? = null
    private var d6Status: TextView? = null

    private var cardD7: CardView? = null
    private var d7Layout: LinearLayout? = null
    private var d7: TextView? = null
    private var d7Open: TextView? = null
    private var d7Status: TextView? = null

    private var cardD8: CardView? = null
    private var d8Layout: LinearLayout? = null
    private var d8: TextView? = null
    private var d8Open: TextView? = null
    private var d8Status: TextView? = null

    private var cardD9: CardView? = null
    private var d9Layout: LinearLayout? = null
    private var d9: TextView? = null
    private var d9Open: TextView? = null
    private var d9Status: TextView? = null

    private var cardD10: CardView? = null
    private var d10Layout: LinearLayout? = null
    private var d10: TextView? = null
    private var d10Open: TextView? = null
    private var d10Status: TextView? = null

    private var cardD11: CardView? = null
    private var d11Layout: LinearLayout? = null
    private var d11: TextView? = null
    private var d11Open: TextView? = null
    private var d11Status: TextView? = null

    private var cardD12: CardView? = null
    private var d12Layout: LinearLayout? = null
    private var d12: TextView? = null
    private var d12Open: TextView? = null
    private var d12Status: TextView? = null

    private var cardD13: CardView? = null
    private var d13Layout: LinearLayout? = null
    private var d13: TextView? = null
    private var d13Open: TextView? = null
    private var d13Status: TextView? = null

    private var cardD14: CardView? = null
    private var d14Layout: LinearLayout? = null
    private var d14: TextView? = null
    private var d14Open: TextView? = null
    private var d14Status: TextView? = null

    private var cardD15: CardView? = null
    private var d15Layout: LinearLayout? = null
    private var d15: TextView? = null
    private var d15Open: TextView? = null
    private var d15Status: TextView? = null

    private var cardD16: CardView? = null
    private var d16Layout: LinearLayout? = null
    private var d16: TextView? = null
    private var d16Open: TextView? = null
    private var d16Status: TextView? = null

    private var cardD17: CardView? = null
    private var d17Layout: LinearLayout? = null
    private var d17: TextView? = null
    private var d17Open: TextView? = null
    private var d17Status: TextView? = null

    private var cardD18: CardView? = null
    private var d18Layout: LinearLayout? = null
    private var d18: TextView? = null
    private var d18Open: TextView? = null
    private var d18Status: TextView? = null

    private var cardD19: CardView? = null
    private var d19Layout: LinearLayout? = null
    private var d19: TextView? = null
    private var d19Open: TextView? = null
    private var d19Status: TextView? = null

    private var cardD20: CardView? = null
    private var d20Layout: LinearLayout? = null
    private var d20: TextView? = null
    private var d20Open: TextView? = null
    private var d20Status: TextView? = null

    private var cardD21: CardView? = null
    private var d21Layout: LinearLayout? = null
    private var d21: TextView? = null
    private var d21Open: TextView? = null
    private var d21Status: TextView? = null

    private var cardD22: CardView? = null
    private var d22Layout: LinearLayout? = null
    private var d22: TextView? = null
    private var d22Open: TextView? = null
    private var d22Status: TextView? = null

    private var cardD23: CardView? = null
    private var d23Layout: LinearLayout? = null
    private var d23: TextView? = null
    private var d23Open: TextView? = null
    private var d23Status: TextView? = null

    private var cardD24: CardView? = null
    private var d24Layout: LinearLayout? = null
    private var d24: TextView? = null
    private var d24Open: TextView? = null
    private var d24Status: TextView? = null

    private var cardD25: CardView? = null
    private var d25Layout: LinearLayout? = null
    private var d25: TextView? = null
    private var d25Open: TextView? = null
    private var d25Status: TextView? = null

    private var cardD26: CardView? = null
    private var d26Layout: LinearLayout? = null
    private var d26: TextView? = null
    private var d26Open: TextView? = null
    private var d26Status: TextView? = null

    private var cardD27: CardView? = null
    private var d27Layout: LinearLayout? = null
    private var d27: TextView? = null
    private var d27Open: TextView? = null
    private var d27Status: TextView? = null

    private var cardD28: CardView? = null
    private var d28Layout: LinearLayout? = null
    private var d28: TextView? = null
    private var d28Open: TextView? = null
    private var d28Status: TextView? = null

    private var cardD29: CardView? = null
    private var d29Layout: LinearLayout? = null
    private var d29: TextView? = null
    private var d29Open: TextView? = null
    private var d29Status: TextView? = null

    private var cardD30: CardView? = null
    private var d30Layout: LinearLayout? = null
    private var d30: TextView? = null
    private var d30Open: TextView? = null
    private var d30Status: TextView? = null


    /**
     * Card number of the current day, set in setUIData as the server's currentDay plus one. It is
     * 0 until the first successful parse; any value outside 1 to 30 leaves every card done, missed
     * or pending, and no card clickable.
     */
    internal var currentDay: Int = 0

    /**
     * Scroll container that smoothScrollWithAnimation moves to the current card.
     */
    internal lateinit var scrollView: ScrollView
    /**
     * Content hidden by showProgressbar and shown again by hideprogressbar while a request or
     * parse runs.
     */
    internal lateinit var linear_layout: LinearLayout


    /**
     * Order matters here: activity, the API service, cd and sharedPreferences must be set before
     * getThirtyDaysStatus, which uses all of them, and initView must bind the card views before
     * setUIData writes to them.
     */
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cool_offer_details)

        activity = this

        mAPIService = ApiUtils.getAPIService(activity)


        cd = ConnectionDetector(activity)
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        package_name = intent.getStringExtra("package")
        offerId = intent.getIntExtra("offerId", 0)

        initView()
        getThirtyDaysStatus()
    }

    /**
     * Binds every view from activity_cool_offer_details into the fields. Any id missing from that
     * layout leaves its field null, and setUIData would then throw on the !! for that card.
     */
    private fun initView()
    {

        scrollView = findViewById(R.id.scrollView)
        linear_layout = findViewById(R.id.linear_layout)
        mainLayout = findViewById(R.id.main_layout)
        cardD1 = findViewById(R.id.card_d1)
        d1Layout = findViewById(R.id.d1_layout)
        d1 = findViewById(R.id.d1)
        d1Open = findViewById(R.id.d1_open)
        d1Status = findViewById(R.id.d1_status)

        cardD2 = findViewById(R.id.card_d2)
        d2Layout = findViewById(R.id.d2_layout)
        d2 = findViewById(R.id.d2)
        d2Open = findViewById(R.id.d2_open)
        d2Status = findViewById(R.id.d2_status)

        cardD3 = findViewById(R.id.card_d3)
        d3Layout = findViewById(R.id.d3_layout)
        d3 = findViewById(R.id.d3)
        d3Open = findViewById(R.id.d3_open)
        d3Status = findViewById(R.id.d3_status)

        cardD4 = findViewById(R.id.card_d4)
        d4Layout = findViewById(R.id.d4_layout)
        d4 = findViewById(R.id.d4)
        d4Open = findViewById(R.id.d4_open)
        d4Status = findViewById(R.id.d4_status)

        cardD5 = findViewById(R.id.card_d5)
        d5Layout = findViewById(R.id.d5_layout)
        d5 = findViewById(R.id.d5)
        d5Open = findViewById(R.id.d5_open)
        d5Status = findViewById(R.id.d5_status)

        cardD6 = findViewById(R.id.card_d6)
        d6Layout = findViewById(R.id.d6_layout)
        d6 = findViewById(R.id.d6)
        d6Open = findViewById(R.id.d6_open)
        d6Status = findViewById(R.id.d6_status)

        cardD7 = findViewById(R.id.card_d7)
        d7Layout = findViewById(R.id.d7_layout)
        d7 = findViewById(R.id.d7)
        d7Open = findViewById(R.id.d7_open)
        d7Status = findViewById(R.id.d7_status)

        cardD8 = findViewById(R.id.card_d8)
        d8Layout = findViewById(R.id.d8_layout)
        d8 = findViewById(R.id.d8)
        d8Open = findViewById(R.id.d8_open)
        d8Status = findViewById(R.id.d8_status)

        cardD9 = findViewById(R.id.card_d9)
        d9Layout = findViewById(R.id.d9_layout)
        d9 = findViewById(R.id.d9)
        d9Open = findViewById(R.id.d9_open)
        d9Status = findViewById(R.id.d9_status)

        cardD10 = findViewById(R.id.card_d10)
        d10Layout = findViewById(R.id.d10_layout)
        d10 = findViewById(R.id.d10)
        d10Open = findViewById(R.id.d10_open)
        d10Status = findViewById(R.id.d10_status)

        cardD11 = findViewById(R.id.card_d11)
        d11Layout = findViewById(R.id.d11_layout)
        d11 = findViewById(R.id.d11)
        d11Open = findViewById(R.id.d11_open)
        d11Status = findViewById(R.id.d11_status)

        cardD12 = findViewById(R.id.card_d12)
        d12Layout = findViewById(R.id.d12_layout)
        d12 = findViewById(R.id.d12)
        d12Open = findViewById(R.id.d12_open)
        d12Status = findViewById(R.id.d12_status)

        cardD13 = findViewById(R.id.card_d13)
        d13Layout = findViewById(R.id.d13_layout)
        d13 = findViewById(R.id.d13)
        d13Open = findViewById(R.id.d13_open)
        d13Status = findViewById(R.id.d13_status)

        cardD14 = findViewById(R.id.card_d14)
        d14Layout = findViewById(R.id.d14_layout)
        d14 = findViewById(R.id.d14)
        d14Open = findViewById(R.id.d14_open)
        d14Status = findViewById(R.id.d14_status)

        cardD15 = findViewById(R.id.card_d15)
        d15Layout = findViewById(R.id.d15_layout)
        d15 = findViewById(R.id.d15)
        d15Open = findViewById(R.id.d15_open)
        d15Status = findViewById(R.id.d15_status)

        cardD16 = findViewById(R.id.card_d16)
        d16Layout = findViewById(R.id.d16_layout)
        d16 = findViewById(R.id.d16)
        d16Open = findViewById(R.id.d16_open)
        d16Status = findViewById(R.id.d16_status)

        cardD17 = findViewById(R.id.card_d17)
        d17Layout = findViewById(R.id.d17_layout)
        d17 = findViewById(R.id.d17)
        d17Open = findViewById(R.id.d17_open)
        d17Status = findViewById(R.id.d17_status)

        cardD18 = findViewById(R.id.card_d18)
        d18Layout = findViewById(R.id.d18_layout)
        d18 = findViewById(R.id.d18)
        d18Open = findViewById(R.id.d18_open)
        d18Status = findViewById(R.id.d18_status)

        cardD19 = findViewById(R.id.card_d19)
        d19Layout = findViewById(R.id.d19_layout)
        d19 = findViewById(R.id.d19)
        d19Open = findViewById(R.id.d19_open)
        d19Status = findViewById(R.id.d19_status)

        cardD20 = findViewById(R.id.card_d20)
        d20Layout = findViewById(R.id.d20_layout)
        d20 = findViewById(R.id.d20)
        d20Open = findViewById(R.id.d20_open)
        d20Status = findViewById(R.id.d20_status)

        cardD21 = findViewById(R.id.card_d21)
        d21Layout = findViewById(R.id.d21_layout)
        d21 = findViewById(R.id.d21)
        d21Open = findViewById(R.id.d21_open)
        d21Status = findViewById(R.id.d21_status)

        cardD22 = findViewById(R.id.card_d22)
        d22Layout = findViewById(R.id.d22_layout)
        d22 = findViewById(R.id.d22)
        d22Open = findViewById(R.id.d22_open)
        d22Status = findViewById(R.id.d22_status)

        cardD23 = findViewById(R.id.card_d23)
        d23Layout = findViewById(R.id.d23_layout)
        d23 = findViewById(R.id.d23)
        d23Open = findViewById(R.id.d23_open)
        d23Status = findViewById(R.id.d23_status)

        cardD24 = findViewById(R.id.card_d24)
        d24Layout = findViewById(R.id.d24_layout)
        d24 = findViewById(R.id.d24)
        d24Open = findViewById(R.id.d24_open)
        d24Status = findViewById(R.id.d24_status)

        cardD25 = findViewById(R.id.card_d25)
        d25Layout = findViewById(R.id.d25_layout)
        d25 = findViewById(R.id.d25)
        d25Open = findViewById(R.id.d25_open)
        d25Status = findViewById(R.id.d25_status)

        cardD26 = findViewById(R.id.card_d26)
        d26Layout = findViewById(R.id.d26_layout)
        d26 = findViewById(R.id.d26)
        d26Open = findViewById(R.id.d26_open)
        d26Status = findViewById(R.id.d26_status)

        cardD27 = findViewById(R.id.card_d27)
        d27Layout = findViewById(R.id.d27_layout)
        d27 = findViewById(R.id.d27)
        d27Open = findViewById(R.id.d27_open)
        d27Status = findViewById(R.id.d27_status)

        cardD28 = findViewById(R.id.card_d28)
        d28Layout = findViewById(R.id.d28_layout)
        d28 = findViewById(R.id.d28)
        d28Open = findViewById(R.id.d28_open)
        d28Status = findViewById(R.id.d28_status)

        cardD29 = findViewById(R.id.card_d29)
        d29Layout = findViewById(R.id.d29_layout)
        d29 = findViewById(R.id.d29)
        d29Open = findViewById(R.id.d29_open)
        d29Status = findViewById(R.id.d29_status)

        cardD30 = findViewById(R.id.card_d30)
        d30Layout = findViewById(R.id.d30_layout)
        d30 = findViewById(R.id.d30)
        d30Open = findViewById(R.id.d30_open)
        d30Status = findViewById(R.id.d30_status)
    }


    /**
     * Fetches the per-day state of this offer. The JSON body is encrypted with Crypto.Encrypt and
     * sent as plain text, and the reply body is decrypted the same way, while error bodies are
     * read as plain JSON. On a successful reply the overlay stays up until setUIData hides it;
     * every other response path hides it here.
     */
    private fun getThirtyDaysStatus()
    {
        showProgressbar()

        // With no connection, no request is made and the internet error dialog is shown; its OK
        // button finishes the activity.
        if (cd!!.isConnectingToInternet)
        {
            val jRequest = JSONObject()
            try
            {
                // regId and uniqueId come from preferences, falling back to the values held in
                // Common. The fallback Common.regId is evaluated with !! before the lookup, so a
                // null there throws even when the preference exists.
                jRequest.put("regId", sharedPreferences!!.getInt("regId", Common.regId!!))
                jRequest.put("uniqueId", sharedPreferences!!.getString("uniqueId", Common.unique))
                jRequest.put("package", package_name)
                jRequest.put("offerId", offerId)

            } catch (e: JSONException)
            {
                e.printStackTrace()
            }

            // If Crypto.Encrypt throws, the exception is dropped and testRequest stays null, so
            // the !! on the request call that follows raises NullPointerException.
            var testRequest: RequestBody? = null
            try
            {
                testRequest =
                    Crypto.Encrypt(jRequest.toString(), activity).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception)
            {
            }

            call = mAPIService!!.thirtyDay(testRequest!!)

            call.enqueue(object : Callback<String>
            {
                override fun onResponse(callback: Call<String>, response: Response<String>)
                {

                    // Status codes are compared against integer resources. SUCCESS is decrypted
                    // and parsed; SERVER_404 only removes the overlay and shows no message; any
                    // other code shows the message taken from the error body.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS))
                    {
                        val result1 = response.body()

                        try {
                            val decrypted: String?
                            decrypted = Crypto.Decrypt(result1, activity)
                            val jobj = JSONObject(decrypted)
                            // A true status passes the whole reply to setUIData, which reads
                            // thirtyDayOffer off the main thread. A false status shows the
                            // server's message, and pressing OK on it closes the activity.
                            if (jobj.getBoolean("status"))
                            {
                              setUIData(jobj).execute()
                            } else
                            {
                             
                                showDialog(jobj.getString("message"))
                                hideprogressbar()
                            }


                        }
                        catch (e: JSONException)
                        {
                            // A reply that decrypts but lacks status or message lands here. The
                            // exception text is shown; when that text is null, nothing is shown
                            // and only the overlay is removed.
                            hideprogressbar()
                            if (e.message != null)
                            {

                                showDialog(e.message!!)
                            }
                        }catch (e:Exception)
                        {
                            // Any other failure, such as Crypto.Decrypt throwing or the decrypted
                            // text not being a JSON object, falls back to the generic error text.
                            e.printStackTrace()
                            hideprogressbar()
                            showDialog(getString(R.string.common_error))
                        }


                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404))
                    {
                        hideprogressbar()
                    } else
                    {
                        hideprogressbar()
                        try
                        {
                            // The error body may be null or not JSON. In either case the generic
                            // error text is shown instead of a server message.
                            val jsonObject = JSONObject(response.errorBody()!!.string())
                            showDialog(jsonObject.getString("message"))
                        } catch (e: JSONException)
                        {
                            showDialog(getString(R.string.common_error))
                        }
                        catch (e:Exception)
                        {
                            showDialog(getString(R.string.common_error))
                        }

                    }
                }


                // Retrofit reports transport failures here, so the user sees only the generic
                // error, which closes the screen when acknowledged.
                override fun onFailure(call: Call<String>, t: Throwable)
                {
                    hideprogressbar()
                    showDialog(getString(R.string.common_error))
                }
            })

        } else
        {
            hideprogressbar()
           
            showDialog(getString(R.string.internet_error))
        }
    }

    /**
     * Claims the reward for the current day by posting the same encrypted body as
     * getThirtyDaysStatus to thirtyDaycoins. It is called from onResume after a long enough stay
     * in the launched app. Every outcome, including no connection, resets isComeBackToBrowser to
     * false, so a later resume cannot claim again without a new launch.
     */
    private fun getThirtyDaysCoin()
    {
        showProgressbar()

        if (cd!!.isConnectingToInternet)
        {
            val jRequest = JSONObject()
            try
            {
                jRequest.put("regId", sharedPreferences!!.getInt("regId", Common.regId!!))
                jRequest.put("uniqueId", sharedPreferences!!.getString("uniqueId", Common.unique))
                jRequest.put("package", package_name)
                jRequest.put("offerId", offerId)

            } catch (e: JSONException)
            {
                e.printStackTrace()
            }

            var testRequest: RequestBody? = null
            try
            {
                testRequest =
                    Crypto.Encrypt(jRequest.toString(), activity).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception)
            {
            }

            call = mAPIService!!.thirtyDaycoins(testRequest!!)

            call.enqueue(object : Callback<String>
            {
                override fun onResponse(callback: Call<String>, response: Response<String>)
                {
                    // The flag is cleared before the status code is checked, so even a failed
                    // claim needs a new launch from the in-progress card before it can be retried.
                    val editor = sharedPreferences.edit()
                    editor.putBoolean("isComeBackToBrowser", false)
                    editor.commit()
                    if (response.code() == resources.getInteger(R.integer.SUCCESS))
                    {
                        val result1 = response.body()

                        try  {

                            val decrypted: String?
                            decrypted = Crypto.Decrypt(result1, activity)
                            val jobj = JSONObject(decrypted)
                            // On success, the message dialog leaves the activity open and the
                            // status is fetched again, so the day just earned is repainted as
                            // done. The new request shows the overlay again.
                            if (jobj.getBoolean("status"))
                            {

                                showDialogwf(jobj.getString("message"))
                                getThirtyDaysStatus()
                            } else
                            {
                                showDialog(jobj.getString("message"))
                                hideprogressbar()
                            }


                        } catch (e: JSONException)
                        {
                            hideprogressbar()
                            if (e.message != null)
                            {

                                showDialog(e.message!!)
                            }
                        }catch (e:Exception)
                        {
                            e.printStackTrace()
                            hideprogressbar()
                            showDialog(getString(R.string.common_error))
                        }


                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404))
                    {
                        // As in getThirtyDaysStatus, a 404 ends silently with only the overlay
                        // removed.
                        hideprogressbar()
                    } else
                    {
                        hideprogressbar()
                        try
                        {
                            val jsonObject = JSONObject(response.errorBody()!!.string())
                            showDialog(jsonObject.getString("message"))
                        } catch (e: JSONException)
                        {
                            showDialog(getString(R.string.common_error))
                        }catch (e:Exception)
                        {
                            showDialog(getString(R.string.common_error))
                        }

                    }
                }


                override fun onFailure(call: Call<String>, t: Throwable)
                {
                    hideprogressbar()
                    val editor = sharedPreferences.edit()
                    editor.putBoolean("isComeBackToBrowser", false)
                    editor.commit()
                    showDialog(getString(R.string.common_error))
                }
            })

        } else
        {
            hideprogressbar()

            val editor = sharedPreferences.edit()
            editor.putBoolean("isComeBackToBrowser", false)
            editor.commit()
            showDialog(getString(R.string.internet_error))
        }
    }



    /**
     * Maps currentDay to its card and scrolls there. For example, a server currentDay of 6 becomes
     * 7 and scrolls to cardD7, while 0 or anything above 30 matches no branch and leaves the
     * scroll position unchanged.
     */
    private fun selectingCurrentDays()
    {
        when (currentDay)
        {
            // Cases 1 to 30 each pass the card with the same number, and the when has no else
            // branch.
            1 -> {
                 smoothScrollWithAnimation(cardD1)}
            2 -> {
                smoothScrollWithAnimation(cardD2)
            }
            3 -> {
                smoothScrollWithAnimation(cardD3)
            }
            4 -> {
                smoothScrollWithAnimation(cardD4)
            }
            5 -> {
                smoothScrollWithAnimation(cardD5)
            }
            6 -> {
                smoothScrollWithAnimation(cardD6)
            }
            7 -> {
                smoothScrollWithAnimation(cardD7)
            }
            8 -> {
                smoothScrollWithAnimation(cardD8)
            }
            9 -> {
                smoothScrollWithAnimation(cardD9)
            }
            10 -> {
                smoothScrollWithAnimation(cardD10)
            }
            11 -> {
                smoothScrollWithAnimation(cardD11)
            }
            12 -> {
                smoothScrollWithAnimation(cardD12)
            }
            13 -> {
                smoothScrollWithAnimation(cardD13)
            }
            14 -> {
                smoothScrollWithAnimation(cardD14)
            }
            15 -> {
                smoothScrollWithAnimation(cardD15)
            }
            16 -> {
                smoothScrollWithAnimation(cardD16)
            }
            17 -> {
                smoothScrollWithAnimation(cardD17)
            }
            18 -> {
                smoothScrollWithAnimation(cardD18)
            }
            19 -> {
                smoothScrollWithAnimation(cardD19)
            }
            20 -> {
                smoothScrollWithAnimation(cardD20)
            }
            21 -> {
                smoothScrollWithAnimation(cardD21)
            }
            22 -> {
                smoothScrollWithAnimation(cardD22)
            }
            23 -> {
                smoothScrollWithAnimation(cardD23)
            }
            24 -> {
                smoothScrollWithAnimation(cardD24)
            }
            25 -> {
                smoothScrollWithAnimation(cardD25)
            }
            26 -> {
                smoothScrollWithAnimation(cardD26)
            }
            27 -> {
                smoothScrollWithAnimation(cardD27)
            }
            28 -> {
                smoothScrollWithAnimation(cardD28)
            }
            29 -> {
                smoothScrollWithAnimation(cardD29)
            }
            30 -> {
                smoothScrollWithAnimation(cardD30)
            }
        }
    }

    /**
     * Called right after hideprogressbar turns linear_layout from GONE to VISIBLE, when card
     * positions are not yet updated, so the scroll waits for the next layout pass. view.top is the
     * card's offset within its direct parent, so the scroll target is measured from that parent.
     */
    private fun smoothScrollWithAnimation(view: View?)
    {
        // Scroll to the card once the layout has been measured
        scrollView!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener
        {
            override fun onGlobalLayout()
            {
                // The listener removes itself before scrolling, so it fires for a single layout
                // pass; otherwise every later layout would jump back to the card.
                scrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // A null card skips the scroll, but the listener has already been removed.
                if (view != null)
                {
                    scrollView.smoothScrollTo(0, view.top)
                }
            }
        })
    }



    /**
     * Click handler that setUIData attaches to the in-progress row. It plays the click sound and,
     * when package_name is installed, asks for confirmation through showDialogOpen; otherwise it
     * shows app_not_install through showDialog, whose OK closes this activity.
     */
    internal fun getOpen() {

        val click = ClickSound(activity)
        click!!.playSound()
        if (appInstalledOrNot(package_name))
        {
          
            showDialogOpen(resources.getString(R.string.open_msg), package_name)
        } else
        {
           
            showDialog(getString(R.string.app_not_install))
        }

    }



    /**
     * Installed means getPackageInfo returns without throwing, and NameNotFoundException means not
     * installed; any other exception propagates to the caller. Here uri receives package_name.
     */
    private fun appInstalledOrNot(uri: String): Boolean
    {
        val pm = activity.packageManager
        var app_installed: Boolean
        try
        {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            app_installed = true
        } catch (e: PackageManager.NameNotFoundException)
        {
            app_installed = false
        }

        return app_installed
    }


    /**
     * Confirmation shown before leaving for the offer app. It cannot be dismissed by touch or
     * back, so only OK closes it, and the cancel view keeps whatever visibility the layout gives
     * it. The message is set as plain text, unlike showDialog, which renders HTML.
     */
    fun showDialogOpen(message: String, packagename: String)
    {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        val window = dialog.window
        lp.copyFrom(window!!.attributes)
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        window.attributes = lp
        window.attributes.windowAnimations = R.style.DialogAnimation
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // show is skipped while the activity is finishing, but the views below are still looked up
        // and filled, which works because setContentView has already inflated them.
        if (!this@CoolOfferDetails.isFinishing())
        {
            //show dialog
            dialog.show()
        }
        val txt = dialog.findViewById(R.id.txt) as AppCompatTextView
        val title = dialog.findViewById(R.id.title) as AppCompatTextView
        val cancle = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView
        val okay = dialog.findViewById(R.id.txt_okay) as AppCompatTextView
        okay.text = getString(R.string.ok)
        txt.text = message

        okay.setOnClickListener(View.OnClickListener {

            val click = ClickSound(activity)
            click!!.playSound()
            // A package can be installed yet have no launcher entry. In that case
            // getLaunchIntentForPackage returns null and the dialog just closes without setting
            // the flag.
            val launchIntent = packageManager.getLaunchIntentForPackage(packagename)
            if (launchIntent != null) {
                // The timestamp and flag are committed synchronously before startActivity, so
                // onResume finds them on return and can measure how long the other app was in
                // front.
                val currentTimeStamp = System.currentTimeMillis().toString()
                val editor = sharedPreferences.edit()
                editor.putString("last_interstial_timing", currentTimeStamp)
                editor.putBoolean("isComeBackToBrowser", true)
                editor.commit()
                // NEW_TASK starts the other app in its own task rather than on top of this one.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(launchIntent)
                dialog.cancel()
            } else {
                dialog.cancel()
            }

        })


    }

    /**
     * The response paths of both requests end in hideprogressbar, apart from those that hand off
     * to setUIData or to a fresh status request, which hide it later themselves.
     */
    fun showProgressbar() {
        linear_layout!!.visibility = View.GONE
        showProgressDialog()
    }

    fun hideprogressbar() {
        linear_layout!!.visibility = View.VISIBLE
        hideProgressDialog()
    }

    /**
     * Shared message dialog for errors and server messages. The text goes through Html.fromHtml,
     * so any markup in a server message is rendered as styled text. The dialog stays cancelable,
     * so back dismisses it without finishing the activity.
     */
    fun showDialog(message: String)
    {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        val lp = WindowManager.LayoutParams()
        val window = dialog.window
        lp.copyFrom(window!!.attributes)
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        window.attributes = lp
        window.attributes.windowAnimations = R.style.DialogAnimation
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!this@CoolOfferDetails.isFinishing())
        {
            //show dialog
            dialog.show()
        }
        val txt = dialog.findViewById(R.id.txt) as AppCompatTextView
        val title = dialog.findViewById(R.id.title) as AppCompatTextView
        val cancle = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView
        val okay = dialog.findViewById(R.id.txt_okay) as AppCompatTextView
        okay.text = getString(R.string.ok)
        txt.text= Html.fromHtml(message)

        okay.setOnClickListener {
            val click = ClickSound(activity)
            click!!.playSound()
            dialog.dismiss()
               // finish runs after dismiss, so the dialog window closes before the activity does;
               // pressing OK on any showDialog message therefore ends this screen.
               finish()
        }
    }



    /**
     * Same dialog as showDialog, but OK only dismisses it and leaves the activity open. It is used
     * after a successful claim while the status reloads behind it.
     */
    fun showDialogwf(message: String)
    {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        val lp = WindowManager.LayoutParams()
        val window = dialog.window
        lp.copyFrom(window!!.attributes)
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        window.attributes = lp
        window.attributes.windowAnimations = R.style.DialogAnimation
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!this@CoolOfferDetails.isFinishing())
        {
            //show dialog
            dialog.show()
        }
        val txt = dialog.findViewById(R.id.txt) as AppCompatTextView
        val title = dialog.findViewById(R.id.title) as AppCompatTextView
        val cancle = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView
        val okay = dialog.findViewById(R.id.txt_okay) as AppCompatTextView
        okay.text = getString(R.string.ok)
        txt.text= Html.fromHtml(message)

        okay.setOnClickListener {
            val click = ClickSound(activity)
            click!!.playSound()
            dialog.dismiss()

        }
    }

    /**
     * Runs on the first start as well as on return from the launched app, and acts only when
     * isComeBackToBrowser is true in preferences, including a true value left there from an
     * earlier launch.
     */
    override fun onResume()
    {
        super.onResume()

        isComeBackToBrowser = sharedPreferences!!.getBoolean("isComeBackToBrowser", false)


        if (isComeBackToBrowser!!)
        {
            // The reward is claimed only if the opened app was used long enough
            val lastInterstialAdd = sharedPreferences!!.getString("last_interstial_timing", "0")
            // A missing timestamp defaults to "0", which makes the elapsed time the whole epoch,
            // so the check below passes. A stored value that is not a number throws
            // NumberFormatException.
            val savedTime = java.lang.Long.valueOf(lastInterstialAdd!!)
            // The elapsed milliseconds must strictly exceed the R.integer.time value. An elapsed
            // time exactly equal to it takes the alert branch instead of claiming.
            if (System.currentTimeMillis() - savedTime > resources.getInteger(R.integer.time))
            {

                 getThirtyDaysCoin()
            } else {

                showALERTDialog()
            }
            // The flag is cleared right after either branch starts. Because commit is synchronous,
            // it is already false in preferences before the coin callback or the alert's buttons
            // run, and the alert's OK sets it again only when it relaunches the app.
            val editor = sharedPreferences!!.edit()
            editor.putBoolean("isComeBackToBrowser", false)
            editor.commit()

        }
    }

    /**
     * Offered when the user came back too soon. Back and outside touches cannot cancel it, so one
     * of its two buttons must be used, and it is the only dialog here that makes the cancel view
     * visible.
     */
    fun showALERTDialog() {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        val window = dialog.window
        lp.copyFrom(window!!.attributes)
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        window.attributes = lp
        window.attributes.windowAnimations = R.style.DialogAnimation
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!this@CoolOfferDetails.isFinishing()) {
            //show dialog
            dialog.show()
        }

        val txt = dialog.findViewById(R.id.txt) as AppCompatTextView
        val title = dialog.findViewById(R.id.title) as AppCompatTextView
        val cancle = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView
        val okay = dialog.findViewById(R.id.txt_okay) as AppCompatTextView

        // language_index selects the string set: 2 picks the H-prefixed strings, while 1, a
        // missing key or any other value falls back to the default strings.
        if (sharedPreferences!!.getInt("language_index", 1) == 1) {
            txt.text = getString(R.string.open_app_alert)
            okay.text = getString(R.string.reopen)
            cancle.text = getString(R.string.cancel)
        } else if (sharedPreferences!!.getInt("language_index", 1) == 2) {
            txt.text = getString(R.string.Hopen_app_alert)
            okay.text = getString(R.string.Hreopen)
            cancle.text = getString(R.string.Hcancel)
        } else {
            txt.text = getString(R.string.open_app_alert)
            okay.text = getString(R.string.reopen)
            cancle.text = getString(R.string.cancel)
        }

        cancle!!.visibility = View.VISIBLE

        // Cancel clears the flag, so the next resume does nothing; the claim then needs a fresh
        // launch from the in-progress card.
        cancle.setOnClickListener {
            val click = ClickSound(activity)
            click!!.playSound()
            val editor = sharedPreferences!!.edit()
            editor.putBoolean("isComeBackToBrowser", false)
            editor.commit()
            dialog.dismiss()

        }
        okay.setOnClickListener {
            val click = ClickSound(activity)
            click!!.playSound()
            val launchIntent = packageManager.getLaunchIntentForPackage(package_name)
            if (launchIntent != null) {
                // A relaunch writes a new timestamp, so the waiting time restarts from this tap
                // rather than from the first launch.
                val currentTimeStamp = System.currentTimeMillis().toString()
                val editor = sharedPreferences!!.edit()
                editor.putString("last_interstial_timing", currentTimeStamp)
                editor.putBoolean("isComeBackToBrowser", true)
                editor.commit()
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(launchIntent)
                dialog.cancel()
            } else {
                dialog.cancel()
            }

        }


    }


    /**
     * AsyncTask that turns the status reply into card text. doInBackground only copies JSON values
     * into currentDay and the day fields, and onPostExecute, on the main thread, writes the views,
     * removes the overlay and scrolls. It is executed from the Retrofit callback, which Retrofit
     * delivers on the main thread on Android, so the init block and onPreExecute can touch
     * resources and views.
     */
    inner class setUIData(private val j: JSONObject) : AsyncTask<Void, Void, Void>()
    {
        internal val coolOfferDetails: CoolOfferDetails get() = this@CoolOfferDetails
        internal var isComplete: Boolean? = null
        /**
         * Status and open-label texts are resolved once in init. closedcc reads the same resource
         * as inprogress, so a pending card's open label shows that text.
         */
        internal var miss: String
        internal var pending: String
        internal var success: String
        internal var inprogress: String
        internal var open: String
        internal var closed: String
        internal var closedcc: String

        /**
         * Completion flag for each day from the reply. 1 means done; any other value, including
         * the 0 a field keeps when its key was never read, means not done.
         */
        internal var day1: 	Int=0
        internal var day2: Int=0
        internal var day3: Int=0
        internal var day4: Int=0
        internal var day5: Int=0
        internal var day6: Int=0
        internal var day7: Int=0
        internal var day8: Int=0
        internal var day9: Int=0
        internal var day10: Int=0
        internal var day11: Int=0
        internal var day12: 	Int=0
        internal var day13: 	Int=0
        internal var day14: Int=0
        internal var day15: 	Int=0
        internal var day16: Int=0
        internal var day17: Int=0
        internal var day18: Int=0
        internal var day19: Int=0
        internal var day20: Int=0
        internal var day21: Int=0
        internal var day22: Int=0
        internal var day23: 	Int=0
        internal var day24: 	Int=0
        internal var day25: Int=0
        internal var day26: Int=0
        internal var day27: Int=0
        internal var day28: Int=0
        internal var day29: 	Int=0
        internal var day30: 	Int=0




        init {
            success = getString(R.string.successC)
            miss = getString(R.string.miss)
            pending = getString(R.string.pending)
            inprogress = getString(R.string.inprocess)
            open = getString(R.string.open)
            closed = getString(R.string.closed)
            closedcc = getString(R.string.inprocess)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // Shows the overlay again; it is normally still up from the status request that
            // started this task.
            showProgressbar()
        }

        override fun doInBackground(vararg voids: Void?): Void? {

            try
            {

                // All values come from the thirtyDayOffer object. If that object or any key is
                // missing, the JSONException ends parsing at that point, and fields not yet read
                // keep their earlier values; currentDay, being an outer field, keeps its value
                // from the previous run.
                val jarray = j!!.getJSONObject("thirtyDayOffer")

                // Adding one turns the server count into a card number: a server currentDay of 0
                // makes card 1 the in-progress card, and 29 makes card 30.
                currentDay = jarray.getInt("currentDay")+1

                day1 = jarray.getInt("day1")
                day2 = jarray.getInt("day2")
                day3 = jarray.getInt("day3")
                day4 = jarray.getInt("day4")
                day5 = jarray.getInt("day5")
                day6 = jarray.getInt("day6")
                day7 = jarray.getInt("day7")
                day8 = jarray.getInt("day8")
                day9 = jarray.getInt("day9")
                day10 = jarray.getInt("day10")
                day11 = jarray.getInt("day11")
                day12 = jarray.getInt("day12")
                day13 = jarray.getInt("day13")
                day14 = jarray.getInt("day14")
                day15 = jarray.getInt("day15")
                day16 = jarray.getInt("day16")
                day17 = jarray.getInt("day17")
                day18 = jarray.getInt("day18")
                day19 = jarray.getInt("day19")
                day20 = jarray.getInt("day20")

                day21 = jarray.getInt("day21")
                day22 = jarray.getInt("day22")
                day23 = jarray.getInt("day23")
                day24 = jarray.getInt("day24")
                day25 = jarray.getInt("day25")
                day26 = jarray.getInt("day26")
                day27 = jarray.getInt("day27")
                day28 = jarray.getInt("day28")
                day29 = jarray.getInt("day29")
                day30 = jarray.getInt("day30")


            } catch (e: JSONException)
            {
                e.printStackTrace()
            }

            return null
        }


        /**
         * Each card gets one of four states, checked in this order. If dayN is 1 it shows success
         * and closed; otherwise, if its number equals currentDay, it shows inprogress and open and
         * its row gets a click listener that calls getOpen; if the number is below currentDay it
         * shows miss and closed; otherwise it shows pending and closedcc. At most one row receives
         * a click listener per run.
         */
        override fun onPostExecute(result: Void?) {
            // When currentDay is 1, only the first card is written, and cards 2 to 30 keep
            // whatever text they already have.
            if (currentDay==1)
            {
                // Day 1 done shows success even on the first day; otherwise card 1 becomes the
                // in-progress card.
                if (day1==1)
                {
                    d1Status!!.text = success
                    d1Open!!.text = closed
                }

                else if (currentDay==1 )
                {
                    d1Status!!.text =inprogress
                    d1Open!!.text = open
                    d1Layout!!.setOnClickListener { getOpen() }}

                else if(currentDay>1)
                {
                    d1Status!!.text = miss
                    d1Open!!.text = closed
                }
                else
                {
                    d1Status!!.text = pending
                    d1Open!!.text = closedcc
                }


            }
            else
            {
                // In this branch currentDay is not 1, so an unfinished day 1 shows miss once
                // currentDay is above 1, and pending when it is 0 or less, as after a parse that
                // never set it.
                if (day1==1)
                {
                    d1Status!!.text = success
                    d1Open!!.text = closed


                }
            else if (currentDay==1 )
            {

                d1Status!!.text =inprogress
                d1Open!!.text = open
                d1Layout!!.setOnClickListener { getOpen() }}

                else if(currentDay>1)
                {
                    d1Status!!.text = miss
                    d1Open!!.text = closed
                }
                else
                {
                    d1Status!!.text = pending
                    d1Open!!.text = closedcc
                }



                // Day 2 with currentDay 4: day2 0 gives miss and closed, day2 1 gives success;
                // with currentDay 2 the row becomes clickable.
                if (day2==1)
                {
                    d2Status!!.text = success
                    d2Open!!.text = closed


                }
                else
                {


                    if (currentDay==2)
                    {
                        d2Status!!.text =inprogress
                        d2Open!!.text = open
                        d2Layout!!.setOnClickListener { getOpen() }}
                    else if(currentDay>2)
                    {
                        d2Status!!.text = miss
                        d2Open!!.text = closed
                    }
                    else
                    {
                        d2Status!!.text = pending
                        d2Open!!.text = closedcc
                    }
                }


                // Day 3 with currentDay 5 and day3 0 reads miss and closed; with currentDay 3 it
                // reads inprogress and open, and tapping the row calls getOpen.
                if (day3==1)
                {
                    d3Status!!.text = success
                    d3Open!!.text = closed


                }
                else
                {

                    if (currentDay==3)
                    {
                        d3Status!!.text =inprogress
                        d3Open!!.text = open
                        d3Layout!!.setOnClickListener { getOpen() }}
                else if(currentDay>3)
                    {
                        d3Status!!.text = miss
                        d3Open!!.text = closed
                    }
                    else
                    {
                        d3Status!!.text = pending
                        d3Open!!.text = closedcc
                    }
                }



                // A day4 value of 2 is not 1, so it counts as unfinished and is placed by
                // currentDay like 0.
                if (day4==1)
                {
                    d4Status!!.text = success
                    d4Open!!.text = closed


                }

                else
                {
                    if (currentDay==4)
                    {
                        d4Status!!.text =inprogress
                        d4Open!!.text = open
                        d4Layout!!.setOnClickListener { getOpen() }}
                    else if(currentDay>4)
                    {
                        d4Status!!.text = miss
                        d4Open!!.text = closed
                    }
                    else
                    {
                        d4Status!!.text = pending
                        d4Open!!.text = closedcc
                    }
                }



                // Day 5 with currentDay 2 is still ahead, so it shows pending with the closedcc
                // label.
                if (day5==1)
                {
                    d5Status!!.text = success
                    d5Open!!.text = closed


                }
                else
                {
                    if (currentDay==5)
                    {
                        d5Status!!.text =inprogress
                        d5Open!!.text = open
                        d5Layout!!.setOnClickListener { getOpen() }}
                    else if(currentDay>5)
                    {
                        d5Status!!.text = miss
                        d5Open!!.text = closed
                    }
                    else
                    {
                        d5Status!!.text = pending
                        d5Open!!.text = closedcc
                    }
                }



                // A done flag wins over position: day6 1 with currentDay 3 still shows success and
                // closed.
                if (day6==1)
                {
                    d6Status!!.text = success
                    d6Open!!.text = closed


                }
                else
                {

                    if (currentDay==6)
                    {
                        d6Status!!.text =inprogress
                        d6Open!!.text = open
                        d6Layout!!.setOnClickListener { getOpen() }
                    }
                    else if(currentDay>6)
                    {
                        d6Status!!.text = miss
                        d6Open!!.text = closed
                    }
                    else
                    {
                        d6Status!!.text = pending
                        d6Open!!.text = closedcc
                    }
                }



                // currentDay 7 makes this the only clickable row of the run; currentDay 8 marks an
                // unfinished day 7 as missed.
                if (day7==1)
                {
                    d7Status!!.text = success
                    d7Open!!.text = closed


                }

                else
                {
                    if (currentDay==7)
                    {
                        d7Status!!.text =inprogress
                        d7Open!!.text = open
                        d7Layout!!.setOnClickListener { getOpen() }}
                    else if(currentDay>7)
                    {
                        d7Status!!.text = miss
                        d7Open!!.text = closed
                    }
                    else
                    {
                        d7Status!!.text = pending
                        d7Open!!.text = closedcc
                    }
                }


                // A server currentDay of 7 gives currentDay 8, so this card becomes the
                // in-progress one.
                if (day8==1)
                {
                    d8Status!!.text = success
                    d8Open!!.text = closed


                }
                else
                {

                    if (currentDay==8)
                    {
                        d8Status!!.text =inprogress
                        d8Open!!.text = open
                        d8Layout!!.setOnClickListener { getOpen() }}
                    else if(currentDay>8)
                    {
                        d8Status!!.text = miss
                        d8Open!!.text = closed
                    }
                    else
                    {
                        d8Status!!.text = pending
                        d8Open!!.text = closedcc
                    }

                }


                // currentDay 12 with day9 0 gives miss; currentDay 9 gives the open label and a
                // click listener.
                if (day9==1)
                {
                    d9Status!!.text = success
                    d9Open!!.text = closed


                }
                else
                {

                    if (currentDay==9)
                    {
                        d9Status!!.text =inprogress
                        d9Open!!.text = open
                        d9Layout!!.setOnClickListener { getOpen() }}

                    else if(currentDay>9)
                    {
                        d9Status!!.text = miss
                        d9Open!!.text = closed
                    }
                    else
                    {
                        d9Status!!.text = pending
                        d9Open!!.text = closedcc
                    }

                }





                // If parsing stopped before day10, the field is still 0 from construction, and the
                // card is placed by currentDay alone.
                if (day10==1)
                {
                    d10Status!!.text = success
                    d10Open!!.text = closed


                }
                else
                {
                    if (currentDay==10)
                    {
                        d10Status!!.text =inprogress
                        d10Open!!.text = open
                        d10Layout!!.setOnClickListener { getOpen() }}
                    else if(currentDay>10)
                    {
                        d10Status!!.text = miss
                        d10Open!!.text = closed
                    }
                    else
                    {
                        d10Status!!.text = pending
                        d10Open!!.text = closedcc
                    }

                }



                // Unless day11 is 1, currentDay 11 shows this day in progress, 15 shows it missed
                // and 6 shows it pending.
                if (day11==1)
                {
                    d11Status!!.text = success
                    d11Open!!.text = closed


                }
                else
                {
                    if (currentDay==11)
                    {
                        d11Status!!.text =inprogress
                        d11Open!!.text = open
                        d11Layout!!.setOnClickListener { getOpen() }

                    }
                    else if(currentDay>11)
                    {
                        d11Status!!.text = miss
                        d11Open!!.text = closed
                    }

                    else
                    {
                        d11Status!!.text = pending
                        d11Open!!.text = closedcc
                    }



                }


                // Day 12 uses the same order of checks: done first, then equal to currentDay, then
                // before it, and otherwise pending.
                if (day12==1)
                {
                    d12Status!!.text = success
                    d12Open!!.text = closed


                }
                else
                {
                    if (currentDay==12)
                    {
                        d12Status!!.text =inprogress
                        d12Open!!.text = open
                        d12Layout!!.setOnClickListener { getOpen() }
                    }
                    else if(currentDay>12)
                    {
                        d12Status!!.text = miss
                        d12Open!!.text = closed
                    }
                    else
                    {
                        d12Status!!.text = pending
                        d12Open!!.text = closedcc
                    }



                }

                // currentDay 14 with day13 0 shows miss and closed, and the row gets no click
                // listener in that case.
                if (day13==1)
                {
                    d13Status!!.text = success
                    d13Open!!.text = closed


                }
                else
                {
                    if (currentDay==13)
                    {
                        d13Status!!.text =inprogress
                        d13Open!!.text = open
                        d13Layout!!.setOnClickListener { getOpen() }

                    }
                    else if(currentDay>13)
                    {
                        d13Status!!.text = miss
                        d13Open!!.text = closed
                    }

                    else {
                        d13Status!!.text = pending
                        d13Open!!.text = closedcc
                    }

                }


                // With currentDay 14 the status text is inprogress, the open label reads open, and
                // the row calls getOpen when tapped.
                if (day14==1)
                {
                    d14Status!!.text = success
                    d14Open!!.text = closed


                }
                else {
                    if (currentDay == 14) {
                        d14Status!!.text = inprogress
                        d14Open!!.text = open
                        d14Layout!!.setOnClickListener { getOpen() }

                    } else if(currentDay>14)
                    {
                        d14Status!!.text = miss
                        d14Open!!.text = closed
                    }

                    else {
                        d14Status!!.text = pending
                        d14Open!!.text = closedcc
                    }

                }


                // currentDay 20 with day15 1 shows success and closed; with day15 0 it shows miss.
                if (day15==1)
                {
                    d15Status!!.text = success
                    d15Open!!.text = closed


                }
                else {
                    if (currentDay == 15) {
                        d15Status!!.text = inprogress
                        d15Open!!.text = open
                        d15Layout!!.setOnClickListener { getOpen() }

                    } else if(currentDay>15)
                    {
                        d15Status!!.text = miss
                        d15Open!!.text = closed
                    }
                    else {
                        d15Status!!.text = pending
                        d15Open!!.text = closedcc
                    }

                }




                // currentDay 10 leaves day 16 ahead, so it shows pending with closedcc.
                if (day16==1)
                {
                    d16Status!!.text = success
                    d16Open!!.text = closed


                }
                else {
                    if (currentDay == 16) {
                        d16Status!!.text = inprogress
                        d16Open!!.text = open
                        d16Layout!!.setOnClickListener { getOpen() }


                    } else if(currentDay>16)
                    {
                        d16Status!!.text = miss
                        d16Open!!.text = closed
                    }
                    else {
                        d16Status!!.text = pending
                        d16Open!!.text = closedcc
                    }
                }


                // A server currentDay of 16 gives currentDay 17, which makes this row the
                // clickable one unless day17 is already 1.
                if (day17==1)
                {
                    d17Status!!.text = success
                    d17Open!!.text = closed


                }
                else {
                    if (currentDay == 17) {
                        d17Status!!.text = inprogress
                        d17Open!!.text = open
                        d17Layout!!.setOnClickListener { getOpen() }

                    } else if(currentDay>17)
                    {
                        d17Status!!.text = miss
                        d17Open!!.text = closed
                    }
                    else
                    {
                        d17Status!!.text = pending
                        d17Open!!.text = closedcc
                    }

                }


                // currentDay 25 with day18 0 shows miss and closed; day18 1 would show success
                // instead.
                if (day18==1)
                {
                    d18Status!!.text = success
                    d18Open!!.text = closed


                }
                else {
                    if (currentDay == 18) {
                        d18Status!!.text = inprogress
                        d18Open!!.text = open
                        d18Layout!!.setOnClickListener { getOpen() }
                    } else if(currentDay>18)
                    {
                        d18Status!!.text = miss
                        d18Open!!.text = closed
                    }
                    else {
                        d18Status!!.text = pending
                        d18Open!!.text = closedcc
                    }
                }

                // currentDay 19 shows inprogress here; both the status and the open label are
                // written, along with the listener.
                if (day19==1)
                {
                    d19Status!!.text = success
                    d19Open!!.text = closed


                }
                else
                {
                    if (currentDay == 19)
                    {
                        d19Status!!.text = inprogress
                        d19Open!!.text = open
                        d19Layout!!.setOnClickListener { getOpen() }
                    }
                    else if(currentDay>19)
                    {
                        d19Status!!.text = miss
                        d19Open!!.text = closed
                    }
                    else
                    {
                        d19Status!!.text = pending
                        d19Open!!.text = closedcc
                    }
                }


                // currentDay 3 puts day 20 far ahead, so it shows pending and closedcc.
                if (day20==1)
                {
                    d20Status!!.text = success
                    d20Open!!.text = closed


                }
                else {
                    if (currentDay == 20)
                    {
                        d20Status!!.text = inprogress
                        d20Open!!.text = open
                        d20Layout!!.setOnClickListener { getOpen() }
                    } else if(currentDay>20)
                    {
                        d20Status!!.text = miss
                        d20Open!!.text = closed
                    }
                    else
                    {
                        d20Status!!.text = pending
                        d20Open!!.text = closedcc
                    }
                }


                // A done flag of 1 gives success and closed whatever currentDay is, including a
                // currentDay of 0 after a failed parse.
                if (day21==1)
                {
                    d21Status!!.text = success
                    d21Open!!.text = closed


                }
                else {
                    if (currentDay == 21) {
                        d21Status!!.text = inprogress
                        d21Open!!.text = open
                        d21Layout!!.setOnClickListener { getOpen() }
                    } else if(currentDay>21)
                    {
                        d21Status!!.text = miss
                        d21Open!!.text = closed
                    }
                    else
                    {
                        d21Status!!.text = pending
                        d21Open!!.text = closedcc
                    }
                }




                // currentDay 22 makes this the in-progress card; a larger currentDay with day22 0
                // marks it missed.
                if (day22==1)
                {
                    d22Status!!.text = success
                    d22Open!!.text = closed


                }
                else {
                    if (currentDay == 22) {
                        d22Status!!.text = inprogress
                        d22Open!!.text = open
                        d22Layout!!.setOnClickListener { getOpen() }
                    } else if(currentDay>22)
                    {
                        d22Status!!.text = miss
                        d22Open!!.text = closed
                    }
                    else
                    {
                        d22Status!!.text = pending
                        d22Open!!.text = closedcc
                    }
                }

                // currentDay 30 with day23 0 shows miss; with day23 1 it shows success.
                if (day23==1)
                {
                    d23Status!!.text = success
                    d23Open!!.text = closed


                }
                else {
                    if (currentDay == 23) {
                        d23Status!!.text = inprogress
                        d23Open!!.text = open
                        d23Layout!!.setOnClickListener { getOpen() }
                    } else if(currentDay>23)
                    {
                        d23Status!!.text = miss
                        d23Open!!.text = closed
                    }
                    else
                    {
                        d23Status!!.text = pending
                        d23Open!!.text = closedcc
                    }
                }


                // The row gets a listener only in the in-progress case; a missed or pending day 24
                // stays non-clickable unless an earlier run set one.
                if (day24==1)
                {
                    d24Status!!.text = success
                    d24Open!!.text = closed


                }
                else {
                    if (currentDay == 24) {
                        d24Status!!.text = inprogress
                        d24Open!!.text = open
                        d24Layout!!.setOnClickListener { getOpen() }
                    } else if(currentDay>24)
                    {
                        d24Status!!.text = miss
                        d24Open!!.text = closed
                    }

                    else {
                        d24Status!!.text = pending
                        d24Open!!.text = closedcc
                    }

                }


                // currentDay 25 shows inprogress and open; currentDay 24 shows pending with
                // closedcc.
                if (day25==1)
                {
                    d25Status!!.text = success
                    d25Open!!.text = closed


                }
                else {
                    if (currentDay == 25) {
                        d25Status!!.text = inprogress
                        d25Open!!.text = open
                        d25Layout!!.setOnClickListener { getOpen() }
                    } else if(currentDay>25)
                    {
                        d25Status!!.text = miss
                        d25Open!!.text = closed
                    }
                    else {
                        d25Status!!.text = pending
                        d25Open!!.text = closedcc
                    }
                }




                // A server currentDay of 25 makes currentDay 26, so this is the clickable card.
                if (day26==1)
                {
                    d26Status!!.text = success
                    d26Open!!.text = closed


                }
                else {
                    if (currentDay == 26) {
                        d26Status!!.text = inprogress
                        d26Open!!.text = open
                        d26Layout!!.setOnClickListener { getOpen() }
                    }else if(currentDay>26)
                    {
                        d26Status!!.text = miss
                        d26Open!!.text = closed
                    }
                    else {
                        d26Status!!.text = pending
                        d26Open!!.text = closedcc
                    }
                }

                // currentDay 31, from a server value of 30, marks an unfinished day 27 as missed,
                // like every other unfinished day.
                if (day27==1)
                {
                    d27Status!!.text = success
                    d27Open!!.text = closed


                }
                else {
                    if (currentDay == 27) {
                        d27Status!!.text = inprogress
                        d27Open!!.text = open
                        d27Layout!!.setOnClickListener { getOpen() }
                    }else if(currentDay>27)
                    {
                        d27Status!!.text = miss
                        d27Open!!.text = closed
                    }
                    else {
                        d27Status!!.text = pending
                        d27Open!!.text = closedcc
                    }
                }



                // currentDay 28 shows this day in progress; 29 and above mark it missed unless
                // day28 is 1.
                if (day28==1)
                {
                    d28Status!!.text = success
                    d28Open!!.text = closed


                }
                else {
                    if (currentDay == 28) {
                        d28Status!!.text = inprogress
                        d28Open!!.text = open
                        d28Layout!!.setOnClickListener { getOpen() }
                    }else if(currentDay>28)
                    {
                        d28Status!!.text = miss
                        d28Open!!.text = closed
                    }
                    else {
                        d28Status!!.text = pending
                        d28Open!!.text = closedcc
                    }
                }


                // currentDay 29 makes this the clickable row; anything lower leaves it pending.
                if (day29==1)
                {
                    d29Status!!.text = success
                    d29Open!!.text = closed


                }
                else {
                    if (currentDay == 29) {
                        d29Status!!.text = inprogress
                        d29Open!!.text = open
                        d29Layout!!.setOnClickListener { getOpen() }
                    }else if(currentDay>29)
                    {
                        d29Status!!.text = miss
                        d29Open!!.text = closed
                    }
                    else {
                        d29Status!!.text = pending
                        d29Open!!.text = closedcc
                    }
                }


                // The last card is in progress only for currentDay 30; the miss branch needs
                // currentDay 31 or more.
                if (day30==1)
                {
                    d30Status!!.text = success
                    d30Open!!.text = closed


                }
                else {
                    if (currentDay == 30) {
                        d30Status!!.text = inprogress
                        d30Open!!.text = open
                        d30Layout!!.setOnClickListener { getOpen() }
                    }else if(currentDay>30)
                    {
                        d30Status!!.text = miss
                        d30Open!!.text = closed
                    }
                    else {
                        d30Status!!.text = pending
                        d30Open!!.text = closedcc
                    }
                }

            }
            // The overlay is removed before scrolling, so linear_layout is visible again for the
            // layout pass that triggers the scroll.
            hideprogressbar()
            // Scrolls to the card picked by currentDay; for 0 or any value above 30 nothing moves.
            selectingCurrentDays()
            super.onPostExecute(result)
        }
    }
}
