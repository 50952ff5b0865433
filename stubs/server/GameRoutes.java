// Stand-in backend (see Backend): the endpoints of the games: level lists and coins.
package server;

final class GameRoutes {
    private GameRoutes() {
    }

    static void register(Backend backend) {
    }
}
