/*
 * Reacts to the prepaid/postpaid choice on RechargeActivity by swapping the provider list shown in
 * its sp spinner. Each selection writes pos3 and isDTH_PostPaid into the activity and installs a
 * fresh sp listener that records pos1, so the activity reads the chosen type and provider from
 * these shared fields.
 */
package com.tortavia.rozonline.activities

import android.view.View
import android.widget.AdapterView
import com.tortavia.rozonline.R

class ProviderTypeListener internal constructor(private val outer: RechargeActivity) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Both optional rows are hidden on every change, so landline inputs made visible by
        // ServiceTypeListener do not stay on screen.
        outer.e_stdcode.visibility = View.GONE
        outer.e_custNo_ll.visibility = View.GONE
        outer.pos3 = position
        // Position 0 loads the prepaid provider array and clears isDTH_PostPaid; any other
        // position, e.g. 1, loads the postpaid array and sets the flag.
        if (position == 0) {
            outer.isDTH_PostPaid = false
            outer.mobile = outer.resources.getStringArray(R.array.choose_your_provider_prepaid)
            outer.sp.adapter = outer.MyArrayAdapter(outer, outer.mobile as Array<String>)
            outer.sp.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    outer.pos1 = position
                }

                override fun onNothingSelected(arg0: AdapterView<*>) {
                }
            }

        } else {
            outer.isDTH_PostPaid = true
            outer.mobile = outer.resources.getStringArray(R.array.choose_your_provider_postpaid)
            outer.sp.adapter = outer.MyArrayAdapter(outer, outer.mobile as Array<String>)
            outer.sp.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    outer.pos1 = position
                }

                override fun onNothingSelected(arg0: AdapterView<*>) {
                }
            }
        }
    }

    override fun onNothingSelected(arg0: AdapterView<*>) {
        // With no selection pos3 falls back to 0, the index of the prepaid branch above.
        outer.pos3 = 0
    }
}
