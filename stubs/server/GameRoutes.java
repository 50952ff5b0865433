// Stand-in backend (see Backend): the endpoints of the games: level lists and coins.
package server;

import org.json.JSONObject;

final class GameRoutes {
    private GameRoutes() {
    }

    static void register(Backend backend) {
        registerGamesOne(backend);
        registerGamesTwo(backend);
    }

    /** Guess the word and hidden objects: each user's current level, kept in user.data. */
    static void registerGamesOne(Backend backend) {
        backend.route("GET", "v1/guessCeleb/level/{RegId}", levelList(backend, "games1_guessCeleb"));
        backend.route("POST", "v1/guessCeleb/add/coins", levelCoins(backend, "games1_guessCeleb", 10, 14));
        backend.route("GET", "v1/findObject/level/{RegId}", levelList(backend, "games1_findObject"));
        backend.route("POST", "v1/findObject/add/coins", levelCoins(backend, "games1_findObject", 2, 13));
    }

    /** A game's level list: {status, currentLevel} of the user of the path, level 1 for a new one. */
    static Backend.Handler levelList(Backend backend, String key) {
        return request -> {
            Backend.User user = backend.users.get(request.pathInt("RegId"));
            if (user == null) return Backend.fail("Unknown user");
            return Backend.ok().put("currentLevel", user.data.optInt(key, 1));
        };
    }

    /**
     * A game's result {count, level, regId, uniqueId}: for the current level, count times the
     * coins of one point are added and the next level opens; a level already done or still locked
     * is refused.
     */
    static Backend.Handler levelCoins(Backend backend, String key, int coinsPerPoint, int actionType) {
        return request -> {
            JSONObject body = request.body;
            Backend.User user = backend.user(body);
            if (user == null) return Backend.fail("Unknown user");
            int current = user.data.optInt(key, 1);
            int level = body.optInt("level", 0);
            if (level < current) return Backend.fail("You have already completed this level.");
            if (level > current) return Backend.fail("Complete the previous level first.");
            int coins = Math.max(0, body.optInt("count", 0)) * coinsPerPoint;
            if (coins > 0) backend.addCoins(user, coins, actionType);
            user.data.put(key, current + 1);
            return Backend.ok();
        };
    }

    // ---- games, part 2: find the difference, jigsaw (join parts), coloured pipes (join points) ----

    /** Differences in each stage of the app's assets/finddiff/stages.xml: finding all of them wins. */
    static final int GAMES2_FIND_DIFF_POINTS = 5;

    /** Levels of a game's list; passing the last one leaves currentLevel one above it. */
    static final int GAMES2_LEVELS = 4;

    static void registerGamesTwo(Backend backend) {
        backend.route("GET", "v1/findDiff/level/{RegId}", request -> games2LevelList(backend, request, "games2_findDiffLevel"));
        backend.route("GET", "v1/joinParts/level/{RegId}", request -> games2LevelList(backend, request, "games2_joinPartsLevel"));
        backend.route("GET", "v1/joinPoints/level/{RegId}", request -> games2LevelList(backend, request, "games2_joinPointsLevel"));

        // Find the difference: the score is the number of differences found in the stage played
        // (the user's current one); all found opens the next stage.
        backend.route("POST", "v1/earnings/addCoins", request -> {
            Backend.User user = backend.user(request.body);
            if (user == null) return Backend.fail("Unknown user");
            int score = request.body.optInt("score", -1);
            if (score < 0 || score > GAMES2_FIND_DIFF_POINTS) return Backend.fail("Invalid score");
            synchronized (backend) {
                if (score > 0) backend.addCoins(user, score, 4);
                if (score == GAMES2_FIND_DIFF_POINTS) games2Advance(user, "games2_findDiffLevel");
            }
            return games2Reply(score);
        });

        // Jigsaw: coins for the level solved; solving the current level opens the next one.
        backend.route("POST", "v1/joinParts/add/coins", request -> {
            Backend.User user = backend.user(request.body);
            if (user == null) return Backend.fail("Unknown user");
            int count = request.body.optInt("count", -1);
            int level = request.body.optInt("level", 0);
            if (count < 0) return Backend.fail("Invalid score");
            synchronized (backend) {
                if (level != games2Level(user, "games2_joinPartsLevel")) return Backend.fail("This level is not open");
                if (count > 0) backend.addCoins(user, count, 17);
                games2Advance(user, "games2_joinPartsLevel");
            }
            return games2Reply(count);
        });
    }

    private static JSONObject games2LevelList(Backend backend, Backend.Request request, String key) throws Exception {
        Backend.User user;
        synchronized (backend) {
            user = backend.users.get(request.pathInt("RegId"));
        }
        if (user == null) return Backend.fail("Unknown user");
        return Backend.ok().put("currentLevel", games2Level(user, key));
    }

    private static int games2Level(Backend.User user, String key) {
        return user.data.optInt(key, 1);
    }

    private static void games2Advance(Backend.User user, String key) throws Exception {
        user.data.put(key, Math.min(games2Level(user, key) + 1, GAMES2_LEVELS + 1));
    }

    private static JSONObject games2Reply(int coins) throws Exception {
        return Backend.ok().put("message", "You earned " + coins + " coins")
                .put("messageHindi", "आपने " + coins + " सिक्के कमाए");
    }
}
