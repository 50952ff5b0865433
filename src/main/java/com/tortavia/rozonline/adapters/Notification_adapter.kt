/*
 * Notification_adapter turns a list of Notificationm items into RecyclerView rows.
 * onCreateViewHolder inflates one notification_item row and its ViewHolder looks up the three text
 * views. onBindViewHolder then copies the subject, message and answer of the item at each position
 * into those views.
 */
package com.tortavia.rozonline.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortavia.rozonline.R
import com.tortavia.rozonline.model.Notificationm

/**
 * The rows of NotificationActivity: each support message with its subject, the user's message and
 * the answer.
 */
class Notification_adapter(context: Context, private val notifications: List<Any>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The parent is passed so the row gets the RecyclerView's layout params, but attachToRoot is
     * false because RecyclerView adds the row itself. The view type is ignored because every row
     * uses the same layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.notification_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val holder = viewHolder as ViewHolder
        // Every element must be a Notificationm for this cast to hold.
        val notificationm = notifications[i] as Notificationm
        // All three fields are set on each bind, so a recycled row never keeps the text of an
        // earlier item.
        holder.subject.text = notificationm.subject
        holder.message.text = notificationm.message
        holder.answer.text = notificationm.answer
    }

    override fun getItemCount(): Int {
        return notifications.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The views are looked up once per holder rather than on every bind.
         */
        val subject: TextView = itemView.findViewById(R.id.subject)
        val message: TextView = itemView.findViewById(R.id.message)
        val answer: TextView = itemView.findViewById(R.id.answer)
    }
}
