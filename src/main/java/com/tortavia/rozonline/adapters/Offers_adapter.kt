/*
 * Binds a list of Offers rows into a RecyclerView and shows one of three panels per row, chosen by
 * offer type: an install-or-open panel for types 1 and 3, a timed visit panel for type 2 and a
 * timed share panel for type 4. Labels and messages come from the language_index preference, where
 * 2 selects the H-prefixed strings and every other value selects the default ones. Binding reads
 * several SharedPreferences flags and repeatedly reads and rewrites an hour value through Utils.
 * Each row's tap listener then starts one of the offer activities or shows a one-button message
 * dialog through showDialog. The two id lists passed in are held by reference, and ShowMessage and
 * ShowMessageS use them to decide whether a visit or share tap goes ahead.
 */
package com.tortavia.rozonline.adapters

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.offeractivity.InstallTaskActivity
import com.tortavia.rozonline.activities.offeractivity.InstallTaskOrganicActivity
import com.tortavia.rozonline.activities.offeractivity.OpenAppActivity
import com.tortavia.rozonline.activities.offeractivity.ShareWinActivity
import com.tortavia.rozonline.activities.offeractivity.VisitActivity
import com.tortavia.rozonline.model.Offers
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.MyGameFontSpin
import com.tortavia.rozonline.utils.Utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Takes the hosting activity, used for strings, preferences, dialogs and starting activities, plus
 * the offer rows and two id lists that are compared against each row's indexcheck.
 */
class Offers_adapter(
    activity: AppCompatActivity,
    data: ArrayList<Offers>,
    visit_offers_id_arrayList: ArrayList<Int>,
    shareOffersIdArraylist: ArrayList<Int>
) : RecyclerView.Adapter<Offers_adapter.MyViewHolder>() {
    /**
     * Install message, rebuilt on each bind of a type 1 or 3 row from keepCoins, price and
     * keepInstallDays. Because it is a field, it holds whichever such row was bound last, and that
     * is the text showHeaderDialog prints.
     */
    internal var s2: String? = null
    /**
     * Label for the store button in showHeaderDialog, set once in init from the language
     * preference.
     */
    internal var s3: String? = null
    /**
     * Row label for an available task, set once in init.
     */
    internal var s4: String? = null
    /**
     * Row label for a locked task, set once in init.
     */
    internal var s1: String? = null
    /**
     * Text for the Cancel button in showHeaderDialog.
     */
    internal var cancel: String? = null
    private val activity: AppCompatActivity
    private val data: ArrayList<Offers>
    /**
     * Set to an empty list in init and then replaced by the constructor's list, so the adapter
     * reads the caller's own list object and later edits to it change what ShowMessage returns.
     */
    internal lateinit var visit_offers_id_arrayList: ArrayList<Int>
    internal lateinit var shareOffersIdArraylist: ArrayList<Int>
    internal lateinit var pref_name: String
    /**
     * Opened once in init under Common.pref_name; bind and tap code re-read their flags from it
     * each time instead of caching them.
     */
    internal lateinit var sharedPreferences: SharedPreferences
    internal var ok: String? = null

    init {
        this.visit_offers_id_arrayList = ArrayList()
        this.shareOffersIdArraylist = ArrayList()
        this.activity = activity
        this.data = data
        pref_name = Common.pref_name
        this.visit_offers_id_arrayList = visit_offers_id_arrayList
        this.shareOffersIdArraylist = shareOffersIdArraylist
        // The inflater is stored in the companion, so each new adapter overwrites the one shared
        // by all instances; onCreateViewHolder inflates from the parent's context instead.
        inflater = activity.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        sharedPreferences = activity.getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        // Index 2 selects the H-prefixed strings. Index 1, a missing value (default 1) and any
        // other number all select the default set, so the first and last branches give the same
        // result.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            s2 = activity.getString(R.string.downloa_now)
            s3 = activity.getString(R.string.active_task)
            s4 = activity.getString(R.string.locked_task)
            this.cancel = activity.getString(R.string.cancel)
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            s2 = activity.getString(R.string.Hdownloa_now)
            this.cancel = activity.getString(R.string.Hcancel)
            s3 = activity.getString(R.string.Hactive_task)
            s4 = activity.getString(R.string.Hlocked_task)

        } else {
            s2 = activity.getString(R.string.downloa_now)
            this.cancel = activity.getString(R.string.cancel)
            s3 = activity.getString(R.string.active_task)
            s4 = activity.getString(R.string.locked_task)

        }
    }

    /**
     * Every row inflates the same raw_install_open layout, which holds all three panels, and
     * onBindViewHolder hides the two the row's type does not use. attachToRoot is false because
     * RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.raw_install_open, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Branches on omodel.type: 1 is install/open, 2 is visit, 3 is open-only and 4 is share. Any
     * other value changes no visibility or listener, so a recycled holder keeps whatever its
     * previous row set.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val omodel: Offers = data[position]
        // Only the time of day is parsed, in Locale.US so digits parse the same on any device
        // locale. For example "13:45:00" gives HOUR_OF_DAY 13, the seed used below whenever the
        // stored Utils hour is 1.
        val dateFormat = SimpleDateFormat("HH:mm:ss", Locale.US)
        var date: Date? = null
        try {
            date = dateFormat.parse(omodel.time.toString() + "")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = date
        val hours = calendar.get(Calendar.HOUR_OF_DAY)
        // A missing or empty lastVisit becomes null, so the later getTimeDifference calls are
        // skipped and evaluate to null instead of parsing an empty string.
        val visitLastTime: String? = sharedPreferences.getString("lastVisit", "")?.takeIf { it.isNotEmpty() }
        val packageName: String?
        if (omodel.type == 1) {
            holder.share_layout.visibility = View.GONE
            // Same language rule as init. The template receives keepCoins, price and
            // keepInstallDays in that order, so the format specifiers in both string resources
            // must keep that order.
            if (sharedPreferences.getInt("language_index", 1) == 1) {
                s1 = String.format(
                    activity.getString(R.string.install_predilogmessaeg),
                    omodel.keepCoins,
                    omodel.price,
                    omodel.keepInstallDays
                )
            } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                s1 = String.format(
                    activity.getString(R.string.Hinstall_predilogmessaeg),
                    omodel.keepCoins,
                    omodel.price,
                    omodel.keepInstallDays
                )
            } else {
                s1 = String.format(
                    activity.getString(R.string.install_predilogmessaeg),
                    omodel.keepCoins,
                    omodel.price,
                    omodel.keepInstallDays
                )
            }
            holder.installOpenLayout.visibility = View.VISIBLE
            holder.visitLayout.visibility = View.GONE
            packageName = omodel.packageName
            holder.install_time.text = s3
            // The tap carries this row's message; s1 holds the row bound last.
            val finalS1 = s1
            // Whether the package is installed is decided at tap time, not bind time, so a row
            // bound before an install opens the app on the next tap. packageName must be non-null
            // by then, or the !! throws.
            holder.installOpenLayout.setOnClickListener(View.OnClickListener {
                ClickSound(activity).playSound()
                if (appInstalledOrNot(packageName!!)) {
                    // Installed: OpenAppActivity gets type 1 plus the offer data. The extra keys,
                    // including the capitalised KeepInstallDays, must match the keys the receiving
                    // activity reads.
                    val intent = Intent(activity, OpenAppActivity::class.java)
                    intent.putExtra("packageName", packageName)
                    intent.putExtra("offerId", omodel.offerId)
                    intent.putExtra("type", 1)
                    intent.putExtra("price", omodel.price)
                    intent.putExtra("keepCoins", omodel.keepCoins)
                    intent.putExtra("KeepInstallDays", omodel.keepInstallDays)
                    activity.startActivity(intent)
                } else {
                    // Not installed: organic offers go to InstallTaskOrganicActivity with the
                    // title and icon; all others go to InstallTaskActivity with the prebuilt
                    // install message in place of the title.
                    if (omodel.isOrganic) {
                        val intent = Intent(activity, InstallTaskOrganicActivity::class.java)
                        intent.putExtra("packageName", packageName)
                        intent.putExtra("imageUrl", omodel.icon)
                        intent.putExtra("appname", omodel.title)
                        intent.putExtra("AppInstruction", omodel.appInstruction)
                        activity.startActivity(intent)
                    } else {
                        val intent = Intent(activity, InstallTaskActivity::class.java)
                        intent.putExtra("packageName", packageName)
                        intent.putExtra("imageUrl", omodel.icon)
                        intent.putExtra("AppInstruction", omodel.appInstruction)
                        intent.putExtra("s1", finalS1)
                        activity.startActivity(intent)
                    }
                }
            })
        } else if (omodel.type == 2) {
            holder.installOpenLayout.visibility = View.GONE
            holder.visitLayout.visibility = View.VISIBLE
            holder.share_layout.visibility = View.GONE
            // delayHour is the visit interval in hours. It is stored through Utils before
            // branching and selects the 8-hour branch, the 12-hour branch or the default branch
            // below.
            val i = omodel.delayHour
            Utils(activity).setVisitIntervalTime(i.toLong())
            // Any interval other than 8 or 12 hours is handled like the 4-hour one
            if (i != 8 && i != 12) {
                // The label depends on two preferences. isVisit true with visitNotAllow 2 shows
                // the active label s3 and full card colours; every other combination shows the
                // locked label s4, and the block after the interval branches settles the colours.
                if (sharedPreferences.getBoolean("isVisit", false)) {
                    if (omodel.visitNotAllow == 2) {
                        // A stored hour of 1 is replaced by the hour parsed from this offer's
                        // time; the bare getHour calls that follow discard their results.
                        if (Utils(activity).getHour() == 1) {
                            val hour = hours
                            Utils(activity).setHour(hour)
                            Utils(activity).getHour()
                        } else {
                            Utils(activity).getHour()
                        }


                        holder.install_timeV.text = s3

                        // Advances the stored hour by the 4-hour step and wraps back to 4 once it
                        // passes 24. If getHour returns what setHour stored, 22 becomes 26 and is
                        // reset to 4, while 20 becomes 24 and stays. This runs on every bind, so
                        // scrolling a visit row back into view advances the hour again.
                        if (Utils(activity).getHour() > 24) {
                            Utils(activity).setHour(4)
                        } else {
                            Utils(activity).setHour(Utils(activity).getHour() + 4)
                            if (Utils(activity).getHour() > 24) {
                                Utils(activity).setHour(4)
                            }
                        }

                        // Full card colours mark the task as available; the _d colours set
                        // elsewhere show it dimmed.
                        holder.card1.setCardBackgroundColor(activity.resources.getColor(R.color.card1))
                        holder.card2.setCardBackgroundColor(activity.resources.getColor(R.color.card2))
                        holder.card3.setCardBackgroundColor(activity.resources.getColor(R.color.card3))
                    } else {
                        if (Utils(activity).getHour() == 1) {
                            val hour = hours
                            Utils(activity).setHour(hour)
                            Utils(activity).getHour()
                        } else {
                            Utils(activity).getHour()
                        }

                        holder.install_timeV.text = s4
                        if (Utils(activity).getHour() > 24) {
                            Utils(activity).setHour(4)
                        } else {
                            Utils(activity).setHour(Utils(activity).getHour() + 4)
                            if (Utils(activity).getHour() > 24) {
                                Utils(activity).setHour(4)
                            }
                        }
                    }
                } else {
                    // Same seeding and 4-hour advance as above, but with the locked label because
                    // isVisit is false.
                    if (Utils(activity).getHour() == 1) {
                        val hour = hours
                        Utils(activity).setHour(hour)
                        Utils(activity).getHour()
                    } else {
                        Utils(activity).getHour()
                    }


                    holder.install_timeV.text = s4
                    if (Utils(activity).getHour() > 24) {
                        Utils(activity).setHour(4)
                    } else {
                        Utils(activity).setHour(Utils(activity).getHour() + 4)
                        if (Utils(activity).getHour() > 24) {
                            Utils(activity).setHour(4)
                        }
                    }
                }
            } else if (i == 8) {
                // 8-hour interval. The label rule is the same, but the wrap value depends on the
                // branch: 1 when isVisit is true and 8 when it is false. Only the path with
                // isVisit true and visitNotAllow 2 seeds the hour from the offer time.
                if (sharedPreferences.getBoolean("isVisit", false)) {
                    if (omodel.visitNotAllow == 2) {
                        if (Utils(activity).getHour() == 1) {
                            val hour = hours
                            Utils(activity).setHour(hour)
                            Utils(activity).getHour()
                        } else {
                            Utils(activity).getHour()
                        }

                        holder.install_timeV.text = s3
                        // Example: a stored hour of 18 becomes 26 and is reset to 1, while 16
                        // becomes 24 and stays.
                        if (Utils(activity).getHour() > 24) {
                            Utils(activity).setHour(1)
                        } else {
                            Utils(activity).setHour(Utils(activity).getHour() + 8)
                            if (Utils(activity).getHour() > 24) {
                                Utils(activity).setHour(1)
                            }
                        }

                        holder.card1.setCardBackgroundColor(activity.resources.getColor(R.color.card1))
                        holder.card2.setCardBackgroundColor(activity.resources.getColor(R.color.card2))
                        holder.card3.setCardBackgroundColor(activity.resources.getColor(R.color.card3))
                    } else {
                        Utils(activity).getHour()

                        holder.install_timeV.text = s4
                        if (Utils(activity).getHour() > 24) {
                            Utils(activity).setHour(1)
                        } else {
                            Utils(activity).setHour(Utils(activity).getHour() + 8)
                            if (Utils(activity).getHour() > 24) {
                                Utils(activity).setHour(1)
                            }
                        }
                    }
                } else {
                    Utils(activity).getHour()
                    holder.install_timeV.text = s4
                    if (Utils(activity).getHour() > 24) {
                        // With isVisit false the wrap value is 8 instead of 1: for example, 20
                        // becomes 28 and is reset to 8.
                        Utils(activity).setHour(8)
                    } else {
                        Utils(activity).setHour(Utils(activity).getHour() + 8)
                        if (Utils(activity).getHour() > 24) {
                            Utils(activity).setHour(8)
                        }
                    }
                }
            } else if (i == 12) {
                // 12-hour interval. The wrap test is greater than 23 instead of 24, so a stored 12
                // becomes 24 and is reset to 1.
                if (sharedPreferences.getBoolean("isVisit", false)) {
                    if (omodel.visitNotAllow == 2) {
                        if (Utils(activity).getHour() == 1) {
                            val hour = hours
                            Utils(activity).setHour(hour)
                            Utils(activity).getHour()
                        } else {
                            Utils(activity).getHour()
                        }

                        holder.install_timeV.text = s3
                        if (Utils(activity).getHour() > 23) {
                            Utils(activity).setHour(1)
                        } else {
                            Utils(activity).setHour(Utils(activity).getHour() + 12)
                            if (Utils(activity).getHour() > 23) {
                                Utils(activity).setHour(1)
                            }
                        }

                        holder.card1.setCardBackgroundColor(activity.resources.getColor(R.color.card1))
                        holder.card2.setCardBackgroundColor(activity.resources.getColor(R.color.card2))
                        holder.card3.setCardBackgroundColor(activity.resources.getColor(R.color.card3))
                    } else {
                        Utils(activity).getHour()

                        holder.install_timeV.text = s4
                        // On this path an hour already above 23 is set to 12, but one that goes
                        // over 23 after the addition is set to 1.
                        if (Utils(activity).getHour() > 23) {
                            Utils(activity).setHour(12)
                        } else {
                            Utils(activity).setHour(Utils(activity).getHour() + 12)
                            if (Utils(activity).getHour() > 23) {
                                Utils(activity).setHour(1)
                            }
                        }
                    }
                } else {
                    Utils(activity).getHour()

                    holder.install_timeV.text = s4
                    if (Utils(activity).getHour() > 23) {
                        Utils(activity).setHour(1)
                    } else {
                        Utils(activity).setHour(Utils(activity).getHour() + 12)
                        if (Utils(activity).getHour() > 23) {
                            Utils(activity).setHour(1)
                        }
                    }
                }
            }

            // Runs after the interval branches and settles the visit row's final look and tap
            // action. With isVisit false it forces the label to s4 and dims the cards with the _d
            // colours.
            if (omodel.visitNotAllow == 2) {
                if (!sharedPreferences.getBoolean("isVisit", false)) {
                    holder.install_timeV.text = s4
                    holder.card1.setCardBackgroundColor(activity.resources.getColor(R.color.card1_d))
                    holder.card2.setCardBackgroundColor(activity.resources.getColor(R.color.card2_d))
                    holder.card3.setCardBackgroundColor(activity.resources.getColor(R.color.card3_d))
                }
                // The wait message is built at tap time, so the current language and isVisit
                // values apply, but visitLastTime is the value captured at bind.
                holder.visitLayout.setOnClickListener {
                    ClickSound(activity).playSound()
                    // Click listeners already run on the main thread, so runOnUiThread runs this
                    // block immediately instead of posting it.
                    activity.runOnUiThread {
                        val message: String
                        // getTimeDifference returns the time left in interval i since the last
                        // visit, as HH:mm:ss, which fills the wait template.
                        if (sharedPreferences.getInt("language_index", 1) == 1) {
                            message = String.format(
                                activity.getString(R.string.wait),
                                (visitLastTime?.let { getTimeDifference(i, it) })
                            )
                        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                            message = String.format(
                                activity.getString(R.string.Hwait),
                                (visitLastTime?.let { getTimeDifference(i, it) })
                            )
                        } else {
                            message = String.format(
                                activity.getString(R.string.wait),
                                (visitLastTime?.let { getTimeDifference(i, it) })
                            )
                        }

                        // The tap opens VisitActivity only when isVisit is true and ShowMessage
                        // finds no id smaller than this row's indexcheck; every other case shows
                        // the wait message.
                        if (sharedPreferences.getBoolean("isVisit", false)) {
                            if (ShowMessage(omodel)) {
                                showDialog(message)
                            } else {
                                visit()
                            }
                        } else {
                            showDialog(message)
                        }
                    }
                }

            } else {
                // visitNotAllow other than 2: the row is always dimmed and the tap only shows a
                // message fixed at bind time. findWhichtext true with isVisit false gives the wait
                // text with the remaining time; both other combinations give the
                // complete-first-task text.
                val message: String
                if (sharedPreferences.getBoolean("findWhichtext", false)) {
                    if (sharedPreferences.getBoolean("isVisit", false)) {
                        if (sharedPreferences.getInt("language_index", 1) == 1) {
                            message = activity.getString(R.string.complete_firsttask)
                        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                            message = activity.getString(R.string.Hcomplete_firsttask)
                        } else {
                            message = activity.getString(R.string.complete_firsttask)
                        }
                    } else {
                        if (sharedPreferences.getInt("language_index", 1) == 1) {
                            message = String.format(
                                activity.getString(R.string.wait),
                                (visitLastTime?.let { getTimeDifference(i, it) })
                            )
                        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                            message = String.format(
                                activity.getString(R.string.Hwait),
                                (visitLastTime?.let { getTimeDifference(i, it) })
                            )
                        } else {
                            message = String.format(
                                activity.getString(R.string.wait),
                                (visitLastTime?.let { getTimeDifference(i, it) })
                            )
                        }
                    }
                } else {
                    if (sharedPreferences.getInt("language_index", 1) == 1) {
                        message = activity.getString(R.string.complete_firsttask)
                    } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                        message = activity.getString(R.string.Hcomplete_firsttask)
                    } else {
                        message = activity.getString(R.string.complete_firsttask)
                    }
                }

                holder.card1.setCardBackgroundColor(activity.resources.getColor(R.color.card1_d))
                holder.card2.setCardBackgroundColor(activity.resources.getColor(R.color.card2_d))
                holder.card3.setCardBackgroundColor(activity.resources.getColor(R.color.card3_d))

                val finalMessage = message
                holder.visitLayout.setOnClickListener {
                    ClickSound(activity).playSound()
                    activity.runOnUiThread {
                        showDialog(finalMessage)
                    }
                }
            }
        } else if (omodel.type == 3) {
            // Open-only offer. s1 is built as for type 1 so that showHeaderDialog reflects this
            // row, but the tap never starts an install flow.
            if (sharedPreferences.getInt("language_index", 1) == 1) {
                s1 = String.format(
                    activity.getString(R.string.install_predilogmessaeg),
                    omodel.keepCoins,
                    omodel.price,
                    omodel.keepInstallDays
                )
            } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                s1 = String.format(
                    activity.getString(R.string.Hinstall_predilogmessaeg),
                    omodel.keepCoins,
                    omodel.price,
                    omodel.keepInstallDays
                )
            } else {
                s1 = String.format(
                    activity.getString(R.string.install_predilogmessaeg),
                    omodel.keepCoins,
                    omodel.price,
                    omodel.keepInstallDays
                )
            }
            packageName = omodel.packageName
            holder.share_layout.visibility = View.GONE
            holder.installOpenLayout.visibility = View.VISIBLE
            holder.visitLayout.visibility = View.GONE
            holder.install_time.text = s3
            // An installed app opens with type 2 and no offerId; a missing app only gets the
            // app_not_install dialog.
            holder.installOpenLayout.setOnClickListener(View.OnClickListener {
                ClickSound(activity).playSound()
                if (appInstalledOrNot(packageName!!)) {
                    val intent = Intent(activity, OpenAppActivity::class.java)
                    intent.putExtra("packageName", packageName)
                    intent.putExtra("type", 2)
                    intent.putExtra("price", omodel.price)
                    intent.putExtra("keepCoins", omodel.keepCoins)
                    intent.putExtra("KeepInstallDays", omodel.keepInstallDays)
                    activity.startActivity(intent)
                } else {
                    // Uses this one resource whatever the language_index value is.
                    val message = activity.getString(R.string.app_not_install)
                    showDialog(message)
                }
            })
        } else if (omodel.type == 4) {
            // Share offer: only the share panel is visible.
            holder.installOpenLayout.visibility = View.GONE
            holder.visitLayout.visibility = View.GONE
            holder.share_layout.visibility = View.VISIBLE
            // Both isShare branches seed the stored hour from the offer time when it is 1, then
            // advance it by 2 and wrap to 2 above 24; for example, 23 becomes 25 and then 2. They
            // differ only in that isShare true sets full card colours, and the block further down
            // overwrites both the label and the colours.
            if (sharedPreferences.getBoolean("isShare", false)) {
                if (Utils(activity).getHour() == 1) {
                    val hour = hours
                    Utils(activity).setHour(hour)
                    Utils(activity).getHour()
                } else {
                    Utils(activity).getHour()
                }

                holder.share_timeV.text = s3
                if (Utils(activity).getHour() > 24) {
                    Utils(activity).setHour(2)
                } else {
                    Utils(activity).setHour(Utils(activity).getHour() + 2)
                    if (Utils(activity).getHour() > 24) {
                        Utils(activity).setHour(2)
                    }
                }
                holder.card1share.setCardBackgroundColor(activity.resources.getColor(R.color.card1))
                holder.card2share.setCardBackgroundColor(activity.resources.getColor(R.color.card2))
                holder.card3share.setCardBackgroundColor(activity.resources.getColor(R.color.card3))

            } else {
                if (Utils(activity).getHour() == 1) {
                    val hour = hours
                    Utils(activity).setHour(hour)
                    Utils(activity).getHour()
                } else {
                    Utils(activity).getHour()
                }

                holder.share_timeV.text = s3
                if (Utils(activity).getHour() > 24) {
                    Utils(activity).setHour(2)
                } else {
                    Utils(activity).setHour(Utils(activity).getHour() + 2)
                    if (Utils(activity).getHour() > 24) {
                        Utils(activity).setHour(2)
                    }
                }
            }

            // The share wait text always shows the fixed number 2 instead of a computed remaining
            // time.
            val s: String
            if (sharedPreferences.getInt("language_index", 1) == 1) {
                s = String.format(
                    activity.getString(R.string.wait),
                    (2)
                )
            } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                s = String.format(
                    activity.getString(R.string.Hwait),
                    (2)
                )

            } else {
                s = String.format(
                    activity.getString(R.string.wait),
                    (2)
                )
            }
            // Final share look: isShare with ShowMessageS true shows the locked label s4 on dimmed
            // cards, isShare with ShowMessageS false shows s3 on full colours, and isShare false
            // shows s3 on dimmed cards.
            if (sharedPreferences.getBoolean("isShare", false)) {
                if (ShowMessageS(omodel)) {
                    holder.share_timeV.text = s4
                    holder.card1share.setCardBackgroundColor(activity.resources.getColor(R.color.card1_d))
                    holder.card2share.setCardBackgroundColor(activity.resources.getColor(R.color.card2_d))
                    holder.card3share.setCardBackgroundColor(activity.resources.getColor(R.color.card3_d))
                } else {

                    holder.share_timeV.text = s3
                    holder.card1share.setCardBackgroundColor(activity.resources.getColor(R.color.card1))
                    holder.card2share.setCardBackgroundColor(activity.resources.getColor(R.color.card2))
                    holder.card3share.setCardBackgroundColor(activity.resources.getColor(R.color.card3))
                }
            } else {
                holder.share_timeV.text = s3
                holder.card1share.setCardBackgroundColor(activity.resources.getColor(R.color.card1_d))
                holder.card2share.setCardBackgroundColor(activity.resources.getColor(R.color.card2_d))
                holder.card3share.setCardBackgroundColor(activity.resources.getColor(R.color.card3_d))
            }

            // The tap goes on to share() only in the full-colour case; both dimmed cases show the
            // wait dialog.
            holder.share_layout.setOnClickListener {
                ClickSound(activity).playSound()

                activity.runOnUiThread {

                    if (sharedPreferences.getBoolean("isShare", false)) {
                        if (ShowMessageS(omodel)) {
                            showDialog(s)
                        } else {
                            share()
                        }
                    } else {
                        showDialog(s)
                    }
                }
            }
        }
    }

    /**
     * Returns the time left until lastTime plus hour hours, as zero-padded HH:mm:ss. lastTime must
     * match yyyy-MM-dd'T'HH:mm:ss, or parse throws a ParseException that is not caught here. Hours
     * are not reduced modulo 24, so a 30-hour gap prints 30.
     */
    fun getTimeDifference(hour: Int, lastTime: String): String {
        val timeString: String
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        val currentCalendar: Calendar = Calendar.getInstance()
        val currentDate = currentCalendar.time
        val lastDateCalendar: Calendar = Calendar.getInstance()
        val lastDate = simpleDateFormat.parse(lastTime)
        lastDateCalendar.time = lastDate
        // Moves the last-visit instant forward by the interval, for example 12 hours for a 12-hour
        // offer.
        lastDateCalendar.add(Calendar.HOUR, hour)

        val formattedDate = simpleDateFormat.format(lastDateCalendar.time)
        val formattedCurrentDate = simpleDateFormat.format(currentDate)

        // Both instants are formatted and parsed back, which truncates each to whole seconds
        // before subtracting.
        val secondDate = simpleDateFormat.parse(formattedDate)
        val currentSimpleDate = simpleDateFormat.parse(formattedCurrentDate)
        // Held at zero once the interval has passed, so an overdue wait prints "00:00:00".
        val difference = maxOf(0L, secondDate.time - currentSimpleDate.time)

        // Minutes and seconds are what remains after removing whole hours and whole minutes. For
        // example, 3,723,000 ms gives 1 hour, 62 - 60 = 2 minutes and 3723 - 3720 = 3 seconds,
        // printed as 01:02:03.
        timeString = String.format(
            "%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(difference),
            TimeUnit.MILLISECONDS.toMinutes(difference) -
                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(difference)),
            TimeUnit.MILLISECONDS.toSeconds(difference) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(difference))
        )
        return timeString
    }

    /**
     * Opens VisitActivity with no extras; overridePendingTransition(0, 0) suppresses the enter and
     * exit animations.
     */
    fun visit() {
        val intent = Intent(activity, VisitActivity::class.java)
        activity.startActivity(intent)
        activity.overridePendingTransition(0, 0)
    }

    /**
     * Forwards the three stored share strings; each falls back to an empty string when its
     * preference is absent.
     */
    fun share() {
        val intent = Intent(activity, ShareWinActivity::class.java)
        intent.putExtra("shareImageUrl", sharedPreferences.getString("shareImageUrl", ""))
        intent.putExtra("shareMessage", sharedPreferences.getString("shareMessage", ""))
        intent.putExtra("shareAppUrl", sharedPreferences.getString("shareAppUrl", ""))
        activity.startActivity(intent)
    }

    /**
     * Returns true as soon as any id in the visit list is smaller than the row's indexcheck. With
     * list [5, 2] and indexcheck 3, the check 3 > 5 fails, 3 > 2 succeeds and the result is true.
     * An empty list, or one whose ids are all at least indexcheck, gives false.
     */
    internal fun ShowMessage(omodel: Offers): Boolean {
        if (!visit_offers_id_arrayList.size.equals(0)) {
            for (index: Int in visit_offers_id_arrayList) {
                if (omodel.indexcheck > index) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Same test as ShowMessage, run against the share id list.
     */
    internal fun ShowMessageS(omodel: Offers): Boolean {
        if (!shareOffersIdArraylist.size.equals(0)) {
            for (index: Int in shareOffersIdArraylist) {
                if (omodel.indexcheck > index) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * One row per offer. data is held by reference, so whoever changes it must notify the adapter.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Returns the list size for every position, so all rows report the same view type;
     * onCreateViewHolder does not read viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return data.size
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package this app cannot see, which maps to
     * false. GET_ACTIVITIES only adds detail to the returned info, which is discarded here.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm: PackageManager = activity.packageManager
        var appInstalled = false
        appInstalled = try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        return appInstalled
    }

    /**
     * Looks up the views of all three panels once, when the holder is created. Each id must exist
     * in raw_install_open, because assigning a missing view to these non-null fields throws.
     */
    inner class MyViewHolder(viewHolder: View) : RecyclerView.ViewHolder(viewHolder) {
        val installOpenLayout: LinearLayout
        val app_icon: ImageView
        val app_iconV: ImageView
        val visitLayout: LinearLayout
        val app_iconVshare: ImageView
        val share_layout: LinearLayout
        val install_time: MyGameFontSpin
        val install_timeV: MyGameFontSpin
        val card1: CardView
        val card2: CardView
        val card3: CardView
        val share_timeV: MyGameFontSpin
        val card1share: CardView
        val card2share: CardView
        val card3share: CardView

        init {
            installOpenLayout = viewHolder.findViewById(R.id.install_open_layout)
            app_icon = viewHolder.findViewById(R.id.app_icon)
            app_iconV = viewHolder.findViewById(R.id.app_iconV)
            visitLayout = viewHolder.findViewById(R.id.visit_layout)
            app_iconVshare = viewHolder.findViewById(R.id.app_iconVshare)
            share_layout = viewHolder.findViewById(R.id.share_layout)
            install_time = viewHolder.findViewById(R.id.install_time)
            install_timeV = viewHolder.findViewById(R.id.install_timeV)
            card1 = viewHolder.findViewById(R.id.card1)
            card2 = viewHolder.findViewById(R.id.card2)
            card3 = viewHolder.findViewById(R.id.card3)
            share_timeV = viewHolder.findViewById(R.id.share_timeV)
            card1share = viewHolder.findViewById(R.id.card1share)
            card2share = viewHolder.findViewById(R.id.card2share)
            card3share = viewHolder.findViewById(R.id.card3share)
        }
    }

    /**
     * Shows an untitled dialog, centred and full width, with a transparent background and one OK
     * button that dismisses it. It is shown only while the activity is not finishing. Its views
     * are looked up after setContentView, so they exist whether or not it was shown.
     */
    fun showDialog(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!activity.isFinishing) {
            dialog.show()
        }
        val txt: AppCompatTextView = dialog.findViewById(R.id.txt)
        val title: AppCompatTextView = dialog.findViewById(R.id.title)
        val txt_cancle: AppCompatTextView = dialog.findViewById(R.id.txt_cancle)
        val txt_okay: AppCompatTextView = dialog.findViewById(R.id.txt_okay)
        txt_okay.text = activity.getString(R.string.ok)
        txt.text = message
        txt_okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
        }
    }

    /**
     * Same dialog frame as showDialog, with the Cancel button made visible. The OK button,
     * labelled s2, opens the store page for packageName, built from the stored appUrl prefix or
     * the built-in default. s2 is set in init, but s1 is set only once a type 1 or 3 row has been
     * bound, and the text shown is that last bound row's message.
     */
    fun showHeaderDialog(packageName: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!activity.isFinishing) {
            dialog.show()
        }
        val txt: AppCompatTextView = dialog.findViewById(R.id.txt)
        val title: AppCompatTextView = dialog.findViewById(R.id.title)
        val txt_cancle: AppCompatTextView = dialog.findViewById(R.id.txt_cancle)
        val txt_okay: AppCompatTextView = dialog.findViewById(R.id.txt_okay)
        txt.gravity = Gravity.START
        txt_okay.text = "" + s2!!
        txt.text = "" + s1!!
        txt_cancle.text = cancel
        txt_cancle.visibility = View.VISIBLE
        txt_cancle.setOnClickListener {
            dialog.dismiss()
        }
        txt_okay.setOnClickListener {
            ClickSound(activity).playSound()
            // Any failure to start the view intent, such as no app handling the address, is caught
            // and ignored, and the dialog still closes.
            try {
                activity.startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse(
                            sharedPreferences.getString(
                                "appUrl",
                                "https://play.google.com/store/apps/details?id="
                            ) + packageName
                        )
                    )
                )
            } catch (e: Exception) {
            }

            dialog.dismiss()
        }
    }

    /**
     * Maps an hour from 1 to 24 to a two-hour window label by pairing each odd hour with the even
     * hour after it, so 5 or 6 gives "5:00 am to 7:00 am". Zero and any value outside 1 to 24 get
     * the catch-all label.
     */
    private fun timeFunction(hours: Int): String {
        var timeV = ""
        if (hours in 1..2) {
            timeV = "1:00 am \nto\n 3:00 am"
        } else if (hours in 3..4) {
            timeV = "3:00 am \nto\n 5:00 am"
        } else if (hours in 5..6) {
            timeV = "5:00 am \nto\n 7:00 am"
        } else if (hours in 7..8) {
            timeV = "7:00 am \nto\n 9:00 am"
        } else if (hours in 9..10) {
            timeV = "9:00 am \nto\n 11:00 am"
        } else if (hours in 11..12) {
            timeV = "11:00 am \nto\n 1:00 pm"
        } else if (hours in 13..14) {
            timeV = "1:00 pm \nto\n 3:00 pm"
        } else if (hours in 15..16) {
            timeV = "3:00 pm \nto\n 5:00 am"
        } else if (hours in 17..18) {
            timeV = "5:00 pm \nto\n 7:00 pm"
        } else if (hours in 19..20) {
            timeV = "7:00 pm \nto\n 9:00 pm"
        } else if (hours in 21..22) {
            timeV = "9:00 pm \nto\n 11:00 pm"
        } else if (hours in 23..24) {
            timeV = "11:00 pm \nto\n 1:00 am"
        } else {
            timeV = "12:00am \nto\n 12:00pm"
        }
        return timeV
    }


    /**
     * Uses the same two-hour bands as timeFunction.
     */
    private fun timeFunctionVi2(hours: Int): String {
        var timeV = ""
        if (hours in 1..2) {
            timeV = "1:00 am \nto\n 3:00 am"
        } else if (hours in 3..4) {
            timeV = "3:00 am \nto\n 5:00 am"
        } else if (hours in 5..6) {
            timeV = "5:00 am \nto\n 7:00 am"
        } else if (hours in 7..8) {
            timeV = "7:00 am \nto\n 9:00 am"
        } else if (hours in 9..10) {
            timeV = "9:00 am \nto\n 11:00 am"
        } else if (hours in 11..12) {
            timeV = "11:00 am \nto\n 1:00 pm"
        } else if (hours in 13..14) {
            timeV = "1:00 pm \nto\n 3:00 pm"
        } else if (hours in 15..16) {
            timeV = "3:00 pm \nto\n 5:00 am"
        } else if (hours in 17..18) {
            timeV = "5:00 pm \nto\n 7:00 pm"
        } else if (hours in 19..20) {
            timeV = "7:00 pm \nto\n 9:00 pm"
        } else if (hours in 21..22) {
            timeV = "9:00 pm \nto\n 11:00 pm"
        } else if (hours in 23..24) {
            timeV = "11:00 pm \nto\n 1:00 am"
        } else {
            timeV = "12:00am \nto\n 12:00pm"
        }
        return timeV
    }

    /**
     * Three-hour bands starting at 1, 4, 7 and so on; for example, 10 to 12 map to "10:00 am to
     * 1:00 pm". Values outside 1 to 24 get the catch-all label.
     */
    private fun timeFunctionVi4(hours: Int): String {
        var timeV = ""
        if (hours in 1..3) {
            timeV = "1:00 am \nto\n 4:00 am"
        } else if (hours in 4..6) {
            timeV = "4:00 am \nto\n 7:00 am"
        } else if (hours in 7..9) {
            timeV = "7:00 am \nto\n 10:00 am"
        } else if (hours in 10..12) {
            timeV = "10:00 am \nto\n 1:00 pm"
        } else if (hours in 13..15) {
            timeV = "1:00 pm \nto\n 4:00 pm"
        } else if (hours in 16..18) {
            timeV = "4:00 pm \nto\n 7:00 pm"
        } else if (hours in 19..21) {
            timeV = "7:00 pm \nto\n 10:00 pm"
        } else if (hours in 22..24) {
            timeV = "10:00 pm \nto\n 1:00 am"
        } else {
            timeV = "12:00am \nto\n 12:00pm"
        }
        return timeV
    }

    /**
     * Three bands: 1 to 7, 8 to 16 and 17 to 24, so 16 still maps to the window that starts at
     * 8:00 am.
     */
    private fun timeFunctionVi8(hours: Int): String {
        var timeV = ""
        if (hours in 1..7) {
            timeV = "1:00 am \nto\n 8:00 am"
        } else if (hours in 8..16) {
            timeV = "8:00 am \nto\n 5:00 pm"
        } else if (hours in 17..24) {
            timeV = "5:00 pm \nto\n 1:00 am"
        } else {
            timeV = "12:00am \nto\n 12:00pm"
        }
        return timeV
    }

    /**
     * Two bands split at 12: 1 to 11 and 12 to 24, with everything else getting the catch-all
     * label.
     */
    private fun timeFunctionVi12(hours: Int): String {
        var timeV = ""
        if (hours in 1..11) {
            timeV = "1:00 am \nto\n 12:00 pm"
        } else if (hours in 12..24) {
            timeV = "12:00 pm \nto\n 1:00 am"
        } else {
            timeV = "12:00am \nto\n 12:00pm"
        }
        return timeV
    }

    /**
     * Holds one inflater for all adapter instances; each constructor run replaces it.
     */
    companion object {
        private lateinit var inflater: LayoutInflater
    }
}
