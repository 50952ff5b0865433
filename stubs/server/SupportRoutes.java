// Stand-in backend (see Backend): the endpoints of the support, traffic, player, screenshots.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class SupportRoutes {
    /** The answer a support message shows until the support team writes one. */
    public static final String PENDING_ANSWER = "We have received your query; our team will answer it soon.";
    /** Views of the sample video that earn coins per user and day, and the coins of each. */
    public static final int VIDEO_LIMIT = 10;
    public static final int VIDEO_COINS = 5;
    /** Every buy (trafficType 1) and sell (2) traffic request, oldest first. */
    public static final List<JSONObject> trafficRequests = new ArrayList<>();

    private SupportRoutes() {
    }

    static void register(Backend backend) {
        backend.route("POST", "v1/contactUs/feedback", request -> {
            Backend.User user = backend.requireUser(request.body);
            String subject = request.body.optString("subject").trim();
            String message = request.body.optString("message").trim();
            if (subject.isEmpty() || message.isEmpty()) return Backend.fail("Please choose a subject and enter your query.");
            list(user, "support_feedbacks").put(new JSONObject().put("subject", subject).put("message", message)
                    .put("answer", PENDING_ANSWER));
            return Backend.ok();
        });
        backend.route("POST", "v1/contactUs/history", request -> {
            Backend.User user = backend.requireUser(request.body);
            JSONArray feedbacks = list(user, "support_feedbacks");
            // Newest first, as a ticket list shows them.
            JSONArray newest = new JSONArray();
            for (int i = feedbacks.length() - 1; i >= 0; i--) newest.put(feedbacks.get(i));
            JSONObject reply = Backend.ok().put("feedbacks", newest);
            // With no query the list shows this message instead.
            if (feedbacks.length() == 0) reply.put("message", "You have not sent any query yet.")
                    .put("messageHindi", "आपने अभी तक कोई प्रश्न नहीं भेजा है।");
            return reply;
        });
        backend.route("POST", "v1/buySellTraffic/create", request -> {
            Backend.User user = backend.requireUser(request.body);
            JSONObject b = request.body;
            int type = b.optInt("trafficType");
            if (type != 1 && type != 2) return Backend.fail("Unknown traffic type");
            if (b.optString("email").trim().isEmpty() && b.optString("skype").trim().isEmpty()) {
                return Backend.fail("Please enter Email or Skype Id");
            }
            if (b.optString("message").trim().isEmpty()) return Backend.fail("Please enter message");
            JSONObject stored = new JSONObject().put("regId", user.regId).put("trafficType", type);
            for (String key : new String[]{"name", "skype", "whatsappNumber", "email", "message"}) {
                stored.put(key, b.optString(key).trim());
            }
            synchronized (trafficRequests) {
                trafficRequests.add(stored);
            }
            return Backend.ok().put("message", "Thank you, we have received your request and will contact you soon.");
        });
        backend.route("POST", "v1/videos/view", request -> {
            Backend.User user = backend.users.get(request.body.optInt("regId", -1));
            if (user == null) return Backend.fail("Unknown user").put("isTime", false);
            int count = request.body.optInt("viewCount");
            if (count <= 0) return Backend.fail("No video was watched.").put("isTime", false);
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            if (!today.equals(user.data.optString("support_videoDay"))) {
                user.data.put("support_videoDay", today).put("support_videoViews", 0);
            }
            int views = user.data.getInt("support_videoViews");
            if (views >= VIDEO_LIMIT) {
                return Backend.fail("You have watched today's " + VIDEO_LIMIT + " videos. Please come back tomorrow.")
                        .put("isTime", true);
            }
            int counted = Math.min(count, VIDEO_LIMIT - views);
            user.data.put("support_videoViews", views + counted);
            backend.addCoins(user, counted * VIDEO_COINS, 2);
            // the app whose video it was: watch and earn locks it for its interval
            OfferRoutesTwo.videoViewed(user, request.body.optString("package"));
            return Backend.ok().put("isTime", false);
        });
        backend.route("POST", "v2/visit/screenShot", request -> {
            Backend.User user = backend.users.get(request.body.optInt("regId", -1));
            if (user == null) return Backend.fail("Unknown user");
            JSONArray shots = list(user, "support_screenShots");
            if (shots.length() == 0) return Backend.fail("No screenshot has been uploaded yet.");
            JSONArray rows = new JSONArray();
            for (int i = 0; i < shots.length(); i++) rows.put(new JSONObject().put("screenShotUrl", shots.getString(i)));
            return Backend.ok().put("uploadScreenShots", rows);
        });
    }

    /** The user's list under key, made on first use. */
    static JSONArray list(Backend.User user, String key) throws Exception {
        if (!user.data.has(key)) user.data.put(key, new JSONArray());
        return user.data.getJSONArray(key);
    }
}
