/*
 * Shows a list of FunList entries in a RecyclerView. Each row opens another installed app's video
 * screen, and binding puts each row in one of three states: active, counting down, or closed until
 * tomorrow. The language_index preference picks between two sets of labels, once in init for the
 * s-fields and again on every bind for the other texts. While a row's interval is still open, a
 * Chronometer tick listener counts down the time left and keeps the unique periodic WorkManager
 * job "WORK_WATCH_EA" enqueued. When the interval runs out, or no row has an open interval, it
 * resets the stored time through Utils and cancels that job. Tapping an active row calls click,
 * which either launches the target app with extras or, if that app is not installed, shows a
 * dialog linking to its store page.
 */
package com.tortavia.rozonline.adapters

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.tortavia.rozonline.R
import com.tortavia.rozonline.model.Fun
import com.tortavia.rozonline.model.FunList
import com.tortavia.rozonline.reciever.MyWorker
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.GlideApp
import com.tortavia.rozonline.utils.TextViewOutline
import com.tortavia.rozonline.utils.Utils

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * activity supplies resources, preferences, dialogs and activity launches; rows are read from data
 * by adapter position; funData supplies intervalTime and countLimit for the countdown and the
 * launch extras.
 */
class VideoFunAdapter(
    val activity: AppCompatActivity,
    private val data: ArrayList<FunList>,
    val funData: Fun
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Opened in init from Common.pref_name and read again on every bind and click, so a change to
     * language_index reaches the view-count and time texts on the next bind, while the s-fields
     * keep the language chosen at construction.
     */
    internal var sharedPreferences: SharedPreferences
    internal var pref_name: String
    /**
     * s1 to s10 and cancel hold labels resolved once in init, from either the plain resource names
     * or the H-prefixed ones; each init branch assigns all of them through getString, so none is
     * null afterwards.
     */
    internal var s1: String?
    internal var s2: String?
    internal var s3: String?
    internal var s4: String?
    internal var s8: String?
    internal var s9: String?
    internal var cancel: String?
    internal var s10: String?

    init {
        pref_name = Common.pref_name
        inflater = activity.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        sharedPreferences = activity.getSharedPreferences(pref_name, Activity.MODE_PRIVATE)
        // A language_index of 2 selects the H-prefixed strings; 1, a missing key (default 1) and
        // any other value all fall back to the plain set, and every language check in this class
        // splits the same way.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            s1 = activity.resources.getString(R.string.active)
            s2 = activity.getString(R.string.disable)
            s3 = activity.getString(R.string.openafter)
            s4 = activity.getString(R.string.opentommorow)
            s8 = activity.resources.getString(R.string.task)
            s9 = activity.getString(R.string.downloa_now)
            cancel = activity.getString(R.string.cancel)
            s10 = activity.getString(R.string.app_install)
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            s1 = activity.resources.getString(R.string.Hactive)
            s2 = activity.getString(R.string.Hdisable)
            s3 = activity.getString(R.string.Hopenafter)
            s4 = activity.getString(R.string.Hopentommorow)
            s8 = activity.resources.getString(R.string.Htask)
            s9 = activity.getString(R.string.Hdownloa_now)
            cancel = activity.getString(R.string.Hcancel)
            s10 = activity.getString(R.string.Happ_install)
        } else {
            s1 = activity.resources.getString(R.string.active)
            s2 = activity.getString(R.string.disable)
            s3 = activity.getString(R.string.openafter)
            s4 = activity.getString(R.string.opentommorow)
            s8 = activity.resources.getString(R.string.task)
            s9 = activity.getString(R.string.downloa_now)
            cancel = activity.getString(R.string.cancel)
            s10 = activity.getString(R.string.app_install)
        }
    }

    /**
     * Every row uses raw_video_fun, whatever viewType is passed; the view is not attached to the
     * parent here because RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.raw_video_fun, viewGroup, false)
        return ViewHolder(v)
    }

    /**
     * A row is closed when isDailyCount is false, active when it is daily and lastInterval is null
     * or the sentinel "0001-01-01T00:00:00", and counting down otherwise.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val appLists: FunList
        val holder = viewHolder as ViewHolder
        holder.adapterPosition
        appLists = data[position]
        // Glide loads the icon into the recycled ImageView and shows the launcher icon until the
        // image arrives.
        GlideApp.with(activity)
            .load(appLists.icon)
            .placeholder(R.mipmap.ic_launcher)
            .into(holder.app_icon_imageview)
        holder.app_name_textview.text = appLists.title
        // The chosen video_count format string receives viewCount as its only argument.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            val string = activity.resources.getString(R.string.video_count)
            val msg = java.lang.String.format(string, appLists.viewCount)
            holder.text_viewCount.text = msg
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            val string = activity.resources.getString(R.string.Hvideo_count)
            val msg = java.lang.String.format(string, appLists.viewCount)
            holder.text_viewCount.text = msg
        } else {
            val string = activity.resources.getString(R.string.video_count)
            val msg = java.lang.String.format(string, appLists.viewCount)
            holder.text_viewCount.text = msg
        }
        if (appLists.isDailyCount) {
            val lastInterval = appLists.lastInterval
            // The all-zero timestamp string serves as the marker for "no interval running", the
            // same way null does.
            if (lastInterval == null || lastInterval == "0001-01-01T00:00:00") {
                // The stored time is reset only if no daily row in the whole list has an open
                // interval, so binding an idle row cannot wipe out the countdown of another row.
                if (data.none { it.isDailyCount && it.lastInterval != null && it.lastInterval != "0001-01-01T00:00:00" }) {
                    Utils(activity).setWatchEarnLastTime(
                        "0001-01-01T00:00:00",
                        15
                    )
                    // Cancels the same unique work that the countdown enqueues, since no row has
                    // an open interval.
                    WorkManager.getInstance(activity).cancelUniqueWork("WORK_WATCH_EA")
                }
                // Active state: the bottom card is hidden, the row gets the coloured background
                // and the s1 label, and a tap launches the app through click.
                holder.bottomcard.visibility = View.GONE
                holder.status_layout.background =
                    activity.resources.getDrawable(R.drawable.share_fun_left)
                holder.status.text = s1
                holder.status_layout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        click(appLists)
                    }
                })
            } else {
                // Stores this row's start time and funData.intervalTime through Utils on every
                // bind. The click listener is removed so that a row still counting down does
                // nothing when tapped.
                Utils(activity).setWatchEarnLastTime(lastInterval, funData.intervalTime)
                holder.bottomcard.visibility = View.VISIBLE
                holder.timeElapsed.visibility = View.VISIBLE
                holder.status_layout.setOnClickListener(null)
                // Counts down to the end of the interval, then makes the task available again
                holder.timeElapsed.onChronometerTickListener =
                    Chronometer.OnChronometerTickListener {
                        // Each tick parses lastInterval in the device time zone, adds intervalTime
                        // minutes and subtracts the current time. Both times are formatted and
                        // parsed again, so the current time loses its milliseconds. For example, a
                        // start of 10:00:00 with intervalTime 30 ends at 10:30:00; at 10:12:15.700
                        // the current time becomes 10:12:15 and diffInMilli is 1,065,000. A
                        // lastInterval that does not match the pattern makes parse throw a
                        // ParseException inside the listener. The local val data hides the
                        // adapter's list inside this lambda.
                        val mydatetime =
                            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                        val cal = Calendar.getInstance()
                        val currentdatetime = cal.time
                        val calnew = Calendar.getInstance()
                        val date = mydatetime.parse(lastInterval)
                        calnew.time = date
                        calnew.add(Calendar.MINUTE, funData.intervalTime)
                        val data = mydatetime.format(calnew.time)
                        val mynow = mydatetime.format(currentdatetime)
                        val futureDate = mydatetime.parse(data)
                        val currentDate = mydatetime.parse(mynow)
                        val future = futureDate.time
                        val now = currentDate.time
                        val diffInMilli = future - now
                        // Once the end time is reached, the same reset as above runs, the
                        // chronometer stops ticking, and the row switches in place to the active
                        // state with a working click.
                        if (diffInMilli <= 0) {
                            Utils(activity).setWatchEarnLastTime(
                                "0001-01-01T00:00:00",
                                15
                            )
                            WorkManager.getInstance(activity).cancelUniqueWork("WORK_WATCH_EA")
                            it.stop()
                            holder.bottomcard.visibility = View.GONE
                            holder.status.text = s1
                            holder.status_layout.background =
                                activity.resources.getDrawable(R.drawable.share_fun_left)
                            holder.status_layout.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    click(appLists)
                                }
                            })
                        } else {
                            // During the countdown, language 2 shows s8 in timeText with s3
                            // beneath it in timeTextHindi; every other value shows only s3 and
                            // hides the second line.
                            if (sharedPreferences.getInt("language_index", 1) == 1) {
                                holder.timeText.text = s3
                                holder.timeTextHindi.visibility = View.GONE
                            } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                holder.timeText.text = s8
                                holder.timeTextHindi.visibility = View.VISIBLE
                                holder.timeTextHindi.text = s3
                            } else {
                                holder.timeText.text = s3
                                holder.timeTextHindi.visibility = View.GONE
                            }
                            holder.status.text = s2
                            holder.status_layout.background =
                                activity.resources.getDrawable(R.drawable.share_fun_left_grey)
                            try {
                                // Runs on every tick, but with the KEEP policy an existing job
                                // named "WORK_WATCH_EA" is left as it is, so repeated ticks do not
                                // reschedule it. Fifteen minutes is the shortest period
                                // WorkManager accepts for periodic work. Any exception is printed
                                // and then ignored.
                                WorkManager.getInstance(activity).enqueueUniquePeriodicWork(
                                    "WORK_WATCH_EA",
                                    ExistingPeriodicWorkPolicy.KEEP,
                                    PeriodicWorkRequest.Builder(
                                        MyWorker::class.java,
                                        15,
                                        TimeUnit.MINUTES
                                    )
                                        .addTag("WORK_WATCH_EA").build()
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // Splits diffInMilli into whole hours, the minutes left over and the
                        // seconds left over. For 1,065,000 ms that is 0 h, 17 min and 1,065 −
                        // 1,020 = 45 s, shown as "00:17:45".
                        val hms =
                            String.format(
                                "%02d:%02d:%02d",
                                TimeUnit.MILLISECONDS.toHours(diffInMilli),
                                TimeUnit.MILLISECONDS.toMinutes(diffInMilli) - TimeUnit.HOURS.toMinutes(
                                    TimeUnit.MILLISECONDS.toHours(diffInMilli)
                                ),
                                TimeUnit.MILLISECONDS.toSeconds(diffInMilli) - TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(diffInMilli)
                                )
                            )

                        // Setting the text in the tick listener replaces the elapsed count-up time
                        // the Chronometer would show with the time remaining.
                        it.text = hms
                    }
                // The base only drives the tick callbacks, because the displayed value comes from
                // the listener; the listener is attached before start so the first tick already
                // shows the countdown.
                holder.timeElapsed.base = SystemClock.elapsedRealtime()
                holder.timeElapsed.start()
                val typeface =
                    Typeface.createFromAsset(
                        activity.assets,
                        "poetsenoneregular.otf"
                    )
                holder.timeElapsed.typeface = typeface
            }
        } else {
            // Closed state: the card shows s4 without a timer, the status uses the grey background
            // and s2, and a tap opens the message dialog with s4.
            holder.bottomcard.visibility = View.VISIBLE
            holder.timeElapsed.visibility = View.GONE
            holder.status.text = s2
            holder.status_layout.background =
                activity.resources.getDrawable(R.drawable.share_fun_left_grey)
            holder.timeText.text = s4
            holder.status_layout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    showDialog(s4!!)
                }
            })
        }
    }

    /**
     * When the package is installed, this launches the explicit component named packageName plus
     * Common.mainOpenActVdo. The extras come from preferences, falling back to the Common
     * defaults, and from funData; otherwise the download dialog is shown.
     */
    fun click(appLists: FunList) {
        if (appInstalledOrNot(appLists.packageName)) {
            val intent = Intent()
            intent.component = ComponentName(
                appLists.packageName,
                appLists.packageName + Common.mainOpenActVdo
            )
            intent.putExtra("isVisitFun", true)
            intent.putExtra("regId", sharedPreferences.getInt("regId", Common.regId))
            intent.putExtra("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
            intent.putExtra("countLimit", funData.countLimit)
            intent.putExtra("language_index", sharedPreferences.getInt("language_index", 1))
            intent.putExtra("intervalTime", funData.intervalTime)
            activity.startActivity(intent)
        } else {

            // not installed
            showHeaderDialog(appLists.packageName)
        }

    }

    /**
     * The row count follows data directly, so any change to the list must be reported to the
     * adapter before RecyclerView sees it.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Every element of data is typed FunList, so this returns MENU_ITEM_VIEW_TYPE (0) for every
     * row.
     */
    override fun getItemViewType(position: Int): Int {
        val current = data[position]
        if (current is FunList) {
            return MENU_ITEM_VIEW_TYPE
        }
        return -1
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not found, and that
     * exception is turned into false; the GET_ACTIVITIES flag makes no difference to the result.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm: PackageManager = activity.packageManager
        var app_installed: Boolean

        app_installed = try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        return app_installed
    }

    /**
     * Looks up each child view once per holder. A view whose id exists in raw_video_fun but has a
     * different type than expected throws a ClassCastException here.
     */
    inner class ViewHolder(viewHolder: View) : RecyclerView.ViewHolder(viewHolder) {
        val timeElapsed: Chronometer
        val app_name_textview: TextViewOutline
        val text_viewCount: TextViewOutline
        val status_layout: RelativeLayout
        val app_icon_imageview: ImageView
        val status: TextViewOutline
        val bottomcard: CardView
        val timeText: TextView
        val timeTextHindi: TextView

        init {
            timeElapsed = viewHolder.findViewById<View>(R.id.timeElapsed) as Chronometer
            app_name_textview =
                viewHolder.findViewById<View>(R.id.app_name_textview) as TextViewOutline
            text_viewCount =
                viewHolder.findViewById<View>(R.id.text_viewCount) as TextViewOutline
            status_layout =
                viewHolder.findViewById<View>(R.id.status_layout) as RelativeLayout
            app_icon_imageview =
                viewHolder.findViewById<View>(R.id.app_icon_imageview) as ImageView
            status = viewHolder.findViewById<View>(R.id.status) as TextViewOutline
            bottomcard = viewHolder.findViewById<View>(R.id.bottomcard) as CardView
            timeText = viewHolder.findViewById<View>(R.id.timeText) as TextView
            timeTextHindi = viewHolder.findViewById<View>(R.id.timeTextHindi) as TextView
        }
    }

    /**
     * Builds a dialog from dialogpic with no title bar, full width, centred and with a transparent
     * background, and shows it only while the activity is not finishing. The OK button plays the
     * click sound and then dismisses the dialog; the cancel view is left as its layout defines it.
     */
    fun showDialog(message: String) {
        val dialogs = Dialog(activity)
        dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialogs.setContentView(R.layout.dialogpic)
        val lp = WindowManager.LayoutParams()
        val window: Window = dialogs.window!!
        lp.copyFrom(window.attributes)

        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        window.attributes = lp
        window.attributes.windowAnimations = R.style.DialogAnimation
        dialogs.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!activity.isFinishing) {
            dialogs.show()
        }
        val txt = dialogs.findViewById<AppCompatTextView>(R.id.txt)
        val txtCancle = dialogs.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txtOkay = dialogs.findViewById<AppCompatTextView>(R.id.txt_okay)
        txtOkay.setText(activity.getString(R.string.ok))

        txt.text = message
        txtOkay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ClickSound(activity).playSound()


                dialogs.dismiss()
            }
        })
    }

    /**
     * Uses the same dialog frame as showDialog but left-aligns the message, fills in the s9, s10
     * and cancel labels, and shows a cancel button that only dismisses. OK plays the click sound
     * and opens an ACTION_VIEW on the appUrl preference (or the store-details prefix written here)
     * with packageName appended.
     */
    fun showHeaderDialog(packageName: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.dialogpic)
        val lp = WindowManager.LayoutParams()
        val window: Window = dialog.window!!
        lp.copyFrom(window.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        window.attributes = lp
        window.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        if (!activity.isFinishing) {
            dialog.show()
        }
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val title = dialog.findViewById<AppCompatTextView>(R.id.title)
        val txtCancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txtOkay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        txt.gravity = Gravity.START
        // The !! cannot fail here, because init always assigns s9 and s10.
        txtOkay.setText("" + s9!!)
        txt.text = "" + s10!!
        txtCancle.text = cancel
        txtCancle.visibility = View.VISIBLE
        txtCancle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        txtOkay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ClickSound(activity).playSound()
                val browserIntent = Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        sharedPreferences.getString(
                            "appUrl",
                            "https://play.google.com/store/apps/details?id="
                        ) + packageName
                    )
                )
                activity.startActivity(browserIntent)
                dialog.dismiss()
            }
        })
    }

    /**
     * MENU_ITEM_VIEW_TYPE is the view type returned for every row; inflater is stored in the
     * companion, so all instances share it and each new adapter overwrites it.
     */
    companion object {
        private const val MENU_ITEM_VIEW_TYPE = 0
        private lateinit var inflater: LayoutInflater
    }
}
