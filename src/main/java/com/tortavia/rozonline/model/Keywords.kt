/*
 * Wraps one lateinit keyword string; reading it before assignment throws.
 */
package com.tortavia.rozonline.model

class Keywords {
    lateinit var keyword: String
}
