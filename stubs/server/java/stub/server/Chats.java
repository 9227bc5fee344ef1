// Stand-in backend: conversations and messages.
package stub.server;

public class Chats {

    static void register(StubServer s) {
    }
}
