/*
 * Holds the reply that SSHistoryActivity parses with Gson, and an absent status stays false, so it
 * is treated as failure.
 */
package vc.info.clk

import java.util.ArrayList

class ScreenShotModel {
    var status: Boolean = false

    var message: String? = null

    var messageHindi: String? = null

    var uploadScreenShots: ArrayList<UploadScreenShot>? = null

    inner class UploadScreenShot {
        var screenShotUrl: String? = null

    }
}
