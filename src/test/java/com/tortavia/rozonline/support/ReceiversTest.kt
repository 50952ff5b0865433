/*
 * Drives the app's broadcast receivers and checks what they leave in prefs and in the app table
 * read through SQLitehalper. The referrer goes out as a real broadcast, and the main looper is
 * idled so the receiver has run before the asserts. Package added and removed intents are passed
 * straight to IAppsRecv. installed() first registers the package and its installer with the
 * package manager, because the receiver's outcome depends on the installer and on the last_timing
 * pref.
 */
package com.tortavia.rozonline.support

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper

import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.database.SQLitehalper
import com.tortavia.rozonline.reciever.IAppsRecv
import com.tortavia.rozonline.utils.Common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The manifest's receivers: the install referrer and the offer apps' install and removal. */
@RunWith(RobolectricTestRunner::class)
class ReceiversTest : AppTest() {

    private fun referrer(value: String) {
        context.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", value))
        // Idling the main looper delivers the pending broadcast before the assertions read prefs.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Robolectric hands a manifest receiver only intents without data, so package intents go to it directly. */
    private fun packageIntent(action: String, pkg: String) = IAppsRecv().onReceive(context, Intent(action, Uri.parse("package:$pkg")))

    private fun installed(pkg: String, installer: String?) {
        // Registering the package and its installer lets the receiver read, through the package
        // manager, who installed it.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = pkg })
        context.packageManager.setInstallerPackageName(pkg, installer)
        packageIntent(Intent.ACTION_PACKAGE_ADDED, pkg)
    }

    /**
     * Returns the row for the package from Common.table_name as a map from column name to value.
     */
    private fun row(pkg: String): Map<String, String?> = SQLitehalper(context).getAppRecordbypackagename(Common.table_name, pkg)

    @Test
    fun referrerFillsTheReferralCode() {
        // "dtRZ%201001" is stored as "RZ 1001": the leading "dt" is dropped and %20 becomes a
        // space. A referrer without that form clears the stored code to null.
        referrer("dtRZ%201001")
        assertEquals("RZ 1001", prefs.getString("rearral_done", null))
        referrer("utm_source=google-play")
        assertNull(prefs.getString("rearral_done", null))
    }

    @Test
    fun offerAppInstallAndRemovalUpdateItsRow() {
        SQLitehalper(context).addData(7, 0, "com.example.offer", 1, 1, 1)
        // The row exists before the install; an install from com.android.vending sets ispackage to
        // "yes", install_status to 1 and isUninstall to 0.
        installed("com.example.offer", "com.android.vending")
        assertEquals(listOf("yes", "1", "0"), row("com.example.offer").let { listOf(it["ispackage"], it["install_status"], it["isUninstall"]) })

        // Removal flips the row to install_status 0 and isUninstall 1.
        packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.example.offer")
        assertEquals(listOf("0", "1"), row("com.example.offer").let { listOf(it["install_status"], it["isUninstall"]) })
    }

    @Test
    fun otherInstallsCountOnlyFromPlayInsideTheWindow() {
        // last_timing is one minute ago, but the installer is not Play, so the install is recorded
        // with ispackage "no".
        prefs.edit().putLong("last_timing", System.currentTimeMillis() - 60_000).commit()
        installed("com.example.sideloaded", "com.example.store")
        assertEquals("no", row("com.example.sideloaded")["ispackage"])

        // From Play, but last_timing is 700,000 ms (about 11.7 minutes) ago, which is outside the
        // window, so it is still "no".
        prefs.edit().putLong("last_timing", System.currentTimeMillis() - 700_000).commit()
        installed("com.example.late", "com.android.vending")
        assertEquals("no", row("com.example.late")["ispackage"])

        // Inside the window and from Play, the install counts with install_status 1, and
        // last_timing is reset to 0.
        prefs.edit().putLong("last_timing", System.currentTimeMillis() - 60_000).commit()
        installed("com.example.other", "com.android.vending")
        assertEquals("1", row("com.example.other")["install_status"])
        assertEquals(0L, prefs.getLong("last_timing", -1))
    }
}
