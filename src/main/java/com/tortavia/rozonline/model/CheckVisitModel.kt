/*
 * Holds a list of visit offers together with nullable counters, limits, flags and two message
 * strings. Every field starts as null, so readers must check for null before use. VisitOffer is an
 * inner class, so each of its instances carries a reference to an enclosing CheckVisitModel and
 * can only be created through one.
 */
package com.tortavia.rozonline.model

import java.util.ArrayList

class CheckVisitModel {
    var visitOffers: ArrayList<VisitOffer>? = null
    var currentGroup:Int? =null
    var googleLimit:Int?=null
    var facebookLimit:Int?=null
    var installPoint:Int?=null
    var waitTime:Int?=null
    var waitPoint:Int?=null
    var halfWaitPoint:Int?=null
    var daysPoint:Int?=null
    var showDialogue:Boolean?=null
    var isLastImpression:Boolean? = null
    var lastImpression:String? = null
    var isWatchVideo:Int?=null
    var isUpload:Boolean?=null
    var status:Boolean?=null
    var message: String? = null
    var messageHindi:String? =null

    inner class VisitOffer {
        var offerId: Int? = null
        var appName: String? = null
        var packageName: String? = null
        var visitCount: Int? = null
        var fbVisitCount: Int? = null
        var admobBanner: String? = null
        var admobInterstitial:String?=null
        var admobNative: String? = null
        var facebookBanner: String? = null
        var facebookInterstitial:String?=null
        var facebookNative: String? = null
        var watchedVideos:Int?=null
    }
}
