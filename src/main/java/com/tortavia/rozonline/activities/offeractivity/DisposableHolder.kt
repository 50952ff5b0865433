package com.tortavia.rozonline.activities.offeractivity

/**
 * Holds the today-task screen for DisposableClickListener.
 */
internal class DisposableHolder(val taskActivity: TodayTaskActivity)
