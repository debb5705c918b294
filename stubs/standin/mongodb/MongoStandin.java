// Stands in for a MongoDB server: de.bwaldvogel mongo-java-server with its in-memory backend.
package standin.mongodb;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;

/**
 * Starts an in-memory MongoDB server on this machine, for a person's try of the driver:
 * {@code java -cp <test classpath> standin.mongodb.MongoStandin [port]} (port 0 or none picks a
 * free one). It prints the port and serves until the process ends. Tests use {@link #start()} and
 * {@link #stop()}.
 */
public final class MongoStandin {

    private final MongoServer server = new MongoServer(new MemoryBackend());
    private InetSocketAddress address;

    /** Binds to 127.0.0.1 on a free port. */
    public MongoStandin start() {
        return start(0);
    }

    public MongoStandin start(int port) {
        server.bind("127.0.0.1", port);
        address = server.getLocalAddress();
        return this;
    }

    public int getPort() {
        return address.getPort();
    }

    public void stop() {
        server.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        MongoStandin standin = new MongoStandin().start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(standin::stop));
        System.out.println("MongoDB stand-in listening on 127.0.0.1:" + standin.getPort());
        Thread.currentThread().join();
    }
}
