// Stand-in backend (see Backend): the endpoints of the offers part 1: today's tasks, open, visit, share.
package server;

final class OfferRoutes {
    private OfferRoutes() {
    }

    static void register(Backend backend) {
    }
}
