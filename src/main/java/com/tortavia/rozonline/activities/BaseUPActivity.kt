package com.tortavia.rozonline.activities

/**
 * The base of the withdrawal choosers (WithdrawalActivity, WithdrawalOtherActivity): the progress
 * dialog of BaseActivity, which is all that they use of it.
 */
abstract class BaseUPActivity : BaseActivity()
