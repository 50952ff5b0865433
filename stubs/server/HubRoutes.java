// Stand-in backend (see Backend): the endpoints of the hub and wallet: home, redemptions, coin history.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class HubRoutes {
    /** Coins per unit of money (1 Rs, or 1 US$ outside India) that home hands out as currencyCoins. */
    static final int currencyCoins = 1000;
    /** Days until a redemption is paid (its estimatedDate and "to be paid on" date). */
    static final int payoutDays = 7;
    /** The package names of the games' companion apps, which the game screens' banners open. */
    static final String guessWord = "com.example.guessword";
    static final String findDifference = "com.example.finddifference";
    static final String findObject = "com.example.findobject";
    static final String connectingDots = "com.example.connectingdots";
    static final String jigsawPuzzel = "com.example.jigsawpuzzle";

    /** The coin-history action types that CreditAdapter names as referral coins (new member joining, referral, today's task referral). */
    static final List<Integer> REFERRAL_ACTIONS = List.of(6, 10, 37);
    /** Those that it names as bonuses (sign-up, top rank, app install, active task, rating, leaderboard winning, visit, today's task). */
    static final List<Integer> BONUS_ACTIONS = List.of(7, 8, 9, 11, 12, 33, 34, 35, 36);
    /** redeemStatus / paytmStatus / joloStatus of a redemption that is not paid yet (Common.getStatus). */
    static final int PENDING = 1;
    /** accountType (Common.getAccountType: 3 "Regular"). */
    static final int ACCOUNT_TYPE = 3;

    private static int nextRedeemId = 1;

    private HubRoutes() {
    }

    static void register(Backend backend) {
        backend.route("POST", "v2/dashboard/home", request -> {
            Backend.User user = backend.requireUser(request.body);
            int bonus = earned(user, BONUS_ACTIONS), referral = earned(user, REFERRAL_ACTIONS), redeem = 0;
            JSONArray mine = user.data.optJSONArray("hub_redeems");
            for (int i = 0; mine != null && i < mine.length(); i++) redeem += mine.getJSONObject(i).getInt("coins");
            // balance: the coins of the user's own tasks, so that the wallet's total is the balance held
            return Backend.ok()
                    .put("balance", user.balance - bonus - referral + redeem)
                    .put("bonus", bonus).put("referral", referral).put("redeem", redeem)
                    .put("invalidBalance", 0).put("QuizEntryFee", 0)
                    .put("currencyCoins", currencyCoins)
                    .put("isRecharge", "IN".equals(user.country))
                    .put("guessWord", guessWord).put("findDifference", findDifference)
                    .put("findObject", findObject).put("connectingDots", connectingDots)
                    .put("jigsawPuzzel", jigsawPuzzel);
        });

        backend.route("POST", "v1/redeem/paytm", request -> {
            JSONObject b = request.body;
            JSONObject reply = redeem(backend, b, 1, b.optInt("points"), b.optInt("amount"), 1,
                    new JSONObject().put("paytmNumber", b.optString("paytmNumber")).put("paytmEmail", b.optString("paytmEmail")));
            return reply.getBoolean("status") ? reply.put("paytmStatus", PENDING) : reply;
        });

        backend.route("POST", "v1/redeem/bank", request -> {
            JSONObject b = request.body;
            return redeem(backend, b, 3, b.optInt("coins"), b.optInt("price"), 1, new JSONObject()
                    .put("beneficiaryNumber", b.optString("beneficiaryNumber"))
                    .put("beneficiaryName", b.optString("beneficiaryName"))
                    .put("beneficiaryAccount", b.optString("beneficiaryAccount"))
                    .put("beneficiaryIFSC", b.optString("beneficiaryIFSC")));
        });

        backend.route("POST", "v1/redeem/jolo", request -> {
            JSONObject b = request.body;
            JSONObject reply = redeem(backend, b, b.optInt("redeemType"), b.optInt("coins"), b.optInt("price"), 1, new JSONObject()
                    .put("operatorId", b.optString("operatorId")).put("service", b.optString("service"))
                    .put("std", b.optString("std")).put("ca", b.optString("ca")));
            return reply.getBoolean("status") ? reply.put("joloStatus", PENDING) : reply;
        });

        backend.route("POST", "v1/redeem/otherRedeem", request -> {
            JSONObject b = request.body;
            Backend.User user = backend.requireUser(b);
            return redeem(backend, b, b.optInt("typeOfGiftCard"), b.optInt("points"), b.optInt("amount"),
                    "IN".equals(user.country) ? 1 : 2, new JSONObject().put("service", b.optString("service")));
        });

        backend.route("POST", "v1/redeem/history", request -> {
            Backend.User user = backend.requireUser(request.body);
            JSONArray redeems = new JSONArray();
            JSONArray mine = user.data.optJSONArray("hub_redeems");
            for (int i = mine == null ? -1 : mine.length() - 1; i >= 0; i--) redeems.put(mine.getJSONObject(i));
            return Backend.ok().put("redeems", redeems);
        });

        backend.route("POST", "v1/redeem/check/status", request -> {
            Backend.User user = backend.requireUser(request.body);
            JSONArray mine = user.data.optJSONArray("hub_redeems");
            for (int i = 0; mine != null && i < mine.length(); i++) {
                JSONObject r = mine.getJSONObject(i);
                if (r.getInt("id") == request.body.optInt("redeemId") && r.getInt("redeemType") == request.body.optInt("redeemType")) {
                    String message = "Redemption " + r.getInt("id") + " of " + r.getInt("amount") + ": "
                            + status(r.getInt("redeemStatus")) + ", to be paid on " + r.getString("transactionDate").substring(0, 10);
                    return Backend.ok().put("message", message).put("messageHindi", message);
                }
            }
            return Backend.fail("No such redemption");
        });

        backend.route("POST", "v1/earnings/history", request -> {
            Backend.User user = backend.requireUser(request.body);
            JSONArray transactions = new JSONArray();
            List<JSONObject> all = user.transactions;
            for (int i = all.size() - 1; i >= 0; i--) {
                transactions.put(all.get(i));
            }
            return Backend.ok().put("transactions", transactions);
        });
    }

    /**
     * Takes the coins of a redemption and records it in the user's redeem history, or refuses it:
     * with goToVisit when the balance is short (the app then offers today's tasks), without when
     * nothing is asked.
     */
    private static JSONObject redeem(Backend backend, JSONObject body, int type, int coins, int amount, int currency,
                                     JSONObject details) throws Exception {
        Backend.User user = backend.requireUser(body);
        if (coins <= 0 || amount <= 0) {
            return Backend.fail("Choose an amount to redeem.").put("goToVisit", false);
        }
        if (coins > user.balance) {
            return Backend.fail("You have " + user.balance + " coins; this needs " + coins
                    + ". Complete today's tasks to earn more.").put("goToVisit", true);
        }
        user.balance -= coins;
        Date now = new Date();
        Date paidOn = new Date(now.getTime() + payoutDays * 24L * 3600 * 1000);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        JSONObject r = new JSONObject()
                .put("id", nextRedeemId++).put("redeemType", type)
                .put("paytmStatus", type == 1 ? PENDING : 0).put("currency", currency)
                .put("amount", amount).put("coins", coins)
                .put("redeemDate", time.format(now)).put("transactionDate", time.format(paidOn))
                .put("redeemStatus", PENDING).put("details", details);
        JSONArray mine = user.data.optJSONArray("hub_redeems");
        if (mine == null) {
            mine = new JSONArray();
            user.data.put("hub_redeems", mine);
        }
        mine.put(r);
        String estimatedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(paidOn);
        String message = "Your redemption of " + amount + " (" + coins + " coins) is " + status(PENDING)
                + ". Expected payment date: " + estimatedDate + ".";
        return Backend.ok().put("message", message).put("messageHindi", message)
                .put("estimatedDate", estimatedDate).put("redeemStatus", PENDING).put("accountType", ACCOUNT_TYPE);
    }

    /** The coins that the user earned under the given coin-history action types. */
    static int earned(Backend.User user, List<Integer> actionTypes) {
        int coins = 0;
        for (JSONObject t : user.transactions) if (actionTypes.contains(t.optInt("actionType"))) coins += t.optInt("coins");
        return coins;
    }

    /** The status words of the app's Common.getStatus. */
    private static String status(int code) {
        switch (code) {
            case 1: return "pending";
            case 2: return "success";
            case 3: return "failed";
            case 4: return "cancel";
            case 5: return "hold";
            case 6: return "verifying account & tasks completed";
            default: return "process";
        }
    }
}
