/*
 * One task entry with ids, a screen type, complete and current flags, and lateinit title,
 * titleHindi, icon and package strings.
 */
package com.tortavia.rozonline.model

class ShareEaList {
    var taskId = 0
    var appId = 0
    var screenType = 0
    lateinit var  title:String
    lateinit var  titleHindi:String
    lateinit var icon:String
    var isComplete = false
    var isCurrent = false
    lateinit var  packageName:String
}
