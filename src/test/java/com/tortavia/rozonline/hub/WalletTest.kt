/*
 * Walks the wallet flows: from the hub menu to the wallet, through the withdrawal choosers to each
 * redemption form, and back. Most tests give a signed-in user coins on the backend, start a
 * screen, click through, and read the message dialog that each step raises. A redemption then
 * shows up in the user's hub_redeems array and in the backend balance. Helpers check that each
 * click started the expected activity before starting it, and capture the dialog text that follows
 * a click. Other tests set preferences directly to check the wallet's arithmetic and its
 * per-country rows.
 */
package com.tortavia.rozonline.hub

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner

import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.AmazonActivity
import com.tortavia.rozonline.activities.BnkDetailsActivity
import com.tortavia.rozonline.activities.DashboardActivity
import com.tortavia.rozonline.activities.MainActivity
import com.tortavia.rozonline.activities.PetmActivity
import com.tortavia.rozonline.activities.RechargeActivity
import com.tortavia.rozonline.activities.WithdrawalActivity
import com.tortavia.rozonline.activities.WithdrawalOtherActivity
import com.tortavia.rozonline.activities.offeractivity.TodayTaskActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import server.Backend

/** The wallet: the balance, the withdrawal choosers and the redemptions. */
@RunWith(RobolectricTestRunner::class)
class WalletTest : AppTest() {

    private fun user(coins: Int, country: String = "IN"): Backend.User {
        // Each test user signs in with the given country and then has the given coins credited on
        // the backend.
        val user = signIn(country = country)
        synchronized(backend) { backend.addCoins(user, coins, 14) }
        return user
    }

    /** The text of the next message dialog shown after the click. */
    private fun dialogAfter(click: () -> Unit): String {
        // Remembering the dialog shown before the click lets the wait tell a new dialog from an
        // older one still on record. Only a dialog with a txt view counts.
        val before = latestDialog()
        click()
        waitFor { latestDialog().let { it !== before && it?.findViewById<TextView>(R.id.txt) != null } }
        return latestDialog()!!.findViewById<TextView>(R.id.txt).text.toString()
    }

    private fun <T : Activity> next(type: Class<T>): T {
        val intent = nextStarted()!!
        // The test fails at once if the last started intent targets another class. Otherwise that
        // activity is started with the same intent, so its extras carry over.
        assertEquals(type.name, intent.component!!.className)
        return start(type, intent)
    }

    /**
     * optJSONArray gives null while the user has made no redemption, which tests use to show that
     * a refusal saved nothing.
     */
    private fun redeems(user: Backend.User) = synchronized(backend) { user.data.optJSONArray("hub_redeems") }

    /** The hub, once home has answered with [redeem], and the wallet that its menu opens. */
    private fun hubAndWallet(redeem: Int): Pair<MainActivity, DashboardActivity> {
        val main = start(MainActivity::class.java)
        // The hub stores referral and redeem from the home reply. Waiting on both makes sure the
        // reply with the expected redeemed total is stored before the wallet opens.
        waitFor { prefs.getInt("referral", 0) > 0 && prefs.getInt("redeem", -1) == redeem }
        val menu = main.findViewById<LinearLayout>(R.id.menu)
        (0 until menu.childCount).map { menu.getChildAt(it) as Button }.first { it.text == "My wallet" }.performClick()
        return main to next(DashboardActivity::class.java)
    }

    /** The wallet's tiles: own, referral, bonus, withdrawn, and the total. */
    private fun tiles(wallet: DashboardActivity) = listOf(R.id.self_balance, R.id.referral_balance, R.id.bonus_balance,
        R.id.withdraw_balance, R.id.mybalance).map { wallet.findViewById<TextView>(it).text.toString() }

    @Test
    fun newUserRedeemsToWalletFromTheHub() {
        val user = user(12000)
        synchronized(backend) {
            // Per the expected tiles, these credits land in the referral tile (300) and the bonus
            // tile (200).
            backend.addCoins(user, 300, 10)
            backend.addCoins(user, 200, 7)
        }
        val wallet = hubAndWallet(0).second
        // The total adds the own, referral and bonus coins and subtracts what was withdrawn: 12000
        // + 300 + 200 - 0 = 12500.
        assertEquals(listOf("12000 coins", "300 coins", "200 coins", "0 coins", "12500 coins"), tiles(wallet))
        wallet.findViewById<View>(R.id.layout_ridem_petm).performClick()
        val withdrawal = next(WithdrawalActivity::class.java)
        // The third option of the first withdrawal section opens a redemption form for 10. The
        // dialog then confirms it costs 10000 coins.
        withdrawal.findViewById<View>(R.id.petm_text_three).performClick()
        val petm = next(PetmActivity::class.java)
        val message = dialogAfter { petm.findViewById<Button>(R.id.petm_button).performClick() }
        assertTrue(message, message.contains("10000 coins") && message.contains("pending"))
        // The backend keeps 12000 + 300 + 200 - 10000 = 2500.
        assertEquals(2500, user.balance)
        val r = redeems(user).getJSONObject(0)
        assertEquals(listOf(1, 10, 10000, 1), listOf(r.getInt("redeemType"), r.getInt("amount"), r.getInt("coins"), r.getInt("redeemStatus")))

        // back on the hub: its wallet line and the wallet's total are the balance held
        val (main, after) = hubAndWallet(10000)
        assertEquals("Wallet: 2500 coins", main.findViewById<TextView>(R.id.balance).text.toString())
        // The withdrawn tile shows 10000 and the total falls to 2500, the same as the backend
        // balance.
        assertEquals(listOf("12000 coins", "300 coins", "200 coins", "10000 coins", "2500 coins"), tiles(after))
    }

    @Test
    fun walletSumsTheBalancesAndShowsTheRowOfTheCountry() {
        signIn()
        // With these values the total is 500 + 100 + 50 - 200 - 50 = 400. The quiz entry fee is
        // subtracted along with the redeemed coins, and invalidBalance is zero.
        prefs.edit().putInt("balance", 500).putInt("bonus", 100).putInt("referral", 50)
            .putInt("invalidBalance", 0).putInt("redeem", 200).putInt("QuizEntryFee", 50).putInt("currencyCoins", 1000).commit()
        val india = start(DashboardActivity::class.java)
        assertEquals("400 coins", india.findViewById<TextView>(R.id.mybalance).text.toString())
        assertEquals("200 coins", india.findViewById<TextView>(R.id.withdraw_balance).text.toString())
        // The signed-in default country shows the first row of redemption tiles and a rate in
        // rupees. Changing the country to US switches to the second row and USD.
        assertEquals(View.VISIBLE, india.findViewById<View>(R.id.ci_ridem_raw1).visibility)
        assertEquals(View.GONE, india.findViewById<View>(R.id.ci_ridem_raw2).visibility)
        assertEquals("1000 coins = 1 Rs", india.findViewById<TextView>(R.id.text_coinsss).text.toString())

        prefs.edit().putString("country", "US").commit()
        val elsewhere = start(DashboardActivity::class.java)
        assertEquals(View.GONE, elsewhere.findViewById<View>(R.id.ci_ridem_raw1).visibility)
        assertEquals(View.VISIBLE, elsewhere.findViewById<View>(R.id.ci_ridem_raw2).visibility)
        assertEquals("1000 coins = 1 USD", elsewhere.findViewById<TextView>(R.id.text_coinsss).text.toString())
        // The PayPal tile's later listener wins: it opens the other chooser directly.
        elsewhere.findViewById<View>(R.id.layout_ridem_paypal).performClick()
        assertEquals(1, next(WithdrawalOtherActivity::class.java).intent.getIntExtra("type", 0))
    }

    @Test
    fun mobileRechargeOpensOnlyWhenTheBackendOffersIt() {
        signIn()
        // Set directly here, isRecharge alone decides whether the mobile tile shows a refusal or
        // opens the recharge screen.
        prefs.edit().putBoolean("isRecharge", false).commit()
        val wallet = start(DashboardActivity::class.java)
        val message = dialogAfter { wallet.findViewById<View>(R.id.layout_ridem_mobile).performClick() }
        assertTrue(message.startsWith("Recharge option is unavailable"))
        prefs.edit().putBoolean("isRecharge", true).commit()
        wallet.findViewById<View>(R.id.layout_ridem_mobile).performClick()
        next(RechargeActivity::class.java)
    }

    @Test
    fun redemptionOverTheBalanceIsRefusedAndOffersTodaysTasks() {
        val user = user(3000)
        // The form reads its amount from the rs extra. A redemption of 5 costs 5000 coins, which
        // is more than the 3000 held.
        val petm = start(PetmActivity::class.java, Intent(context, PetmActivity::class.java).putExtra("rs", 5))
        val message = dialogAfter { petm.findViewById<Button>(R.id.petm_button).performClick() }
        assertTrue(message, message.contains("3000") && message.contains("5000"))
        assertEquals(3000, user.balance)
        // The refusal leaves both the balance and the redemption list untouched, and its okay
        // button sends the user to today's tasks.
        assertEquals(null, redeems(user))
        latestDialog()!!.findViewById<TextView>(R.id.txt_okay).performClick()
        assertEquals(TodayTaskActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun bankTransferNeedsAllFourFields() {
        // 1200000 coins cover the transfer of 1000, which costs 1000000 coins and leaves 200000.
        val user = user(1200000)
        // Type 4 shows the bank section of the chooser and hides the other section.
        val withdrawal = start(WithdrawalActivity::class.java, Intent(context, WithdrawalActivity::class.java).putExtra("type", 4))
        assertEquals(View.VISIBLE, withdrawal.findViewById<View>(R.id.bnk_section_layout).visibility)
        assertEquals(View.GONE, withdrawal.findViewById<View>(R.id.petm_section_layout).visibility)
        withdrawal.findViewById<View>(R.id.bnk_text_one).performClick()
        val bank = next(BnkDetailsActivity::class.java)
        // The first bank option opens the form with the amount 1000 already filled in.
        assertEquals("1000", bank.findViewById<EditText>(R.id.bnk_amount).text.toString())
        bank.findViewById<EditText>(R.id.bnk_benefiname).setText("A Kumar")
        bank.findViewById<EditText>(R.id.bnk_mobilenum).setText("9000000001")
        bank.findViewById<EditText>(R.id.bnk_accno).setText("12345678")
        // An IFSC made only of spaces counts as empty, so the form is refused with the
        // bank-details hint and nothing is saved.
        bank.findViewById<EditText>(R.id.bnk_ifsc).setText("  ")
        val refusal = dialogAfter { bank.findViewById<Button>(R.id.bnk_button).performClick() }
        assertEquals(context.getString(R.string.Hint_alertbnk_details), refusal)
        assertEquals(null, redeems(user))
        bank.findViewById<EditText>(R.id.bnk_ifsc).setText("ABCD0001234")
        val message = dialogAfter { bank.findViewById<Button>(R.id.bnk_button).performClick() }
        assertTrue(message, message.contains("pending"))
        val r = redeems(user).getJSONObject(0)
        assertEquals(listOf(3, 1000, 1000000), listOf(r.getInt("redeemType"), r.getInt("amount"), r.getInt("coins")))
        assertEquals("ABCD0001234", r.getJSONObject("details").getString("beneficiaryIFSC"))
        assertEquals(200000, user.balance)
    }

    @Test
    fun prepaidRechargeOfTheStoredNumber() {
        val user = user(30000)
        val recharge = start(RechargeActivity::class.java)
        val number = recharge.findViewById<EditText>(R.id.e_number)
        // The number is filled in after the screen starts, from the user's stored mobile number,
        // and is then locked against editing.
        waitFor { number.text.toString() == user.mobileNumber }
        assertTrue(!number.isEnabled)
        val operator = recharge.findViewById<AppCompatSpinner>(R.id.spin_select)
        val amount = recharge.findViewById<EditText>(R.id.e_amount)
        amount.setText("20")
        val noOperator = dialogAfter { recharge.findViewById<Button>(R.id.rechage_button).performClick() }
        assertEquals(context.getString(R.string.Hint_alert_choose_provider), noOperator)
        // The selection reaches the activity's listener later, so the test waits for pos1 to
        // match. As asserted below, item 2 is sent as operatorId AT.
        operator.setSelection(2)
        waitFor { recharge.pos1 == 2 }
        amount.setText("5")
        // 5 is under the minimum recharge, and the refusal names 10.
        val tooLittle = dialogAfter { recharge.findViewById<Button>(R.id.rechage_button).performClick() }
        assertTrue(tooLittle, tooLittle.contains("10"))
        amount.setText("20")
        val message = dialogAfter { recharge.findViewById<Button>(R.id.rechage_button).performClick() }
        // A recharge of 20 costs 20000 coins, leaving 10000 of the 30000.
        assertTrue(message, message.contains("20000 coins"))
        val r = redeems(user).getJSONObject(0)
        assertEquals(4, r.getInt("redeemType"))
        assertEquals("AT", r.getJSONObject("details").getString("operatorId"))
        assertEquals(user.mobileNumber, r.getJSONObject("details").getString("service"))
        assertEquals(10000, user.balance)
    }

    @Test
    fun giftCardRedemptionOutsideIndia() {
        val user = user(30000, country = "US")
        // currencyCoins 1000 is the coins-per-unit rate that the gift-card form uses.
        prefs.edit().putInt("currencyCoins", 1000).commit()
        // Type 2 shows the gift-card section and hides the other section.
        val chooser = start(WithdrawalOtherActivity::class.java, Intent(context, WithdrawalOtherActivity::class.java).putExtra("type", 2))
        assertEquals(View.VISIBLE, chooser.findViewById<View>(R.id.amazone_section_layout).visibility)
        assertEquals(View.GONE, chooser.findViewById<View>(R.id.paypal_section_layout).visibility)
        chooser.findViewById<View>(R.id.amazone_text_four).performClick()
        val card = next(AmazonActivity::class.java)
        // The fourth option carries 25 in rs. At 1000 coins a unit that costs 25000, leaving 5000
        // of the 30000.
        assertEquals(25, card.intent.getIntExtra("rs", 0))
        val message = dialogAfter { card.findViewById<Button>(R.id.amazon_button).performClick() }
        assertTrue(message, message.contains("25000 coins"))
        val r = redeems(user).getJSONObject(0)
        assertEquals(listOf(8, 2, 25), listOf(r.getInt("redeemType"), r.getInt("currency"), r.getInt("amount")))
        assertEquals(5000, user.balance)
    }
}
