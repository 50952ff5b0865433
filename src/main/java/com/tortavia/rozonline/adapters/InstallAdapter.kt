/*
 * Shows a list of install-history records as cards, each with an app icon, title, days since
 * install and a coin button. The coin button's look and tap action depend on the record's
 * completion state and its bonus flag. All text follows the "language_index" preference: value 2
 * picks the Hindi strings and any other value picks the English ones. A tap on a collectable
 * button sends an encrypted request through the API service, and the decrypted reply is shown in a
 * dialog. OK on a success dialog closes the activity and opens ActiveTask, while the review button
 * opens RateAndEaActivity only once the install age reaches a preference-set number of days.
 */
package com.tortavia.rozonline.adapters

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.offeractivity.ActiveTask
import com.tortavia.rozonline.activities.offeractivity.RateAndEaActivity
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.model.Installhistorymodel
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.GlideApp
import com.tortavia.rozonline.utils.TextViewOutline

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity supplies resources, preferences, the package manager and the dialog context, and
 * the adapter reads rows from data by position without changing the list.
 */
class InstallAdapter(private val activity: AppCompatActivity, private val data: ArrayList<Installhistorymodel>) : RecyclerView.Adapter<InstallAdapter.MyViewHolder>() {
    /**
     * This is read from Common when the adapter is built, and the init block further down uses it
     * to open the preferences, which works because property initializers and init blocks run in
     * declaration order.
     */
    internal var pref_name = Common.pref_name
    internal var visit_offers_id_arrayList = ArrayList<Int>()
    /**
     * This is assigned in the init block, and CollectCoins asserts it is non-null before starting
     * a request.
     */
    private val mAPIService: ApiInterface?
    internal var cd: ConnectionDetector
    internal var sharedPreferences: SharedPreferences
    /**
     * This holds the latest bonus request and is assigned in CollectCoins just before it is
     * enqueued.
     */
    internal lateinit var call: Call<String>
    /**
     * This is created on the first showProgressDialog call and reused for every later request from
     * this adapter.
     */
    var mProgressDialog: ProgressDialog? = null


    /**
     * The dialog cannot be cancelled by the user, so it stays up until hideProgressDialog runs,
     * which every outcome path of CollectCoins calls.
     */
    fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(activity)
            mProgressDialog!!.setMessage(activity.getString(R.string.loading))
            mProgressDialog!!.isIndeterminate = true
            mProgressDialog!!.setCancelable(false)
            mProgressDialog!!.setCanceledOnTouchOutside(false)
        }
        mProgressDialog!!.show()
    }

    /**
     * This does nothing if no dialog was ever created or if it is already dismissed, so repeated
     * calls do no harm.
     */
    fun hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.dismiss()
            }
        }
    }


    override 
    /**
     * The row is inflated with attachToRoot set to false because RecyclerView attaches the
     * holder's view itself.
     */
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.raw_install_history, parent, false)
        return MyViewHolder(view)
    }

    override 
    /**
     * Rows are recycled, so every property set here has to be set again for each position, or
     * values from the row's previous item would stay visible.
     */
    fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val omodel = data[position]
        // Both layers are reset first because setLocked greys a view through a hardware layer, and
        // a recycled row would otherwise stay grey.
        holder.maincard.setLayerType(View.LAYER_TYPE_NONE, null)
        holder.coin_button.setLayerType(View.LAYER_TYPE_NONE, null)
        val packageManager = activity.packageManager
        val packageName = omodel.getpackageName()
        // For isOther records, the icon comes from the installed package, and a package that is
        // not installed gets the placeholder image. For other records, Glide loads the icon from
        // the model's value.
        if (omodel.isOther) {
            try {
                val icon = packageManager.getApplicationIcon(packageName)
                holder.appIconImageview.setImageDrawable(icon)
            } catch (e: PackageManager.NameNotFoundException) {
                holder.appIconImageview.setImageResource(R.drawable.noimageavailable)
            }

        } else {
            GlideApp.with(activity).load(omodel.geticon()).placeholder(R.mipmap.ic_launcher).into(holder.appIconImageview)
        }

        holder.appNameTextview.text = omodel.gettitle()


        // The review label gets the "rate_app_coin" preference formatted into it, and that value
        // defaults to 1000 when unset.
        if (sharedPreferences.getInt("language_index", 1) == 1 ){
            holder.desss.text="Get coins daily for "+omodel.keepInstallDays+" days."
            holder.review_button.text = String.format(activity.resources.getString(R.string.reviewea),sharedPreferences.getInt("rate_app_coin",1000))
        }
        else if(sharedPreferences.getInt("language_index", 1) == 2) {
            holder.desss.text="इस ऐप को इनस्टॉल रखे और "+omodel.keepInstallDays+"  दिन तक कोइन्स कमाए।"
            holder.review_button.text = String.format(activity.resources.getString(R.string.Hreviewea),sharedPreferences.getInt("rate_app_coin",1000))
        }
        else{
            holder.desss.text="Get coins daily for "+omodel.keepInstallDays+"  days."
            holder.review_button.text = String.format(activity.resources.getString(R.string.reviewea),sharedPreferences.getInt("rate_app_coin",1000))

        }

        when {
            // In state 0 the button is visible but greyed, and a tap only explains the state in a
            // dialog instead of collecting anything.
            omodel.isCompleted === 0 -> {

                holder.coin_button.visibility = View.VISIBLE
                setLocked(holder.coin_button)
                val dialogText: String
                if (sharedPreferences.getInt("language_index", 1) == 1 )
                {
                    holder.coin_button.text = String.format(activity.resources.getString(R.string.collect_coin),omodel.keepCoins)
                    dialogText = String.format(activity.resources.getString(R.string.coin_diloagText),omodel.keepCoins)
                }
                else
                if (sharedPreferences.getInt("language_index", 1) == 2 )
                {
                    holder.coin_button.text = String.format(activity.resources.getString(R.string.Hcollect_coin),omodel.keepCoins)
                    dialogText = String.format(activity.resources.getString(R.string.Hcoin_diloagText),omodel.keepCoins)
                }
                else
                {
                    holder.coin_button.text = String.format(activity.resources.getString(R.string.collect_coin),omodel.keepCoins)
                    dialogText = String.format(activity.resources.getString(R.string.coin_diloagText),omodel.keepCoins)

                }

                // The lambda captures the dialogText value computed for this row, so each row
                // keeps its own message.
                holder.coin_button.setOnClickListener {
                    ClickSound(activity).playSound()
                    showDialog(dialogText)
                }
            }
            // State 1 is the only state whose tap can reach CollectCoins.
            omodel.isCompleted === 1 -> {
                holder.coin_button.visibility = View.VISIBLE

                val dialogText: String
                if (sharedPreferences.getInt("language_index", 1) == 1 )
                {
                    holder.coin_button.text = String.format(activity.resources.getString(R.string.collect_coin),omodel.keepCoins)
                    dialogText = activity.resources.getString(R.string.check_internet)
                }
                else
                if (sharedPreferences.getInt("language_index", 1) == 2 )
                {
                    holder.coin_button.text = String.format(activity.resources.getString(R.string.Hcollect_coin),omodel.keepCoins)
                    dialogText = activity.resources.getString(R.string.Hcheck_internet)
                }
                else
                {
                    holder.coin_button.text = String.format(activity.resources.getString(R.string.collect_coin),omodel.keepCoins)
                    dialogText = activity.resources.getString(R.string.check_internet)
                }

                holder.coin_button.setOnClickListener {
                    ClickSound(activity).playSound()
                    // Connectivity is checked when the button is tapped, not when the row is
                    // bound, so a row bound while offline can still collect once the connection
                    // returns.
                    if (cd.isConnectingToInternet) {
                        CollectCoins(omodel.isOther, packageName)
                    } else {
                        showDialog(dialogText)
                    }
                }
            }
            // State 2, and any value that matches no other branch, greys the whole card and hides
            // the button.
            omodel.isCompleted === 2 -> {
                setLocked(holder.maincard)
                holder.coin_button.visibility = View.GONE
                holder.coin_button.setOnClickListener { ClickSound(activity).playSound() }
            }
            // State 3 greys the card but keeps the button visible, showing the already-collected
            // label.
            omodel.isCompleted === 3 -> {
                setLocked(holder.maincard)
                holder.coin_button.visibility = View.VISIBLE
                if (sharedPreferences.getInt("language_index", 1) == 1 )
                {
                    holder.coin_button.text = String.format(activity.resources.getString(R.string.collected_coin),omodel.keepCoins)
                }
                else
                if (sharedPreferences.getInt("language_index", 1) == 2 )
                {
                    holder.coin_button.text = String.format(activity.resources.getString(R.string.Hcollected_coin),omodel.keepCoins)
                }
                else
                {
                    holder.coin_button.text = String.format(activity.resources.getString(R.string.collected_coin),omodel.keepCoins)
                }
                holder.coin_button.setOnClickListener { ClickSound(activity).playSound() }
            }
            else -> {
                setLocked(holder.maincard)
                holder.coin_button.visibility = View.GONE
                holder.coin_button.setOnClickListener { ClickSound(activity).playSound() }
            }
        }


        // This runs after the state branches, so for any record that is not a bonus it greys the
        // coin button and replaces whatever listener was set above. For example, with isCompleted
        // 1 and isBonus false, a tap shows the "already earned today" message instead of
        // collecting. Visibility is not changed here, so a button hidden in state 2 stays hidden.
        if (!omodel.isBonus) {
            setLocked(holder.coin_button)

            val dialogText: String

            if (sharedPreferences.getInt("language_index", 1) == 1 )
            {
                dialogText = "You have already erned coins for this app for today."
            }
            else
            if (sharedPreferences.getInt("language_index", 1) == 2 )
            {
                dialogText = "इस ऐप के आज के लिए आपने पहले ही कोइंस कमा लिया हैं।"
            }
            else
            {
                dialogText = "Dialog text: You have already erned coins for this app for today."
            }
            holder.coin_button.setOnClickListener {
                ClickSound(activity).playSound()
                showDialog(dialogText)
            }
        }


        // With no time zone set, the pattern is parsed in the device's default time zone.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        var convertedDate: Date? = null
        try {
            // Appending "" turns the model value into a String before parsing, and a parse failure
            // is only printed.
            convertedDate = format.parse(omodel.getinstallDate().toString() + "")

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val calendar = Calendar.getInstance()
        val currentTime = calendar.timeInMillis
        // TimeUnit.toDays truncates, so only whole days count. For example, 60 hours is
        // 216,000,000 ms, which gives 2 days.
        val millionSeconds = currentTime - convertedDate!!.time


        if (sharedPreferences.getInt("language_index", 1) == 1 )
        {
            // The label is the string resource followed directly by the whole-day count.
            holder.price_text.text = (activity.getString(R.string.installed_ond) + TimeUnit.MILLISECONDS.toDays(millionSeconds).toString())

        }
        else
        if (sharedPreferences.getInt("language_index", 1) == 2 )
        {
            holder.price_text.text = (activity.getString(R.string.Hinstalled_ond) + TimeUnit.MILLISECONDS.toDays(millionSeconds).toString())
        }
        else
        {
            holder.price_text.text = (activity.getString(R.string.installed_ond) + TimeUnit.MILLISECONDS.toDays(millionSeconds).toString())
        }




        // The button appears only while no review has been recorded for this record.
        if (!omodel.isReviewGiven) {
            holder.review_button.visibility = View.VISIBLE
            // The anonymous listener keeps its own copies of the elapsed time, the record and the
            // package name, which shadow the outer variables. These copies are filled by the apply
            // call right after the listener is built, before any click can happen.
            holder.review_button.setOnClickListener( object : View.OnClickListener {
                private var millionSeconds: Long = 0
                private var omodel: Installhistorymodel? = null

                fun setValue(millionSeconds: Long, omodel: Installhistorymodel?, packageName: String) {
                    this.millionSeconds = millionSeconds
                    this.omodel = omodel
                    this.packageName = packageName
                }

                private var packageName = ""

                override 
                // With the default of 2 days, an age of 1 day shows the waiting dialog and an age
                // of 2 or more days opens RateAndEaActivity. The waiting message is the same Hindi
                // text whatever the language setting.
                fun onClick(view: View) {
                    // A review is only allowed after the app has been installed for the configured number of days
                    if (TimeUnit.MILLISECONDS.toDays(millionSeconds).toInt() >= sharedPreferences.getInt("review_afterinstalldays",2)) {

                        // The offer id and package name go to the next screen under the extra keys
                        // "offerId" and "packeg".
                        val intent = Intent(activity, RateAndEaActivity::class.java)
                        intent.putExtra("offerId", omodel!!.getOfferId())
                        intent.putExtra("packeg", packageName)
                        activity.startActivity(intent)
                    } else {

                        showDialog("ऐप इंस्टॉलेशन के " + sharedPreferences.getInt("review_afterinstalldays", 2) + " दिनों के बाद आप 5 स्टार रिव्यू दे सकते हैं.")
                    }
                }
            }.apply { setValue(millionSeconds, omodel, packageName) })
        } else {
            holder.review_button.visibility = View.GONE
        }

    }

    // Greys out the view by drawing it through a desaturating color filter
    fun setLocked(v: View) {
        val ma = ColorMatrix()
        ma.setSaturation(0f)
        val p = Paint()
        p.colorFilter = ColorMatrixColorFilter(ma)
        // The hardware layer draws the view through the paint's desaturating filter. The view
        // still gets clicks, and onBindViewHolder clears the layer with LAYER_TYPE_NONE.
        v.setLayerType(View.LAYER_TYPE_HARDWARE, p)
    }

    /**
     * Each view is looked up once, when the row is inflated, and then reused on every bind of that
     * holder.
     */
    inner class MyViewHolder(viewHolder: View) : RecyclerView.ViewHolder(viewHolder) {
        val appIconImageview: ImageView
        val appNameTextview: TextViewOutline
        val price_text: TextView
        val desss: TextView
        val coin_button: TextViewOutline
        val review_button: TextViewOutline
        val maincard: CardView

        init {
            appIconImageview = viewHolder.findViewById(R.id.app_icon_imageview)
            appNameTextview = viewHolder.findViewById(R.id.app_name_textview)
            price_text = viewHolder.findViewById(R.id.price_text)
            coin_button = viewHolder.findViewById(R.id.coin_button)
            review_button = viewHolder.findViewById(R.id.review_button)
            desss = viewHolder.findViewById(R.id.desss)
            maincard = viewHolder.findViewById(R.id.maincard)
        }
    }

    /**
     * The inflater is kept in the companion object, so it is shared by every adapter instance and
     * overwritten each time one is built.
     */
    init {
        inflater = activity.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)
        this.sharedPreferences = activity.getSharedPreferences(pref_name, Context.MODE_PRIVATE)

    }






    /**
     * The JSON holds the package name, the isOther flag, and the regId and uniqueId from
     * preferences, which fall back to Common values when unset. The whole JSON string is encrypted
     * with Crypto.Encrypt and sent as a text/plain body. The progress dialog is shown first and
     * hidden on every outcome.
     */
    private fun CollectCoins(other: Boolean, packageName: String) {
        showProgressDialog()
        val jRequest = JSONObject()
        try {
            jRequest.put("packageName", packageName)
            jRequest.put("isOther", other)
            jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
            jRequest.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))

        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var reqbody: RequestBody? = null
        try {
            // The encrypted text is sent as a UTF-8 text/plain body rather than as JSON.
            reqbody = Crypto.Encrypt(jRequest.toString(), activity).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        call = mAPIService!!.bonus(reqbody!!)

        call.enqueue(object : Callback<String?>{
            override fun onResponse(callback: Call<String?>, response: Response<String?>) {
                // Only an HTTP code equal to the SUCCESS integer resource is handled as a reply.
                // Any other code, including other 2xx codes, shows the generic error.
                if ( response.code() .equals (activity.resources.getInteger(R.integer.SUCCESS ))) {
                    var jobj:JSONObject?=null
                    try {
                        // If decryption or parsing fails here, jobj stays null and the assertion
                        // below throws inside the outer try, which leads to the generic error
                        // dialog.
                        try {
                            jobj= JSONObject(Crypto.Decrypt(response.body(), activity))
                        } catch (e: Exception) {

                        }
                        // When status is true, the success dialog is shown, and its OK button
                        // moves to ActiveTask. When it is false, the server's "message" or
                        // "messageHindi" is shown, depending on the language.
                        val result =  jobj!!.getBoolean("status")
                        if (result) {
                            showDialogSucess("Coins erned successfully.")
                        } else {


                            if (sharedPreferences.getInt("language_index", 1) == 1 )
                            {
                                showDialog( jobj.getString("message"))
                            }
                            else
                            if (sharedPreferences.getInt("language_index", 1) == 2 )
                            {
                                showDialog( jobj.getString("messageHindi"))
                            }
                            else
                            {
                                showDialog( jobj.getString("message"))
                            }

                        }
                    } catch (e: Exception) {
                        hideProgressDialog()

                        showDialog(activity.getString( R.string.something_wrong))
                    }

                    // This call follows the catch path's own hide call, and the isShowing check
                    // makes the second call do nothing.
                    hideProgressDialog()
                } else {
                    hideProgressDialog()

                    showDialog(activity.getString( R.string.something_wrong))
                }
            }

            // This runs on transport failures such as having no connection or a timeout, where no
            // HTTP response arrived.
            override fun onFailure(call: Call<String?>, t: Throwable) {

                hideProgressDialog()
                showDialog(activity.getString( R.string.something_wrong))
            }
        })
    }












    override 
    fun getItemCount(): Int {
        return data.size
    }

    override 
    /**
     * Every position returns the same number, so all rows count as one view type and share the
     * single row layout.
     */
    fun getItemViewType(position: Int): Int {
        return data.size
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, so that
     * exception becomes false and any successful lookup becomes true.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm = activity.packageManager
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return false
    }

    /**
     * The dialog uses the shared dialogpic layout at full width with a transparent background. It
     * is not shown if the activity is finishing, but its views are still filled. Only the OK
     * button gets a listener, and it just dismisses the dialog.
     */
    fun showDialog(message: String) {

        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        val lp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        if (!activity.isFinishing) {
            dialog.show()
        }

        val txt_msg = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val txt_title = dialog.findViewById<AppCompatTextView>(R.id.title)
        val txt_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        txt_okay.text = activity.getString(R.string.ok)

        txt_msg.text = message

        txt_okay.setOnClickListener { ClickSound(activity).playSound();dialog.dismiss()  }

    }

    /**
     * This uses the same layout as showDialog, but its OK button leaves the current screen for
     * ActiveTask instead of only closing the dialog.
     */
    fun showDialogSucess(message: String) {

        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        val lp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        if (!activity.isFinishing) {
            dialog.show()
        }

        val txt_msg = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val txt_title = dialog.findViewById<AppCompatTextView>(R.id.title)
        val txt_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        txt_okay.text = activity.getString(R.string.ok)

        txt_msg.text = message

        txt_okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
            // The activity is finished first but can still start the intent, and
            // overridePendingTransition(0, 0) turns off the switch animation.
            activity.finish()
            val sih = Intent(activity, ActiveTask::class.java)
            activity.startActivity(sih)
            activity.overridePendingTransition(0, 0)
        }

    }

    companion object {
        private lateinit var inflater: LayoutInflater
    }
}
