package com.tortavia.rozonline.activities.plyr

import android.content.Context

/**
 * The player's settings, read as `config` from any context.
 */
val Context.config: Config get() = Config.newInstance(applicationContext)
