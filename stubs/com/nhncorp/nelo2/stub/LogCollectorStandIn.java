// Stand-in for the log collector (tests and the example only): a loopback Thrift server on port 18083 (framed
// transport, binary protocol) that keeps every event it receives and answers OK.
package com.nhncorp.nelo2.stub;

import com.nhncorp.nelo2.thrift.EventStatus;
import com.nhncorp.nelo2.thrift.ThriftNeloEvent;
import com.nhncorp.nelo2.thrift.ThriftNeloEventServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.layered.TFramedTransport;

public final class LogCollectorStandIn {

    public static final int PORT = 18083;

    private static final List<ThriftNeloEvent> events = new CopyOnWriteArrayList<ThriftNeloEvent>();
    private static TServer server;

    private LogCollectorStandIn() {
    }

    /** Starts the server once per test JVM. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        TServerSocket socket = new TServerSocket(new InetSocketAddress("127.0.0.1", PORT));
        ThriftNeloEventServer.Processor<ThriftNeloEventServer.Iface> processor =
                new ThriftNeloEventServer.Processor<ThriftNeloEventServer.Iface>(new ThriftNeloEventServer.Iface() {
                    @Override
                    public EventStatus ackedAppend(ThriftNeloEvent event) {
                        events.add(event);
                        return EventStatus.OK;
                    }
                });
        server = new TThreadPoolServer(new TThreadPoolServer.Args(socket)
                .processor(processor)
                .transportFactory(new TFramedTransport.Factory())
                .protocolFactory(new TBinaryProtocol.Factory()));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                server.serve();
            }
        }, "log-collector-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** The events received so far, oldest first. */
    public static List<ThriftNeloEvent> events() {
        return events;
    }
}
