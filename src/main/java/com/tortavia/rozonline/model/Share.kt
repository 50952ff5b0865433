/*
 * Holds a status flag defaulting to false and two lateinit messages.
 */
package com.tortavia.rozonline.model

class Share {
    var status:Boolean = false
    lateinit var  message:String
    lateinit var messageHindi:String
}
