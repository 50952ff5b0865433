// Stand-in backend (see Backend): the endpoints of the games: level lists and coins.
package server;

import org.json.JSONObject;

final class GameRoutes {
    private GameRoutes() {
    }

    static void register(Backend backend) {
        registerGamesOne(backend);
    }

    /** Guess the word and hidden objects: each user's current level, kept in user.data. */
    static void registerGamesOne(Backend backend) {
        backend.route("GET", "v1/guessCeleb/level/{RegId}", levelList(backend, "games1_guessCeleb"));
        backend.route("POST", "v1/guessCeleb/add/coins", levelCoins(backend, "games1_guessCeleb", 10, "Guess the word"));
        backend.route("GET", "v1/findObject/level/{RegId}", levelList(backend, "games1_findObject"));
        backend.route("POST", "v1/findObject/add/coins", levelCoins(backend, "games1_findObject", 2, "Hidden objects"));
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
    static Backend.Handler levelCoins(Backend backend, String key, int coinsPerPoint, String actionType) {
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
}
