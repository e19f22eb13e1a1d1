// Stand-in for a MongoDB server: mongo-java-server with its in-memory backend, serving on the host
// and port of the settings mongo.host and mongo.port (default localhost:27017) until stopped. Its
// data is gone when it stops.
package stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public final class StandInMongoServer {

    private StandInMongoServer() {

    }

    public static void main(String[] args) throws InterruptedException {
        String host = System.getProperty("mongo.host", "localhost");
        int port = Integer.getInteger("mongo.port", 27017);
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind(host, port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        System.out.println("In-memory MongoDB stand-in serving on " + host + ":" + port + "; Ctrl-C stops it.");
        Thread.currentThread().join();
    }
}
