// Stand-in backend: landlords' balance, payout accounts and withdrawals.
package stub.server;

public class Money {

    static void register(StubServer s) {
    }
}
