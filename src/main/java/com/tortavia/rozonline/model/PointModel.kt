/*
 * Holds a nullable status, messages and last-impression fields, all starting as null.
 */
package com.tortavia.rozonline.model

class PointModel {
    var status: Boolean?=null
    var message: String?=null
    var messageHindi:String?=null
    var isLastImpression:Boolean? = null
    var lastImpression:String? = null
}
