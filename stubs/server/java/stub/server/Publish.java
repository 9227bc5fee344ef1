// Stand-in backend: house publishing by landlords: houses, rooms, prices and calendars, dictionaries, the map pages.
package stub.server;

public class Publish {

    static void register(StubServer s) {
    }
}
