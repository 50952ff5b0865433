/*
 * Shows a paged list of members in a RecyclerView, where every list element must be a Member and
 * its type field decides whether the row is a member card or a loading row. When the last row is
 * bound, the adapter calls the registered OnLoadMoreListener once, and isLoading blocks further
 * calls until the caller appends data and calls notifyDataChanged. Member rows read the saved
 * language_index to pick label strings, and they show the phone section only when level is 1. They
 * also reformat the lastOpen timestamp and open WhatsApp when the number is tapped. A separate
 * helper fills a native ad view from a UnifiedNativeAd.
 */
package com.tortavia.rozonline.adapters

import android.content.Context
import android.content.SharedPreferences
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.tortavia.rozonline.R
import com.tortavia.rozonline.model.Member
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.MyGameFontSpin
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MemberAdapter(
    internal val activity: AppCompatActivity,
    private val data: ArrayList<Any>,
    private var level:Int,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    internal var pref_name = Common.pref_name
    /**
     * Read during each bindData call for language_index, so a language change takes effect on the
     * next bind without recreating the adapter.
     */
    internal var sharedPreferences: SharedPreferences = activity.getSharedPreferences(pref_name, Context.MODE_PRIVATE)

    internal var isMoreDataAvailable = true
    /**
     * Set when onLoadMore fires and cleared only in notifyDataChanged, so binding the last row
     * repeatedly, for example while scrolling, requests at most one page at a time.
     */
    internal var isLoading = false

    internal var loadMoreListener: OnLoadMoreListener? = null

    /**
     * TYPE_REDEM marks member rows and TYPE_LOAD marks loading rows; onCreateViewHolder and
     * getItemViewType rely on these values.
     */
    val TYPE_REDEM = 0
    val TYPE_LOAD = 1


    companion object {


        private const val MENU_ITEM_VIEW_TYPE = 0
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        val viewHolder: RecyclerView.ViewHolder
        // viewType comes from getItemViewType, so any element whose type is not "member" gets the
        // row_load layout and a LoadHolder.
        if (viewType == TYPE_REDEM) {
            val v1 = inflater.inflate(R.layout.raw_member, viewGroup, false)
            viewHolder = MyViewHolder(v1)
        } else {
            val v2 = inflater.inflate(R.layout.row_load, viewGroup, false)
            viewHolder = LoadHolder(v2)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        getItemViewType(position)
        // Cast runs for every position, including loading rows, so a non-Member element in data
        // throws ClassCastException here.
        val omodel: Member = data[position] as Member

        // Fires on the last index only; with 20 items, binding position 19 sets isLoading and
        // requests more, provided setMoreDataAvailable(false) has not been called and a listener
        // is set.
        if (position >= itemCount - 1) {
            if (isMoreDataAvailable && !isLoading && loadMoreListener != null) {
                isLoading = true
                loadMoreListener!!.onLoadMore()
            }
        }
        // Loading rows need no binding, so only member rows reach bindData.
        if (getItemViewType(position) == TYPE_REDEM) {
            (holder as MyViewHolder).bindData(omodel)
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        val omodel: Member = data[position] as Member
        // The comparison is exact, so a null type or a different case such as "Member" gives a
        // loading row.
        return if (omodel.type== "member") {
            TYPE_REDEM
        } else {
            TYPE_LOAD
        }
    }


    fun setMoreDataAvailable(moreDataAvailable: Boolean) {
        isMoreDataAvailable = moreDataAvailable
    }

    /* notifyDataSetChanged is final method so we can't override it
         call adapter.notifyDataChanged(); after update the list
         */
    fun notifyDataChanged() {
        // Callers must use this instead of notifyDataSetChanged after appending a page, because
        // this is the only place that clears isLoading; otherwise no further onLoadMore calls
        // happen.
        notifyDataSetChanged()
        isLoading = false
    }

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    fun setLoadMoreListener(loadMoreListener: OnLoadMoreListener) {
        this.loadMoreListener = loadMoreListener
    }

    /**
     * Looks up every child view once in init, so bindData only assigns values when a holder is
     * reused.
     */
    inner class MyViewHolder(viewHolder: View) : RecyclerView.ViewHolder(viewHolder) {
        private val name:MyGameFontSpin
        private val coins:MyGameFontSpin
        private val number:MyGameFontSpin
        private val nameLable:MyGameFontSpin
        private val coinsLable:MyGameFontSpin
        private val phLable:MyGameFontSpin
        private val ll_lable:MyGameFontSpin
        private val lastlogin:MyGameFontSpin

        private val llphoneNumber:LinearLayout

        init {
            name = viewHolder.findViewById(R.id.name) as MyGameFontSpin
            coins = viewHolder.findViewById(R.id.coins) as MyGameFontSpin
            number = viewHolder.findViewById(R.id.number) as MyGameFontSpin
            nameLable = viewHolder.findViewById(R.id.name_lable) as MyGameFontSpin
            coinsLable = viewHolder.findViewById(R.id.coins_lable) as MyGameFontSpin
            ll_lable = viewHolder.findViewById(R.id.ll_lable) as MyGameFontSpin
            phLable = viewHolder.findViewById(R.id.ph_lable) as MyGameFontSpin
            lastlogin = viewHolder.findViewById(R.id.lastlogin) as MyGameFontSpin
            llphoneNumber=viewHolder.findViewById(R.id.llphoneNumber)as LinearLayout


        }

        internal fun bindData(omodel: Member) {

            // The level passed to the adapter controls visibility, so only level 1 shows phone
            // numbers.
            if(level==1){
                llphoneNumber.visibility=View.VISIBLE
            }else{
                llphoneNumber.visibility=View.GONE
            }

            name.text = omodel.name
            coins.text=omodel.coins.toString()
            number.text=omodel.phoneNumber

            // A missing preference defaults to 1, value 2 picks the H-prefixed strings, and any
            // other value uses the same strings as 1.
            if (sharedPreferences.getInt("language_index", 1) == 1) {
                nameLable.text = activity.getString(R.string.Name_C)
                coinsLable.text = activity.getString(R.string.coin_C)
                phLable.text = activity.getString(R.string.phoneno_C)
                ll_lable.text=activity.getString(R.string.lastlogin_C)
            } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                nameLable.text = activity.getString(R.string.HName_C)
                coinsLable.text = activity.getString(R.string.Hcoin_C)
                phLable.text = activity.getString(R.string.Hphoneno_C)
                ll_lable.text=activity.getString(R.string.Hlastlogin_C)
            } else {
                nameLable.text = activity.getString(R.string.Name_C)
                coinsLable.text = activity.getString(R.string.coin_C)
                phLable.text = activity.getString(R.string.phoneno_C)
                ll_lable.text=activity.getString(R.string.lastlogin_C)
            }

            // lastOpen is parsed with this fixed pattern in Locale.US, so a value with fractional
            // seconds still parses because trailing text is ignored, while any other layout ends
            // in the catch.
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            try {

                // A null lastOpen becomes the text "null" here, which fails to parse. On any
                // ParseException lastlogin is cleared.
                val date: Date = formatter.parse("" + omodel.lastOpen)

                // No Locale is passed here, so day and month names follow the device's default
                // locale.
                val formatDate = SimpleDateFormat("EEE, d MMM yyyy")

                val date1: String = formatDate.format(date)
                lastlogin.text = date1

            } catch (e: ParseException) {
                lastlogin.text = ""
                e.printStackTrace()
            }

            // Colour and underline mark the number as tappable, because it opens a chat.
            number.setTextColor(activity.resources.getColor(R.color.wid_bottom))
            number.setPaintFlags(number.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)

            number.setOnClickListener {
                val clickSound = ClickSound(activity)
                clickSound.playSound()

                // The stored phoneNumber is prefixed with "+91" and placed in the WhatsApp send
                // URI.
                val whatsappIntent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("whatsapp://send?phone=" + "+91" +omodel.phoneNumber))

                // Checking for a matching activity first avoids ActivityNotFoundException from
                // startActivity when no app handles the whatsapp scheme; otherwise a toast is
                // shown.
                if(activity.packageManager.queryIntentActivities(whatsappIntent, 0).size>0) {

                    activity.startActivity(whatsappIntent);
                }else{

                    Toast.makeText(activity,"Whatsapp not found", Toast.LENGTH_SHORT) .show()
                }

            }
        }




    }


    /**
     * Copies headline, body and call-to-action text into the ad view unconditionally. Each
     * optional asset (icon, price, store, star rating, advertiser) is hidden with INVISIBLE when
     * null, which keeps its layout space; otherwise the asset is set and shown.
     */
    private fun populateNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        val icon = nativeAd.icon

        (adView.headlineView as TextView).text = nativeAd.headline
        (adView.bodyView as TextView).text = nativeAd.body
        (adView.callToActionView as Button).text = nativeAd.callToAction


        if (icon == null) {
            adView.iconView.visibility = View.INVISIBLE
        } else {
            (adView.iconView as ImageView).setImageDrawable(icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }

        if (nativeAd.price == null) {
            adView.priceView.visibility = View.INVISIBLE
        } else {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }

        if (nativeAd.store == null) {
            adView.storeView.visibility = View.INVISIBLE
        } else {
            adView.storeView.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }

        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar)
                .rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }
        // Called after all assets are assigned so that the ad is registered with a fully populated
        // view.
        adView.setNativeAd(nativeAd)
    }

    /**
     * Holds no child views, because loading rows are never bound.
     */
    class LoadHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
