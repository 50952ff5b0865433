/*
 * Shows a list of install-history entries, each as a row with an app icon loaded by Glide and a
 * title. Tapping a row opens the offer details screen when the entry's package is installed, and
 * otherwise launches that package or opens its store listing. CollectCoins sends an encrypted JSON
 * request through the bonus endpoint, decrypts the reply and reports the result in a custom
 * dialog, with one shared progress dialog shown while the call runs. The activity, its shared
 * preferences and the progress dialog are shared by the row clicks, the request callbacks and the
 * two dialog builders.
 */
package com.tortavia.rozonline.adapters

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.CoolOfferDetails
import com.tortavia.rozonline.activities.offeractivity.ActiveTask
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.model.Installhistorymodel
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.GlideApp

import java.util.ArrayList

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The hosting activity is used for every context need: inflating dialogs, starting activities,
 * reading preferences and resolving strings and integers.
 */
class ThirtyDayInstallAdapter(private val activity: AppCompatActivity, private val data: ArrayList<Installhistorymodel>) : RecyclerView.Adapter<ThirtyDayInstallAdapter.MyViewHolder>() {
    /**
     * Holds the most recent bonus call; it is assigned only inside CollectCoins, so reading it
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var call: Call<String>

    /**
     * Created lazily by showProgressDialog and then reused, so at most one progress dialog exists
     * per adapter.
     */
    var mProgressDialog: ProgressDialog? = null
    internal var pref_name = Common.pref_name
    private val mAPIService: ApiInterface?
    internal var cd: ConnectionDetector
    internal var sharedPreferences: SharedPreferences

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so it stays up until
     * hideProgressDialog runs from a response or failure path.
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
     * The isShowing check lets this be called more than once per request without error, as the
     * success path of CollectCoins does.
     */
    fun hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog!!.isShowing) {
            mProgressDialog!!.dismiss()
        }
    }

    init {
        // The API service, connection detector and preferences are built once here, so all rows
        // and requests share them.
        mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)
        sharedPreferences = activity.getSharedPreferences(pref_name, Context.MODE_PRIVATE)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.raw_cooloffer_outside, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Binding sets only the icon and title; the click listener captures this row's package name
     * and model so the tap acts on the bound entry.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Reads the holder's current adapter position instead of the position parameter when
        // indexing into data.
        val pos = holder.adapterPosition

        val omodel = data[pos]

        val packageName = omodel.getpackageName()

        GlideApp.with(activity)
                .load(omodel.geticon())
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.appIcon)

        holder.appName.text = omodel.gettitle()


        holder.mainLayout.setOnClickListener {

            ClickSound(activity).playSound()
              // An installed package goes to CoolOfferDetails with "package" and "offerId" extras;
              // a package not found takes the launch or store path.
              if (appInstalledOrNot(packageName)) {

                val intent = Intent(activity, CoolOfferDetails::class.java)
                intent.putExtra("package", packageName)
                intent.putExtra("offerId", omodel.offerId)
                activity.startActivity(intent)

            } else {
                // Returns null when the package has no launchable activity, which leads to the
                // store fallback below.
                val launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName)
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)// Creating a new task
                    activity.startActivity(launchIntent)

                } else {
                    try {
                        activity.startActivity(Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=$packageName")))

                    } catch (anfe: android.content.ActivityNotFoundException) {
                        activity.startActivity(Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                    }

                }
            }
        }

    }

    /**
     * Flow: show progress, build the JSON, encrypt it into a text/plain body, enqueue the bonus
     * call, then on the main-thread callback hide progress and show either the success or the
     * error dialog.
     */
    private fun CollectCoins(isO: Boolean, packageName: String) {
        showProgressDialog()


        val jRequest = JSONObject()
        try {
            jRequest.put("packageName", packageName)
            jRequest.put("isOther", isO)
            // regId and uniqueId come from shared preferences, falling back to the values held in
            // Common when the keys are absent.
            jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
            jRequest.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var body: RequestBody? = null
        try {
            body = Crypto.Encrypt(jRequest.toString(), activity).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The call is asynchronous; Retrofit delivers onResponse or onFailure later.
        call = mAPIService!!.bonus(body!!)
        call.enqueue(object : Callback<String> {
            override fun onResponse(callback: Call<String>, response: Response<String>) {

                // Only an HTTP code equal to the SUCCESS integer resource is parsed; any other
                // code shows the generic error.
                if (response.code() == activity.resources.getInteger(R.integer.SUCCESS)) {
                    val mRes = response.body()
                    try {
                        var jsonObject: JSONObject? = null
                        try {
                            // If decryption or parsing throws, jsonObject stays null and the !!
                            // below throws into the outer catch, which shows the generic error
                            // dialog.
                            jsonObject = JSONObject(Crypto.Decrypt(mRes, activity))
                        } catch (e: Exception) {
                        }

                        if (jsonObject!!.getBoolean("status")) {

                            showDialogSucess("Coins erned successfully.")

                        } else {
                            // Chooses the server text by language_index: 2 selects "messageHindi",
                            // while 1, the default, and any other value select "message".
                            if (sharedPreferences.getInt("language_index", 1) == 1) {
                                showDialog(jsonObject.getString("message"))


                            } else if (sharedPreferences.getInt("language_index", 1) == 2) {

                                showDialog(jsonObject.getString("messageHindi"))

                            } else {

                                showDialog(jsonObject.getString("message"))


                            }
                        }
                    } catch (e: Exception) {
                        hideProgressDialog()

                        showDialog(activity.getString(R.string.something_wrong))
                    }

                    // Runs after both the normal and the catch path; the second hide in the catch
                    // path does nothing because the dialog is no longer showing.
                    hideProgressDialog()
                } else {
                    hideProgressDialog()
                    showDialog(activity.getString(R.string.something_wrong))


                }


            }

            // Network errors and conversion failures end here with the same generic error dialog.
            override fun onFailure(call: Call<String>, t: Throwable) {
                hideProgressDialog()
                showDialog(activity.getString(R.string.something_wrong))

            }
        })


    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        return data.size
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so reaching
     * the return true means it is present. The parameter holds a package name.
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

    private fun initView() {

    }

    /**
     * Shows msg in the shared dialogpic layout, stretched to full width and centred; OK only
     * closes the dialog.
     */
    fun showDialog(msg: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)

        val params = WindowManager.LayoutParams()
        // Copies the window's current attributes first so that only width, height and gravity
        // change.
        params.copyFrom(dialog.window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER

        dialog.window!!.attributes = params
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        // Showing is skipped while the activity is finishing, but the views are still looked up
        // and wired.
        if (!activity.isFinishing) {
            dialog.show()
        }

        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val title = dialog.findViewById<AppCompatTextView>(R.id.title)
        val txt_Cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_Okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)

        txt_Okay.text = activity.getString(R.string.ok)

        txt.text = msg

        txt_Okay.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                ClickSound(activity).playSound()
                dialog.dismiss()
            }
        })

    }

    /**
     * Same layout and sizing as showDialog; only the OK action differs.
     */
    fun showDialogSucess(msg: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)

        val params = WindowManager.LayoutParams()
        params.copyFrom(dialog.window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER

        dialog.window!!.attributes = params
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        if (!activity.isFinishing) {
            dialog.show()
        }

        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val title = dialog.findViewById<AppCompatTextView>(R.id.title)
        val txt_Cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_Okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)

        txt_Okay.text = activity.getString(R.string.ok)
        txt.text = msg

        txt_Okay.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                ClickSound(activity).playSound()
                dialog.dismiss()
                // Finishes the current activity and starts ActiveTask with no transition
                // animation, so OK moves the user straight to that screen.
                activity.finish()
                val intent = Intent(activity, ActiveTask::class.java)
                activity.startActivity(intent)
                activity.overridePendingTransition(0, 0)
            }
        })

    }

    /**
     * Every lookup uses !!, so the row layout must contain all six ids or creating a holder
     * throws.
     */
    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val mainLayout = v.findViewById<RelativeLayout>(R.id.main_layout)!!
        val rl = v.findViewById<RelativeLayout>(R.id.rl)!!
        val appIcon = v.findViewById<ImageView>(R.id.app_icon)!!
        val appName = v.findViewById<TextView>(R.id.app_name)!!
        val deregDevice = v.findViewById<TextView>(R.id.dereg_device)!!
        val card_main = v.findViewById<CardView>(R.id.card_main)!!
    }
}
