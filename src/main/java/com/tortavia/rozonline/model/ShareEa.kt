/*
 * Holds flags, an interval, messages and ShareEaList tasks. lastInterval starts as a fixed
 * timestamp-shaped string and is never null.
 */
package com.tortavia.rozonline.model

import java.util.ArrayList

class ShareEa {
        var isDayComplete = false
        var status = false
        var lastInterval:String = "0001-01-01T00:00:00"
        var intervalTime:Int = 0
        lateinit var  message:String
        lateinit var messageHindi:String
        var premiumAppTasks:ArrayList<ShareEaList> = arrayListOf()
    }
