// Stand-in backend (see Backend): the endpoints of the support, traffic, player, screenshots.
package server;

final class SupportRoutes {
    private SupportRoutes() {
    }

    static void register(Backend backend) {
    }
}
