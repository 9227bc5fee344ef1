// Stand-in backend: landlords' optional services (meals, airport pickup, car, guide) and their flags.
package stub.server;

public class Services {

    static void register(StubServer s) {
    }
}
