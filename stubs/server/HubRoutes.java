// Stand-in backend (see Backend): the endpoints of the hub and wallet: home, redemptions, coin history.
package server;

final class HubRoutes {
    private HubRoutes() {
    }

    static void register(Backend backend) {
    }
}
