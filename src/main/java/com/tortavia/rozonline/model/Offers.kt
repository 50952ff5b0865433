package com.tortavia.rozonline.model

/**
 * One row of today's task list: an install offer (type 1), a visit slot (2), another installed
 * app (3) or a share slot (4).
 */
class Offers {
    var offerId: Int = 0
    var indexId: Int = 0
    var title: String? = null
    var packageName: String? = null
    var icon: String? = null
    var price: Int = 0
    var keepCoins: Int = 0
    var keepInstallDays: Int = 0
    var groupId: Int = 0
    var active: Boolean = false
    var adDisplay: Boolean = false
    var minVersion: Int = 0
    var install: Boolean = false
    var open: Boolean = false
    var complete: Int = 0
    var delayHour: Int = 0
    var type: Int = 0
    var visitNotAllow: Int = 0
    var visitDialogAllow: Int = 0
    var time: String? = null
    var organic: Boolean = false
    val isOrganic: Boolean get() = organic
    var appInstruction: String? = null
    var curretVersion: Int = 0
    var date: String? = null
    var indexcheck: Int = 0
}
