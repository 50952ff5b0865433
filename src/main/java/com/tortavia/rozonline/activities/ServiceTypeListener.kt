/*
 * Reconfigures RechargeActivity's recharge form when the service spinner changes, with branches
 * for positions 0 (mobile number), 1 (DTH ID) and 2 (landline); any other position only records
 * pos_main. Each branch sets isDTH_PostPaid, toggles the prepost, STD code and customer-number
 * views, prepares e_number and its hint, and loads a provider array into mobile and the sp
 * spinner. The position 0 branch also wires the prepost spinner with a listener that repeats
 * ProviderTypeListener's logic inline, so a change to one must be copied to the other. Selections
 * flow back to the activity through pos_main, pos3 and pos1.
 */
package com.tortavia.rozonline.activities

import android.view.View
import android.widget.AdapterView
import com.tortavia.rozonline.R

class ServiceTypeListener internal constructor(private val outer: RechargeActivity) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Recorded before branching, so it is updated even for positions the branches below
        // ignore.
        outer.pos_main = position
        if (position == 0) {
            outer.isDTH_PostPaid = false
            outer.prepost.visibility = View.VISIBLE
            outer.e_stdcode.visibility = View.GONE
            outer.e_custNo_ll.visibility = View.GONE
            // A language_index of 2 picks the H-prefixed hint; 1, a missing key (default 1) or any
            // other value gets the plain hint.
            when (outer.myPr.getInt("language_index", 1)) {
                1 -> outer.e_number.hint = outer.getString(R.string.hint_enter_mobile_no)
                2 -> outer.e_number.hint = outer.getString(R.string.Hhint_enter_mobile_no)
                else -> outer.e_number.hint = outer.getString(R.string.hint_enter_mobile_no)
            }

            // The stored mobileNumber is shown with leading and trailing spaces and control
            // characters trimmed, then locked; the non-null default keeps !! from throwing when
            // the key is absent.
            outer.e_number.setText(outer.myPr.getString("mobileNumber", "1237890010")!!.trim { it <= ' ' })
            outer.e_number.isEnabled = false
            outer.e_number.setTextColor(outer.resources.getColor(R.color.black))
            // prepost is rebuilt on each selection of position 0, and its listener then chooses
            // between the prepaid and postpaid arrays for sp.
            outer.prepost.adapter = outer.MyArrayAdapter(outer, outer.prepost_array)
            outer.prepost.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    outer.pos3 = position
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
                    // No prepost selection falls back to index 0, the prepaid branch.
                    outer.pos3 = 0
                }
            }
        } else if (position == 1) {
            // DTH sets isDTH_PostPaid true and hides prepost, so pos3 keeps whatever value it last
            // held.
            outer.isDTH_PostPaid = true
            outer.prepost.visibility = View.GONE
            outer.e_stdcode.visibility = View.GONE
            outer.e_custNo_ll.visibility = View.GONE
            // Unlike position 0, the number is cleared and made editable, so a prefilled mobile
            // number does not carry into DTH or landline entry.
            outer.e_number.setText("")
            outer.e_number.isEnabled = true
            when (outer.myPr.getInt("language_index", 1)) {
                1 -> outer.e_number.hint = outer.getString(R.string.hint_dth_id)
                2 -> outer.e_number.hint = outer.getString(R.string.Hhint_dth_id)
                else -> outer.e_number.hint = outer.getString(R.string.hint_dth_id)
            }

            // sp gets the DTH array and a listener that only stores pos1.
            outer.mobile = outer.resources.getStringArray(R.array.choose_your_dth)
            outer.sp.adapter = outer.MyArrayAdapter(outer, outer.mobile as Array<String>)
            outer.sp.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    outer.pos1 = position
                }

                override fun onNothingSelected(arg0: AdapterView<*>) {
                }
            }
        } else if (position == 2) {
            // Landline clears isDTH_PostPaid and is the only branch that shows the STD code and
            // customer-number inputs.
            outer.isDTH_PostPaid = false
            outer.prepost.visibility = View.GONE
            outer.e_stdcode.visibility = View.VISIBLE
            outer.e_custNo_ll.visibility = View.VISIBLE
            outer.e_number.setText("")
            outer.e_number.isEnabled = true
            when (outer.myPr.getInt("language_index", 1)) {
                1 -> outer.e_number.hint = outer.getString(R.string.hint_landline_amt)
                2 -> outer.e_number.hint = outer.getString(R.string.Hhint_landline_amt)
                else -> outer.e_number.hint = outer.getString(R.string.hint_landline_amt)
            }

            outer.mobile = outer.resources.getStringArray(R.array.landline)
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

    /**
     * An empty selection leaves pos_main and the form unchanged.
     */
    override fun onNothingSelected(arg0: AdapterView<*>) {
    }
}
