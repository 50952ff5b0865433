/*
 * Shows Level items as cards whose colour, title suffix and status icon depend on statusValue: 0
 * is locked, 1 is active and any other value is completed. Only the active card runs a shake
 * animation. The holder keeps that animation so onViewDetachedFromWindow can cancel it and reset
 * the card. A tap on an active card starts HiddenobectActivity. A tap on a locked or completed
 * card opens a message dialog, and both the message and the OK label are chosen from the
 * language_index value stored in the shared preferences that the constructor opens.
 */
package com.tortavia.rozonline.adapters

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.hiddenobjects.HiddenobectActivity
import com.tortavia.rozonline.model.Level
import com.tortavia.rozonline.model.Notificationm
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.github.florent37.viewanimator.ViewAnimator

import java.util.ArrayList

/**
 * Although data is typed as Any, onBindViewHolder casts every element to Level, so any other
 * element type throws ClassCastException when its row is bound.
 */
class Level_hidden_object_adapter(private val activity: AppCompatActivity, private val data: ArrayList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    internal var scrolldone: Boolean = false
    internal var pref_name = Common.pref_name

    internal var lastItemPosition = -1
    internal var sharedPreferences: SharedPreferences


    init {
        // The preferences are opened once, under Common.pref_name. language_index is then read
        // again on each tap and in each dialog, so a changed setting applies on the next tap.
        sharedPreferences = activity.getSharedPreferences(pref_name, Context.MODE_PRIVATE)

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(viewGroup.context)

        val v1 = inflater.inflate(R.layout.raw_level_hidden_object, viewGroup, false)
        holder = ViewHolder(v1)
        return holder
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        val holder = viewHolder as ViewHolder
        val dataObject = data[position]


        val lm = dataObject as Level
        // For a locked level, the locked icon is shown and the status icon is hidden.
        if (lm.statusValue == 0) {
            holder.cardView.setCardBackgroundColor(activity.resources.getColor(R.color.level_locked))
            holder.levelTitle.text = lm.level.toString() + "\n" + activity.getString(R.string.level_locked)
            holder.text_status_locked.visibility = View.VISIBLE
            holder.textStatus.visibility = View.GONE


        } else if (lm.statusValue == 1) {
            holder.cardView.setCardBackgroundColor(activity.resources.getColor(R.color.level_active))
            // This is a one-second linear shake. The handle is kept on the holder so
            // clearAnimation can cancel it later.
            holder.shakeAnimator = ViewAnimator
                    .animate(holder.cardView)
                    .duration(1000)
                    .shake()
                    .interpolator(LinearInterpolator())
                    .start()
            holder.levelTitle.text = lm.level.toString() + "\n" + activity.getString(R.string.level_active)
            holder.text_status_locked.visibility = View.GONE
            holder.textStatus.visibility = View.VISIBLE

        } else {
            holder.cardView.setCardBackgroundColor(activity.resources.getColor(R.color.level_complete))
            holder.levelTitle.text = lm.level.toString() + "\n" + activity.getString(R.string.level_completed)
            holder.text_status_locked.visibility = View.GONE
            holder.textStatus.visibility = View.GONE

        }

        holder.cardView.setOnClickListener {
            // The click sound plays on every tap, before the status is checked.
            ClickSound(activity).playSound()
            if (lm.statusValue == 1) {
                val intent = Intent(activity, HiddenobectActivity::class.java)
                // The level passed on is taken from lm.getCurrentLevel() and sent under the key
                // "curentlv".
                intent.putExtra("curentlv", lm.getCurrentLevel())
                activity.startActivity(intent)
            } else if (lm.statusValue == 0) {

                // A language_index of 2 selects the H-prefixed string. An index of 1, any other
                // value, or a missing key (which defaults to 1) selects the plain string.
                if(sharedPreferences.getInt("language_index", 1) == 1){
                    val msg = activity.getString(R.string.complete_previous_level)
                    showDialog(msg)

                }else if(sharedPreferences.getInt("language_index", 1) == 2){
                    val msg = activity.getString(R.string.Hcomplete_previous_level)
                    showDialog(msg)
                }else{
                    val msg = activity.getString(R.string.complete_previous_level)
                    showDialog(msg)
                }
            } else {

                if(sharedPreferences.getInt("language_index", 1) == 1){
                    val msg = activity.getString(R.string.level_completeed)
                    showDialog(msg)

                }else if(sharedPreferences.getInt("language_index", 1) == 2){
                    val msg = activity.getString(R.string.Hlevel_completeed)
                    showDialog(msg)
                }else{
                    val msg = activity.getString(R.string.level_completeed)
                    showDialog(msg)
                }
            }
        }






    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * This returns 0 only for Notificationm elements and -1 for anything else, such as Level.
     * onCreateViewHolder ignores the type, so both values inflate the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        val o = data[position]

        if (o is Notificationm) {
            return MENU_ITEM_VIEW_TYPE
        } else {
            return -1
        }


    }

    inner class ViewHolder(viewHolder: View) : RecyclerView.ViewHolder(viewHolder) {
        val relativeLayout: RelativeLayout = viewHolder.findViewById(R.id.relativeLayout)
        val cardView: CardView = viewHolder.findViewById(R.id.mainLinear)
        val levelTitle: TextView = viewHolder.findViewById(R.id.level_title)
        val textStatus: ImageView = viewHolder.findViewById(R.id.text_status)
        val text_status_locked: ImageView = viewHolder.findViewById(R.id.text_status_locked)
        internal var shakeAnimator: ViewAnimator? = null
        /**
         * The shake moves the card horizontally, so after cancelling, translationX is reset to 0
         * to avoid leaving a reused card offset.
         */
        internal fun clearAnimation() {

            cardView.clearAnimation()
            shakeAnimator?.cancel()
            shakeAnimator = null
            cardView.translationX = 0f
        }
    }

    /**
     * Builds a title-less dialog from dialogpic that is full width, wraps its content vertically,
     * is centred and has a transparent background. The message and OK label are filled in after
     * the show step.
     */
    fun showDialog(message: String) {

        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // While the activity is finishing, the dialog is built but not shown. The lookups below
        // still work because setContentView has already run.
        if (!activity.isFinishing) {
            dialog.show()
        }
        val text = dialog.findViewById<View>(R.id.txt) as AppCompatTextView

        // Only the OK button gets a listener here, so dismissing with OK is the only action wired
        // up in this method.
        val text_cancle = dialog.findViewById<View>(R.id.txt_cancle) as AppCompatTextView
        val txt_okay = dialog.findViewById<View>(R.id.txt_okay) as AppCompatTextView
        if(sharedPreferences.getInt("language_index", 1) == 1){
            txt_okay.text = activity.getString(R.string.ok)

        }else if(sharedPreferences.getInt("language_index", 1) == 2){
            txt_okay.text = activity.getString(R.string.Hok)
        }else{
            txt_okay.text = activity.getString(R.string.ok)
        }

        text.text = message
        txt_okay.setOnClickListener { dialog.dismiss() }
    }

    /**
     * Every holder comes from onCreateViewHolder, so this cast always succeeds. Cancelling here
     * stops a recycled card from carrying the shake into another level.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        val viewHolder1 = holder as ViewHolder
        viewHolder1.clearAnimation()
    }


    companion object {
        private val MENU_ITEM_VIEW_TYPE = 0
    }


}
