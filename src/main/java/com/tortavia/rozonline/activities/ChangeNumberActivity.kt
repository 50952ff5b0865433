/*
 * Runs the screen where the user submits a mobile number. The number is sent encrypted to the
 * server, and the encrypted reply is decoded and shown in a dialog. initView picks English or
 * Hindi text from the saved language_index and, through showHideG, sets up a banner ad that is
 * retried after failures. submit, redirect and handleError share the wait flag and the disabled
 * submit button while a request is in flight. The "kk" intent extra chooses the description,
 * whether the returned number is saved, and which screen opens after success.
 */
package com.tortavia.rozonline.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.retrofit.CustomObserver
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.TextViewOutline
import com.tortavia.rozonline.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

class ChangeNumberActivity : BaseActivity() {
	
	internal lateinit var cd: ConnectionDetector
	internal lateinit var d1: String
	internal lateinit var d2: String
	internal lateinit var d3: String
	/**
	 * Counts failed banner loads; showHideG stops reloading once this passes 2.
	 */
	private var appFailed: Int = 0
	private var description: TextViewOutline? = null
	private var chnageNumber: TextViewOutline? = null
	private var numberEdittext: EditText? = null
	
	internal lateinit var sharedPreferences: SharedPreferences
	internal var pref_name = Common.pref_name
	internal var whichAdFirst: Int = 0
	internal var displayad: Int = 0
	private var mAPIService: ApiInterface? = null
	
	private lateinit var myCompositeDisposable: CompositeDisposable
	
	
	private var ImageOverlayadview: ImageView? = null
	
	// Ads
	
	internal lateinit var activity: AppCompatActivity
	
	internal lateinit var adContainer: LinearLayout
	private var bannerContainer: LinearLayout? = null
	internal lateinit var mAdView: com.google.android.gms.ads.AdView
	internal var isComeBackToBrowser: Boolean? = false
	/**
	 * True from showProgressbar until hideprogressbar; while true, onBackPressed ignores the back
	 * key.
	 */
	internal var wait: Boolean? = false
	
	/**
	 * activity, the API service, the disposable container and sharedPreferences must be set before
	 * initView, which reads all of them.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_change_number)
		activity = this
		mAPIService = ApiUtils.getAPIService(activity)
		myCompositeDisposable = CompositeDisposable()
		
		this.cd = ConnectionDetector(activity)
		sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
		
		
		initView()
	}
	
	
	// init view
	private fun initView() {
		description = findViewById<View>(R.id.description) as TextViewOutline?
		chnageNumber = findViewById<View>(R.id.chnage_number) as TextViewOutline?
		displayad = sharedPreferences.getInt("displayad", 1)
		whichAdFirst = sharedPreferences.getInt("whichAdFirst", 1)
		
		adContainer = findViewById(R.id.adView)
		bannerContainer = findViewById(R.id.banner_container)
		ImageOverlayadview = findViewById(R.id.Image_overlayadview)
		ImageOverlayadview!!.setOnClickListener {
			ClickSound(activity).playSound()
		}
		
		numberEdittext = findViewById(R.id.number_edittext)
		
		
		showHideG()
		// A language_index of 2 selects the H-prefixed strings; 1, a missing key or any other
		// value falls back to the English strings.
		if (sharedPreferences.getInt("language_index", 1) == 1) {
			d1 = getString(R.string.cnd1)
			d2 = getString(R.string.cnd2)
			d3 = getString(R.string.cnd3)
			chnageNumber!!.text = getString(R.string.submit)
			numberEdittext!!.hint = getString(R.string.mobile_no)
		} else if (sharedPreferences.getInt("language_index", 1) == 2) {
			d1 = getString(R.string.Hcnd1)
			d2 = getString(R.string.Hcnd2)
			d3 = getString(R.string.Hcnd3)
			chnageNumber!!.text = getString(R.string.Hsubmit)
			numberEdittext!!.hint = getString(R.string.Hmobile_no)
		} else {
			d1 = getString(R.string.cnd1)
			d2 = getString(R.string.cnd2)
			d3 = getString(R.string.cnd3)
			chnageNumber!!.text = getString(R.string.submit)
			numberEdittext!!.hint = getString(R.string.mobile_no)
		}
		// A missing extra defaults to 1, so only an explicit kk of 2 shows d1; every other value
		// shows d2.
		if (intent.getIntExtra("kk", 1) == 2) {
			description!!.text = d1
		} else {
			description!!.text = d2
		}
		chnageNumber!!.setOnClickListener {
			ClickSound(activity).playSound()
			
			// trim drops every char up to the space code, so input of only spaces or control
			// characters counts as empty and shows the d3 dialog instead of sending.
			if (numberEdittext!!.text.toString().trim { it <= ' ' }.isEmpty()) {
				showDialog(d3)
			} else {
				submit()
			}
		}
		
	}
	
	
	// show G Ads
	internal fun showHideG() {
		// Trace: the first load runs with appFailed 0; failures raise it to 1 and then 2, each
		// reloading; the third failure makes it 3, and this call then changes no views. That gives
		// three load attempts in total.
		if (appFailed <= 2) {
			// A null banner id hides both containers and creates no AdView.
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
	
	
	internal fun checkDisplayOverlayBannerG() {
		if (Utils(activity).checkTimeB()) {
			ImageOverlayadview!!.visibility = View.GONE
		} else {
			ImageOverlayadview!!.visibility = View.VISIBLE
		}
	}
	
	
	
	fun addBannerLoding() {
		// If an earlier AdView is still in the container, it is destroyed and removed before a new
		// one is added, so retries do not stack banners.
		if (adContainer.childCount > 0) {
			mAdView.destroy()
			adContainer.removeAllViews()
		}
		
		mAdView = AdView(activity)
		mAdView.adSize = AdSize.BANNER
		mAdView.adUnitId = Utils(activity).bId()
		adContainer.addView(mAdView)
		val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("6EF35CDBBC3D216D8E230519141ED25A").build()
		mAdView.loadAd(adRequest)
		
		mAdView.adListener = object : AdListener() {
			// Counts the failure and calls showHideG, which builds a fresh AdView while the cap
			// allows.
			override fun onAdFailedToLoad(i: Int) {
				super.onAdFailedToLoad(i)
				
				appFailed = appFailed + 1
				showHideG()
				
			}
			
			override fun onAdClosed() {
				super.onAdClosed()
			}
			
			override fun onAdLoaded() {
				super.onAdLoaded()
			}
			
			// When a click on the ad leaves the app, the overlay is shown and the time is stored.
			// checkDisplayOverlayBannerG compares against that time on a later setup.
			override fun onAdLeftApplication() {
				super.onAdLeftApplication()
				ImageOverlayadview!!.visibility = View.VISIBLE
				Utils(activity).setLastTimeB()
			}
		}
	}
	
	// submit data
	private fun submit() {
		// The button is disabled before the connection check; the offline branch reaches
		// handleError, which enables it again.
		showProgressbar()
		var res = ""
		var req: RequestBody? = null
		if (cd.isConnectingToInternet) {
			val jRequest = JSONObject()
			try {
				// regId and uniqueId fall back to the Common defaults when they are not in
				// preferences.
				jRequest.put("mobileNumber", numberEdittext!!.text.toString().trim { it <= ' ' })
				jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
				jRequest.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
			} catch (e: JSONException) {
				e.printStackTrace()
			}
			try {
				val plainText = jRequest.toString()
				// The whole JSON text is encrypted and sent as a text/plain UTF-8 body, not as
				// JSON.
				res = Crypto.Encrypt(plainText, activity)
				req = res.toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
			} catch (e: Exception) {
			}
			
			// The network call runs on the io scheduler, and results are delivered on the main
			// thread, so the callbacks can update views and show dialogs.
			myCompositeDisposable.add(mAPIService!!.number(req!!)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribeWith(object : CustomObserver() {
						public override fun onBadGateway(e: String) {
							handleError(e)
						}
						
						public override fun onBadRequest(e: String) {
							handleError(e)
						}
						
						public override fun onCommonError(e: String) {
							handleError(e)
						}
						
						// The body is still encrypted here; redirect decrypts and parses it.
						override fun onNext(res: String) {
							super.onNext(res)
							redirect(res)
						}
					}))
		} else {
			handleError(resources.getString(R.string.internet_error))
		}
	}
	
	
	// handle the server response
	fun redirect(res: String) {
		// A missing key makes getString throw a JSONException, and a failed decrypt throws too; both
		// show common_error, and hideprogressbar still runs afterwards.
		try {
			val plainData = Crypto.Decrypt(res, activity)
			val jResponse = JSONObject(plainData)
			val status = jResponse.getBoolean("status")
			// Both branches pick message or messageHindi by the same language rule as initView.
			// true shows showDialogS, which navigates on OK; false shows showDialog, which only
			// closes.
			if (status) {
				// Only the kk == 2 flow writes the returned number to preferences. commit writes
				// it synchronously before the dialog appears.
				if (intent.getIntExtra("kk", 1) == 2) {
					val editor = sharedPreferences.edit()
					editor.putString("mobileNumber", jResponse.getString("mobileNumber"))
					editor.commit()
				}
				BaseActivity.hideKeyboard(activity)
				if (sharedPreferences.getInt("language_index", 1) == 1) {
					val msg = jResponse.getString("message")
					showDialogS(msg)
				} else if (sharedPreferences.getInt("language_index", 1) == 2) {
					val H_msg = jResponse.getString("messageHindi")
					showDialogS(H_msg)
				} else {
					val msg = jResponse.getString("message")
					showDialogS(msg)
				}
				
				
			} else {
				if (sharedPreferences.getInt("language_index", 1) == 1) {
					val msg = jResponse.getString("message")
					showDialog(msg)
				} else if (sharedPreferences.getInt("language_index", 1) == 2) {
					val H_msg = jResponse.getString("messageHindi")
					showDialog(H_msg)
				} else {
					val msg = jResponse.getString("message")
					showDialog(msg)
				}
			}
		} catch (ignored: JSONException) {
			showDialog(getString(R.string.common_error))
		} catch (e: Exception) {
			e.printStackTrace()
			showDialog(getString(R.string.common_error))
		}
		
		// Runs after every path of the try, so the button is re-enabled and back navigation is
		// allowed again.
		hideprogressbar()
		
		
	}
	
	// handle error message
	private fun handleError(message: String) {
		// Used for bad gateway, bad request, other errors and the offline case alike: it ends
		// loading, then shows the message as it is.
		hideprogressbar()
		showDialog(message)
	}
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> {
				onBackPressed()
				return true
			}
		}
		return super.onOptionsItemSelected(item)
	}
	
	public override fun onBackPressed() {
		// Blocks leaving the screen, including the toolbar home button routed here, while a
		// request is pending.
		if (!wait!!) {
			super.onBackPressed()
		}
	}
	
	override fun onDestroy() {
		super.onDestroy()
		// Drops the pending subscription, so redirect is not called after the activity is
		// destroyed.
		myCompositeDisposable.clear()
		// mAdView is lateinit and stays unset when the banner id is null, so it is destroyed only
		// if it was created.
		if (::mAdView.isInitialized) {
			mAdView.destroy()
		}
	}
	
	// Loading starts
	fun showProgressbar() {
		wait = true
		chnageNumber!!.isEnabled = false
		showProgressDialog()
	}
	
	// loading ends
	fun hideprogressbar() {
		wait = false
		chnageNumber!!.isEnabled = true
		hideProgressDialog()
	}
	
	// Simple dialog
	fun showDialog(message: String) {
		// The dialog cannot be cancelled by touching outside it or pressing back, so the OK button
		// is the only way to close it.
		val dialog = Dialog(activity)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog.setContentView(R.layout.dialogpic)
		dialog.setCanceledOnTouchOutside(false)
		dialog.setCancelable(false)
		val lp = WindowManager.LayoutParams()
		lp.copyFrom(dialog.window!!.attributes)
		lp.width = WindowManager.LayoutParams.MATCH_PARENT
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT
		lp.gravity = Gravity.CENTER
		dialog.window!!.attributes = lp
		dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
		dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		// show is skipped while the activity is finishing, but the text and listener are still set
		// on the unshown dialog.
		if (!isFinishing) {
			dialog.show()
		}
		val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
		val title = dialog.findViewById<AppCompatTextView>(R.id.title)
		val txt_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
		val txt_okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
		txt_okay.text = getString(R.string.ok)
		txt.text = message
		txt_okay.setOnClickListener {
			ClickSound(activity).playSound()
			dialog.dismiss()
			
		}
	}
	
	
	// Simple dialog for number change
	fun showDialogS(message: String) {
		val dialog = Dialog(activity)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog.setContentView(R.layout.dialogpic)
		dialog.setCanceledOnTouchOutside(false)
		dialog.setCancelable(false)
		val lp = WindowManager.LayoutParams()
		lp.copyFrom(dialog.window!!.attributes)
		lp.width = WindowManager.LayoutParams.MATCH_PARENT
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT
		lp.gravity = Gravity.CENTER
		dialog.window!!.attributes = lp
		dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
		dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		if (!isFinishing) {
			dialog.show()
		}
		val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
		val title = dialog.findViewById<AppCompatTextView>(R.id.title)
		val txt_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
		val txt_okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
		txt_okay.text = getString(R.string.ok)
		txt.text = message
		txt_okay.setOnClickListener {
			ClickSound(activity).playSound()
			dialog.dismiss()
			
			// Once the OK button is clicked, kk 1 (or no extra) opens ProfilActivity; any other
			// value opens OtpActivity. CLEAR_TOP is set, and this screen finishes either way.
			if (intent.getIntExtra("kk", 1) == 1) {
				startActivity(Intent(activity, ProfilActivity::class.java)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				finish()
			} else {
				startActivity(Intent(activity, OtpActivity::class.java)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				finish()
			}
		}
	}
	companion object {
		private val TAG = "FBDEMO"
	}
}
