// Stand-in backend (see Backend): the endpoints of the offers part 2: watch, active tasks, reviews, 30-day offers, rate us.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Per-user state, in user.data:
 * offers2_videoViews {package: {day, viewCount, last}} (a partner app's views, see videoViewed),
 * offers2_installed {package: installDate}, offers2_bonus {package: day of the last collection},
 * offers2_reviews {offerId: {file, bytes, date}}, offers2_thirty {offerId: {start, done[30]}},
 * offers2_rateUs [types claimed].
 */
public final class OfferRoutesTwo {
    /** Sentinel of a video app that is not locked (VideoFunAdapter reads it). */
    static final String NO_INTERVAL = "0001-01-01T00:00:00";
    /** Views a partner video app pays for per day, and the minutes it stays locked after a view. */
    static final int COUNT_LIMIT = 10;
    static final int INTERVAL_MINUTES = 30;

    /** Partner video apps: title, package. */
    static final String[][] VIDEO_APPS = {
            {"Short Clips", "com.example.partner.clips"},
            {"Daily Status Videos", "com.example.partner.status"},
    };

    /** Install offers: offerId, title, package, coins a day, days to keep, suggested review. */
    static final Object[][] INSTALL_OFFERS = {
            {101, "Word Quiz", "com.example.offer.wordquiz", 10, 7, "Nice quiz app, the levels get harder step by step."},
            {102, "Cricket Scores", "com.example.offer.scores", 15, 10, "Fast live scores and clear match pages."},
    };

    /** Installed apps of other advertisers: package, coins a day, days to keep. */
    static final Object[][] OTHER_APPS = {
            {"com.example.other.notes", 5, 5},
    };

    /** 30-day offers: offerId, title, package, coins a day. */
    static final Object[][] THIRTY_DAY_OFFERS = {
            {201, "Word Quiz", "com.example.offer.wordquiz", 5},
            {202, "Recipe Book", "com.example.offer.recipes", 5},
    };

    /** Coins of rateUs by type: 1 rate the app, 2 Telegram, 3 YouTube, 4 Instagram. */
    static final int[] RATE_US_COINS = {0, 1000, 100, 100, 100};

    private OfferRoutesTwo() {
    }

    static void register(Backend backend) {
        backend.route("POST", "v1/dpStatus/video/offer", request -> videoOffer(backend, backend.requireUser(request.body)));
        backend.route("POST", "v2/offer/install", request -> install(backend, backend.requireUser(request.body)));
        backend.route("POST", "v2/offer/complete/bonus", request -> bonus(backend, backend.requireUser(request.body),
                request.body.optString("packageName"), request.body.optBoolean("isOther")));
        backend.route("POST", "v2/offer/review", request -> review(backend.requireUser(request.body),
                request.body.optString("offerId")));
        backend.route("POST", "v1/upload/review", request -> upload(backend, request));
        backend.route("POST", "v1/offerNew/all", request -> thirtyDayOffers(backend, backend.requireUser(request.body)));
        backend.route("POST", "v1/offerNew/thirtyDay", request -> thirtyDay(backend.requireUser(request.body),
                request.body.optInt("offerId"), false, backend));
        backend.route("POST", "v1/offerNew/thirtyDay/coins", request -> thirtyDay(backend.requireUser(request.body),
                request.body.optInt("offerId"), true, backend));
        backend.route("POST", "v1/earnings/rateUs", request -> rateUs(backend, backend.requireUser(request.body),
                request.body.optInt("type")));
    }

    // ---- watch and earn ----

    /**
     * Records one view of a partner video app by the user (what the partner app reports once its
     * video has been watched): the app is locked for INTERVAL_MINUTES from now.
     */
    public static synchronized void videoViewed(Backend.User user, String packageName) throws Exception {
        JSONObject views = child(user.data, "offers2_videoViews");
        JSONObject v = views.optJSONObject(packageName);
        if (v == null || !today().equals(v.optString("day"))) {
            v = new JSONObject().put("day", today()).put("viewCount", 0);
        }
        v.put("viewCount", v.getInt("viewCount") + 1);
        v.put("last", System.currentTimeMillis());
        views.put(packageName, v);
    }

    private static JSONObject videoOffer(Backend backend, Backend.User user) throws Exception {
        JSONObject views = child(user.data, "offers2_videoViews");
        JSONArray offers = new JSONArray();
        for (String[] app : VIDEO_APPS) {
            JSONObject v = views.optJSONObject(app[1]);
            int count = v != null && today().equals(v.optString("day")) ? v.getInt("viewCount") : 0;
            long last = v != null ? v.optLong("last") : 0;
            boolean locked = System.currentTimeMillis() - last < TimeUnit.MINUTES.toMillis(INTERVAL_MINUTES);
            offers.put(new JSONObject()
                    .put("isDailyCount", count < COUNT_LIMIT)
                    .put("title", app[0])
                    .put("icon", icon(backend, app[1]))
                    .put("viewCount", count)
                    .put("packageName", app[1])
                    .put("lastInterval", locked ? stamp(last) : NO_INTERVAL));
        }
        return Backend.ok().put("countLimit", COUNT_LIMIT).put("intervalTime", INTERVAL_MINUTES)
                .put("videoOffers", offers);
    }

    // ---- active tasks and their daily bonus ----

    private static JSONObject install(Backend backend, Backend.User user) throws Exception {
        JSONArray main = new JSONArray();
        for (Object[] o : INSTALL_OFFERS) {
            String pkg = (String) o[2];
            main.put(installEntry(user, pkg, (Integer) o[3], (Integer) o[4])
                    .put("title", o[1]).put("icon", icon(backend, pkg)).put("offerId", o[0])
                    .put("reviewGiven", child(user.data, "offers2_reviews").has(String.valueOf(o[0]))));
        }
        JSONArray other = new JSONArray();
        for (Object[] o : OTHER_APPS) {
            other.put(installEntry(user, (String) o[0], (Integer) o[1], (Integer) o[2]).put("reviewGiven", true));
        }
        return Backend.ok().put("installApplications", main).put("installOtherApplications", other);
    }

    /**
     * isCompleted: 1 the day's coins can be collected, 3 collected today, 2 the keep period is
     * over. The install date is the first day the server listed the app for the user.
     */
    private static JSONObject installEntry(Backend.User user, String pkg, int coins, int keepDays) throws Exception {
        JSONObject installed = child(user.data, "offers2_installed");
        if (!installed.has(pkg)) installed.put(pkg, stamp(System.currentTimeMillis()));
        String installDate = installed.getString(pkg);
        boolean collectedToday = today().equals(child(user.data, "offers2_bonus").optString(pkg));
        int state = daysSince(installDate) >= keepDays ? 2 : collectedToday ? 3 : 1;
        return new JSONObject().put("packageName", pkg).put("isCompleted", state).put("keepCoins", coins)
                .put("installDate", installDate).put("KeepInstallDays", keepDays).put("isVerify", true)
                .put("isBonus", state == 1);
    }

    private static JSONObject bonus(Backend backend, Backend.User user, String pkg, boolean isOther) throws Exception {
        Object[][] list = isOther ? OTHER_APPS : INSTALL_OFFERS;
        int coins = -1;
        int keepDays = 0;
        for (Object[] o : list) {
            if (o[isOther ? 0 : 2].equals(pkg)) {
                coins = (Integer) o[isOther ? 1 : 3];
                keepDays = (Integer) o[isOther ? 2 : 4];
            }
        }
        if (coins < 0) return Backend.fail("This app has no daily coins.");
        String installDate = child(user.data, "offers2_installed").optString(pkg, null);
        if (installDate == null || daysSince(installDate) >= keepDays) {
            return Backend.fail("This app has no daily coins.");
        }
        JSONObject collected = child(user.data, "offers2_bonus");
        if (today().equals(collected.optString(pkg))) {
            return Backend.fail("You have already earned coins for this app today.");
        }
        collected.put(pkg, today());
        backend.addCoins(user, coins, 11);
        return Backend.ok().put("message", coins + " coins added.").put("messageHindi", coins + " कॉइन्स जोड़े गए।");
    }

    // ---- review and screenshot ----

    private static JSONObject review(Backend.User user, String offerId) throws Exception {
        for (Object[] o : INSTALL_OFFERS) {
            if (String.valueOf(o[0]).equals(offerId)) {
                if (child(user.data, "offers2_reviews").has(offerId)) {
                    return Backend.fail("You have already sent your review of this app.");
                }
                return Backend.ok().put("offerReviewComment", new JSONObject().put("reviewComment", o[5]));
            }
        }
        return Backend.fail("This offer takes no review.");
    }

    /** Multipart: file part ScreenShotUrl, text parts regId and offerId; the reply is plain JSON. */
    private static JSONObject upload(Backend backend, Backend.Request request) throws Exception {
        String boundary = request.contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String regId = null;
        String offerId = null;
        String fileName = null;
        int bytes = -1;
        // ISO-8859-1 keeps one char per byte, so offsets are byte counts.
        String all = new String(request.raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            java.util.regex.Matcher field = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            String name = field.find() ? field.group(1) : "";
            if (name.equals("regId")) regId = content.trim();
            else if (name.equals("offerId")) offerId = content.trim();
            else if (name.equals("ScreenShotUrl") && headers.contains("filename=\"")) {
                fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                bytes = content.length();
            }
        }
        Backend.User user = regId == null ? null : backend.users.get(Integer.valueOf(regId));
        if (user == null) return Backend.fail("Unknown user");
        if (fileName == null || bytes <= 0) return Backend.fail("Please select the screenshot first.");
        if (child(user.data, "offers2_reviews").has(offerId)) {
            return Backend.fail("You have already sent your review of this app.");
        }
        child(user.data, "offers2_reviews").put(offerId, new JSONObject().put("file", fileName)
                .put("bytes", bytes).put("date", stamp(System.currentTimeMillis())));
        return Backend.ok().put("message", "Screenshot uploaded. Your coins are added once it is checked.")
                .put("messageHindi", "स्क्रीनशॉट अपलोड हो गया। जाँच के बाद कॉइन्स जोड़े जाएँगे।");
    }

    // ---- 30-day offers ----

    private static JSONObject thirtyDayOffers(Backend backend, Backend.User user) throws Exception {
        JSONArray offers = new JSONArray();
        for (Object[] o : THIRTY_DAY_OFFERS) {
            offers.put(new JSONObject().put("packageName", o[2]).put("offerId", o[0]).put("title", o[1])
                    .put("icon", icon(backend, (String) o[2])));
        }
        return Backend.ok().put("offers", offers);
    }

    /**
     * The offer's calendar starts on the day the user first opens it; currentDay is the 0-based
     * day since then. With claim, today's day is paid once and marked done.
     */
    private static JSONObject thirtyDay(Backend.User user, int offerId, boolean claim, Backend backend)
            throws Exception {
        Object[] offer = null;
        for (Object[] o : THIRTY_DAY_OFFERS) if ((Integer) o[0] == offerId) offer = o;
        if (offer == null) return Backend.fail("No such offer.");
        JSONObject all = child(user.data, "offers2_thirty");
        JSONObject state = all.optJSONObject(String.valueOf(offerId));
        if (state == null) {
            state = new JSONObject().put("start", today()).put("done", new JSONArray());
            for (int i = 0; i < 30; i++) state.getJSONArray("done").put(0);
            all.put(String.valueOf(offerId), state);
        }
        int currentDay = daysSince(state.getString("start"));
        JSONArray done = state.getJSONArray("done");
        if (currentDay >= 30) return Backend.fail("This offer has ended.");
        if (claim) {
            if (done.getInt(currentDay) == 1) return Backend.fail("You have already collected today's coins.");
            done.put(currentDay, 1);
            int coins = (Integer) offer[3];
            backend.addCoins(user, coins, 9);
            return Backend.ok().put("message", "Day " + (currentDay + 1) + " done: " + coins + " coins added.");
        }
        JSONObject days = new JSONObject().put("currentDay", currentDay);
        for (int i = 0; i < 30; i++) days.put("day" + (i + 1), done.getInt(i));
        return Backend.ok().put("thirtyDayOffer", days);
    }

    // ---- rate us and subscribe ----

    private static JSONObject rateUs(Backend backend, Backend.User user, int type) throws Exception {
        if (type < 1 || type > 4) return Backend.fail("Unknown task.");
        JSONArray claimed = user.data.optJSONArray("offers2_rateUs");
        if (claimed == null) user.data.put("offers2_rateUs", claimed = new JSONArray());
        for (int i = 0; i < claimed.length(); i++) {
            if (claimed.getInt(i) == type) return Backend.fail("You have already collected this reward.");
        }
        claimed.put(type);
        backend.addCoins(user, RATE_US_COINS[type], 12);
        return Backend.ok().put("message", RATE_US_COINS[type] + " coins added. Thank you!")
                .put("messageHindi", RATE_US_COINS[type] + " कॉइन्स जोड़े गए। धन्यवाद!");
    }

    // ---- helpers ----

    private static JSONObject child(JSONObject parent, String key) throws Exception {
        JSONObject c = parent.optJSONObject(key);
        if (c == null) parent.put(key, c = new JSONObject());
        return c;
    }

    private static String icon(Backend backend, String pkg) {
        return backend.address + "/icons/" + pkg + ".png";
    }

    /** The app reads these stamps in the device's time zone, as this JVM does. */
    static String stamp(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(millis));
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Whole calendar days from a date ("yyyy-MM-dd" or a stamp) to today. */
    static int daysSince(String date) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long from = day.parse(date.substring(0, 10)).getTime();
        long to = day.parse(today()).getTime();
        return (int) Math.round((to - from) / (double) TimeUnit.DAYS.toMillis(1));
    }
}
