// Stand-in backend (see Backend): the endpoints of the offers part 1: today's tasks, open, visit, share.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Today's tasks. The offers are this class's state: each pays its price once per user ("open").
 * A user has VISITS_PER_DAY visit slots and, once they are used, SHARES_PER_DAY share slots a
 * day; a slot opens INTERVAL_HOURS after the one used before it. The today-task bonus is given
 * once, after the user has completed a task. Per-user state is kept in user.data under offers1_*.
 */
final class OfferRoutes {
    static final int VISITS_PER_DAY = 2;
    static final int SHARES_PER_DAY = 1;
    static final int INTERVAL_HOURS = 4;
    static final int BONUS_COINS = 25;
    static final int OTHER_INSTALL_PRICE = 20;
    static final int OTHER_KEEP_PRICE = 2;
    static final int OTHER_KEEP_DAYS = 3;
    static final int VISIT_LIMIT = 3;

    private static final long HOUR = 3600_000L;

    /** The install-and-open offers of the list. */
    final List<JSONObject> offers = new ArrayList<>();
    /** Other advertised apps that pay when opened from the list once installed. */
    final List<String> otherApps = new ArrayList<>();

    private final Backend backend;

    private OfferRoutes(Backend backend) throws Exception {
        this.backend = backend;
        offers.add(offer(101, "com.example.offer.cricket", "Cricket Live", 50, 5, false,
                "Open the app and watch one match."));
        offers.add(offer(102, "com.example.offer.recipes", "Daily Recipes", 40, 4, true,
                "Search for Daily Recipes in the store, install it and open one recipe."));
        otherApps.add("com.example.other.news");
    }

    private JSONObject offer(int offerId, String packageName, String title, int price, int keepCoins,
                             boolean organic, String instruction) throws Exception {
        return new JSONObject().put("offerId", offerId).put("indexId", offerId - 100)
                .put("packageName", packageName).put("title", title)
                .put("icon", backend.address + "/icons/offer-" + offerId + ".png")
                .put("price", price).put("keepCoins", keepCoins).put("KeepInstallDays", 3)
                .put("groupId", 1).put("isActive", true).put("isAdDisplay", false).put("minVersion", 1)
                .put("isOrganic", organic).put("AppInstruction", instruction);
    }

    static void register(Backend backend) {
        OfferRoutes routes;
        try {
            routes = new OfferRoutes(backend);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        backend.route("POST", "v2/offer/all", routes::all);
        backend.route("POST", "v1/offer/open", routes::open);
        backend.route("POST", "v2/offer/open/other", routes::openOther);
        backend.route("POST", "v3/visit/check", routes::check);
        backend.route("POST", "v1/offer/share", routes::share);
        backend.route("POST", "v1/earnings/todayTaskBonus", routes::bonus);
    }

    // ---- per-user state ----

    private static JSONObject map(Backend.User user, String key) throws Exception {
        if (!user.data.has(key)) user.data.put(key, new JSONObject());
        return user.data.getJSONObject(key);
    }

    private static JSONArray list(Backend.User user, String key) throws Exception {
        if (!user.data.has(key)) user.data.put(key, new JSONArray());
        return user.data.getJSONArray(key);
    }

    /** The times (ms) of today's uses of a slot kind, and the last use of any day (or 0). */
    private static int usedToday(JSONArray times) throws Exception {
        String today = day(System.currentTimeMillis());
        int n = 0;
        for (int i = 0; i < times.length(); i++) if (day(times.getLong(i)).equals(today)) n++;
        return n;
    }

    private static long last(JSONArray times) throws Exception {
        long last = 0;
        for (int i = 0; i < times.length(); i++) last = Math.max(last, times.getLong(i));
        return last;
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    private static String stamp(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(time));
    }

    /** Whether a slot of this kind is open now: one left today and the interval since the last passed. */
    private static boolean slotOpen(JSONArray times, int perDay) throws Exception {
        return usedToday(times) < perDay && System.currentTimeMillis() >= last(times) + INTERVAL_HOURS * HOUR;
    }

    /** The last use as the app reads it; with none, one interval ago, so that the first slot is open. */
    private static String lastStamp(JSONArray times) throws Exception {
        long last = last(times);
        return stamp(last > 0 ? last : System.currentTimeMillis() - INTERVAL_HOURS * HOUR);
    }

    private static void taskDone(Backend.User user) throws Exception {
        user.data.put("offers1_tasks", user.data.optInt("offers1_tasks") + 1);
    }

    private Backend.User byRegId(JSONObject body) {
        return backend.users.get(body.optInt("regId", -1));
    }

    private JSONObject findOffer(int offerId) {
        for (JSONObject o : offers) if (o.optInt("offerId") == offerId) return o;
        return null;
    }

    // ---- endpoints ----

    /** getOffers: stores the reported install states and answers the user's list of today. */
    private JSONObject all(Backend.Request request) throws Exception {
        Backend.User user = backend.user(request.body);
        if (user == null) return Backend.fail("Please sign in again.");
        JSONObject installs = map(user, "offers1_installs");
        JSONObject claimed = map(user, "offers1_claimed");
        JSONArray seen = new JSONArray();
        JSONArray reported = request.body.optJSONArray("installUnInstall");
        for (int i = 0; reported != null && i < reported.length(); i++) {
            JSONObject r = reported.getJSONObject(i);
            installs.put(String.valueOf(r.getInt("offerId")), r.getInt("offerStatus"));
            seen.put(new JSONObject().put("offerId", r.getInt("offerId")));
        }
        JSONObject otherInstalls = map(user, "offers1_otherInstalls");
        JSONArray seenOther = new JSONArray();
        JSONArray reportedOther = request.body.optJSONArray("installUnInstallOther");
        for (int i = 0; reportedOther != null && i < reportedOther.length(); i++) {
            JSONObject r = reportedOther.getJSONObject(i);
            otherInstalls.put(r.getString("packageName"), r.getInt("offerStatus"));
            seenOther.put(new JSONObject().put("packageName", r.getString("packageName")));
        }
        String advertiseId = request.body.optString("advertiseId", "");
        String knownId = user.data.optString("offers1_advertiseId", "");
        boolean idChanged = !knownId.isEmpty() && !knownId.equals(advertiseId);
        user.data.put("offers1_advertiseId", advertiseId);

        JSONArray list = new JSONArray();
        for (JSONObject o : offers) {
            String id = String.valueOf(o.getInt("offerId"));
            boolean isOpen = claimed.has(id);
            JSONObject row = new JSONObject(o.toString());
            row.put("isOpen", isOpen);
            row.put("isInstall", isOpen || installs.optInt(id) == 1);
            row.put("isComplete", isOpen ? 1 : 0);
            list.put(row);
        }
        JSONArray others = new JSONArray();
        for (String p : otherApps) others.put(new JSONObject().put("packageName", p));

        JSONArray visits = list(user, "offers1_visits");
        JSONArray shares = list(user, "offers1_shares");
        JSONObject reply = Backend.ok();
        reply.put("availableVisit", VISITS_PER_DAY - usedToday(visits));
        reply.put("lastVisit", lastStamp(visits));
        reply.put("isVisit", slotOpen(visits, VISITS_PER_DAY));
        reply.put("availableShare", SHARES_PER_DAY - usedToday(shares));
        reply.put("lastShare", lastStamp(shares));
        reply.put("isShare", slotOpen(shares, SHARES_PER_DAY));
        reply.put("isAdvertiseIdChanged", idChanged);
        reply.put("isTodayTaskBonus", user.data.optInt("offers1_tasks") > 0 && !user.data.optBoolean("offers1_bonus"));
        // the app's own store page: appUrl ends in "?id=", as the app's own store links expect
        String appUrl = backend.settings.optString("appUrl") + "com.tortavia.rozonline";
        reply.put("appShareTitleEng", "Earn coins every day");
        reply.put("appShareTitleHindi", "हर दिन सिक्के कमाएँ");
        reply.put("appShareCaptionEng", "Share the app in three WhatsApp groups and earn coins.");
        reply.put("appShareCaptionHindi", "ऐप को तीन व्हाट्सएप ग्रुप में शेयर करें और सिक्के कमाएँ।");
        reply.put("appShareDescriptionEng", "Join me and earn coins every day: " + user.referralCode);
        reply.put("appShareDescriptionHindi", "मेरे साथ जुड़ें और हर दिन सिक्के कमाएँ: " + user.referralCode);
        reply.put("appShareAppUrl", appUrl);
        reply.put("appShareImageUrl", backend.address + "/icons/share.png");
        reply.put("installUnInstall", seen);
        reply.put("installUnInstallOther", seenOther);
        reply.put("offers", list);
        reply.put("delayHour", INTERVAL_HOURS);
        reply.put("adAppInstall", others);
        reply.put("otherInstallPrice", OTHER_INSTALL_PRICE);
        reply.put("otherKeepPrice", OTHER_KEEP_PRICE);
        reply.put("KeepInstallDays", OTHER_KEEP_DAYS);
        reply.put("message", "No task for today. Please come back later.");
        reply.put("messageHindi", "आज कोई कार्य नहीं है। कृपया बाद में आएँ।");
        return reply;
    }

    /** open: an offer's coins, once per user. */
    private JSONObject open(Backend.Request request) throws Exception {
        Backend.User user = backend.user(request.body);
        if (user == null) return Backend.fail("Please sign in again.");
        int offerId = request.body.optInt("offerId");
        JSONObject offer = findOffer(offerId);
        if (offer == null) return Backend.fail("This offer has ended.");
        JSONObject claimed = map(user, "offers1_claimed");
        if (claimed.has(String.valueOf(offerId))) return Backend.fail("You already got the coins of this offer.");
        int price = offer.getInt("price");
        claimed.put(String.valueOf(offerId), System.currentTimeMillis());
        backend.addCoins(user, price, 1);
        taskDone(user);
        return Backend.ok().put("offerId", offerId).put("offerPoint", price);
    }

    /** openother: an advertised other app's coins, once per user and app. */
    private JSONObject openOther(Backend.Request request) throws Exception {
        Backend.User user = backend.user(request.body);
        if (user == null) return Backend.fail("Please sign in again.");
        String packageName = request.body.optString("packageName");
        if (!otherApps.contains(packageName)) return Backend.fail("This app is not an offer.");
        JSONObject claimed = map(user, "offers1_otherClaimed");
        if (claimed.has(packageName)) return Backend.fail("You already got the coins of this app.");
        claimed.put(packageName, System.currentTimeMillis());
        backend.addCoins(user, OTHER_INSTALL_PRICE, 9);
        taskDone(user);
        return Backend.ok().put("packageName", packageName).put("offerPoint", OTHER_INSTALL_PRICE);
    }

    /**
     * check: when a visit slot is open, uses it and hands out the partner apps to visit (the
     * visit itself is counted by the partner app); otherwise says when the next one opens.
     */
    private JSONObject check(Backend.Request request) throws Exception {
        Backend.User user = backend.user(request.body);
        if (user == null) return Backend.fail("Please sign in again.").put("showDialogue", true).put("isLastImpression", false);
        JSONArray visits = list(user, "offers1_visits");
        if (usedToday(visits) >= VISITS_PER_DAY) {
            return Backend.fail("You used all visits of today. Please come back tomorrow.")
                    .put("messageHindi", "आपने आज की सभी विज़िट कर लीं। कृपया कल आएँ।")
                    .put("showDialogue", true).put("isLastImpression", false);
        }
        long next = last(visits) + INTERVAL_HOURS * HOUR;
        if (System.currentTimeMillis() < next) {
            // the app shows the time left until lastImpression + 1 hour
            return Backend.fail("Your next visit opens in xxx.")
                    .put("messageHindi", "आपकी अगली विज़िट xxx में खुलेगी।")
                    .put("showDialogue", true).put("isLastImpression", true)
                    .put("lastImpression", stamp(next - HOUR));
        }
        visits.put(System.currentTimeMillis());
        taskDone(user);
        JSONArray visitOffers = new JSONArray();
        for (JSONObject o : offers) {
            visitOffers.put(new JSONObject().put("offerId", o.getInt("offerId"))
                    .put("appName", o.getString("title")).put("packageName", o.getString("packageName"))
                    .put("visitCount", 0).put("fbVisitCount", 0).put("watchedVideos", 0)
                    .put("admobBanner", "").put("admobInterstitial", "").put("admobNative", "")
                    .put("facebookBanner", "").put("facebookInterstitial", "").put("facebookNative", ""));
        }
        return Backend.ok().put("visitOffers", visitOffers).put("googleLimit", VISIT_LIMIT)
                .put("facebookLimit", VISIT_LIMIT).put("installPoint", 10).put("waitTime", 60)
                .put("waitPoint", 5).put("halfWaitPoint", 2).put("daysPoint", 3).put("isUpload", false)
                .put("currentGroup", 1).put("isWatchVideo", 0);
    }

    /** share: the share task's coins when a share slot is open. */
    private JSONObject share(Backend.Request request) throws Exception {
        Backend.User user = byRegId(request.body);
        if (user == null) return Backend.fail("Please sign in again.");
        JSONArray shares = list(user, "offers1_shares");
        if (!slotOpen(shares, SHARES_PER_DAY)) {
            return Backend.fail("The share task is not open now. Please come back later.")
                    .put("messageHindi", "शेयर कार्य अभी खुला नहीं है। कृपया बाद में आएँ।");
        }
        shares.put(System.currentTimeMillis());
        int coins = backend.settings.optInt("share_coin", 10);
        backend.addCoins(user, coins, 15);
        taskDone(user);
        return Backend.ok().put("message", coins + " coins added for sharing.")
                .put("messageHindi", "शेयर करने के लिए " + coins + " सिक्के जोड़े गए।");
    }

    /** todayTaskBonus: given once, after at least one completed task. */
    private JSONObject bonus(Backend.Request request) throws Exception {
        Backend.User user = byRegId(request.body);
        if (user == null) return Backend.fail("Please sign in again.");
        if (user.data.optBoolean("offers1_bonus")) return Backend.fail("You already got today's task bonus.");
        if (user.data.optInt("offers1_tasks") == 0) return Backend.fail("Complete a task first to get the bonus.");
        user.data.put("offers1_bonus", true);
        backend.addCoins(user, BONUS_COINS, 36);
        return Backend.ok().put("message", BONUS_COINS + " bonus coins added.")
                .put("messageHindi", BONUS_COINS + " बोनस सिक्के जोड़े गए।");
    }
}
