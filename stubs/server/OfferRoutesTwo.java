// Stand-in backend (see Backend): the endpoints of the offers part 2: watch, active tasks, reviews, 30-day offers, rate us.
package server;

final class OfferRoutesTwo {
    private OfferRoutesTwo() {
    }

    static void register(Backend backend) {
    }
}
