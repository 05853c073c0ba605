// Stand-in forum server for the app's tests and start command, replacing the real forum's XML-RPC API.
// ForumServer: serves handler "forum" over XML-RPC on 127.0.0.1 (any path, e.g. /xmlrpc) from one in-memory state.
package stub.forum;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.RequestProcessorFactoryFactory;
import org.apache.xmlrpc.webserver.WebServer;

public class ForumServer {
    /** The server's data and config; e.g. {@code server.state.guestSearch = false}. */
    public final ForumState state = new ForumState();
    private final WebServer web;
    private final int port;

    /** Starts serving on 127.0.0.1:port (0 = any free port) with freshly seeded state. */
    public ForumServer(int port) throws IOException {
        final ForumHandler handler = new ForumHandler(state);
        PropertyHandlerMapping mapping = new PropertyHandlerMapping();
        mapping.setRequestProcessorFactoryFactory(new RequestProcessorFactoryFactory() { // one shared handler
            @SuppressWarnings("rawtypes")
            public RequestProcessorFactory getRequestProcessorFactory(Class pClass) {
                return new RequestProcessorFactory() {
                    public Object getRequestProcessor(XmlRpcRequest request) { return handler; }
                };
            }
        });
        try {
            mapping.addHandler("forum", ForumHandler.class);
        } catch (XmlRpcException e) {
            throw new IOException(e);
        }
        web = new WebServer(port, InetAddress.getByName("127.0.0.1")) {
            @Override
            public synchronized void shutdown() { // a waiting accept() would still serve one more request
                super.shutdown();
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    log(e);
                }
            }

            @Override
            public void log(Throwable error) { // the closed socket's end of accept() is no error
                if (!serverSocket.isClosed()) super.log(error);
            }
        };
        web.getXmlRpcServer().setHandlerMapping(mapping);
        synchronized (state) { // requests wait for the seed, which needs the real port for the avatar URL
            web.start();
            this.port = web.getPort();
            state.seed(this.port);
        }
    }

    public int getPort() { return port; }

    public void stop() { web.shutdown(); }

    /** Usage: ForumServer PORT — prints the port, then serves until killed. */
    public static void main(String[] args) throws Exception {
        ForumServer server = new ForumServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getPort());
        System.out.flush();
        Thread.currentThread().join();
    }
}
