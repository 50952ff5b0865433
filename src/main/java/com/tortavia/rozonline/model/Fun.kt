/*
 * Holds a status, two integers, a FunList list and lateinit messages that throw if read unset.
 */
package com.tortavia.rozonline.model

import java.util.ArrayList

class Fun {

    var status:Boolean = false
    var countLimit = 0
    var intervalTime = 0
    lateinit var  message:String
    lateinit var messageHindi:String
    var videoOffers:ArrayList<FunList> = arrayListOf()
}
