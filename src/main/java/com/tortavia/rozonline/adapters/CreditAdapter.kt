/*
 * Shows a list of credit transactions in a RecyclerView, one credit_item row per element of the
 * given list, with a type label, a coin amount and a formatted date. onCreateViewHolder builds
 * each row and onBindViewHolder fills it. Binding reads language_index from the shared preferences
 * opened in init to choose between two sets of string resources. The numeric actionType of each
 * CreditList is mapped to a label, and its transactionDate text is parsed from a fixed pattern and
 * reformatted for display. A private helper copies the assets of a Google native ad into a
 * UnifiedNativeAdView and hides the views whose optional asset is absent.
 */
package com.tortavia.rozonline.adapters

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortavia.rozonline.R
import com.tortavia.rozonline.model.CreditList
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.MyGameFontSpin
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The list reference is stored as given, not copied, so changes to it show only after the caller
 * notifies the adapter. Binding casts each element to CreditList, so the list must hold only
 * CreditList objects.
 */
class CreditAdapter(context: Context, private val credit: List<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    internal var context: Context
    internal var pref_name: String
    internal var sharedPreferences: SharedPreferences

    init {
        this.context = context
        this.pref_name = Common.pref_name
        // The preferences are opened once here under Common.pref_name and reused for every bind.
        // language_index is read from them again on each bind, so a language change applies to
        // rows bound after it.
        this.sharedPreferences = this.context.getSharedPreferences(pref_name, Context.MODE_PRIVATE)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // The view type argument is ignored, so every row inflates credit_item. attachToRoot is
        // false because RecyclerView adds the view to its parent itself.
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.credit_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        // getItemViewType is not overridden and the class is final, so RecyclerView's default
        // returns 0 for every position. That equals MENU_ITEM_VIEW_TYPE, so every row takes this
        // branch.
        if (getItemViewType(i) == MENU_ITEM_VIEW_TYPE) {
            val holder = viewHolder as ViewHolder
            val creditList = credit[i] as CreditList

            val TypeName: String
            // language_index defaults to 1 when unset. Value 1 picks the plain string resources
            // and 2 picks the H-prefixed ones. Any other value falls back to the same plain
            // strings as 1.
            if (sharedPreferences.getInt("language_index", 1) == 1) {

                // Codes 2 and 22 share one label, as do 34 and 35. Unlisted codes, such as 0, 18
                // to 20, 23, 26 to 32 or anything above 37, fall to the else branch. Its literal
                // text is not a resource, so it is never translated. For example, actionType 21
                // gives daily_chcekin, while 30 gives the literal.
                when (creditList.actionType) {

                    1 -> TypeName = context.getString(R.string.all_install)

                    2 -> TypeName = context.getString(R.string.watch_video_new)

                    3 -> TypeName = context.getString(R.string.open_websiteApp)

                     4 -> TypeName = context.getString(R.string.find_difference)

                    5 -> TypeName = context.getString(R.string.lucky_spinner)

                    6 -> TypeName = context.getString(R.string.bonus_for_new_member_join)

                    7 -> TypeName = context.getString(R.string.signup_bonus)

                    8 -> TypeName = context.getString(R.string.top_rank_bonus)

                    9 -> TypeName = context.getString(R.string.install_application_bonus)

                    10 -> TypeName = context.getString(R.string.referal_bonus)

                    11 -> TypeName = context.getString(R.string.active_task_bonus)

                    12 -> TypeName = context.getString(R.string.rating_bonus)

                    13 -> TypeName = context.getString(R.string.hidden_object)

                    14 ->TypeName = context.getString(R.string.guess_word)

                    15 -> TypeName = context.getString(R.string.whatsApp_share)

                    16 -> TypeName = context.getString(R.string.connecting_dots)

                    17 -> TypeName =  context.getString(R.string.jigsaw_puzzle)

                    21 ->  TypeName = context.getString(R.string.daily_chcekin)

                    22 -> TypeName =  context.getString(R.string.watch_video_new)

                    24 ->  TypeName = context.getString(R.string.read_jokes)

                    25 ->  TypeName = context.getString(R.string.group_leader_offer)

                    33 ->TypeName =  context.getString(R.string.leader_winig_bonus)

                    34 ->TypeName =  context.getString(R.string.open_websiteApp_bonus)

                    35 ->TypeName =  context.getString(R.string.open_websiteApp_bonus)

                    36 ->TypeName =  context.getString(R.string.today_task_bonus)

                    37 ->TypeName = context.getString(R.string.today_task_ref_bonus)

                    else -> TypeName = "Install & Open"
                }

            }
            else if (sharedPreferences.getInt("language_index", 1) == 2) {

                // This is the same code-to-label table as the first branch, code by code, but it
                // reads the H-prefixed resources.
                when (creditList.actionType) {

                    1 -> TypeName = context.getString(R.string.Hall_install)

                    2 -> TypeName = context.getString(R.string.Hwatch_video_new)

                    3 -> TypeName = context.getString(R.string.Hopen_websiteApp)

                    4 -> TypeName = context.getString(R.string.Hfind_difference)

                    5 -> TypeName = context.getString(R.string.Hlucky_spinner)

                    6 -> TypeName = context.getString(R.string.Hbonus_for_new_member_join)

                    7 -> TypeName = context.getString(R.string.Hsignup_bonus)

                    8 -> TypeName = context.getString(R.string.Htop_rank_bonus)

                    9 -> TypeName = context.getString(R.string.Hinstall_application_bonus)

                    10 -> TypeName = context.getString(R.string.Hreferal_bonus)

                    11 -> TypeName = context.getString(R.string.Hactive_task_bonus)

                    12 -> TypeName = context.getString(R.string.Hrating_bonus)

                    13 -> TypeName = context.getString(R.string.Hhidden_object)

                    14 ->TypeName = context.getString(R.string.Hguess_word)

                    15 -> TypeName = context.getString(R.string.HwhatsApp_share)

                    16 -> TypeName = context.getString(R.string.Hconnecting_dots)

                    17 -> TypeName =  context.getString(R.string.Hjigsaw_puzzle)

                    21 ->  TypeName = context.getString(R.string.Hdaily_chcekin)

                    22 -> TypeName =  context.getString(R.string.Hwatch_video_new)

                    24 ->  TypeName = context.getString(R.string.Hread_jokes)

                    25 ->  TypeName = context.getString(R.string.Hgroup_leader_offer)

                    33 ->TypeName =  context.getString(R.string.Hleader_winig_bonus)

                    34 ->TypeName =  context.getString(R.string.Hopen_websiteApp_bonus)

                    35 ->TypeName =  context.getString(R.string.Hopen_websiteApp_bonus)

                    36 ->TypeName =  context.getString(R.string.Htoday_task_bonus)

                    37 ->TypeName = context.getString(R.string.Htoday_task_ref_bonus)

                    else -> TypeName = "Install & Open"
                }

            }
            else {

                // This handles unknown language_index values and matches the table for index 1
                // entry for entry.
                when (creditList.actionType) {

                    1 -> TypeName = context.getString(R.string.all_install)

                    2 -> TypeName = context.getString(R.string.watch_video_new)

                    3 -> TypeName = context.getString(R.string.open_websiteApp)

                    4 -> TypeName = context.getString(R.string.find_difference)

                    5 -> TypeName = context.getString(R.string.lucky_spinner)

                    6 -> TypeName = context.getString(R.string.bonus_for_new_member_join)

                    7 -> TypeName = context.getString(R.string.signup_bonus)

                    8 -> TypeName = context.getString(R.string.top_rank_bonus)

                    9 -> TypeName = context.getString(R.string.install_application_bonus)

                    10 -> TypeName = context.getString(R.string.referal_bonus)

                    11 -> TypeName = context.getString(R.string.active_task_bonus)

                    12 -> TypeName = context.getString(R.string.rating_bonus)

                    13 -> TypeName = context.getString(R.string.hidden_object)

                    14 ->TypeName = context.getString(R.string.guess_word)

                    15 -> TypeName = context.getString(R.string.whatsApp_share)

                    16 -> TypeName = context.getString(R.string.connecting_dots)

                    17 -> TypeName =  context.getString(R.string.jigsaw_puzzle)

                    21 ->  TypeName = context.getString(R.string.daily_chcekin)

                    22 -> TypeName =  context.getString(R.string.watch_video_new)

                    24 ->  TypeName = context.getString(R.string.read_jokes)

                    25 ->  TypeName = context.getString(R.string.group_leader_offer)

                    33 ->TypeName =  context.getString(R.string.leader_winig_bonus)

                    34 ->TypeName =  context.getString(R.string.open_websiteApp_bonus)

                    35 ->TypeName =  context.getString(R.string.open_websiteApp_bonus)

                    36 ->TypeName =  context.getString(R.string.today_task_bonus)

                    37 ->TypeName = context.getString(R.string.today_task_ref_bonus)

                    else -> TypeName = "Install & Open"
                }
            }

            // The static captions follow the same three-way language choice as the label table
            // above.
            if (sharedPreferences.getInt("language_index", 1) == 1) {
                holder.typeTitle.text = context.getString(R.string.type)
                holder.coinsLable.text = context.getString(R.string.Coin)
                holder.dateLable.text = context.getString(R.string.date)
            }else if (sharedPreferences.getInt("language_index", 1) == 2) {
                holder.typeTitle.text = context.getString(R.string.Htype)
                holder.coinsLable.text = context.getString(R.string.HCoin)
                holder.dateLable.text = context.getString(R.string.Hdate)
            }else{
                holder.typeTitle.text = context.getString(R.string.type)
                holder.coinsLable.text = context.getString(R.string.Coin)
                holder.dateLable.text = context.getString(R.string.date)
            }


            // Locale.US keeps the parsing of digits and fields independent of the device locale. A
            // new formatter is created on each bind rather than shared, since SimpleDateFormat
            // keeps mutable state.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            var date: Date? = null
            try {
                // Concatenating with an empty string turns a null transactionDate into the text
                // null, which fails to parse and leaves date null. DateFormat.parse only needs the
                // start of the text to match, so any trailing text after the seconds, such as
                // fractions or a zone, is ignored rather than rejected.
                date = sdf.parse("" + creditList.transactionDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            val outputPattern = "EEE, d MMM yyyy"
            // No locale is passed, so the weekday and month names come from the device default
            // locale. The pattern gives a short weekday, the day without zero padding, a short
            // month name and a four-digit year.
            val outputFormat = SimpleDateFormat(outputPattern)
            // A failed or skipped parse shows an empty date instead of throwing.
            val str = if (date == null) "" else outputFormat.format(date)

            holder.type.text = ": $TypeName"
            holder.coins.text = ": " + creditList.coins
            // The formatted date is written into the app_name view, next to the date caption set
            // above.
            holder.app_name.text = ": $str"
        }
    }

    override fun getItemCount(): Int {
        // Every element counts, so each one becomes a row. An empty list shows no rows.
        return credit.size
    }

    /**
     * The holder looks up the row's views once, when it is created, so binding does not repeat
     * findViewById. Caption views and value views are kept in separate fields.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val type: MyGameFontSpin
        val app_name: TextView
        val coins: TextView
        val typeTitle: MyGameFontSpin
        val coinsLable: TextView
        val dateLable: TextView
        var date_time: TextView? = null
            private set

        init {
            this.typeTitle = view.findViewById(R.id.type_title)
            this.coinsLable = view.findViewById(R.id.coins_lable)
            this.dateLable = view.findViewById(R.id.date_lable)

            this.type = view.findViewById(R.id.type)
            this.app_name = view.findViewById(R.id.app_name)
            this.coins = view.findViewById(R.id.coins)
        }
    }

    /**
     * Headline, body and call-to-action are set without null checks, so the ad view must have
     * those three views assigned. Each optional asset (icon, price, store, star rating,
     * advertiser) is shown only when present. INVISIBLE rather than GONE keeps the asset's space
     * in the layout. setNativeAd is called last, after every view is filled, to tie the ad to this
     * view.
     */
    private fun populateNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        (adView.getHeadlineView() as TextView).setText(nativeAd.getHeadline())
        (adView.getBodyView() as TextView).setText(nativeAd.getBody())
        (adView.getCallToActionView() as Button).setText(nativeAd.getCallToAction())

        val icon = nativeAd.getIcon()

        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE)
        } else {
            (adView.getIconView() as ImageView).setImageDrawable(icon.getDrawable())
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


    private fun initView() {

    }

    companion object {

        /**
         * This value equals the default view type that RecyclerView reports, which is what lets
         * the check in onBindViewHolder pass.
         */
        private val MENU_ITEM_VIEW_TYPE = 0
        private val UNIFIED_NATIVE_AD_VIEW_TYPE = 1
    }
}
