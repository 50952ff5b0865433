/*
 * Handles the Retrofit reply to the today-task offers request and rebuilds TodayTaskActivity's
 * offer list, id lists and empty-state panel from it. On the success code, the body goes through
 * Crypto.Decrypt and is parsed as JSON. Visit counters and share texts are then saved to shared
 * preferences, install states are pushed to the activity's SQLite helper, and rows of four types
 * are appended to offersArrayList. The adapter is notified, or the no-data panel is shown instead.
 * The 404 code, other codes and transport failures each end with an error text in the no-data
 * panel and the progress bar hidden.
 */
package com.tortavia.rozonline.activities.offeractivity

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.LinearLayout

import com.tortavia.rozonline.R
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.model.Offers
import com.tortavia.rozonline.utils.Utils

import java.text.ParseException
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import org.apache.commons.lang3.time.DateUtils
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Owns no state of its own: every callback writes straight into the given activity's lists,
 * preferences, SQLite helper and views.
 */
internal class OffersCallback(private val taskActivity: TodayTaskActivity) : Callback<String?> {
    /**
     * Exposes the activity to helpers that receive this callback, such as the listener attached to
     * text_winner below.
     */
    val activity: TodayTaskActivity get() = taskActivity
    override fun onResponse(call: Call<String?>, response: Response<String?>) {
        Utils(taskActivity.activity).setHour(1)
        // All three lists are emptied before the response code is checked, so every outcome starts
        // from empty lists. The error branches hide the recycler view rather than notifying the
        // adapter.
        taskActivity.offersArrayList.clear()
        taskActivity.Visit_offers_id_arrayList.clear()
        taskActivity.share_offers_id_arrayList.clear()
        // The code is compared with a resource integer, not a literal, so the accepted value is
        // set in resources.
        if (response.code() == taskActivity.resources.getInteger(R.integer.SUCCESS)) {
            val encryptedRes = response.body()
            try {
                // A throw from decryption or from JSON parsing skips the whole rebuild and lands
                // in the catch blocks at the end. The progress bar is still hidden after them.
                val decryptedRes = Crypto.Decrypt(encryptedRes, taskActivity.activity)
                val jsonObject = JSONObject(decryptedRes)
                // A false status skips all list building and shows the server message in the
                // no-data panel (see the else branch at the end).
                if (jsonObject.getBoolean("status")) {
                    // These reads use getInt, getString and getBoolean, which throw JSONException
                    // when a key is missing, so one absent field aborts the entire rebuild.
                    val availableVisit = jsonObject.getInt("availableVisit")
                    val lastVisit = jsonObject.getString("lastVisit")
                    val isVisit = jsonObject.getBoolean("isVisit")
                    val availableShare = jsonObject.getInt("availableShare")
                    val lastShare = jsonObject.getString("lastShare")
                    val isShare = jsonObject.getBoolean("isShare")
                    val isAdvertiserIdChange = jsonObject.getBoolean("isAdvertiseIdChanged")
                    val isTodayTaskBonus = jsonObject.getBoolean("isTodayTaskBonus")
                    // The bonus banner is shown and made clickable only when the server flags a
                    // today-task bonus; otherwise it is removed from the layout with GONE.
                    if (isTodayTaskBonus) {
                        taskActivity.findViewById<LinearLayout>(R.id.layout_winner)
                            .visibility = View.VISIBLE
                        taskActivity.findViewById<LinearLayout>(R.id.layout_winner)
                            .setOnClickListener { v: View? ->
                                val intent =
                                    Intent(taskActivity.activity, BonusDetailsActivity::class.java)
                                taskActivity.startActivity(intent)
                            }
                        // The inner text view gets its own listener, built with this callback so
                        // that it can reach the activity through the activity property.
                        taskActivity.findViewById<View>(R.id.text_winner).setOnClickListener(GiveWinerClickListener(this))
                    } else {
                        taskActivity.findViewById<LinearLayout>(R.id.layout_winner)
                            .visibility = View.GONE
                    }
                    val shareMessage: String
                    val shareTitle: String
                    val shareDescr: String
                    // language_index 1 picks the English keys and 2 picks the Hindi keys. Any
                    // other value, and an unset preference (defaulting to 1), falls back to
                    // English.
                    if (taskActivity.sharedPreferences.getInt("language_index", 1) == 1) {
                        shareMessage = jsonObject.getString("appShareDescriptionEng")
                        shareTitle = jsonObject.getString("appShareTitleEng")
                        shareDescr = jsonObject.getString("appShareCaptionEng")
                    } else if (taskActivity.sharedPreferences.getInt("language_index", 1) == 2) {
                        shareMessage = jsonObject.getString("appShareDescriptionHindi")
                        shareTitle = jsonObject.getString("appShareTitleHindi")
                        shareDescr = jsonObject.getString("appShareCaptionHindi")
                    } else {
                        shareMessage = jsonObject.getString("appShareDescriptionEng")
                        shareTitle = jsonObject.getString("appShareTitleEng")
                        shareDescr = jsonObject.getString("appShareCaptionEng")
                    }
                    val shareUrl = jsonObject.getString("appShareAppUrl")
                    val shareImgUrl = jsonObject.getString("appShareImageUrl")
                    // Written with apply, so the values land in memory at once and reach disk
                    // asynchronously. Readers must use the same keys as written, including
                    // "shareTitel".
                    val editor = taskActivity.sharedPreferences.edit()
                    editor.putInt("availableVisit", availableVisit)
                    editor.putString("lastVisit", lastVisit)
                    editor.putBoolean("isVisit", isVisit)
                    editor.putBoolean("isShare", isShare)
                    editor.putString("shareMessage", shareMessage)
                    editor.putString("shareAppUrl", shareUrl)
                    editor.putString("shareImageUrl", shareImgUrl)
                    editor.putString("shareTitel", shareTitle)
                    editor.putString("shareDescr", shareDescr)
                    editor.apply()
                    // Each entry contributes only its offerId, and every entry triggers one
                    // updateAppAPistatus call. The installUnInstallOther loop below passes package
                    // names to updateOtherAppAPistatus instead.
                    val installUnInstallArray = jsonObject.getJSONArray("installUnInstall")
                    for (j in 0 until installUnInstallArray.length()) {
                        val installUnInstallAdRespList = installUnInstallArray.getJSONObject(j)
                        taskActivity.sqlitehelper!!.updateAppAPistatus(
                            installUnInstallAdRespList.getInt("offerId")
                        )
                    }
                    val installUnInstallOtherArray = jsonObject.getJSONArray("installUnInstallOther")
                    for (j in 0 until installUnInstallOtherArray.length()) {
                        val installUnInstallOtherRespList =
                            installUnInstallOtherArray.getJSONObject(j)
                        taskActivity.sqlitehelper!!.updateOtherAppAPistatus(
                            installUnInstallOtherRespList.getString("packageName")
                        )
                    }
                    val offersArrayObject = jsonObject.getJSONArray("offers")
                    // One HH:mm:ss stamp in the default locale is taken once, and every row built
                    // from this response carries the same time value.
                    val formatter = java.text.SimpleDateFormat("HH:mm:ss")
                    val date = System.currentTimeMillis()
                    val time = formatter.format(date)
                    // The check is != 0, so a negative availableVisit still builds the type-1
                    // rows. The visit-row branch below needs a value > 0.
                    if (availableVisit != 0) {
                        for (j in 0 until offersArrayObject.length()) {
                            val jobject = offersArrayObject.getJSONObject(j)
                            val isInstall = jobject.getBoolean("isInstall")
                            val isOpen = jobject.getBoolean("isOpen")
                            val packageName = jobject.getString("packageName")
                            // Type 1 marks a regular offer row. The rows added further down use 2
                            // for visit slots, 3 for other installed apps and 4 for share slots.
                            val offers = Offers()
                            offers.offerId = jobject.getInt("offerId")
                            offers.indexId = jobject.getInt("indexId")
                            offers.title = jobject.getString("title")
                            offers.packageName = packageName
                            offers.icon = jobject.getString("icon")
                            offers.price = jobject.getInt("price")
                            offers.keepCoins = jobject.getInt("keepCoins")
                            if (jobject.has("KeepInstallDays")) offers.keepInstallDays =
                                jobject.getInt("KeepInstallDays")
                            offers.groupId = jobject.getInt("groupId")
                            offers.active = jobject.getBoolean("isActive")
                            offers.adDisplay = jobject.getBoolean("isAdDisplay")
                            offers.minVersion = jobject.getInt("minVersion")
                            offers.install = isInstall
                            offers.open = isOpen
                            offers.complete = jobject.getInt("isComplete")
                            // delayHour is read from the top-level object, not from the offer, so
                            // every row gets the same value.
                            offers.delayHour = jsonObject.getInt("delayHour")
                            offers.type = 1 //Visit 2 , Advertise APP 3
                            offers.visitNotAllow = 1
                            offers.visitDialogAllow = 1
                            offers.time = time
                            offers.organic = jobject.getBoolean("isOrganic")
                            offers.appInstruction = jobject.getString("AppInstruction")
                            // Record the app's install state in the local database
                            var isInstalled = false
                            try {
                                val checkApp: Boolean
                                checkApp = taskActivity.sqlitehelper!!
                                    .CheckIsDataAlreadyInDBorNot(packageName)
                                // When the package is absent from the device, the row is stored
                                // with install flag 0 and version 1: it is inserted if the
                                // database lacks the package and updated if it has it. isInstalled
                                // then stays false.
                                isInstalled = if (!taskActivity.appInstalledOrNot(packageName)) {
                                    offers.curretVersion = 1
                                    if (!checkApp) {
                                        taskActivity.sqlitehelper!!
                                            .addData(jobject.getInt("offerId"), 0, packageName, 1, 0, 1)
                                    } else {
                                        taskActivity.sqlitehelper!!
                                            .updateApp(jobject.getInt("offerId"), 0, packageName, 1, 1)
                                    }
                                    false
                                } else {
                                    true
                                }
                                // For an installed package, a new database row takes its
                                // versionCode from PackageManager, while an existing row is
                                // updated and the offer gets version 1.
                                if (isInstalled) {
                                    if (!checkApp) {
                                        val pInfo = taskActivity.packageManager.getPackageInfo(
                                            packageName, 0
                                        )
                                        offers.curretVersion = pInfo.versionCode
                                        taskActivity.sqlitehelper!!
                                            .addData(jobject.getInt("offerId"), 1, packageName, 1, 0, 1)
                                    } else {
                                        offers.curretVersion = 1
                                        taskActivity.sqlitehelper!!
                                            .updateApp(jobject.getInt("offerId"), 1, packageName, 1, 1)
                                    }
                                }
                            } catch (e: PackageManager.NameNotFoundException) {
                                e.printStackTrace()
                                offers.curretVersion = 1
                            }
                            // A row is hidden only when the server reports it installed and opened
                            // and the device also has it installed. For example, isInstall=true
                            // and isOpen=true with the app removed from the device puts the offer
                            // back in the list.
                            if (!isInstall || !isOpen || !isInstalled) {
                                taskActivity.offersArrayList.add(offers)
                                // The listener is reassigned for each kept row, so the last
                                // assignment wins. The visit loop below replaces it again when
                                // visit slots exist.
                                taskActivity.fab.setOnClickListener { v: View? ->
                                    val intent =
                                        Intent(taskActivity.activity, LearnMoreActivity::class.java)
                                    taskActivity.startActivity(intent)
                                    taskActivity.overridePendingTransition(
                                        R.anim.slide_in_top,
                                        R.anim.slide_out_bottom
                                    )
                                }
                            }
                        }
                    }
                    // Only type-1 rows exist at this point, so the flag is true exactly when no
                    // regular offer was kept.
                    taskActivity.digloagText = taskActivity.offersArrayList.size == 0
                    val editor1 = taskActivity.sharedPreferences.edit()
                    editor1.putBoolean("digloagText", taskActivity.digloagText)
                    editor1.apply()
                    // Visit slots and share slots are mutually exclusive: share rows are built
                    // only when availableVisit is zero or negative.
                    if (availableVisit > 0) {
                        val simpleDateFormat = java.text.SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss", Locale.US
                        )
                        var startDate: Date? = null
                        try {
                            // Parsed as a zone-less timestamp in the US locale, so it is read in
                            // the device's default time zone.
                            startDate = simpleDateFormat.parse(lastVisit)
                        } catch (e: ParseException) {
                        }
                        for (j in 0 until availableVisit) {
                            // Visit_offers_id_arrayList receives the indexes 0 to
                            // availableVisit-1, matching each row's indexcheck.
                            taskActivity.Visit_offers_id_arrayList.add(j)
                            // Each slot is 4 hours after the previous one, starting from
                            // lastVisit. For example, a lastVisit of 10:00 with availableVisit 3
                            // gives slots at 14:00, 18:00 and 22:00, formatted in the default
                            // locale.
                            startDate = DateUtils.addHours(startDate!!, 4)
                            val startdate =
                                java.text.SimpleDateFormat("EEE, d MMM yyyy hh:mm aaa").format(
                                    startDate!!
                                )
                            val offers = Offers()
                            offers.date = startdate
                            offers.type = 2
                            offers.indexcheck = j
                            offers.time = time
                            offers.delayHour = jsonObject.getInt("delayHour")
                            offers.visitDialogAllow = 2
                            // The list is empty only when no type-1 row was kept and j is 0, so at
                            // most the first visit row gets visitNotAllow 2. Later rows keep the
                            // value the Offers constructor gives.
                            if (taskActivity.offersArrayList.size == 0) offers.visitNotAllow =
                                2
                            taskActivity.offersArrayList.add(offers)
                            // Replaces any listener set by the offer loop, so the fab opens
                            // AbpVisitNowActivity whenever visit slots exist.
                            taskActivity.fab.setOnClickListener { v: View? ->
                                val intent =
                                    Intent(taskActivity.activity, AbpVisitNowActivity::class.java)
                                taskActivity.startActivity(intent)
                                taskActivity.overridePendingTransition(
                                    R.anim.slide_in_top,
                                    R.anim.slide_out_bottom
                                )
                            }
                        }
                    } else {
                        val simpleDateFormat = java.text.SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss", Locale.US
                        )
                        var startDate: Date? = null
                        try {
                            // Share slots use the same 4-hour spacing as visit slots, counted from
                            // lastShare.
                            startDate = simpleDateFormat.parse(lastShare)
                        } catch (e: ParseException) {
                        }
                        if (availableShare > 0) {
                            for (j in 0 until availableShare) {
                                taskActivity.share_offers_id_arrayList.add(j)
                                startDate = DateUtils.addHours(startDate!!, 4)
                                val startdate =
                                    java.text.SimpleDateFormat("EEE, d MMM yyyy hh:mm aaa").format(
                                        startDate!!
                                    )
                                // Share rows set only date, type, index and time. Their delayHour
                                // and dialog flags stay at the Offers defaults.
                                val offers = Offers()
                                offers.date = startdate
                                offers.type = 4
                                offers.indexcheck = j
                                offers.time = time
                                taskActivity.offersArrayList.add(offers)
                            }
                        }
                    }
                    // Falls back to an empty list when the helper is null, which skips the
                    // adAppInstall matching entirely.
                    val list =
                        if (taskActivity.sqlitehelper != null) taskActivity.sqlitehelper!!.getDataFromDBForDisplayOpenOtherAPP() else ArrayList()
                    if (!list.isEmpty()) {
                        // A type-3 row is added for each adAppInstall package that is both stored
                        // in the helper's list and installed on the device. Each row is inserted
                        // at index 0, so server order is reversed at the top: packages A then B
                        // give B, A, followed by the earlier rows.
                        val adNotInstallArray = jsonObject.getJSONArray("adAppInstall")
                        if (adNotInstallArray.length() > 0) {
                            for (i in 0 until adNotInstallArray.length()) {
                                val adNotInstallRespList = adNotInstallArray.getJSONObject(i)
                                val AdNotInstallResList =
                                    adNotInstallRespList.getString("packageName")
                                for (licelementModel in list) {
                                    if (AdNotInstallResList == licelementModel.packageName) {
                                        if (taskActivity.appInstalledOrNot(licelementModel.packageName)) {
                                            val offers = Offers()
                                            offers.open = true
                                            // The title comes from the device's package manager
                                            // lookup, while the prices come from top-level fields
                                            // shared by every type-3 row.
                                            offers.title = TodayTaskActivity.getAppNameFromPkgName(taskActivity.activity, licelementModel.packageName)
                                            offers.price = jsonObject.getInt("otherInstallPrice")
                                            offers.keepCoins = jsonObject.getInt("otherKeepPrice")
                                            if (jsonObject.has("KeepInstallDays")) offers.keepInstallDays =
                                                jsonObject.getInt("KeepInstallDays")
                                            offers.type = 3
                                            offers.time = time
                                            offers.delayHour = jsonObject.getInt("delayHour")
                                            offers.packageName = licelementModel.packageName
                                            taskActivity.offersArrayList.add(0, offers)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    val editor2 = taskActivity.sharedPreferences.edit()
                    // Stores whatever taskActivity.findWhichtext computes over the final list,
                    // including the type-3 rows just inserted.
                    editor2.putBoolean("findWhichtext",taskActivity.findWhichtext(taskActivity.offersArrayList))
                    editor2.apply()

                    // Clearing the recycled view pool discards cached holders before the adapter
                    // is told that the whole list is new.
                    if (taskActivity.offersArrayList.size > 0) {
                        taskActivity.recyclerView!!.visibility = View.VISIBLE
                        taskActivity.llNodata!!.visibility = View.GONE
                        taskActivity.recyclerView!!.recycledViewPool.clear()
                        taskActivity.adapter.notifyDataSetChanged()
                        taskActivity.adapter.notifyItemRangeInserted(
                            0,
                            taskActivity.offersArrayList.size
                        )
                    } else {
                        taskActivity.recyclerView!!.visibility = View.GONE
                        taskActivity.llNodata!!.visibility = View.VISIBLE
                        // The empty-state text uses the same language rule as the share texts:
                        // index 2 reads messageHindi, and anything else reads message.
                        if (taskActivity.sharedPreferences.getInt("language_index", 1) == 1) taskActivity.nodata!!.text =
                            jsonObject.getString("message") else if (taskActivity.sharedPreferences.getInt(
                                "language_index",
                                1
                            ) == 2
                        ) taskActivity.nodata!!.text =
                            jsonObject.getString("messageHindi") else taskActivity.nodata!!.text =
                            jsonObject.getString("message")
                    }
                } else {
                    taskActivity.llNodata!!.visibility = View.VISIBLE
                    taskActivity.recyclerView!!.visibility = View.GONE
                    if (taskActivity.sharedPreferences.getInt("language_index", 1) == 1) taskActivity.nodata!!.text =
                        jsonObject.getString("message") else if (taskActivity.sharedPreferences.getInt(
                            "language_index",
                            1
                        ) == 2
                    ) taskActivity.nodata!!.text = jsonObject.getString("messageHindi") else taskActivity.nodata!!.text =
                        jsonObject.getString("message")
                }
            } catch (e: JSONException) {
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Runs after the success path whether or not parsing threw, so the progress bar never
            // stays visible on that path.
            taskActivity.hideprogressbar()
        } else if (response.code() == taskActivity.resources.getInteger(R.integer.SERVER_404)) {
            taskActivity.hideprogressbar()
            taskActivity.recyclerView!!.visibility = View.GONE
            taskActivity.llNodata!!.visibility = View.VISIBLE
            // The 404 code shows the fixed common_error string without reading the body.
            taskActivity.nodata!!.text = taskActivity.getString(R.string.common_error)
        } else {
            taskActivity.hideprogressbar()
            val jsonObject: JSONObject
            try {
                // For other codes, the error body is expected to be JSON with a message field. A
                // null body throws here and is caught below, showing the same common_error
                // fallback as a malformed body.
                jsonObject = JSONObject(response.errorBody()!!.string())
                taskActivity.llNodata!!.visibility = View.VISIBLE
                taskActivity.recyclerView!!.visibility = View.GONE
                taskActivity.nodata!!.text = jsonObject.getString("message")
            } catch (e: JSONException) {
                taskActivity.recyclerView!!.visibility = View.GONE
                taskActivity.llNodata!!.visibility = View.VISIBLE
                taskActivity.nodata!!.text = taskActivity.getString(R.string.common_error)
            } catch (e: Exception) {
                taskActivity.recyclerView!!.visibility = View.GONE
                taskActivity.llNodata!!.visibility = View.VISIBLE
                taskActivity.nodata!!.text = taskActivity.getString(R.string.common_error)
            }
        }
    }

    /**
     * Called on transport failures. Unlike onResponse, the lists are not cleared here; the
     * recycler is only hidden behind the error text.
     */
    override fun onFailure(call: Call<String?>, t: Throwable) {
        taskActivity.hideprogressbar()
        taskActivity.recyclerView!!.visibility = View.GONE
        taskActivity.llNodata!!.visibility = View.VISIBLE
        taskActivity.nodata!!.text = taskActivity.getString(R.string.common_error)
    }
}
