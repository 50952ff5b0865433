/*
 * On each click, ignoring the clicked view, calls getOpen on setUIData's coolOfferDetails.
 */
package com.tortavia.rozonline.activities

import android.view.View

class CoolOfferDetailsSetUIDataOnPostExecute11(private val setUIData: CoolOfferDetails.setUIData) : View.OnClickListener {

    override fun onClick(v: View?) {
        setUIData.coolOfferDetails.getOpen()
    }
}
