// Stand-in backend: collections, comments on houses, custom trip requests and the shared house page.
package stub.server;

public class Guests {

    static void register(StubServer s) {
    }
}
