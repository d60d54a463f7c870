/*
 * Sends log events to a collector over Thrift. The constructor opens a framed binary-protocol
 * socket at once, sendMessage converts each NeloEvent into a ThriftNeloEvent and waits for the
 * server's acknowledgement, and close only schedules dispose on a daemon timer after a delay. A
 * transport error or a non-OK status drops the client, protocol and transport. After that, isValid
 * turns false and every later send fails, so a new connector is needed to resume sending.
 */
package com.nhncorp.nelo2.android;

import android.text.TextUtils;
import android.util.Log;

import com.nhncorp.nelo2.thrift.EventStatus;
import com.nhncorp.nelo2.thrift.ThriftNeloEvent;
import com.nhncorp.nelo2.thrift.ThriftNeloEventServer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.layered.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class ThriftConnector implements Nelo2Connector{

    private static final String TAG = "[NELO2] ThriftConnector";
    TSocket tSocket = null;
    TTransport transport = null;
    TBinaryProtocol thriftProtocol = null;
    ThriftNeloEventServer.Client thriftClient = null;

    /**
     * Only the closer task sets this flag, so dispose runs from the timer at most once; calling
     * dispose directly does not set it.
     */
    AtomicBoolean closed = new AtomicBoolean(false);
    private boolean debug = false;
    private Timer timer = null;
    private TimerTask closer = null;

    /**
     * Delay between close() and disposal; the constructor replaces it with soTimeout capped at
     * maxTimeOut.
     */
    private int waitClosedTime = 30000;
    private int maxTimeOut = 180000;

    public ThriftConnector(String host, int port, Charset charset, int soTimeout) throws Exception{
        this(host, port, charset, soTimeout, "tcp", false);
    }

    public ThriftConnector(String host, int port, Charset charset, int soTimeout, String protocol, boolean debug) throws Exception{

        this.debug = debug;
        printDebugConsole("[ThriftConnector] host : " + host + " / port : " + port);
        // soTimeout is the socket timeout in milliseconds, and it is reused below as the close
        // delay.
        tSocket = new TSocket(host, port, soTimeout);
        
        
        transport =  new TFramedTransport(tSocket);

        thriftProtocol = new TBinaryProtocol(transport);

        thriftClient = new ThriftNeloEventServer.Client(thriftProtocol);

        // Connects now. If this throws, the constructor fails before the timer exists, so nothing
        // is left to dispose.
        transport.open();

        // Runs on a daemon thread, so a pending close task does not keep the process alive.
        timer = new Timer(true);

        closed.set(false);

        // Example: soTimeout 5000 gives a 5 s close delay, while 300000 is capped to 180000.
        if(soTimeout > maxTimeOut){
        	waitClosedTime = maxTimeOut;
        }else{
        	waitClosedTime = soTimeout;
        }

    }

    /**
     * Unlike setCustomMessage, an empty value leaves the key out entirely instead of sending the
     * placeholder.
     */
    public void setField(ThriftNeloEvent event, final String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			event.putToFields(key, toByteBuffer(toMessage(value)));
		}
	}
    
    private ByteBuffer toByteBuffer(String str) {
		try {
			// getBytes() uses the platform default charset, not DEFAULT_CHARSET; a null str throws
			// here, is logged, and yields null.
			return ByteBuffer.wrap(str.getBytes());
		} catch (Exception ex) {
			Log.w(TAG, "[toByteBuffer] error occur : " + ex);
		}
		return null;
	}
    
    private String toMessage(String str) {
		return toMessage(str, false);
	}

	/**
	 * Empty or null input gives null. With encode set the text is URL-encoded, so "a b" becomes
	 * "a+b"; on an encoding error the unencoded text is returned.
	 */
	private String toMessage(String str, boolean encode) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		String ret = str;
		try {
			if (encode) {
				ret = URLEncoder.encode(ret, Nelo2Constants.DEFAULT_CHARSET);
			}			
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "[toMessage] error occur : " + e.getMessage());
		}
		return ret;
	}

    private void setCustomMessage(ThriftNeloEvent event, String key, String value) {

        if(TextUtils.isEmpty(key)) {
            return;
        }

        // Empty values become Nelo2Constants.NULL ("-"), so toMessage never returns null here and
        // every non-empty key is sent.
        if(TextUtils.isEmpty(value)) {
        	value = Nelo2Constants.NULL;
		}

        event.putToFields(key, toByteBuffer(toMessage(value)));
    }

    private ThriftNeloEvent neloEventToThriftNeloEvent(NeloEvent neloEvent){

        ThriftNeloEvent thriftNeloEvent = new ThriftNeloEvent();

        thriftNeloEvent.setProjectName(neloEvent.getProjectName());
        thriftNeloEvent.setProjectVersion(neloEvent.getProjectVersion());
        thriftNeloEvent.setHost(neloEvent.getHost());
        thriftNeloEvent.setLogSource(neloEvent.getLogSource());
        thriftNeloEvent.setLogType(neloEvent.getLogType());
        // The body is required: a null body throws here, and sendMessage reports it as a
        // TTransportException.
        thriftNeloEvent.setBody(neloEvent.getBody().getBytes());
        thriftNeloEvent.setSendTime(neloEvent.getSendTime());

        // Each custom field goes through setCustomMessage in the map's iteration order.
        Set<Map.Entry<String, String>> entries = neloEvent.getFields().entrySet();
        Map.Entry<String, String> entry;
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();

        while(iterator.hasNext()) {
            entry = iterator.next();
            setCustomMessage(thriftNeloEvent, entry.getKey(), entry.getValue());
        }

        return thriftNeloEvent;
    }

    @Override
    public void sendMessage(NeloEvent neloEvent , boolean retry) throws TTransportException {

        EventStatus returnValue;
        try {

            printDebugConsole("[ThriftConnector] sendMessage start");

            ThriftNeloEvent thriftNeloEvent = neloEventToThriftNeloEvent(neloEvent);

            // Blocks until the server acknowledges or the socket times out.
            returnValue = thriftClient.ackedAppend(thriftNeloEvent);

            // A non-OK status is thrown as a TTransportException inside the try, so the catch
            // below also tears down the connection for DENY and for any other status.
            if (returnValue != EventStatus.OK) {

                if (returnValue == EventStatus.DENY) {

                	if( !retry )
                	{
                		Log.e(TAG, "[ThriftConnector] sendMessage (" + + System.currentTimeMillis() + ") send failed..  Deny message : " + returnValue.toString());
                	}
    				throw new TTransportException("[ThriftConnector] sendMessage Send failed..   throw TTransportException : " + "Deny Message " );
                } else{

                	if( !retry )
                	{
                		Log.e(TAG, "[ThriftConnector] sendMessage (" + + System.currentTimeMillis() + ") send failed..  Error occur : " + returnValue.toString());
                	}
                	throw new TTransportException("[ThriftConnector] sendMessage Send failed..   throw TTransportException : " + "Error occur" );
                }
            } else {
            	printDebugConsole("[ThriftConnector] sendMessage (" + + System.currentTimeMillis() + ") send succeed..");
            }
        } catch (TTransportException e) {

        	// retry only silences logging; the teardown below happens either way.
        	if( !retry )
        	{
        		Log.e(TAG, "[ThriftConnector] sendMessage (" + System.currentTimeMillis() + ") send failed..   TTransportException : " + e.getMessage());
        	}

            // With the client nulled, a later sendMessage hits a NullPointerException, which the
            // generic catch turns into another TTransportException. isValid() now returns false.
            if (thriftClient != null) {

                thriftClient = null;
            }

            if (thriftProtocol != null) {

                thriftProtocol = null;
            }

            if (transport != null) {

                transport.close(); // reset socket;
                transport = null;
            }
            throw new TTransportException("[ThriftConnector] sendMessage Send failed..   throw TTransportException : " + e.getMessage() );
        }  catch (Exception e) {
        	Log.e(TAG, "[ThriftConnector] sendMessage (" + System.currentTimeMillis() + ") send failed..   Exception : " + e.toString() + " / message : " + e.getMessage() );
        	throw new TTransportException("[ThriftConnector] sendMessage Send failed..   throw TTransportException : " + e.toString());
        }
    }

    @Override
    public boolean isValid(){

        return  transport != null && transport.isOpen();
    }
    
    /**
     * Each resource is nulled after it is closed, so a second call does nothing. Cancelling the
     * timer also discards any closer task still pending.
     */
    @Override
    public synchronized void dispose() {
		// Close socket.
		if (transport != null) {
			transport.close();
			transport = null;
		}
		// Close timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

    @Override
    public synchronized boolean isOpen() {
		return transport != null && transport.isOpen();
	}
    
    @Override
    public synchronized void close() {

		try {
			// Once dispose has run, timer is null and this branch is skipped.
			if (!closed.get() && timer != null) {
				printDebugConsole("[ThriftConnector] close (" + System.currentTimeMillis() + ") called close");
				// Replacing a pending task restarts the delay: with a 30 s delay, close at 0 s and
				// again at 10 s disposes at 40 s. The connection stays usable for sending until
				// then.
				if (closer != null) {
					closer.cancel();
					closer = null;
				}
				closer = new TimerTask() {
					public void run() {

						try {
							// compareAndSet lets only the first task that reaches here call
							// dispose.
							if (closed.compareAndSet(false, true)) {
								printDebugConsole("[ThriftConnector] TimerTask run : dispose()");
								dispose();
							}
						} catch (Exception ex) {
							Log.e(TAG, "[ThriftConnector] Close thrift transport error occur : " + ex.getMessage());
						}
					}
				};
				timer.schedule(closer, waitClosedTime);
			} else {
				printDebugConsole("[ThriftConnector] close (" + System.currentTimeMillis() + ") called close  : already Closed");
			}
		} catch (Exception e) {
			// If scheduling fails, for instance because a negative delay makes Timer.schedule
			// throw, the connection is disposed at once.
			Log.e(TAG, "[ThriftConnector] close occur error : " + e.toString() +  " / " + e.getMessage());
			Log.e(TAG, "[ThriftConnector] force close transport");
			dispose();
		}
	}
	
	/**
	 * Logs at debug level only when the constructor's debug argument was true.
	 */
	private void printDebugConsole(String str){
		if( debug )
			Log.d(TAG, str);
	}

}
