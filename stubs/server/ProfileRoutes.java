// Stand-in backend (see Backend): the endpoints of the profile, team, referral, leaderboard.
// The team of a user is built from User.parent (set when a referral code joins a user under the
// code's owner): level 1 = users whose parent is the user, level n+1 = users whose parent is on
// level n, up to level 10.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ProfileRoutes {
    static final int LEVELS = 10;
    /** Members per page of v1/earnings/members. */
    static final int PAGE_SIZE = 10;
    /** Leaders listed by v1/earnings/leaderBoard. */
    static final int LEADERS = 10;
    /** The prize (amount) of the first, second and third earner of a day. */
    static final double[] PRIZES = {100, 50, 25};
    /** The coin-history action type of the coins a user gets for a new member joining. */
    static final int JOINING_BONUS = 6;

    private ProfileRoutes() {
    }

    static void register(Backend backend) {
        backend.route("POST", "v1/earnings/myTeam", request -> {
            Backend.User user = backend.user(request.body);
            if (user == null) return Backend.fail("Unknown user");
            List<List<Backend.User>> levels = levels(backend, user);
            JSONObject team = new JSONObject();
            for (int i = 0; i < LEVELS; i++) {
                int balance = 0;
                for (Backend.User u : levels.get(i)) balance += u.balance;
                team.put("level" + (i + 1) + "Bal", balance);
                team.put("level" + (i + 1) + "Count", levels.get(i).size());
            }
            return Backend.ok().put("myTeam", team);
        });

        // The request names the user by regId only.
        backend.route("POST", "v1/earnings/members", request -> {
            Backend.User user = backend.users.get(request.body.optInt("regId", -1));
            if (user == null) return Backend.fail("Unknown user");
            int level = request.body.optInt("level", 1);
            if (level < 1 || level > LEVELS) return Backend.fail("No such level");
            int page = Math.max(1, request.body.optInt("pageIndex", 1));
            List<Backend.User> members = levels(backend, user).get(level - 1);
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(members.size(), page * PAGE_SIZE); i++) {
                Backend.User m = members.get(i);
                out.put(new JSONObject().put("coins", m.balance).put("name", m.name)
                        .put("phoneNumber", m.mobileNumber).put("lastOpen", lastOpen(m)));
            }
            JSONObject reply = Backend.ok().put("members", out);
            if (out.length() == 0) {
                reply.put("message", "No members at level " + level + " yet")
                        .put("messageHindi", "स्तर " + level + " पर अभी कोई सदस्य नहीं");
            }
            return reply;
        });

        backend.route("POST", "v1/earnings/bonus/joining", request -> {
            Backend.User user = backend.user(request.body);
            if (user == null) return Backend.fail("Unknown user");
            int coins = HubRoutes.earned(user, List.of(JOINING_BONUS));
            return Backend.ok().put("totalJoining", levels(backend, user).get(0).size()).put("joiningBonus", coins);
        });

        backend.route("GET", "v1/earnings/leaderBoard", request -> {
            List<Backend.User> all = new ArrayList<>(backend.users.values());
            all.sort(Comparator.comparingInt((Backend.User u) -> -u.balance).thenComparingInt(u -> u.regId));
            JSONArray leaders = new JSONArray();
            for (Backend.User u : all.subList(0, Math.min(LEADERS, all.size()))) {
                leaders.put(new JSONObject().put("name", u.name).put("balance", u.balance).put("photoUrl", u.photoUrl));
            }
            JSONObject reply = Backend.ok().put("leaderBoards", leaders);
            if (leaders.length() == 0) reply.put("message", "No leaders yet").put("messageHindi", "अभी कोई लीडर नहीं");
            return reply;
        });

        // Each day on which coins were earned, newest first; its winners are the day's top three
        // earners with the prize of their place.
        backend.route("GET", "v1/winner/list", request -> {
            Map<String, Map<Backend.User, Integer>> days = new TreeMap<>(Comparator.reverseOrder());
            for (Backend.User u : backend.users.values()) {
                for (JSONObject t : u.transactions) {
                    int coins = t.optInt("coins");
                    if (coins <= 0) continue;
                    String day = t.optString("transactionDate").substring(0, 10);
                    days.computeIfAbsent(day, d -> new java.util.HashMap<>()).merge(u, coins, Integer::sum);
                }
            }
            JSONArray dates = new JSONArray();
            for (Map.Entry<String, Map<Backend.User, Integer>> day : days.entrySet()) {
                List<Map.Entry<Backend.User, Integer>> earners = new ArrayList<>(day.getValue().entrySet());
                earners.sort(Comparator.comparingInt((Map.Entry<Backend.User, Integer> e) -> -e.getValue())
                        .thenComparingInt(e -> e.getKey().regId));
                JSONArray winners = new JSONArray();
                for (int i = 0; i < Math.min(PRIZES.length, earners.size()); i++) {
                    Backend.User u = earners.get(i).getKey();
                    winners.put(new JSONObject().put("name", u.name).put("profileUrl", u.photoUrl)
                            .put("coin", earners.get(i).getValue()).put("amount", PRIZES[i]));
                }
                dates.put(new JSONObject().put("winDate", day.getKey() + "T00:00:00").put("winners", winners));
            }
            JSONObject reply = Backend.ok().put("winnerDates", dates);
            if (dates.length() == 0) reply.put("message", "No winners yet").put("messageHindi", "अभी कोई विजेता नहीं");
            return reply;
        });
    }

    /** The user's team: element i holds the members of level i + 1, in the order they registered. */
    static List<List<Backend.User>> levels(Backend backend, Backend.User user) {
        List<List<Backend.User>> levels = new ArrayList<>();
        List<Backend.User> above = List.of(user);
        for (int i = 0; i < LEVELS; i++) {
            List<Backend.User> level = new ArrayList<>();
            for (Backend.User u : backend.users.values()) {
                if (u.parent != null && above.contains(u.parent)) level.add(u);
            }
            levels.add(level);
            above = level;
        }
        return levels;
    }

    /** When the member last used the app: the time of its latest coin record, "" if none. */
    private static String lastOpen(Backend.User member) {
        if (member.transactions.isEmpty()) return "";
        return member.transactions.get(member.transactions.size() - 1).optString("transactionDate");
    }
}
