// Stand-in backend: bookings, quotes, payment notices, order states and comments on stays.
package stub.server;

public class Orders {

    static void register(StubServer s) {
    }
}
