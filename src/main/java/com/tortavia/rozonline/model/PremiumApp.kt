/*
 * Describes one app with integer ids and a group, lateinit text fields and two lists.
 */
package com.tortavia.rozonline.model

import java.util.ArrayList

class PremiumApp {
    var appId:Int=0
    var type:Int=0
    lateinit var title:String
    lateinit var icon:String
    lateinit var appUrl:String
    lateinit var packageName:String
    lateinit var description:String
    lateinit var instruction:String
    lateinit var keyword:String
    var group:Int = 0
    var isActive = false
    /**
     * Both lists start empty rather than null, so callers can append without a null check.
     */
    var instructionList:ArrayList<Instruction> = arrayListOf()
    var keywordList:ArrayList<Keywords> = arrayListOf()
}
