/*
 * Builds an invite screen that shows the user's referral code, copies it on tap, and shares a
 * prepared invite message through one of five channels, with a banner ad below. onCreate opens the
 * preferences first, because initView reads the language index, reward numbers and referral code
 * from them to build every text it shows. Each channel button opens a confirmation dialog in
 * showDialogyes, whose two buttons pick the Hindi or default message and pass it to that channel's
 * share method. The banner runs a loop through showHideG, addBannerLoding and the AdListener,
 * which reloads after a failure while appFailed is at most 2.
 */
package com.tortavia.rozonline.d.inviteandea

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.JoingbonusActivity
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.TextViewOutline
import com.tortavia.rozonline.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/**
 * View fields are nullable and filled in initView, then dereferenced with !!, so initView must run
 * after setContentView and before any of their listeners can fire.
 */
class SharingScreenActivity : AppCompatActivity() {
    private var back: ImageButton? = null
    /**
     * Set to this in onCreate and used as the Context for ClickSound, Utils, toasts, the AdView
     * and the share dialog, including inside click lambdas.
     */
    internal lateinit var activity: AppCompatActivity
    internal lateinit var sharedPreferences: SharedPreferences
    private var referralDescr: TextViewOutline? = null
    private var ciInvite: RelativeLayout? = null
    private var ciInviteRaw1: LinearLayout? = null
    private var layoutInviteWhap: LinearLayout? = null
    private var inviteWhapIcon: ImageView? = null
    private var titleInviteWhap: TextViewOutline? = null
    private var layoutInviteFb: LinearLayout? = null
    private var inviteFbIcon: ImageView? = null
    private var titleInviteFb: TextViewOutline? = null
    private var layoutInviteInsta: LinearLayout? = null
    private var redemInviteInsta: ImageView? = null
    private var titleInviteInsta: TextViewOutline? = null
    /**
     * Every branch of the language check in initView assigns share_des, i_des and r_des, so
     * reading them after initView does not throw an uninitialized-property error.
     */
    internal lateinit var share_des: String
    internal lateinit var i_des: String
    internal lateinit var r_des: String
    internal var j_des: String? = null

    /**
     * Both messages stay empty until initView builds them; showDialogyes hands one of them to a
     * share method depending on which dialog button is pressed.
     */
    internal var share_text = ""
    internal var share_textHindi = ""
    private var referralLayout: LinearLayout? = null
    private var titleReferralcode: TextViewOutline? = null
    private var referralLayoutInside: LinearLayout? = null
    private var txtRefferalCodeLable: TextView? = null
    private var tapCopy: TextView? = null
    /**
     * Body text of the share confirmation dialog, chosen by language in initView.
     */
    internal var dialog_share_text = ""
    internal lateinit var adContainer: LinearLayout
    /**
     * Counts failed banner loads; showHideG loads a new banner only while this is 2 or less, so at
     * most three load attempts happen per activity instance.
     */
    private var appFailed = 0
    internal lateinit var mAdView: AdView
    private var bannerContainer: LinearLayout? = null
    private var ImageOverlayadview: ImageView? = null
    private var img: LinearLayout? = null
    private var rl: RelativeLayout? = null
    /**
     * displayad and whichAdFirst are read from preferences in onCreate, each defaulting to 1 when
     * no value is stored.
     */
    internal var displayad = 0
    internal var whichAdFirst = 0
    private var mainLinear: LinearLayout? = null
    internal var pref_name = Common.pref_name
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite)
        activity = this
        // Must come before initView, which reads this preferences object for the language, reward
        // values and referral code.
        sharedPreferences = getSharedPreferences(pref_name, MODE_PRIVATE)

        initView()
        displayad = sharedPreferences.getInt("displayad", 1)
        whichAdFirst = sharedPreferences.getInt("whichAdFirst", 1)

        // The ad containers are looked up before showHideG, which sets their visibility and adds
        // the AdView to adContainer.
        adContainer = findViewById(R.id.adView)
        bannerContainer = findViewById(R.id.banner_container)

        ImageOverlayadview = findViewById(R.id.Image_overlayadview)
        // Setting a listener, even an empty one, makes the overlay clickable, so taps on it are
        // consumed instead of reaching views behind it.
        ImageOverlayadview!!.setOnClickListener {

        }

        showHideG()

    }

    private fun initView() {
        rl = findViewById(R.id.rl)
        mainLinear = findViewById(R.id.mainLinear)

        img = findViewById(R.id.img)


        referralLayout = findViewById(R.id.referral_layout)
        titleReferralcode = findViewById(R.id.title_referralcode)
        referralLayoutInside = findViewById(R.id.referral_layout_inside)
        txtRefferalCodeLable = findViewById(R.id.txt_refferal_code_lable)
        tapCopy = findViewById(R.id.tap_copy)
        referralDescr = findViewById(R.id.referral_descr)
        ciInvite = findViewById(R.id.ci_invite)
        ciInviteRaw1 = findViewById(R.id.ci_invite_raw1)
        layoutInviteWhap = findViewById(R.id.layout_invite_whap)
        inviteWhapIcon = findViewById(R.id.invite_whap_icon)
        titleInviteWhap = findViewById(R.id.title_invite_whap)
        layoutInviteFb = findViewById(R.id.layout_invite_fb)
        inviteFbIcon = findViewById(R.id.invite_fb_icon)
        titleInviteFb = findViewById(R.id.title_invite_fb)
        layoutInviteInsta = findViewById(R.id.layout_invite_insta)
        redemInviteInsta = findViewById(R.id.ridem_invite_insta)
        titleInviteInsta = findViewById(R.id.title_invite_insta)

        // Index 2 selects the H-prefixed resources; 1 and any other value fall back to the default
        // ones. With no reward values stored, the three format arguments are 10, 1000 and 3000, in
        // that order.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            share_des = String.format(
                getString(R.string.invite_details), sharedPreferences.getInt("share_level", 10),
                sharedPreferences.getInt("share_coin", 1000),
                sharedPreferences.getInt("share_group_member_coin", 3000)
            )
            i_des = getString(R.string.invite_f)
            r_des = getString(R.string.your_ref_code)
            dialog_share_text = getString(R.string.share_descr)
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            share_des = String.format(
                getString(R.string.Hinvite_details), sharedPreferences.getInt("share_level", 10),
                sharedPreferences.getInt("share_coin", 1000),
                sharedPreferences.getInt("share_group_member_coin", 3000)
            )
            i_des = getString(R.string.Hinvite_f)
            r_des = getString(R.string.Hyour_ref_code)
            dialog_share_text = getString(R.string.Hshare_descr)
        } else {
            share_des = String.format(
                getString(R.string.invite_details), sharedPreferences.getInt("share_level", 10),
                sharedPreferences.getInt("share_coin", 1000),
                sharedPreferences.getInt("share_group_member_coin", 3000)
            )
            i_des = getString(R.string.invite_f)
            r_des = getString(R.string.your_ref_code)
            dialog_share_text = getString(R.string.share_descr)
        }
        // Both suffixes stay empty unless a help URL is stored, so the messages then end right
        // after the referral link.
        var selfyoutubeHelpUrl = ""
        var selfyoutubeHelpUrlhindi = ""
        if (!sharedPreferences.getString("youTubeHelpUrl", "").isNullOrEmpty()) {
            selfyoutubeHelpUrl = "\n\nFor Help :" + sharedPreferences.getString("youTubeHelpUrl", "")
            selfyoutubeHelpUrlhindi =
                "\n\nमदद के लिए :" + sharedPreferences.getString("youTubeHelpUrl", "")
        }
        // The placeholder token in the string resource is replaced by the referral code, then a
        // blank line, the download link with the same code as referrer, and the help suffix
        // follow. For a stored code of ABC, both the message body and the link carry ABC; with no
        // code stored, both carry NA.
        share_text = resources.getString(R.string.share_text)
            .replace("444422", sharedPreferences.getString("referralCode", "NA")!!) +
                "\n\n http://invite.example/downloadapp.html?&referrer=" + sharedPreferences.getString("referralCode", "NA") + selfyoutubeHelpUrl
        share_textHindi = resources.getString(R.string.Hshare_text)
            .replace("444422", sharedPreferences.getString("referralCode", "NA")!!) +
                "\n\n http://invite.example/downloadapp.html?&referrer=" + sharedPreferences.getString("referralCode", "NA") + selfyoutubeHelpUrlhindi

        // Shows the stored code, or NA when none is stored.
        txtRefferalCodeLable!!.text = sharedPreferences.getString("referralCode", "NA")
        // Tapping the code box plays the click sound, puts the referral code on the clipboard as
        // plain text and shows a toast in the current language.
        referralLayoutInside!!.setOnClickListener {
            ClickSound(activity).playSound()
            // getSystemService is cast to a nullable type, and the next lines assume the clipboard
            // service exists.
            val clipboard =
                getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText(
                "EarnMoney",
                sharedPreferences.getString("referralCode", "NA")
            )
            clipboard!!.setPrimaryClip(clip)
            if (sharedPreferences.getInt("language_index", 1) == 1) {
                Toast.makeText(
                    activity, getString(R.string.referral_copied),
                    Toast.LENGTH_LONG
                ).show()
            } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                Toast.makeText(
                    activity, getString(R.string.Hreferral_copied),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                Toast.makeText(
                    activity, getString(R.string.referral_copied),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        referralDescr!!.text = share_des
        titleReferralcode!!.text = r_des
        // Opens JoingbonusActivity with no extras.
        findViewById<ImageView>(R.id.joining_bonus).setOnClickListener {
            startActivity(
                Intent(
                    activity, JoingbonusActivity::class.java
                )
            )
        }

        // The numbers 1 to 5 passed to showDialogyes select the channel in its when blocks: 1 and
        // 4 use the two messaging packages, 2 and 3 the two social packages, and 5 the system
        // share.
        layoutInviteWhap!!.setOnClickListener {
            ClickSound(activity).playSound()
            showDialogyes(1)
        }
        layoutInviteFb!!.setOnClickListener {
            ClickSound(activity).playSound()
            showDialogyes(2)
        }
        layoutInviteInsta!!.setOnClickListener {
            ClickSound(activity).playSound()
            showDialogyes(3)
        }
        findViewById<LinearLayout>(R.id.layout_invite_wb).setOnClickListener {
            ClickSound(activity).playSound()
            showDialogyes(4)
        }
        findViewById<LinearLayout>(R.id.layout_invite_more).setOnClickListener {
            ClickSound(activity).playSound()
            showDialogyes(5)
        }
    }

    /**
     * Entry point for the banner, called once from onCreate and again from onAdFailedToLoad.
     * Traced from appFailed 0: load 1 fails to 1, load 2 fails to 2, load 3 fails to 3, and the
     * next call does nothing, leaving the containers as they were.
     */
    internal fun showHideG() {
        if (appFailed <= 2) {
            // With no ad unit id from Utils, both containers are hidden and no AdView is created,
            // which is why onDestroy checks whether mAdView is initialized.
            if (Utils(activity).bId() != null) {
                addBannerLoding()
                // bannerContainer is hidden in both branches; only adContainer ever becomes
                // visible here.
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
     * The overlay's visibility follows Utils.checkTimeB(): hidden when it returns true, shown
     * otherwise. onAdLeftApplication uses the same Utils pair by showing the overlay and calling
     * setLastTimeB.
     */
    internal fun checkDisplayOverlayBannerG() {
        if (Utils(activity).checkTimeB()) ImageOverlayadview!!.visibility =
            View.GONE else ImageOverlayadview!!.visibility =
            View.VISIBLE
    }

    /**
     * Creates a fresh AdView each call; on a reload the previous one is destroyed and removed
     * first, so adContainer holds one banner at a time.
     */
    fun addBannerLoding() {
        // A child exists only after an earlier call assigned mAdView, so destroying it here does
        // not hit an uninitialized lateinit.
        if (adContainer.childCount > 0) {
            mAdView.destroy()
            adContainer.removeAllViews()
        }
        mAdView = AdView(activity)
        mAdView.setAdSize(AdSize.BANNER)
        mAdView.adUnitId = Utils(activity).bId()
        adContainer.addView(mAdView)
        // Requests from the listed test device ids are served test ads instead of live ones.
        val adRequest: AdRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A").build()
        mAdView.loadAd(adRequest)
        mAdView.adListener = object : AdListener() {
            // Each failure raises the counter before calling showHideG, which is what ends the
            // retry loop after the third failure.
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                appFailed += 1
                showHideG()
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            // Runs when a banner tap sends the user out of the app: the overlay is shown and Utils
            // records the time through setLastTimeB.
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                ImageOverlayadview!!.visibility = View.VISIBLE
                Utils(activity).setLastTimeB()
            }
        }
    }

    /**
     * mAdView is assigned only when an ad unit id existed, hence the isInitialized check before
     * destroying it.
     */
    override fun onDestroy() {
        if (::mAdView.isInitialized) {
            mAdView.destroy()
        }
        super.onDestroy()
    }


    /**
     * Shares through the messaging package when a launch intent for it exists; otherwise shows a
     * not-installed dialog in the current language.
     */
    private fun sharemsg(shareText: String) {
        val pm = packageManager
        // A non-null launch intent is used as the installed check for the target package.
        val app_installed: Boolean = (pm.getLaunchIntentForPackage("com.whatsapp") != null)
        var shareIntent: Intent? = null
        if (app_installed) {
            shareIntent = Intent()
            shareIntent.setAction(Intent.ACTION_SEND)
            shareIntent.setPackage("com.whatsapp")
            val icon = BitmapFactory.decodeResource(
                resources,
                R.drawable.wshare
            )
            // Writes the bundled share picture into the media store on every call and returns its
            // content URI as a string, or null when it cannot be stored.
            val path = MediaStore.Images.Media.insertImage(
                this.contentResolver,
                icon, "share", null
            )
            if (!path.isNullOrEmpty()) {
                val uri = Uri.parse(path)
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                shareIntent.type = "*/*"
                // Lets the receiving app read the media store URI carried in EXTRA_STREAM.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                shareIntent.type = "text/plain"
            }
            startActivity(shareIntent)
        } else {
            if (sharedPreferences.getInt("language_index", 1) == 1) {
                showDialog(getString(R.string.wtsap_notInstall))
            } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                showDialog(getString(R.string.Hwtsap_notInstall))
            } else {
                showDialog(getString(R.string.wtsap_notInstall))
            }
        }
    }

    /**
     * Follows the same steps as sharemsg, but for the business messaging package and with its own
     * not-installed messages.
     */
    private fun sharemsgWB(shareText: String) {
        val pm = packageManager
        val app_installed: Boolean = (pm.getLaunchIntentForPackage("com.whatsapp.w4b") != null)
        if (app_installed) {
            val icon = BitmapFactory.decodeResource(
                resources,
                R.drawable.wshare
            )
            var shareIntent = Intent()
            val path = MediaStore.Images.Media.insertImage(
                this.contentResolver,
                icon, "share", null
            )
            // insertImage returns null when the image could not be stored
            val uri = if (path.isNullOrEmpty()) null else Uri.parse(path)
            shareIntent.setAction(Intent.ACTION_SEND)
            shareIntent.setPackage("com.whatsapp.w4b")
            if (uri != null) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                shareIntent.type = "*/*"
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                shareIntent.type = "text/plain"
            }
            startActivity(shareIntent)
        } else {
            if (sharedPreferences.getInt("language_index", 1) == 1) {
                showDialog(getString(R.string.wtsap_buss_notInstall))
            } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                showDialog(getString(R.string.Hwtsap_buss_notInstall))
            } else {
                showDialog(getString(R.string.wtsap_buss_notInstall))
            }
        }
    }

    /**
     * Unlike the other share methods, no installed check is made, since no package is targeted.
     */
    private fun sharemsgAll(shareText: String) {
        var shareIntent = Intent()
        val icon = BitmapFactory.decodeResource(
            resources,
            R.drawable.wshare
        )
        val path = MediaStore.Images.Media.insertImage(
            this.contentResolver,
            icon, "share", null
        )
        val uri = if (path.isNullOrEmpty()) null else Uri.parse(path)
        // No package is set, so the system decides which ACTION_SEND handler gets the text and,
        // when it could be stored, the image.
        shareIntent.setAction(Intent.ACTION_SEND)
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
        if (uri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            shareIntent.type = "*/*";
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            shareIntent.type = "text/plain"
        }
        startActivity(shareIntent)
    }

    /**
     * Shows a one-button message dialog; OK only dismisses it.
     */
    fun showDialog(message: String) {
        val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setPositiveButton(
            (getString(R.string.ok)
                    ), { dialog, id -> dialog.dismiss() })
        // create alert dialog
        val alertDialog: AlertDialog = alertDialogBuilder.create()
        // Skipped when the activity is finishing, so no dialog is attached to a window that is
        // being torn down.
        if (!isFinishing) {
            alertDialog.show()
        }


    }

    /**
     * Sends only the text, as text/plain, to the social package; no image is attached on this
     * path.
     */
    private fun shareFB(shareText: String) {
        val pm = packageManager
        val app_installed: Boolean = (pm.getLaunchIntentForPackage("com.facebook.katana") != null)
        if (app_installed) {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.setPackage("com.facebook.katana")
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
            startActivity(shareIntent)
        } else {
            if (sharedPreferences.getInt("language_index", 1) == 1) {
                showDialog(getString(R.string.fb_notInstall))
            } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                showDialog(getString(R.string.Hfb_notInstall))
            } else {
                showDialog(getString(R.string.fb_notInstall))
            }
        }
    }

    /**
     * Same pattern as shareFB for the other social package: text only, with its own not-installed
     * messages by language.
     */
    private fun ShareInsta(shareText: String) {
        val pm = packageManager
        val app_installed: Boolean = (pm.getLaunchIntentForPackage("com.instagram.android") != null)
        if (app_installed) {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.setPackage("com.instagram.android")
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
            startActivity(shareIntent)
        } else {
            if (sharedPreferences.getInt("language_index", 1) == 1) {
                showDialog(getString(R.string.insta_notInstall))
            } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                showDialog(getString(R.string.Hinsta_notInstall))
            } else {
                showDialog(getString(R.string.insta_notInstall))
            }
        }
    }

    /**
     * Opens the system chooser with the default message share_text and a fixed subject, regardless
     * of language.
     */
    private fun Sharemore() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        // Asks the system to clear the launched share activity from this task when the task is
        // reset.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Make Money App")
        shareIntent.putExtra(Intent.EXTRA_TEXT, share_text)
        startActivity(Intent.createChooser(shareIntent, "Share link!"))
    }

    //share dialog
    fun showDialogyes(i: Int) {
        // Builds the borderless confirmation dialog from dialogpic, sized to the full screen width
        // and centered, with a transparent window background so only the layout's own shapes show.
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        // The dialog cannot be dismissed by back or an outside tap, so it closes only through one
        // of its two buttons.
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        // Attributes were replaced on the previous line, so the animation is set on the new
        // attributes object.
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) {
            dialog.show()
        }
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val textView_Title = dialog.findViewById<AppCompatTextView>(R.id.title)
        val txt_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        txt.text = dialog_share_text
        // The left button is relabelled with the Hindi share label and shares share_textHindi; the
        // right button shares share_text.
        txt_cancle.text = getString(R.string.HshareHE)
        txt_cancle.visibility = View.VISIBLE
        txt_cancle.setOnClickListener {
            ClickSound(activity).playSound()
            // Any value of i outside 1 to 5 starts no share, and the dialog is only dismissed.
            when (i) {
                1 -> {
                    sharemsg(share_textHindi)
                }
                2 -> {
                    shareFB(share_textHindi)
                }
                3 -> {
                    ShareInsta(share_textHindi)
                }
                4 -> {
                    sharemsgWB(share_textHindi)
                }
                5 -> {
                    sharemsgAll(share_textHindi)
                }
            }

            // Dismissed after the share or not-installed dialog has been started, so that dialog
            // stays on screen.
            dialog.dismiss()
        }

        txt_okay.text = getString(R.string.shareHE)
        txt_okay.setOnClickListener {
            ClickSound(activity).playSound()
            // Mirrors the branch above, but passes the default-language message to the same
            // channel methods.
            when (i) {
                1 -> {
                    sharemsg(share_text)
                }
                2 -> {
                    shareFB(share_text)
                }
                3 -> {
                    ShareInsta(share_text)
                }
                4 -> {
                    sharemsgWB(share_text)
                }
                5 -> {
                    sharemsgAll(share_text)
                }
            }

            dialog.dismiss()
        }
    }
}
