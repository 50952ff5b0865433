/*
 * One entry with a daily flag, a view count and lateinit strings, which throw if read unset.
 */
package com.tortavia.rozonline.model

class FunList {
    var isDailyCount:Boolean = false
    lateinit var  title:String
    lateinit var icon:String
    var viewCount = 0
    lateinit var  packageName:String
    lateinit var  lastInterval:String
}
