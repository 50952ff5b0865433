/*
 * Shows a list of redemption requests in a RecyclerView, one card per RedemList item, with English
 * or Hindi labels chosen by the language_index preference. onCreateViewHolder inflates the card
 * and ViewHolder finds its views. onBindViewHolder fills them, maps the numeric type and currency
 * codes to names, and reformats the two date strings. For PayTM items flagged by petm_status, a
 * check-status button calls CheckStatus. It shows a blocking progress dialog, sends an encrypted
 * JSON request through the API service, and shows the decrypted server message in a custom dialog.
 */
package com.tortavia.rozonline.adapters

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.model.RedemList
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.MyGameFontSpin
import com.tortavia.rozonline.utils.TextViewOutline
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The list is typed ArrayList<Any>, but binding casts each entry to RedemList. The passed Activity
 * is the Context for resources, dialogs, preferences and the API service, and its isFinishing
 * state decides whether showDialog displays anything.
 */
class RedemAdapter(context: Activity, private val redem: ArrayList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Created on the first showProgressDialog call and reused by every later status check, so one
     * adapter never holds more than one progress dialog.
     */
    var mProgressDialog: ProgressDialog? = null
    internal var context: Activity
    /**
     * Reassigned by each CheckStatus call; reading it before the first check throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var call: Call<String>
    /**
     * Opened once in private mode under Common.pref_name; it supplies language_index for labels
     * and messages, and regId and uniqueId for the status request.
     */
    internal var sharedPreferences: SharedPreferences
    /**
     * Built once from the Activity; CheckStatus uses its status endpoint.
     */
    private val mAPIService: ApiInterface?
    internal var cd: ConnectionDetector

    init {
        this.context = context
        this.sharedPreferences = context.getSharedPreferences(Common.pref_name, Context.MODE_PRIVATE)
        mAPIService = ApiUtils.getAPIService(this.context)
        cd = ConnectionDetector(this.context)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; every position uses
        // this same layout.
        val menuItemLayoutView = LayoutInflater.from(viewGroup.context).inflate(R.layout.ridem_item, viewGroup, false)
        return ViewHolder(menuItemLayoutView)
    }

    /**
     * A recycled holder keeps text, visibility and listeners from its last item. Each of the type
     * branches 1 to 10 therefore sets check_status visibility again, and all labels and values are
     * rewritten.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            MENU_ITEM_VIEW_TYPE -> {
                val vHolder = viewHolder as ViewHolder
                val currentObject = redem[position]
                val redem = currentObject as RedemList
                // language_index 2 selects the H-prefixed strings; 1, any other value, or a
                // missing key (default 1) gives the unprefixed set.
                if (sharedPreferences.getInt("language_index", 1) == 1) {
                    vHolder.check_status.text = context.getString(R.string.cs)
                    vHolder.amountTitle.text = context.getString(R.string.amount)
                    vHolder.coinsTitle.text = context.getString(R.string.Coin)
                    vHolder.CurrencyTitle.text = context.getString(R.string.curency)
                    vHolder.rdTitle.text = context.getString(R.string.rd)
                    vHolder.recieveTitle.text = context.getString(R.string.RecieveDate)
                    vHolder.statusTitle.text = context.getString(R.string.status)
                    vHolder.typeTitle.text = context.getString(R.string.type)
                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                    vHolder.check_status.text = context.getString(R.string.Hcs)
                    vHolder.amountTitle.text = context.getString(R.string.Hamount)
                    vHolder.coinsTitle.text = context.getString(R.string.HCoin)
                    vHolder.CurrencyTitle.text = context.getString(R.string.Hcurency)
                    vHolder.rdTitle.text = context.getString(R.string.Hrd)
                    vHolder.recieveTitle.text = context.getString(R.string.HRecieveDate)
                    vHolder.statusTitle.text = context.getString(R.string.Hstatus)
                    vHolder.typeTitle.text = context.getString(R.string.Htype)
                } else {
                    vHolder.check_status.text = context.getString(R.string.cs)
                    vHolder.amountTitle.text = context.getString(R.string.amount)
                    vHolder.coinsTitle.text = context.getString(R.string.Coin)
                    vHolder.CurrencyTitle.text = context.getString(R.string.curency)
                    vHolder.rdTitle.text = context.getString(R.string.rd)
                    vHolder.recieveTitle.text = context.getString(R.string.RecieveDate)
                    vHolder.statusTitle.text = context.getString(R.string.status)
                    vHolder.typeTitle.text = context.getString(R.string.type)
                }
                // Starts as PayTM, which stays the label for type 1 and for any redemType outside
                // 2 to 10.
                var Type = "PayTM"
                if (redem.redemType == 1) {
                    // Only PayTM items with petm_status 1 get a clickable check-status button. The
                    // listener captures this item's id and type, so a tap queries the item bound
                    // at that time.
                    if (redem.petm_status == 1) {
                        vHolder.check_status.visibility = View.VISIBLE
                        vHolder.check_status.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                ClickSound(context).playSound()
                                CheckStatus(redem.id, redem.redemType)
                            }


                        })
                    } else {
                        // Hidden for unflagged PayTM items so a recycled row does not keep a
                        // button shown for an earlier flagged item.
                        vHolder.check_status.visibility = View.GONE
                    }
                } else if (redem.redemType == 2) {

                    Type = "PayPal"
                    vHolder.check_status.visibility = View.GONE
                } else if (redem.redemType == 3) {

                    Type = "Bank"
                    vHolder.check_status.visibility = View.GONE
                } else if (redem.redemType == 4) {

                    Type = "Mobile Prepaid"
                    vHolder.check_status.visibility = View.GONE
                } else if (redem.redemType == 5) {

                    Type = "Mobile Postpaid"
                    vHolder.check_status.visibility = View.GONE
                } else if (redem.redemType == 6) {

                    Type = "DTH"
                    vHolder.check_status.visibility = View.GONE
                } else if (redem.redemType == 7) {

                    Type = "LandLine"
                    vHolder.check_status.visibility = View.GONE
                } else if (redem.redemType == 8) {

                    Type = "Amazon"
                    vHolder.check_status.visibility = View.GONE
                } else if (redem.redemType == 9) {

                    Type = "Google Play"
                    vHolder.check_status.visibility = View.GONE
                } else if (redem.redemType == 10) {

                    Type = "Google Pay"
                    vHolder.check_status.visibility = View.GONE
                }

                // Currency code 2 shows USD; every other code shows Rupee.
                var Currency = "Rupee"
                if (redem.currency == 2) {

                    Currency = "USD"
                }

                // Each value starts with ": " so it reads after its title label; for example,
                // redemType 3 with currency 2 shows ": Bank" and ": USD".
                vHolder.txt_type.text = ": $Type"
                vHolder.txt_amount.text = ": " + redem.amount
                vHolder.txt_coins.text = ": " + redem.coins
                vHolder.txt_currency.text = ": $Currency"
                // The two parsers use the same pattern with no zone field, so the text is read in
                // the device's default time zone. parse(String) ignores text after the seconds but
                // throws ParseException if a field is missing.
                val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                val outputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

                // d1: request date, d2: transaction (to be paid on) date
                var d1: Date? = null
                var d2: Date? = null
                try {
                    // The string template turns a null field into the text "null", which fails to
                    // parse. If d1 fails, d2 is never attempted, so both stay null and both dates
                    // show empty; if only d2 fails, d1 is still shown.
                    d1 = inputFormat.parse("${redem.redemDate}")
                    d2 = outputFormat.parse("${redem.transactionDate}")


                } catch (e: ParseException) {
                    e.printStackTrace()
                }

                // This formatter uses the device's default locale, so weekday and month names
                // follow the phone's language rather than language_index.
                // A date that did not parse is shown empty.
                val formattedTime = if (d1 == null) "" else SimpleDateFormat("EEE, d MMM yyyy").format(d1)
                val formattedTime2 = if (d2 == null) "" else SimpleDateFormat("EEE, d MMM yyyy").format(d2)
                vHolder.txt_requestdate.text = ": $formattedTime"
                vHolder.txt_tobepaidon.text = ": $formattedTime2"
                val str = redem.status
                val status = Common.getStatus(str)
                vHolder.txt_status.text = ": $status"
            }
        }
    }

    /**
     * Counts every entry in the list, whether or not it is a RedemList.
     */
    override fun getItemCount(): Int {
        return redem.size
    }

    /**
     * Both branches yield MENU_ITEM_VIEW_TYPE, the only type onBindViewHolder binds; the initial 1
     * is always overwritten.
     */
    override fun getItemViewType(position: Int): Int {

        val currentObjects = redem[position]
        var viewType = 1

        if (currentObjects is RedemList) {

            viewType = MENU_ITEM_VIEW_TYPE
        } else {

            viewType = MENU_ITEM_VIEW_TYPE
        }
        return viewType
    }

    /**
     * Looks up every view once, when the row is created, so binding never calls findViewById. The
     * value fields are cast explicitly, while the title fields take their type from findViewById's
     * generic. A view of another class under any of these ids throws ClassCastException here.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txt_type: MyGameFontSpin
        val txt_amount: MyGameFontSpin
        val txt_coins: MyGameFontSpin
        val txt_currency: MyGameFontSpin
        val txt_requestdate: MyGameFontSpin
        val txt_tobepaidon: MyGameFontSpin
        val txt_status: MyGameFontSpin
        val check_status: TextViewOutline
        val typeTitle: MyGameFontSpin
        val amountTitle: MyGameFontSpin
        val coinsTitle: MyGameFontSpin
        val CurrencyTitle: MyGameFontSpin
        val rdTitle: MyGameFontSpin
        val recieveTitle: MyGameFontSpin
        val statusTitle: MyGameFontSpin

        init {
            this.txt_type = view.findViewById<View>(R.id.txt_type) as MyGameFontSpin
            this.txt_amount = view.findViewById<View>(R.id.txt_amount) as MyGameFontSpin
            this.txt_coins = view.findViewById<View>(R.id.txt_coinsredem) as MyGameFontSpin
            this.txt_currency = view.findViewById<View>(R.id.txt_currency) as MyGameFontSpin
            this.txt_requestdate = view.findViewById<View>(R.id.txt_requestdate) as MyGameFontSpin
            this.txt_tobepaidon = view.findViewById<View>(R.id.txt_tobepaidon) as MyGameFontSpin
            this.txt_status = view.findViewById<View>(R.id.txt_status) as MyGameFontSpin
            this.check_status = view.findViewById<View>(R.id.check_status) as TextViewOutline
            this.typeTitle = view.findViewById(R.id.type_title)
            this.amountTitle = view.findViewById(R.id.amount_title)
            this.coinsTitle = view.findViewById(R.id.coins_title)
            this.CurrencyTitle = view.findViewById(R.id.Currency_title)
            this.rdTitle = view.findViewById(R.id.rd_title)
            this.recieveTitle = view.findViewById(R.id.recieve_title)
            this.statusTitle = view.findViewById(R.id.status_title)
        }
    }

    private fun populateNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        (adView.getHeadlineView() as TextView).setText(nativeAd.getHeadline())
        (adView.getBodyView() as TextView).setText(nativeAd.getBody())
        (adView.getCallToActionView() as Button).setText(nativeAd.getCallToAction())
        var icon: NativeAd.Image? = nativeAd.getIcon()
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE)
        } else {
            (adView.getIconView() as ImageView).setImageDrawable(
                    icon.getDrawable()
            )
            adView.getIconView().setVisibility(View.VISIBLE)
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE)
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE)
            (adView.getPriceView() as TextView).setText(nativeAd.getPrice())
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE)
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE)
            (adView.getStoreView() as TextView).setText(nativeAd.getStore())
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE)
        } else {
            (adView.getStarRatingView() as RatingBar).setRating(nativeAd.getStarRating()!!.toFloat())
            adView.getStarRatingView().setVisibility(View.VISIBLE)
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE)
        } else {
            (adView.getAdvertiserView() as TextView).setText(nativeAd.getAdvertiser())
            adView.getAdvertiserView().setVisibility(View.VISIBLE)
        }
        adView.setNativeAd(nativeAd)
    }

    /**
     * On first use the dialog is made indeterminate and cannot be cancelled by the back key or an
     * outside touch, so the user waits until hideProgressDialog runs. Later calls show the same
     * instance again.
     */
    fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(context)
            mProgressDialog!!.setMessage(context.getString(R.string.loading))
            mProgressDialog!!.setIndeterminate(true)
            mProgressDialog!!.setCancelable(false)
            mProgressDialog!!.setCanceledOnTouchOutside(false)
        }

        mProgressDialog!!.show()
    }

    /**
     * Does nothing when no dialog was ever created or it is already hidden, so the response paths
     * can call it more than once.
     */
    fun hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.dismiss()
            }
        }
    }

    /**
     * Posts a status query for one redemption. The JSON carries the item's id and type, plus regId
     * and uniqueId from preferences, falling back to the values in Common when unset. Retrofit
     * delivers the callback on the main thread, and it ends by hiding the progress dialog and
     * showing either the server message or the something_wrong text.
     */
    private fun CheckStatus(redemId: Int, redemType: Int) {
        showProgressDialog()
        val jRequest = JSONObject()
        try {
            jRequest.put("redeemId", redemId)
            jRequest.put("redeemType", redemType)
            jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
            jRequest.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var body: RequestBody? = null

        try {
            // Crypto.Encrypt gets the serialized JSON and the Activity; its string result is sent
            // as a text/plain UTF-8 body.
            val encrypt = Crypto.Encrypt(jRequest.toString(), context)
            body = encrypt.toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
        } catch (e: Exception) {
        }

        call = mAPIService!!.status(body!!)
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // Success is judged only by the HTTP code matching the SUCCESS integer resource;
                // any other code hides the progress dialog and shows the generic error.
                if (response.code() == context.getResources().getInteger(R.integer.SUCCESS)) {
                    val encrypjson = response.body()
                    try {
                        // The body is decrypted back into JSON. language_index 2 reads
                        // messageHindi and every other value reads message; a missing key throws
                        // JSONException and shows something_wrong instead.
                        val json = JSONObject(Crypto.Decrypt(encrypjson, context))
                        if (sharedPreferences.getInt("language_index", 1) == 1) {

                            showDialog(json.getString("message"))

                        } else if (sharedPreferences.getInt("language_index", 1) == 2) {

                            showDialog(json.getString("messageHindi"))
                        } else {
                            showDialog(json.getString("message"))
                        }


                    } catch (e: JSONException) {
                        // Hiding here and again after the try does no harm because
                        // hideProgressDialog checks isShowing first.
                        hideProgressDialog()
                        showDialog(context.getString(R.string.something_wrong))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showDialog(context.getString(R.string.something_wrong))
                    }

                    hideProgressDialog()
                } else {
                    hideProgressDialog()
                    showDialog(context.getString(R.string.something_wrong))
                }
            }

            // Network errors, and exceptions thrown while running the call or converting its
            // response, end here with the same generic message.
            override fun onFailure(call: Call<String>, t: Throwable) {
                hideProgressDialog()
                showDialog(context.getString(R.string.something_wrong))
            }
        })
    }

    /**
     * Builds a full-width, content-height dialog centred on screen, with a transparent window
     * background so the dialogpic layout draws the visible frame. Only the okay button gets a
     * listener, which plays the click sound and dismisses the dialog.
     */
    fun showDialog(message: String) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Skipped while the Activity is finishing, so a response that arrives late does not open a
        // dialog on a closing screen; the views are still filled in on the unshown dialog.
        if (!context.isFinishing) {
            dialog.show()
        }

        val txt = dialog.findViewById<View>(R.id.txt) as AppCompatTextView
        val txt_cancle = dialog.findViewById<View>(R.id.txt_cancle) as AppCompatTextView
        val txt_okay = dialog.findViewById<View>(R.id.txt_okay) as AppCompatTextView
        txt_okay.text = context.getString(R.string.ok)
        txt.text = message


        txt_okay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ClickSound(context).playSound()
                dialog.dismiss()
            }
        })
    }

    companion object {
        /**
         * The single view type, 0, which getItemViewType returns for every position.
         */
        private val MENU_ITEM_VIEW_TYPE = 0
    }
}
