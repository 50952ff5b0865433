// Stand-in backend (see Backend): the start-up settings and the endpoints of the account: device,
// signUp, OTP, change of device, support before login, profile, number, country and referral.
package server;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AccountRoutes {
    /** The OTP of each session, as an SMS would carry it; the newest per phone number. */
    private static final Map<String, String[]> sessions = new HashMap<>();
    private static final Map<String, String> lastOtp = new HashMap<>();
    /** Support messages sent before login. */
    static final List<JSONObject> feedbacks = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();

    private AccountRoutes() {
    }

    /** The OTP last sent to a phone number (what its SMS would show), or null. */
    public static synchronized String otpSentTo(String phoneNumber) {
        return lastOtp.get(phoneNumber);
    }

    /** How many support messages were sent before login. */
    public static synchronized int feedbackCount() {
        return feedbacks.size();
    }

    static void register(Backend backend) {
        backend.route("GET", "v2/dashboard/setting/{id}", request -> backend.settings);

        backend.route("POST", "v1/account/find/device", request -> {
            Backend.User user = byDevice(backend, request.body.optString("androidKey"));
            return user == null ? Backend.fail("No account on this device") : account(user);
        });

        backend.route("POST", "v1/account/signUp", request -> {
            JSONObject body = request.body;
            String androidKey = body.getJSONObject("deviceInfo").optString("androidKey");
            String mobile = body.getString("mobileNumber");
            Backend.User known = byMobile(backend, mobile);
            if (known != null) {
                if (!known.androidKey.equals(androidKey)) {
                    return Backend.fail("This number is registered on another device.").put("isChangeDevice", true);
                }
                return account(known);
            }
            if (byDevice(backend, androidKey) != null) {
                return Backend.fail("This device is registered with another number.").put("isChangeDevice", false);
            }
            Backend.User user = backend.newUser();
            user.name = body.optString("name");
            user.email = body.optString("email");
            user.mobileNumber = mobile;
            user.country = body.optString("country", "IN");
            user.photoUrl = body.optString("photoUrl");
            user.androidKey = androidKey;
            user.parent = backend.userByCode(body.optString("referralCode"));
            return account(user);
        });

        backend.route("POST", "v1/tFactor/send", request -> {
            Backend.User user = backend.requireUser(request.body);
            return send(request.body.optString("phoneNumber", user.mobileNumber));
        });

        backend.route("POST", "v1/tFactor/verify", request -> {
            Backend.User user = backend.requireUser(request.body);
            if (!checkOtp(request.body)) return Backend.fail("The OTP is wrong.");
            user.verified = true;
            return Backend.ok();
        });

        backend.route("POST", "v1/tFactor/send/changeDevice", request -> {
            String phone = request.body.optString("phoneNumber");
            return byMobile(backend, phone) == null ? Backend.fail("No account with this number.") : send(phone);
        });

        backend.route("POST", "v1/tFactor/verify/changeDevice", request -> {
            Backend.User user = byMobile(backend, request.body.optString("phoneNumber"));
            if (user == null || !checkOtp(request.body)) return Backend.fail("The OTP is wrong.");
            user.androidKey = request.body.optString("androidKey");
            return Backend.ok();
        });

        backend.route("POST", "v1/contactUs/feedback/register", request -> {
            feedbacks.add(request.body);
            return Backend.ok().put("message", "Your query has been received.");
        });

        backend.route("POST", "v1/account/profile", request -> {
            Backend.User user = backend.requireUser(request.body);
            Backend.User parent = user.parent;
            JSONObject profile = new JSONObject()
                    .put("photoUrl", user.photoUrl).put("name", user.name).put("email", user.email)
                    .put("mobileNumber", user.mobileNumber).put("country", user.country)
                    .put("parentNumber", parent == null ? "" : parent.mobileNumber)
                    .put("parentName", parent == null ? "" : parent.name)
                    .put("parentEmail", parent == null ? "" : parent.email)
                    .put("parentPhotoUrl", parent == null ? "" : parent.photoUrl);
            return Backend.ok().put("profile", profile);
        });

        backend.route("POST", "v1/account/change", request -> {
            Backend.User user = backend.requireUser(request.body);
            return Backend.ok().put("accountType", user.data.optInt("accountType", 1));
        });

        backend.route("POST", "v1/account/change/number", request -> {
            Backend.User user = backend.requireUser(request.body);
            String mobile = request.body.optString("mobileNumber");
            if (!mobile.matches("\\d{10}")) return Backend.fail("Enter a 10-digit mobile number.");
            Backend.User other = byMobile(backend, mobile);
            if (other != null && other != user) return Backend.fail("This number is already registered.");
            user.mobileNumber = mobile;
            user.verified = false;
            return Backend.ok().put("mobileNumber", mobile);
        });

        backend.route("POST", "v1/account/change/country", request -> {
            Backend.User user = backend.requireUser(request.body);
            user.country = request.body.optString("country", user.country);
            return Backend.ok().put("country", user.country);
        });

        backend.route("POST", "v1/account/join/referral", request -> {
            Backend.User user = backend.requireUser(request.body);
            Backend.User leader = backend.userByCode(request.body.optString("referralCode"));
            if (user.parent != null) return Backend.fail("You already have a leader.");
            if (leader == null || leader == user) return Backend.fail("This referral code is not valid.");
            for (Backend.User u = leader; u != null; u = u.parent) {
                if (u == user) return Backend.fail("This referral code is not valid.");
            }
            user.parent = leader;
            return Backend.ok().put("message", "You joined the team of " + leader.name + ".")
                    .put("messageHindi", "आप " + leader.name + " की टीम से जुड़ गए।");
        });
    }

    private static JSONObject account(Backend.User user) throws Exception {
        return Backend.ok()
                .put("regId", user.regId).put("uniqueId", user.uniqueId)
                .put("mobileNumber", user.mobileNumber).put("name", user.name).put("email", user.email)
                .put("referralCode", user.referralCode)
                .put("parentName", user.parent == null ? "" : user.parent.name)
                .put("parentNumber", user.parent == null ? "" : user.parent.mobileNumber)
                .put("country", user.country).put("isVerify", user.verified);
    }

    private static synchronized JSONObject send(String phone) throws Exception {
        String sessionId = Long.toHexString(random.nextLong());
        String otp = String.format("%06d", random.nextInt(1000000));
        sessions.put(sessionId, new String[]{phone, otp});
        lastOtp.put(phone, otp);
        return Backend.ok().put("sessionId", sessionId).put("message", "OTP sent");
    }

    private static synchronized boolean checkOtp(JSONObject body) {
        String[] session = sessions.get(body.optString("sessionId"));
        return session != null && session[0].equals(body.optString("phoneNumber"))
                && session[1].equals(body.optString("OTP"));
    }

    private static Backend.User byDevice(Backend backend, String androidKey) {
        if (androidKey == null || androidKey.isEmpty()) return null;
        for (Backend.User u : backend.users.values()) if (androidKey.equals(u.androidKey)) return u;
        return null;
    }

    private static Backend.User byMobile(Backend backend, String mobile) {
        for (Backend.User u : backend.users.values()) if (u.mobileNumber.equals(mobile)) return u;
        return null;
    }
}
