// Stand-in backend (see Backend): the start-up settings and the endpoints of the account:
// device, signUp, OTP, change of device, support before login.
package server;

final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(Backend backend) {
        backend.route("GET", "v2/dashboard/setting/{id}", request -> backend.settings);
    }
}
