/*
 * Shows a leaderboard fetched from the server. The server's reply is decrypted and parsed into a
 * list that a RecyclerView adapter reads directly. onCreate sets the language-specific texts and
 * the info link from SharedPreferences. If a connection is present it creates the API service and
 * calls loadJSON; otherwise it shows a blocking dialog that closes the screen. loadJSON clears the
 * list, raises the progress state (which also blocks Back) and queues the request. Every branch of
 * its callback lowers that state and either refreshes the adapter or swaps the list for the
 * no-data panel via showMessage.
 */
package com.tortavia.rozonline.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.adapters.LeaderBoardAdapter
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.model.LeaderBoardList
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.TextViewOutline
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.UnifiedNativeAd

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LeaderBoardActivity : BaseActivity() {
    /**
     * Assigned only in onCreate's connected branch, so loadJSON must not run before that
     * assignment or the lateinit read throws.
     */
    private lateinit var mAPIService: ApiInterface
    private lateinit var recyclerView: RecyclerView
    private lateinit var lb_title: TextView
    private lateinit var top_leader_title: TextView
    /**
     * Wraps the same leaderboardlist instance, so the list is filled in place and then
     * notifyDataSetChanged is called; replacing the list object would leave the adapter showing
     * the old one.
     */
    private lateinit var mAdapter: RecyclerView.Adapter<*>
    private var layoutManager: RecyclerView.LayoutManager? = null
    internal lateinit var mAdView: AdView
    internal lateinit var sharedPreferences: SharedPreferences
    internal lateinit var activity: AppCompatActivity
    internal lateinit var call: Call<String>
    internal lateinit var cd: ConnectionDetector
    internal var isInternetPresent: Boolean = false
    var leaderboardlist = ArrayList<Any>()

    /**
     * True between showProgressbar and hideprogressbar; onBackPressed ignores Back while it is
     * set, so the screen cannot be left mid-request.
     */
    internal var wait: Boolean = false
    internal var pref_name = Common.pref_name

    private var adLoader: AdLoader? = null
    private val mNativeAds = ArrayList<UnifiedNativeAd>()
    /**
     * Set in onCreate from the language-specific preference and opened when the top image is
     * tapped; a missing preference leaves it empty.
     */
    var url =""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leader_board)

        MobileAds.initialize(this, getString(R.string.admob_app_id))
        activity = this
        sharedPreferences = this.getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        lb_title = findViewById<TextView>(R.id.lb_title)

        top_leader_title = findViewById<TextView>(R.id.top_leader_title)

        mAdapter = LeaderBoardAdapter(this, leaderboardlist)

        //recycler view
        recyclerView = findViewById<RecyclerView>(R.id.rv_leaderboard)
        //recyclerview new layout manager
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = mAdapter

        //-------------------checking for inernet connection-----------------------------------------
        cd = ConnectionDetector(applicationContext)
        // Connectivity is checked once at creation; nothing here re-checks it or retries the load
        // later.
        isInternetPresent = cd.isConnectingToInternet()

        lb_title.movementMethod = LinkMovementMethod.getInstance()
        // language_index: 1 = English, 2 = Hindi
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            lb_title.text =
                Html.fromHtml("<a href=\"http://offers.example/Help\">Check out offers here</a>")
            top_leader_title.text = getString(R.string.topl_title)

            val winnertxt=findViewById<TextViewOutline>(R.id.text_winner)
            winnertxt.text = getString(R.string.view_winner_list)
            url = sharedPreferences.getString("leaderBoardInfoEnglish","").toString()
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            lb_title.text = Html.fromHtml("<a href=\"http://offers.example/Help\">यहां ऑफ़र देखें</a>")
            top_leader_title.text = getString(R.string.Htopl_title)
            val winnertxt=findViewById<TextViewOutline>(R.id.text_winner)
            winnertxt.text = getString(R.string.Hview_winner_list)
            url = sharedPreferences.getString("leaderBoardInfoHindi","").toString()

        } else {
            lb_title.text =
                Html.fromHtml("<a href=\"http://offers.example/Help\">Check out offers here</a>")
            top_leader_title.text = getString(R.string.topl_title)
            val winnertxt=findViewById<TextViewOutline>(R.id.text_winner)
            winnertxt.text = getString(R.string.view_winner_list)
            url = sharedPreferences.getString("leaderBoardInfoEnglish","").toString()

        }

        //------------------------checking if internet is connected--------------------------------------
        if (isInternetPresent) {
            // `!!` throws NullPointerException if getAPIService returns null, before loadJSON
            // runs.
            mAPIService = ApiUtils.getAPIService(this)!!
            loadJSON()
        } else {
            // The dialog's OK button finishes the activity, so without a connection the screen
            // closes rather than showing an empty list.
            showDialog("Please check your Internet connection")
        }

        // Reads url at click time, so it uses the value chosen by the language branch above.
        findViewById<ImageView>(R.id.top).setOnClickListener(View.OnClickListener {
                val intent= Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                startActivity(intent)
        })

        findViewById<LinearLayout>(R.id.layout_winner).setOnClickListener(View.OnClickListener {
            startActivity(Intent(activity,LeaderWinnersActivity::class.java))

        })
    }


    /**
     * Queues the leaderboard request asynchronously and returns at once; the results arrive in
     * onResponse or onFailure on the callback.
     */
    private fun loadJSON() {

        showProgressbar()
        // Cleared before each request so a repeat load does not append duplicates; the adapter is
        // not notified until the response has been handled.
        leaderboardlist.clear()
        call = mAPIService.getLeaderBoard()
        call.enqueue(object : Callback<String> {

            override fun onResponse(call: Call<String>, response: Response<String>) {

                // Only an HTTP code equal to the SUCCESS integer resource is parsed; any other
                // code shows the generic error.
                if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                    val resp = response.body()
                    try {
                        // Any exception from decryption or JSON parsing ends in the catch clauses
                        // below, which hide the progress and show the generic message.
                        val jobj = JSONObject(Crypto.Decrypt(resp, activity))
                        if (jobj.getBoolean("status")) {
                            val json = jobj.getJSONArray("leaderBoards")

                            // Entries keep the server's order, and index is the 1-based rank, so
                            // the third array element gets index 3.
                            for (i in 0 until json.length()) {
                                val `object` = json.getJSONObject(i)

                                // getString and getInt throw JSONException if a key is missing,
                                // which aborts the loop. Entries added before that point stay in
                                // the list, but the adapter is not notified.
                                val name = `object`.getString("name")
                                val balance = `object`.getInt("balance")
                                val photoUrl = `object`.getString("photoUrl")

                                val BonusList = LeaderBoardList()
                                BonusList.name = (name)
                                BonusList.index = (i + 1)
                                BonusList.balance = (balance)
                                BonusList.photoUrl = (photoUrl)
                                // setTodaysJoining is optional per entry; when absent, the setter
                                // is not called.
                                if (`object`.has("setTodaysJoining")) {
                                    val todaysJoining = `object`.getInt("setTodaysJoining")
                                    BonusList.setTodaysJoining(todaysJoining)
                                }



                                leaderboardlist.add(BonusList)

                            }



                            // A successful status with an empty array is treated as no data, and
                            // the server's message is shown in place of the list.
                            if (leaderboardlist.size > 0) {
                                // Dropping cached row views before notifyDataSetChanged makes
                                // every row bind from a fresh view.
                                recyclerView.getRecycledViewPool().clear()
                                mAdapter.notifyDataSetChanged()
                                hideprogressbar()
                            } else {
                                hideprogressbar()
                                // The message key follows the same language rule: messageHindi for
                                // 2 and message otherwise.
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    showMessage(jobj.getString("message"))
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    showMessage(jobj.getString("messageHindi"))
                                } else {
                                    showMessage(jobj.getString("message"))
                                }
                            }
                        } else {
                            hideprogressbar()
                            if (sharedPreferences.getInt("language_index", 1) == 1) {
                                showMessage(jobj.getString("message"))
                            } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                showMessage(jobj.getString("messageHindi"))
                            } else {
                                showMessage(jobj.getString("message"))
                            }

                        }
                    } catch (e: JSONException) {
                        // Both catch clauses show the same message; only the general Exception
                        // clause prints the stack trace. The JSONException clause must stay first
                        // to catch its narrower type.
                        hideprogressbar()
                        showMessage(getString(R.string.something_wrong))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        hideprogressbar()
                        showMessage(getString(R.string.something_wrong))
                    }

                } else {
                    hideprogressbar()
                    showMessage(getString(R.string.something_wrong))
                }
            }

            // Called for transport-level failures such as no network; it follows the same cleanup
            // as a bad response code.
            override fun onFailure(call: Call<String>, t: Throwable) {
                hideprogressbar()
                showMessage(getString(R.string.something_wrong))
            }
        })
    }

    /**
     * Builds a full-width, centered dialog that can be closed only with its OK button. That button
     * plays the click sound, dismisses the dialog and finishes the activity.
     */
    fun showDialog(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        var lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The show call is skipped while the activity is finishing, but the texts and listener are
        // still set on the unshown dialog.
        if (!activity.isFinishing) {
            dialog.show()
        }
        val txt = dialog.findViewById(R.id.txt) as AppCompatTextView
        val txt_cancle = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView
        val txt_okay = dialog.findViewById(R.id.txt_okay) as AppCompatTextView

        // Only the OK label is localized; the message text is passed in by the caller as given.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            txt_okay.text = getString(R.string.ok)
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            txt_okay.text = getString(R.string.Hok)
        } else {
            txt_okay.text = getString(R.string.ok)
        }
        txt.text = message
        txt_okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Hides the list and shows the no-data panel with the given text; nothing in this class makes
     * the list visible again afterwards.
     */
    fun showMessage(string: String) {

        val recyclerView = findViewById<RecyclerView>(R.id.rv_leaderboard)
        recyclerView.visibility = View.GONE
        val layout = findViewById<LinearLayoutCompat>(R.id.ll_nodata)
        layout.visibility = View.VISIBLE
        val textView = findViewById<TextView>(R.id.nodata)
        textView.text = string
    }

    /**
     * Back is swallowed while a request is in flight, so hideprogressbar must run on every
     * callback path or Back stays blocked.
     */
    override fun onBackPressed() {
        if (!wait)
            super.onBackPressed()
    }

    fun showProgressbar() {

        // The flag is set before the dialog is shown, so Back is blocked from the start of the
        // request.
        wait = true
        showProgressDialog()
    }

    fun hideprogressbar() {
        wait = false
        hideProgressDialog()
    }

    companion object {
        var NUMBER_OF_ADS = 5
    }

}
