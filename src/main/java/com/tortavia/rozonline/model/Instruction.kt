/*
 * Wraps one lateinit instruction string; reading it before assignment throws.
 */
package com.tortavia.rozonline.model

class Instruction {
    lateinit var instructions: String
}
