/*
 * Runs one level of a word-guessing game: the level's word is read from the local DatabaseHandler,
 * its letters plus random filler letters are shuffled into a pool of buttons, and the player moves
 * letters into the answer slots. PreparePage builds the pool and the per-slot state lists and
 * inflates the layout, then LoadPage binds the slot buttons b0 onward and the pool buttons b100
 * onward, so the two must run in that order. Each move updates boslukList_bl and harflerList_id
 * together, and then checkWordDone compares the slot texts with the word. Hints are paid for with
 * a rewarded video from Unity or Google Mobile Ads and run hintHarfYerlestir or hintHarfKaldir. A
 * solved word leads to an encrypted request through ApiInterface, after which the activity
 * finishes.
 */
package com.tortavia.rozonline.d.guessword

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.BaseActivity
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.MyGameFontSpin
import com.tortavia.rozonline.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.UnityServices
import com.unity3d.services.banners.BannerView
import com.unity3d.services.monetization.IUnityMonetizationListener
import com.unity3d.services.monetization.UnityMonetization
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent
import com.unity3d.services.monetization.placementcontent.core.PlacementContent

import java.util.Collections

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is also the Google rewarded-video listener, so the reward callbacks further down
 * act directly on this activity's game state.
 */
class GameActivity : BaseActivity(), RewardedVideoAdListener
{
    // Pool of up to 9 simultaneous streams; onStop releases it and onResume builds a new one, so
    // the ids in soundIds must be reloaded by prepareSounds whenever this field is replaced.
    var sp: SoundPool? = SoundPool(9, AudioManager.STREAM_MUSIC, 0)
    var activity: AppCompatActivity? = null
    // Flag reused for each pool button in hintHarfKaldir: it starts at 1 and drops to 0 once the
    // button's letter claims a word position, and a button left at 1 is blanked.
    var atbtn = 1
    // Word length minus its spaces, set at the end of PreparePage.
    var kelimebosluksuzuzunluk =0
    var bossay = 0
    var kelime: String? = null
    // Word positions revealed in advance for this level; their letters are shown in yellow and
    // their pool entry is an empty string.
    var harfAlmaList: MutableList<Int>? = null
    // For words longer than 16 characters, how many letters are handed out at fixed positions;
    // PreparePage counts down tempfreeletter and LoadPage counts down freeletter, so each pass
    // gets its own countdown from the same start value.
    var freeletter = 0
    var tempfreeletter = 0
    // Texts for the pool buttons in the order b100, b101 and so on; an empty string becomes a
    // disabled button.
    var harflerList = ArrayList<Any>()
    // Number of random filler letters for words shorter than 16 characters, chosen so the pool
    // reaches 16 entries.
    var al_harf = 0
    // Scratch flag, set to 1 when the current index appears in harfAlmaList.
    var `var` = 0
    var cd: ConnectionDetector?=null
    // Index of the last space found before index 13; for words of 13 or more characters that slot
    // is removed from the layout and the hidden-slot range in LoadPage is computed from it.
    var ayractut = 0
    var findxml = 0
    // Alphabet copied from Alfabe_en and shuffled; its first entries become the filler letters.
    var AlfabeList = ArrayList<Any>()
    var Alfabe_en = arrayOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
        "R", "S", "T", "U", "V", "W", "X", "Y", "Z")
    // Per-slot state, one entry per character of kelime: 0 empty, 1 filled by the player and
    // removable, 2 fixed (a space, a revealed letter or a hint letter). Pool taps fill the lowest
    // index whose value is 0.
    var boslukList_bl = ArrayList<Any>()
    var progressStatusust = 0
    var sharedpreferences: SharedPreferences? = null
    var isStartAgain = true
    // For each slot, the view id of the pool button whose letter was moved there, so the letter
    // can be sent back; 0 when the slot owns no pool letter.
    var harflerList_id = ArrayList<Any>()
    // 1 when sound effects are on, read from the database in onCreate; every play call checks it
    // first.
    var userSound = 0
    var font2: Typeface? = null
    var font3: Typeface? = null
    private var mRewardedVideoAd: RewardedVideoAd? = null
    private var mAPIService: ApiInterface? = null
    // True once the current rewarded video has granted its reward; onRewardedVideoStarted clears
    // it and onRewardedVideoAdClosed reads it.
    var aBoolean: Boolean = false
    var call: Call<String>? = null
    var db: DatabaseHandler? = null
    var userlevelno: Int = 0
    // Failure count shared by the Google rewarded-video loads and the Unity initialization; Google
    // loads stop once it passes 2 and Unity retries once it passes 5.
    private var appFailed: Int = 0
    // Sound ids returned by sp, by fixed index; they belong to the pool instance that loaded them.
    var soundIds = IntArray(9)
    var dogrucevap: LinearLayout? = null
    var pref_name = Common.pref_name
    companion object
    {
        const val WEB_DIALOG_PARAM_ID = "id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        mAPIService = ApiUtils.getAPIService(this)
        cd = ConnectionDetector(this)
        sharedpreferences =getSharedPreferences(pref_name, 0)
        font2 = Typeface.createFromAsset(assets, "AlegreyaSans-Bold.otf")
        font3 = Typeface.createFromAsset(assets, "AlegreyaSans-Medium.otf")
        db = DatabaseHandler(applicationContext)
        userSound = db!!.getUserSound()
        // The level defaults to 1 when "levelNo" is missing; db and userlevelno have to be set
        // here because PreparePage reads the level's data from them.
        userlevelno = sharedpreferences!!.getInt("levelNo",1)
        PreparePage()
        LoadPage()
    }

    // Releasing frees the pool's native resources while the screen is hidden; setting the field to
    // null tells onResume to build a new one.
    override fun onStop() {
        super.onStop()
        if (sp != null)
        {
            sp!!.release()
            sp = null
        }
    }

    override fun onResume() {
        super.onResume()
        // On the first resume sp is still the pool built with the field, whose sounds PreparePage
        // already loaded, so only a pool released by onStop is rebuilt and reloaded.
        if (sp == null)
        {
            sp = SoundPool(9, AudioManager.STREAM_MUSIC, 0)
            prepareSounds()
        }
    }
    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        mAdView?.destroy()
        super.onDestroy()
    }

    // Reads the level from the database and builds the letter pool: every non-space letter that is
    // neither revealed nor handed out adds an entry (empty when revealed), then al_harf + bossay
    // letters from the shuffled alphabet are added. For words of 16 characters or fewer this
    // always gives 16 entries; for example "HELLO WORLD" (11 characters, 1 space) gives 10 letters
    // plus 5 + 1 random letters. Longer words also reach 16 when every one of their free letters
    // falls on a listed position. It then inflates the layout and wires the ads, the logo and the
    // refresh and hint buttons.
    fun PreparePage()
    {
        // A non-zero value means redundant letters were already removed for this level, so the
        // filler entries below are added empty instead of as random letters.
        val harfKaldir = db!!.getHarfKaldir(userlevelno)
        harfAlmaList = db!!.getHarfAlma(userlevelno)
        val logo = db!!.getLogo(userlevelno)
        kelime = logo.getlogo_name()
        for (a in 0..25)
        {
            AlfabeList.add(Alfabe_en[a])
        }
        Collections.shuffle(AlfabeList)
        // Example: a 10-character word gets al_harf = 6 and no free letters; a 20-character word
        // gets 4 free letters and no filler.
        if (kelime!!.length < 16)
        {
            al_harf = 16 - kelime!!.length
        }
        else
        {
            freeletter = kelime!!.length - 16
            tempfreeletter = kelime!!.length - 16
        }

        for (a in 0 until kelime!!.length) {
            if (Character.toString(kelime!![a]) == " ")
            {
                bossay += 1
                // Only spaces before index 13 are recorded, so ayractut ends up as the last such
                // space.
                if (a < 13)
                {
                    ayractut = a
                }
            }
            // Long words get some letters at fixed positions for free, so they are left out of the letter pool
            if (kelime!!.length > 16 && (a == 3 || a == 7 || a == 11 || a == 15|| a == 19|| a == 21|| a == 22|| a == 23) && tempfreeletter > 0)
            {
                // When a free position holds a space, LoadPage reveals the letter just before it
                // instead, so the entry that letter added on the previous pass is taken back out
                // of the pool.
                if (Character.toString(kelime!![a]) == " ")
                {
                    harflerList.removeAt(harflerList.size - 1)
                }
                tempfreeletter += -1
            }
            else
            {
                if (Character.toString(kelime!![a]) != " ")
                {
                    // A revealed position still adds an entry, an empty one, so the pool size does
                    // not depend on how many letters are revealed.
                    `var` = 0
                    for (k in harfAlmaList!!.indices)
                    {
                        if (harfAlmaList!![k] == a)
                        {
                            `var` = 1
                        }
                    }
                    if (`var` == 0) {
                        harflerList.add(Character.toString(kelime!![a]))

                    } else
                    {
                        harflerList.add("")
                    }
                }
            }
            // Every character, space or not, gets a slot state and an owner entry, keeping both
            // lists exactly as long as kelime; LoadPage then marks spaces and fixed letters as 2.
            boslukList_bl.add(0)
            harflerList_id.add(0)
        }
        kelimebosluksuzuzunluk = kelime!!.length - bossay
        // The bossay extra fillers make up for spaces adding no pool entry; AlfabeList is read
        // from index 0 and holds 26 letters.
        for (a in 0 until al_harf + bossay)
        {
            if (harfKaldir == 0)
            {
                harflerList.add(AlfabeList[a])
            } else {
                harflerList.add("")
            }
        }
        // Shuffling after the fillers are added mixes word letters and random letters across the
        // buttons from b100 onward.
        Collections.shuffle(harflerList)

        // findxml is 0 for words under 13 characters and otherwise the index of the split space.
        if (kelime!!.length < 13)
        {
            findxml = 0
        }
        else
        {
            findxml = ayractut
        }
        setContentView(R.layout.activity_game)
        adContainer = findViewById(R.id.adView)
        ImageOverlayadview = findViewById(R.id.Image_overlayadview)
        // The overlay only swallows clicks
        ImageOverlayadview!!.setOnClickListener { }
        // A banner is built only when Utils supplies a banner id; otherwise the container is
        // removed from the layout.
        if (Utils(activity).bId()!=null)
        {
            addBannerLoding()
        }
        else
        {
            adContainer!!.setVisibility(View.GONE)
        }
        // Unity is initialized only when a game id is available; videoAdShow grants the hint
        // without an ad whenever the placement is not ready.
        unityGameID=Utils(activity).uvId()
        if (unityGameID!=null)
        {
            fillunityVideo()
        }
        // Loads the effects into the pool built with the field; the first onResume does not load
        // them again because sp is not null.
        prepareSounds()
        logoImage = findViewById(R.id.logoImage)
        logofilename = logo.getlogo_filename()
        // The logo is looked up by its file name as a drawable of this package, and the cast below
        // expects a bitmap drawable.
        resID = resources.getIdentifier(logofilename, "drawable", packageName)
        val drawable = resources.getDrawable(resID)
        var bitmap = (drawable as BitmapDrawable).bitmap
        val d = BitmapDrawable(resources, Bitmap.createScaledBitmap(bitmap, 100, 100, true))
        logoImage!!.setImageBitmap(bitmap)
        refresh_btn=findViewById<LinearLayout>(R.id.refresh)
        // The restart reuses this activity's own intent, so its extras, such as "curentlv", reach
        // the new instance.
        refresh_btn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // isStartAgain keeps a second tap from launching the activity again while this
                // instance is finishing; nothing here sets it back to true.
                if (isStartAgain)
                {
                    isStartAgain = false
                    ClickSound(activity!!).playSound()
                    val intent = intent
                    // Transitions are overridden with 0 around finish and startActivity so the
                    // restart shows no animation.
                    overridePendingTransition(0, 0)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    // A custom toast layout confirms the refresh and stays visible across the
                    // restart, since it is shown with the application context.
                    val layout = LayoutInflater.from(this@GameActivity)
                        .inflate(R.layout.toast, null)
                    val txt = layout.findViewById<TextView>(R.id.text)
                    txt.text = getString(R.string.word_refresh_successfully)
                    val t = Toast(applicationContext)
                    t.setGravity(Gravity.BOTTOM, 0, 50)
                    t.duration = Toast.LENGTH_LONG
                    t.view = layout
                    t.show()
                    this@GameActivity.finish()
                    overridePendingTransition(0, 0)
                    startActivity(intent)
                }


            }
        })
        btnHint = findViewById<LinearLayout>(R.id.btnhint)
        // The hint button only opens the choice dialog; the hint itself runs after a video, in
        // onRewarded or in videoAdShow.
        btnHint!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ClickSound(activity!!).playSound()
                showDialogHint()
                if (userSound == 1)
                {
                    sp!!.play(soundIds.get(6), 1f, 1f, 1, 0, 1f)
                }
            }
        })
    }

    // Binds the answer slots b0 up to the word length and the pool buttons b100 up to the pool
    // size, and hides the slots past the word. Spaces, revealed positions and free positions get
    // state 2 so they are never emptied; other slots start at 0. A pool tap moves its letter into
    // the lowest empty slot and records the button in harflerList_id, and a tap on a slot at state
    // 1 sends the letter back to that button, so the two lists always change together.
    fun LoadPage()
    {
        for (a in 0 until kelime!!.length)
        {
            val id = resources.getIdentifier("b$a", "id", packageName)
            val b = findViewById<Button>(id)
            if (Character.toString(kelime!![a]) == " ")
            {
                b.setText(" ")
                boslukList_bl[a] = 2
                // Spaces cannot be filled; short words show the space as a centered transparent
                // slot, long words remove the slot at ayractut from the layout and keep other
                // spaces transparent.
                b.isClickable = false
                if (kelime!!.length < 13)
                {
                    val lp = b.layoutParams as LinearLayout.LayoutParams
                    lp.gravity = Gravity.CENTER
                    b.layoutParams = lp
                    b.setBackgroundColor(Color.TRANSPARENT)
                }
                else
                {
                    if (a == ayractut)
                    {
                        b.visibility=View.GONE
                    }
                    else
                    {
                        b.setBackgroundColor(Color.TRANSPARENT)
                    }
                }
            } else
            {
                b.text=""
            }
            `var` = 0
            for (k in harfAlmaList!!.indices)
            {
                if (harfAlmaList!![k] == a)
                {
                    `var` = 1
                }
            }
            // Revealed letters are shown in yellow, and state 2 keeps pool taps from landing on
            // them.
            if (`var` == 1)
            {
                b.text = Character.toString(kelime!![a])
                boslukList_bl[a] = 2
                b.setTextColor(Color.rgb(255, 253, 82))
            }
            // Repeats the check in PreparePage with freeletter, so the positions filled here are
            // the ones left out of the pool there. Example: an 18-character word has freeletter 2,
            // so positions 3 and 7 are filled, or the letter just before either one when it is a
            // space.
            if (kelime!!.length > 16 && (a == 3 || a == 7 || a == 11 || a == 15|| a == 19|| a == 21|| a == 22|| a == 23) && freeletter > 0)
            {
                if (Character.toString(kelime!![a]) == " ")
                {
                    val o =resources.getIdentifier("b" + Integer.toString(a - 1), "id", packageName)
                    val deletelatter = findViewById<Button>(o)
                    deletelatter.text = Character.toString(kelime!![a - 1])
                    deletelatter.setTextColor(Color.rgb(255, 253, 82))
                    boslukList_bl[a - 1] = 2
                }
                else
                {
                    b.text = Character.toString(kelime!![a])
                    boslukList_bl[a] = 2
                    b.setTextColor(Color.rgb(255, 253, 82))
                }
                freeletter += -1
            }
            b.isClickable = false
            // The tag carries the slot index so the shared listener knows which state entries to
            // change.
            b.tag = a
            b.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    ClickSound(activity!!).playSound()
                    val position = v.tag as Int

                    // Only letters the player placed (state 1) can be sent back; a tap on any
                    // other slot just plays the soundIds[5] effect.
                    if (boslukList_bl[position] == 1)
                    {
                        val b = findViewById<Button>(v.id)
                        val b1 = findViewById<Button>(harflerList_id[position] as Int)
                        b1.text = b.text
                        b.text = ""
                        b1.visibility = View.VISIBLE
                        b.isClickable = false
                        b1.isClickable = true
                        // Resetting both entries returns the slot to the empty state, so the next
                        // pool tap can fill it again.
                        boslukList_bl[position] = 0
                        harflerList_id[position] = 0
                        if (userSound == 1) sp!!.play(soundIds[1], 1f, 1f, 1, 0, 1f)
                    }
                    else
                    {
                        if (userSound == 1) sp!!.play(soundIds[5], 1f, 1f, 1, 0, 1f)
                    }
                }
            })
        }
        if (kelime!!.length<13)
        {
            // For words under 13 characters, the slots from the word length through b11 and every
            // slot from b12 to b23 are hidden.
            for (a in kelime!!.length..11)
            {
                val id = resources.getIdentifier("b$a", "id", packageName)
                val b = findViewById<Button>(id)
                b.visibility=View.GONE
            }
            for (a in 12..23)
            {
                val id = resources.getIdentifier("b$a", "id", packageName)
                val b = findViewById<Button>(id)
                b.visibility=View.GONE
            }
        }
        else
        {
            // For longer words the slots from the word length up to ayractut + 11 are hidden; for
            // example 15 characters with the split space at 7 hides b15 to b18.
            for (a in kelime!!.length until ayractut + 24 - 12)
            {
                val id = resources.getIdentifier("b$a", "id", packageName)
                val b = findViewById<Button>(id)
                b.visibility=View.GONE
            }
        }

        // Pool buttons are numbered from b100, so index a - 100 maps each button to its
        // harflerList entry; empty entries are disabled.
        for (a in 100 until harflerList.size + 100)
        {
            val id = resources.getIdentifier("b$a", "id", packageName)
            val b = findViewById<Button>(id)
            b.text = harflerList[a - 100].toString()
            if (harflerList[a - 100] == "")
            {
                b.isEnabled = false
            }
            b.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    ClickSound(activity!!).playSound()
                    var find = 0
                    var bul = 0
                    // The loop has no break; find stays 1 after the first hit, so bul ends at the
                    // lowest index with state 0.
                    for (a in 0 until kelime!!.length)
                    {

                        if (find == 0 && boslukList_bl[a] == 0)
                        {
                            find = 1
                            bul = a
                        }
                    }
                    // When every slot is taken the tap does nothing.
                    if (find == 1)
                    {
                        val deevirilen = findViewById<Button>(resources.getIdentifier("b" + bul, "id", packageName))
                        val sil = findViewById<Button>(v.id)
                        deevirilen.text = sil.text
                        sil.text = ""
                        // The pool button is made invisible rather than gone, so the other buttons
                        // keep their places; sending the letter back makes it visible again.
                        sil.visibility = View.INVISIBLE
                        sil.isClickable = false
                        deevirilen.isClickable = true
                        boslukList_bl[bul] = 1
                        // Recording the pool button's id lets a later slot tap, or the hints,
                        // return this letter to its button.
                        harflerList_id[bul] = v.id
                        checkWordDone()
                        if (userSound == 1) sp!!.play(soundIds[1], 1f, 1f, 1, 0, 1f)
                    }
                }
            })
        }
    }

    // Rebuilds the current answer by joining the text of every slot from b0, spaces included since
    // space slots hold " ", and compares it with kelime. A match colors the answer area and opens
    // the success dialog. Otherwise, if no slot is empty, the word is full but wrong, so the fail
    // sound plays and every slot shakes; a partly filled answer gets no feedback.
    fun checkWordDone()
    {
        var cumle = ""
        for (a in 0 until kelime!!.length)
        {
            cumle = cumle + findViewById<Button>(resources.getIdentifier("b$a", "id", packageName)).text
        }
        if (kelime == cumle)
        {
            db = DatabaseHandler(this@GameActivity)
            dogrucevap = findViewById<LinearLayout>(R.id.dogrucevap)
            dogrucevap!!.setBackgroundColor(resources.getColor(R.color.colorAccent))
            showDialogSuccess()
            return
        }
        var bos = 0
        for (a in 0 until kelime!!.length)
        {
            val clr = findViewById<Button>(resources.getIdentifier("b$a", "id", packageName))
            if (clr.text == "")
            {
                bos += 1
            }
        }
        if (bos == 0)
        {
            if (userSound == 1) sp!!.play(soundIds.get(4), 1f, 1f, 1, 0, 1f)
            val shake = AnimationUtils.loadAnimation(this, R.anim.shake)
            for (a in 0 until kelime!!.length)
            {
                val clr = findViewById<Button>(resources.getIdentifier("b$a", "id", packageName))
                clr.startAnimation(shake)
            }
        }
    }

    // Places one correct letter from the pool: for each non-empty pool button it looks for the
    // first position of that letter in the word whose slot is empty or holds a different letter.
    // An empty slot just receives it; a slot with a wrong letter first sends that letter back to
    // its pool button. yaptin stops both loops after one placement. Example: word "CAT" with "T"
    // in slot 1 and "A" on b100: the "T" returns to its button and "A" takes slot 1.
    fun hintHarfYerlestir()
    {
        // Pool buttons are scanned from b100. The bound is 16 or the pool size, whichever is
        // larger.
        var sayi = 16
        if (harflerList.size >= sayi)
        {
            sayi = harflerList.size
        }
        var yaptin = 0
        var bul = 100
        while (yaptin == 0 && bul - 100 < sayi) {

            var clr: Button
            clr = findViewById<Button>(resources.getIdentifier("b$bul", "id", packageName))
            // Empty pool buttons are skipped.
            if (clr.text != "")
            {
                val harf = clr.text[0]
                var a = 0
                while (yaptin == 0 && a < kelime!!.length) {
                    if (kelime!![a] == harf)
                    {
                        val cl = findViewById<Button>(resources.getIdentifier("b$a", "id", packageName))
                        if (boslukList_bl[a] == 0)
                        {
                            yaptin = yaptin + 1
                            val deevirilen = findViewById<Button>(resources.getIdentifier("b$a", "id", packageName))
                            val sil = findViewById<Button>(resources.getIdentifier("b$bul", "id", packageName))
                            deevirilen.text = sil.text
                            // Hint letters turn blue, and state 2 makes them permanent for the
                            // rest of the level.
                            deevirilen.setTextColor(Color.rgb(106, 128, 255))
                            sil.text = ""
                            sil.isClickable = false
                            deevirilen.isClickable = false
                            boslukList_bl[a] = 2
                            harflerList_id[a] = bul
                        }
                        else if (cl.text[0] != harf)
                        {
                            // The slot at this position holds a different letter, so that letter
                            // goes back to its pool button before the hint letter is placed the
                            // same way as above.
                            yaptin = yaptin + 1
                            val deevirilen = findViewById<Button>(resources.getIdentifier("b$a", "id", packageName))
                            val sil = findViewById<Button>(harflerList_id[a] as Int)
                            sil.text = deevirilen.text
                            deevirilen.text = ""
                            sil.visibility = View.VISIBLE
                            deevirilen.isClickable = false
                            sil.isClickable = true
                            boslukList_bl[a] = 0
                            harflerList_id[a] = 0
                            val deevirilenl = findViewById<Button>(resources.getIdentifier("b$a", "id", packageName))
                            val silll = findViewById<Button>(resources.getIdentifier("b$bul", "id", packageName))
                            deevirilenl.text = silll.text
                            deevirilenl.setTextColor(Color.rgb(106, 128, 255))
                            silll.text = ""
                            silll.isClickable = false
                            deevirilenl.isClickable = false
                            boslukList_bl[a] = 2
                            harflerList_id[a] = bul
                        }
                    }
                    a++
                }
            }
            bul++
        }
        // When no pool letter could be placed, the first slot whose letter differs from the word
        // is emptied back into the pool and the method runs again, so the returned letter is
        // included in the next scan.
        if (yaptin == 0)
        {
            var a = 0
            while (a < kelime!!.length && yaptin == 0)
            {
                val clr = findViewById<Button>(resources.getIdentifier("b$a", "id", packageName))
                if (clr.text[0] != kelime!![a])
                {
                    val deevirilen = findViewById<Button>(resources.getIdentifier("b$a", "id", packageName))
                    val sil = findViewById<Button>(harflerList_id[a] as Int)
                    sil.text = deevirilen.text
                    deevirilen.text = ""
                    sil.visibility = View.VISIBLE
                    deevirilen.isClickable = false
                    sil.isClickable = true
                    boslukList_bl[a] = 0
                    harflerList_id[a] = 0
                    hintHarfYerlestir()
                    yaptin = 1
                }
                a++
            }
        }
    }


    // Dialog built by onCreateDialog for ids 1 and 2; the hint buttons dismiss it after starting
    // the video step.
    var dialogDetails: AlertDialog? = null
    var logoImage: ImageView? = null
    var resID: Int = 0
    var logofilename: String? = null
    // Which hint the next video pays for: 1 places a letter, any other value removes redundant
    // letters. It is set before the video starts and read when the reward arrives.
    var hintType: Int=0
    var btnHint: LinearLayout? = null
    var refresh_btn:LinearLayout? = null
    var txt_hint1: MyGameFontSpin? = null
    var txt_hint2: MyGameFontSpin? = null
    // Builds the managed dialogs: id 1 offers the two hints and id 2 shows the success screen,
    // with the same layouts and handlers as showDialogHint and showDialogSuccess. Each call
    // replaces dialogDetails, and any other id returns whatever dialogDetails already holds.
    override fun onCreateDialog(id: Int): Dialog?
    {
        when (id)
        {
            1 ->
            {
                val inflater = LayoutInflater.from(this)
                val view = inflater.inflate(R.layout.dialog_hint, null)
                val builder = AlertDialog.Builder(this)
                builder.setView(view)
                dialogDetails = builder.create()
                dialogDetails!!.setView(view, 0, 0, 0, 0)
                // language_index 2 selects the resources with the H prefix; any other value,
                // including the default 1, uses the plain ones.
                if(sharedpreferences!!.getInt("language_index",1)==1)
                {
                    view.findViewById<View>(R.id.iv1).setBackground(ContextCompat.getDrawable(this, R.drawable.hint_reveal_a_correct_letter))
                    view.findViewById<View>(R.id.iv2).setBackground(ContextCompat.getDrawable(this, R.drawable.hint_remove_all_redundant_letters))
                }
                else if(sharedpreferences!!.getInt("language_index",1)==2)
                {
                    view.findViewById<View>(R.id.iv1).setBackground(ContextCompat.getDrawable(this, R.drawable.hhint_reveal_a_correct_letter))
                    view.findViewById<View>(R.id.iv2).setBackground(ContextCompat.getDrawable(this, R.drawable.hhint_remove_all_redundant_letters))
                }
                else
                {
                    view.findViewById<View>(R.id.iv1).setBackground(ContextCompat.getDrawable(this, R.drawable.hint_reveal_a_correct_letter))
                    view.findViewById<View>(R.id.iv2).setBackground(ContextCompat.getDrawable(this, R.drawable.hint_remove_all_redundant_letters))
                }
                view.findViewById<View>(R.id.hint1).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        ClickSound(activity!!).playSound()
                        hintType=1
                        // With "showvideoagain" set, the confirmation of watchVideo is skipped and
                        // the video is requested at once.
                        if (sharedpreferences!!.getBoolean("showvideoagain",false))
                        {
                            videoAdShow()
                        }
                        else
                        {
                            watchVideo()
                        }
                        dialogDetails!!.dismiss()
                    }
                })
                view.findViewById<View>(R.id.hint2).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        ClickSound(activity!!).playSound()
                        hintType=2
                        if (sharedpreferences!!.getBoolean("showvideoagain",false))
                        {
                            videoAdShow()
                        }
                        else
                        {
                            watchVideo()
                        }
                        dialogDetails!!.dismiss()
                    }
                })
            }
            2 ->
            {
                val inflater2 = LayoutInflater.from(this)
                val v = inflater2.inflate(R.layout.dialog_success, null)

                if (userSound == 1) sp!!.play(soundIds.get(2), 1f, 1f, 1, 0, 1f)
                val builder = AlertDialog.Builder(this)
                builder.setView(v)
                dialogDetails = builder.create()
                dialogDetails!!.setView(v, 0, 0, 0, 0)
                // The success dialog cannot be cancelled, so the iptal button, which reports the
                // result, is the only way on.
                dialogDetails!!.setCancelable(false)
                dialogDetails!!.setCanceledOnTouchOutside(false)
                txt_hint1 = v.findViewById(R.id.hint1_txt)
                txt_hint2 = v.findViewById(R.id.hint2_txt)

                if(sharedpreferences!!.getInt("language_index",1)==1)
                {
                    txt_hint1!!.setText(getString(R.string.success1))
                }
                else if(sharedpreferences!!.getInt("language_index",1)==2)
                {
                    txt_hint1!!.setText(getString(R.string.Hsuccess1))
                }
                else
                {
                    txt_hint1!!.setText(getString(R.string.success1))
                }
                txt_hint2!!.setText(kelime)
                progressStatusust = 0
                v.findViewById<LinearLayout>(R.id.iptal).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        ClickSound(activity!!).playSound()
                        dialogDetails!!.dismiss()
                        loadJSON(1)
                    }
                })
            }

        }
        return dialogDetails!!
    }

    // Reports the solved level: builds a JSON request with the count, the level from the
    // "curentlv" extra, regId and uniqueId, encrypts it with Crypto and posts it as plain text
    // through addCoinsGuessCeleb. A reply with the SUCCESS code is decrypted, and a true "status"
    // finishes the activity; any other outcome shows a message through showDialog, whose OK button
    // also finishes it. Every path hides the progress dialog. Both calls in this class pass a
    // score of 1.
    private fun loadJSON(score:Int) {
        showProgressbar()
        if(cd!!.isConnectingToInternet){
            val jRequest= JSONObject()
            try
            {
                jRequest.put("count",score)
                jRequest.put("level", intent.getIntExtra("curentlv", 0))
                // Stored ids fall back to the values held in Common when the preferences have
                // none.
                jRequest.put("regId", sharedpreferences!!.getInt("regId", Common.regId))
                jRequest.put("uniqueId", sharedpreferences!!.getString("uniqueId", Common.unique))
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            var body: RequestBody? = null
            try {
                body =
                    Crypto.Encrypt(jRequest.toString(), activity).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            }
            catch (e : java.lang.Exception)
            {
            }
            call = mAPIService!!.addCoinsGuessCeleb(body!!)
            call!!.enqueue(object : Callback<String> {
                override fun onResponse(callback: Call<String>, response: Response<String>) {
                    // Success and 404 are compared against integer resources rather than literal
                    // status codes.
                    if(response.code() == resources.getInteger(R.integer.SUCCESS)){
                        val body =  response.body()
                        try {
                            val jResponse = JSONObject(Crypto.Decrypt(body,activity))
                            if(jResponse.getBoolean("status")){
                                finish()
                            }else{
                                if(sharedpreferences!!.getInt("language_index",1)==1)
                                {
                                    showDialog(jResponse.getString("message"))
                                }
                                else if(sharedpreferences!!.getInt("language_index",1)==2)
                                {
                                    // With language_index 2 the reply's "messageHindi" field is
                                    // shown instead of "message".
                                    showDialog(jResponse.getString("messageHindi"))
                                }
                                else
                                {
                                    showDialog(jResponse.getString("message"))
                                }

                            }
                        } catch (e: JSONException) {
                            showDialog(getString(R.string.common_error))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            showDialog(getString(R.string.common_error))
                        }
                        hideprogressbar()
                    }else if(response.code() == resources.getInteger(R.integer.SERVER_404)){
                        hideprogressbar()
                        showDialog(getString(R.string.common_error))
                    }else{
                        hideprogressbar()
                        try {
                            // Error replies are parsed as plain JSON without decryption; anything
                            // that fails to parse falls back to the common error text.
                            val jResponse = JSONObject(response.errorBody()!!.string())
                            showDialog(jResponse.getString("message"))
                        }catch (e : JSONException)
                        {
                            showDialog(getString(R.string.common_error))
                        }catch (e : Exception)
                        {
                            showDialog(getString(R.string.common_error))
                        }
                    }
                }
                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideprogressbar()
                    showDialog(getString(R.string.common_error))
                }
            })
        }else
        {
            hideprogressbar()
            showDialog(getString(R.string.internet_error))
        }
    }


    fun showProgressbar()
    {
        showProgressDialog()
    }

    fun hideprogressbar()
    {
        hideProgressDialog()
    }

    // Shows a message in a full-width dialog that cannot be cancelled; OK dismisses it and
    // finishes the activity, so it serves for outcomes that end the level. Showing is skipped
    // while the activity is finishing, but the views are still filled.
    fun showDialog(message: String)
    {
        val dialog = Dialog(this)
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
        if(!isFinishing){dialog.show()}
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val txt_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        txt_okay.text = getString(R.string.ok)
        txt.text = message
        txt_okay.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ClickSound(activity!!).playSound()
                dialog.dismiss()
                finish()
            }
        })
    }

    // Success screen opened by checkWordDone: it shows the success text for the selected language
    // and the solved word, and only its iptal button, which calls loadJSON, closes it.
    fun showDialogSuccess()
    {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_success)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.getWindow()!!.getAttributes())
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.getWindow()!!.setAttributes(lp)
        dialog.getWindow()!!.getAttributes().windowAnimations = R.style.DialogAnimation
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if(!isFinishing){dialog.show()}
        txt_hint1 = dialog.findViewById(R.id.hint1_txt)
        txt_hint2 = dialog.findViewById(R.id.hint2_txt)

        if(sharedpreferences!!.getInt("language_index",1)==1)
        {
            txt_hint1!!.setText(getString(R.string.success1))
        }
        else if(sharedpreferences!!.getInt("language_index",1)==2)
        {
            txt_hint1!!.setText(getString(R.string.Hsuccess1))
        }
        else
        {
            txt_hint1!!.setText(getString(R.string.success1))
        }
        txt_hint2!!.setText(kelime)
        progressStatusust = 0
        dialog.findViewById<LinearLayout>(R.id.iptal).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ClickSound(activity!!).playSound()
                dialog.dismiss()
                loadJSON(1)
            }
        })
    }

    // Offers the two hints; a choice sets hintType and then either requests the video directly or
    // asks first through watchVideo, depending on "showvideoagain". Unlike the other dialogs here,
    // it does not turn off cancelling.
    fun showDialogHint()
    {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_hint)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        if(sharedpreferences!!.getInt("language_index",1)==1)
        {
            dialog.findViewById<View>(R.id.iv1).setBackground(ContextCompat.getDrawable(this, R.drawable.hint_reveal_a_correct_letter))
            dialog.findViewById<View>(R.id.iv2).setBackground(ContextCompat.getDrawable(this, R.drawable.hint_remove_all_redundant_letters))
        }
        else if(sharedpreferences!!.getInt("language_index",1)==2)
        {
            dialog.findViewById<View>(R.id.iv1).setBackground(ContextCompat.getDrawable(this, R.drawable.hhint_reveal_a_correct_letter))
            dialog.findViewById<View>(R.id.iv2).setBackground(ContextCompat.getDrawable(this, R.drawable.hhint_remove_all_redundant_letters))
        }
        else
        {
            dialog.findViewById<View>(R.id.iv1).setBackground(ContextCompat.getDrawable(this, R.drawable.hint_reveal_a_correct_letter))
            dialog.findViewById<View>(R.id.iv2).setBackground(ContextCompat.getDrawable(this, R.drawable.hint_remove_all_redundant_letters))
        }
        dialog.getWindow()!!.setAttributes(lp)
        dialog.getWindow()!!.getAttributes().windowAnimations = R.style.DialogAnimation
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if(!isFinishing){dialog.show()}
        dialog.findViewById<View>(R.id.hint1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ClickSound(activity!!).playSound()
                hintType=1
                if (sharedpreferences!!.getBoolean("showvideoagain",false))
                {
                    videoAdShow()
                }
                else
                {
                    watchVideo()
                }
                dialog.dismiss()
            }
        })
        dialog.findViewById<View>(R.id.hint2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ClickSound(activity!!).playSound()
                hintType=2
                if (sharedpreferences!!.getBoolean("showvideoagain",false))
                {
                    videoAdShow()
                }
                else
                {
                    watchVideo()
                }
                dialog.dismiss()
            }
        })
    }
    // Removes letters the word cannot use. First every slot whose letter differs from the word
    // sends it back to its pool button, and slots with correct letters, spaces included, are
    // marked in sil. Then each non-empty pool button from b100 to b115 claims the first unmarked
    // position holding its letter, and a button that finds none is blanked. Example: word "ABBA"
    // with pool A, B, B, X, A, A: the first A claims 0, the Bs claim 1 and 2, the next A claims 3,
    // and X and the last A are blanked.
    fun hintHarfKaldir()
    {
        val sil = ArrayList<Any>()
        for (a in 0 until kelime!!.length)
        {
            sil.add(0)
        }
        for (a in 0 until kelime!!.length)
        {
            val clr = findViewById<Button>(resources.getIdentifier("b$a", "id", packageName))
            if (clr.text != "")
            {
                if (clr.text[0] != kelime!![a])
                {
                    val deevirilen = findViewById<Button>(resources.getIdentifier("b$a", "id", packageName))
                    val deevirilen2 = findViewById<Button>( harflerList_id[a] as Int)
                    deevirilen2.text = deevirilen.text
                    deevirilen.text = ""
                    deevirilen2.visibility = View.VISIBLE
                    deevirilen.isClickable = false
                    deevirilen2.isClickable = true
                    boslukList_bl[a] = 0
                    harflerList_id[a] = 0
                }
                else
                {
                    sil[a] = 1
                }
            }
        }

        var araclean = false
        // The range b100 to b115 covers the 16 pool entries PreparePage builds for words up to 16
        // characters.
        for (a in 100..115)
        {
            var clr = findViewById<Button>(resources.getIdentifier("b$a", "id", packageName))
            if (clr.text  != "")
            {
                atbtn = 1
                for (w in 0 until kelime!!.length)
                {
                    if (clr.text[0] == kelime!![w])
                    {
                        if (atbtn == 1)
                        {
                            if (sil[w] != 1)
                            {
                                sil[w] = 1
                                atbtn = 0
                            }
                        }
                    }
                }
            }
            if (atbtn == 1)
            {
                clr = findViewById<Button>(resources.getIdentifier("b$a", "id", packageName))
                clr.text = ""
                clr.isClickable = false
                araclean = true
            }
        }
        // Persisting the removal makes getHarfKaldir non-zero, so a restarted level gets empty
        // filler entries instead of random letters.
        if (araclean)
        {
            db!!.addHarfKaldir(userlevelno)
        }
    }

    // Loads the nine effects into the current pool at fixed indexes, which callers play by number:
    // 1 for moving a letter, 2 in dialog 2, 4 for a full wrong word, 5 for a tap on a slot that
    // cannot be emptied, 6 for the hint button, 7 after a placed letter and 8 after a removal. It
    // has to run again whenever sp is rebuilt.
    fun prepareSounds()
    {
        soundIds[0] = sp!!.load(this, R.raw.sesayar, 1)
        soundIds[1] = sp!!.load(this, R.raw.gamepagetus, 1)
        soundIds[2] = sp!!.load(this, R.raw.success, 1)
        soundIds[3] = sp!!.load(this, R.raw.fullsuccess, 1)
        soundIds[4] = sp!!.load(this, R.raw.fail, 1)
        soundIds[5] = sp!!.load(this, R.raw.bos, 1)
        soundIds[6] = sp!!.load(this, R.raw.menu, 1)
        soundIds[7] = sp!!.load(this, R.raw.gamepagetus, 1)
        soundIds[8] = sp!!.load(this, R.raw.clean, 1)
    }
    var mAdView: AdView? = null
    var adContainer: LinearLayout? = null
    var unityGameID: String? = null
    private var ImageOverlayadview: ImageView? = null
   var topBannerView: BannerView? = null
    var bannerAdViewListener: BannerView.IListener? = null
    // Adds a standard-size Google banner to adContainer with the unit id from Utils and loads it;
    // when a tap on the ad leaves the app, Utils stores the time through setLastTimeB.
    fun addBannerLoding()
    {
        mAdView = AdView(activity)
        mAdView!!.adSize = AdSize.BANNER
        mAdView!!.adUnitId =Utils(activity).bId()
        adContainer!!.addView(mAdView)
        val adRequest =
            AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").addTestDevice("").build()
        mAdView!!.loadAd(adRequest)
        mAdView!!.adListener = object : AdListener() {
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                Utils(activity).setLastTimeB()
            }
        }
    }

    // Shows the click-swallowing overlay on the banner unless Utils.checkTimeB passes, which ties
    // banner taps to the time stored by setLastTimeB.
    fun checkDisplayOverlayBannerG()
    {
        if (Utils(activity).checkTimeB())
        {
            ImageOverlayadview!!.visibility = View.GONE
        }
        else
        {
            ImageOverlayadview!!.visibility = View.VISIBLE
        }
    }

    // The listener is set before the first load so the reward and failure callbacks of this
    // instance reach the activity.
    private fun fillVideoAdgoogle()
    {
         mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        mRewardedVideoAd!!.rewardedVideoAdListener = this
        loadRewardedVideoAd()
    }
    // Loads only while appFailed is at most 2; since the failure callback retries, the third
    // failure raises appFailed to 3 and the retry then does nothing.
    private fun loadRewardedVideoAd() {
        if (appFailed<=2)
        {
            mRewardedVideoAd!!.loadAd(Utils(activity).rId(), AdRequest.Builder().build())
        }
    }

    // Clears the reward flag at the start of each video so the close handler can tell whether this
    // viewing paid out.
    override fun onRewardedVideoStarted() {
        aBoolean = false
    }
    override fun onRewardedVideoAdOpened() {
    }
    override fun onRewardedVideoCompleted() {
    }
    // Closing a video without a reward shows the watch-to-the-end message; either way a new ad is
    // requested if none is loaded. The work runs on the UI thread because it touches views.
    override fun onRewardedVideoAdClosed() {
        runOnUiThread(object : Runnable
        {
            override fun run()
            {
                if (!aBoolean)
                {
                    if(sharedpreferences!!.getInt("language_index",1)==1)
                    {
                        showDialogV(getString(R.string.watch_full_vdo))
                    }
                    else if(sharedpreferences!!.getInt("language_index",1)==2)
                    {
                        showDialogV(getString(R.string.Hwatch_full_vdo))
                    }
                    else
                    {
                        showDialogV(getString(R.string.watch_full_vdo))
                    }
                }
                if (!mRewardedVideoAd!!.isLoaded)
                {
                    loadRewardedVideoAd()
                }
            }
        })
    }
    // Applies the hint chosen in hintType; after a placed letter checkWordDone runs at once, since
    // the hint can complete the word. With sound on, the return after the letter-hint sound leaves
    // out the reload check at the end.
    override fun onRewarded(rewardItem: RewardItem)
    {
        runOnUiThread(object : Runnable
        {
            override fun run()
            {
                // Marking the reward first means the close handler does not show the
                // watch-to-the-end message.
                aBoolean = true
                if (hintType == 1)
                {
                    hintHarfYerlestir()
                    checkWordDone()
                    if (userSound == 1)
                    {
                        sp!!.play(soundIds[7], 1f, 1f, 1, 0, 1f)
                        return
                    }
                }
                else
                {
                    hintHarfKaldir()
                    if (userSound == 1) sp!!.play(soundIds[8], 1f, 1f, 1, 0, 1f)
                }
                if (!mRewardedVideoAd!!.isLoaded)
                {
                    loadRewardedVideoAd()
                }
            }
        })
    }
    override fun onRewardedVideoAdLeftApplication()
    {
    }

    // Each failure counts toward the limit in loadRewardedVideoAd, so the retry below stops
    // loading once appFailed passes 2.
    override fun onRewardedVideoAdFailedToLoad(i: Int) {
        appFailed++
        runOnUiThread(object : Runnable {
            override fun run() {
                if (!mRewardedVideoAd!!.isLoaded()) {
                    loadRewardedVideoAd()
                }
            }
        })
    }
    override fun onRewardedVideoAdLoaded() {
    }

    // Same message dialog as showDialog, but OK only dismisses it and the level goes on; the
    // button text follows language_index.
    fun showDialogV(message: String)
    {
        val dialog = Dialog(this)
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
        if(!isFinishing){dialog.show()}

        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val title = dialog.findViewById<AppCompatTextView>(R.id.title)
        val txt_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        if(sharedpreferences!!.getInt("language_index",1)==1)
        {
            txt_okay.text = getString(R.string.ok)
        }
        else if(sharedpreferences!!.getInt("language_index",1)==2)
        {
            txt_okay.text = getString(R.string.Hok)
        }
        else
        {
            txt_okay.text = getString(R.string.ok)
        }
        txt.text = message
        txt_okay.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ClickSound(activity!!).playSound()
                dialog.dismiss()
            }
        })
    }

    // Asks before showing a rewarded video; OK calls videoAdShow with the hintType already chosen,
    // and the other button only closes the dialog.
    fun watchVideo()
    {
        val dialog1 = Dialog(activity!!)
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog1.setContentView(R.layout.dialog_video)
        dialog1.setCanceledOnTouchOutside(false)
        dialog1.setCancelable(false)
        val lp2 = WindowManager.LayoutParams()
        lp2.copyFrom(dialog1.window!!.attributes)
        lp2.width = WindowManager.LayoutParams.MATCH_PARENT
        lp2.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp2.gravity = Gravity.CENTER
        dialog1.window!!.attributes = lp2
        dialog1.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog1.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if(!isFinishing){dialog1.show()}
        val dont = dialog1.findViewById<AppCompatTextView>(R.id.dont)
        val ok = dialog1.findViewById<AppCompatTextView>(R.id.ok)
        val txt = dialog1.findViewById<AppCompatTextView>(R.id.hint1_txt)

        if(sharedpreferences!!.getInt("language_index",1)==1)
        {
            ok.text = getString(R.string.ok)
            dont.text = getString(R.string.cancel)
            txt.setText(getString(R.string.video_dialog_des))
        }
        else if(sharedpreferences!!.getInt("language_index",1)==2)
        {
            ok.text = getString(R.string.Hok)
            dont.text = getString(R.string.Hcancel)
            txt.setText(getString(R.string.Hvideo_dialog_des))
        }
        else
        {
            ok.text = getString(R.string.ok)
            dont.text = getString(R.string.cancel)
            txt.setText(getString(R.string.video_dialog_des))
        }
        dont.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ClickSound(activity!!).playSound()
                dialog1.dismiss()
            }
        })
        ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ClickSound(activity!!).playSound()
                videoAdShow()
                dialog1.dismiss()
            }
        })
    }

    // Shows the Unity rewarded placement from Utils when it is ready and its content type is
    // SHOW_AD, applying the chosen hint in the finish callback. When the placement is not ready,
    // the hint is applied right away without an ad; when it is ready but of another type, nothing
    // happens.
    fun videoAdShow()
    {
        if (UnityMonetization.isReady(Utils(activity).rewardedPlacementId())) {
            val pc =
                UnityMonetization.getPlacementContent(Utils(activity).rewardedPlacementId())
            if (pc.type.equals("SHOW_AD", true)) {
                (pc as ShowAdPlacementContent).show(activity, object : IShowAdListener {
                    override fun onAdStarted(placementId: String?) {
                    }

                    override fun onAdFinished(placementId: String?, withState: UnityAds.FinishState?) {
                        // The hint is only granted for a fully watched video
                        if (withState == UnityAds.FinishState.COMPLETED) {
                            if (hintType == 1) {
                                hintHarfYerlestir()
                                checkWordDone()
                                if (userSound == 1) sp!!.play(soundIds[7], 1f, 1f, 1, 0, 1f)
                            } else {
                                hintHarfKaldir()
                                if (userSound == 1) sp!!.play(soundIds[8], 1f, 1f, 1, 0, 1f)
                            }
                        }
                    }
                })
            }
        }  else

        {
            if (hintType == 1) {
                hintHarfYerlestir()
                checkWordDone()
                if (userSound == 1) sp!!.play(soundIds[7], 1f, 1f, 1, 0, 1f)
            } else {
                hintHarfKaldir()
                if (userSound == 1) sp!!.play(soundIds[8], 1f, 1f, 1, 0, 1f)
            }
        }
    }

    // Initializes Unity Monetization with the game id and the test mode from Common while
    // appFailed is at most 5; the error listener calls this again, so errors give a bounded retry
    // loop.
    internal fun fillunityVideo()
    {
        if (appFailed<=5)
        {
            var monetizationw = UnityMonetizationw()
            UnityMonetization.initialize(activity, unityGameID, monetizationw,Common.unityTestMode)
        }
    }
    // Listener for the Unity initialization; only the error callback acts, counting the failure
    // and retrying through fillunityVideo.
    private inner class UnityMonetizationw : IUnityMonetizationListener {
        override fun onPlacementContentReady(s: String, placementContent: PlacementContent)
        {

        }
        override fun onPlacementContentStateChange(
            s: String, placementContent: PlacementContent,
            placementContentState: UnityMonetization.PlacementContentState, placementContentState1: UnityMonetization.PlacementContentState)
        {

        }
        override fun onUnityServicesError(
            unityServicesError: UnityServices.UnityServicesError,
            s: String
        ) {
            // appFailed is shared with the Google loads, so Unity errors also bring the
            // rewarded-video load limit closer; for example three Unity errors raise it to 3,
            // after which loadRewardedVideoAd no longer loads.
            appFailed++
            fillunityVideo()
        }
    }

}
