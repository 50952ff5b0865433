// Stand-in backend (see Backend): the endpoints of the profile, team, referral, leaderboard.
package server;

final class ProfileRoutes {
    private ProfileRoutes() {
    }

    static void register(Backend backend) {
    }
}
