/*
 * Receives SNMP trap and syslog datagrams on non-blocking UDP channels, batches them, decodes them
 * through input plugins and hands the decoded events to output threads. The constructor reads the
 * properties, builds the plugins, buffers, selector and channels, and then starts a thread running
 * run(), so every channel must be registered before that thread begins selecting. The loop in
 * run() sends each readable key through processKey and processBuffer into one of two batches,
 * chosen by the local port. processEventImpl or processSyslogEventImpl flushes a batch when it
 * reaches the size limit or when the batching interval has passed. Unique event ids come from
 * EventUniqueId counters, with the agent id placed in the top byte, and shutdown() stops the loop
 * through the volatile enabled flag before closing the channels.
 */
package com.hp.nis.eventmgr.agent.mevents;

import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.logger.Tracer;
import com.hp.nis.eventmgr.agent.EventMgrAgentComp;
import com.hp.nis.eventmgr.agent.common.IEventInputPlugin;
import com.hp.nis.eventmgr.agent.common.IEventOutputThread;
import com.hp.nis.eventmgr.agent.common.ITrapForwardThread;
import com.hp.nis.eventmgr.agent.mevents.test.TestEventOutputThread;
import com.hp.nis.eventmgr.agent.msnmp.SnmpEventPropertiesLoader;
import com.hp.nis.eventmgr.agent.msnmp.SnmpInputPlugin;
import com.hp.nis.eventmgr.agent.msyslog.SyslogInputPlugin;
import com.hp.nis.eventmgr.common.EventMgrDecoderProperties;
import com.hp.nis.eventmgr.common.EventRateSample;
import com.hp.nis.eventmgr.common.EventUniqueId;
import com.hp.nis.eventmgr.common.IEventInfo;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.spi.SelectorProvider;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>
 * Title: NioEventInputThread
 * </p>
 * <p>
 * Description: A class that implements a UDP event listener thread using
 * non-blocking IO.
 * </p>
 * 
 */
public class NioEventInputThread implements Runnable
{
    //////////////////////////////////////////////
    // Inner class
    //////////////////////////////////////////////
    public static class Event
    {
        /**
         * Raw datagram bytes, trimmed to the received length by processBuffer and passed to the
         * plugin's processMessage as offset 0 with this array's full length.
         */
        byte[] receiveArray;
        /**
         * Local UDP port the datagram arrived on; it selects the syslog or trap path and the trap
         * plugin.
         */
        int localPort;
        /**
         * Sender address as a dotted string, passed to the plugin along with the bytes.
         */
        String remoteHostIp;
        int remotePort;

        /**
         * Holds one received datagram from the moment it is read until its batch is flushed and
         * decoded.
         */
        Event( byte[] receiveArray, int localPort, String remoteHostIp, int remotePort )
        {
            this.receiveArray = receiveArray;
            this.localPort = localPort;
            this.remoteHostIp = remoteHostIp;
            this.remotePort = remotePort;
        }
    }

    //////////////////////////////////////////////
    // Static definitions
    //////////////////////////////////////////////
    public static final boolean s_runAsPCMAgent = true;
    /**
     * Name given to the listener thread created in the constructor.
     */
    private static String s_threadName = "nioEventInputThread";

    /**
     * Bit position where the agent id starts inside a 64-bit event id, which puts it in the
     * highest byte.
     */
    private static int AGENTID_BITS_SHIFT_LEFT = 56;

    // 0xff00000000000000L
    private static long AGENTID_BITS_SHIFT_LEFT_MASK = ((long) 0xff) << AGENTID_BITS_SHIFT_LEFT;

    /**
     * Shared by all instances; while it is null, trace and stackTrace write to standard output or
     * standard error instead.
     */
    private static Tracer s_tracer = null;

    /**
     * Set from the forward-app-events property each time setDecoderProperties runs, and read
     * through isNNMPlugIn.
     */
    private static boolean s_isNNMPlugIn;

    ///////////////////////////////////////////////
    // Private/protected member variables
    //////////////////////////////////////////////
    private long m_agentId;

    /**
     * Volatile because shutdown() clears it from another thread while the input thread's loop
     * checks it on every pass.
     */
    private volatile boolean m_isEnabled = true;

    // receive buffer
    private ByteBuffer m_receiveBuffer;

    // discard buffer
    private ByteBuffer m_discardBuffer;

    // selector
    private Selector m_socketSelector;

    // timer mechanism
    private long m_lastMillis;

    /**
     * Time of the last syslog flush, tracked apart from m_lastMillis so that the two batches age
     * independently.
     */
    private long m_syslogLastMillis;

    /**
     * Maximum age of a batch before run() flushes it, even when the batch is below
     * m_eventBatchSize.
     */
    private int m_eventBatchMillis;

    /**
     * Selector timeout; it also limits how long an idle loop waits before it rechecks the batch
     * ages and the enabled flag.
     */
    private int m_timeoutMillis;

    // batch
    private int m_eventBatchSize;

    // SNMP ports
    private int m_numOfSnmpTrapPorts;

    /**
     * Copied from the properties; index i matches m_snmpInputPlugins[i] and m_snmpChannels[i].
     */
    private int[] m_snmpTrapPorts;

    /**
     * One SnmpInputPlugin per trap port, chosen in processEventImpl by matching the event's local
     * port.
     */
    private IEventInputPlugin[] m_snmpInputPlugins;

    /**
     * Sized to the port count only when listening for traps; it stays null otherwise, which
     * shutdown() checks.
     */
    protected DatagramChannel[] m_snmpChannels;

    // socket
    private int m_socketBufferSize;

    /**
     * When false, no trap channels, plugins or batch are created, and run() skips the trap flush.
     */
    private boolean m_listenForTrap;

    // m_isTrapIgnored will apply at runtime only and will not be persisted
    private volatile boolean m_isTrapIgnored;

    // SYSLOG ports
    private boolean m_listenForSyslog;

    /**
     * When true, processKey reads and drops datagrams that arrive on the syslog port.
     */
    private volatile boolean m_isSyslogIgnored;

    /**
     * Also the routing key: processBuffer treats any datagram on this local port as syslog.
     */
    private int m_syslogPort;

    /**
     * Left null unless syslog listening is on and the channel opens; shutdown() closes it only
     * when it is non-null.
     */
    private DatagramChannel m_syslogChannel;

    /**
     * Decodes every syslog event; created in createPlugins only when listening for syslog.
     */
    private IEventInputPlugin m_syslogInputPlugin;

    /**
     * Wildcard address on m_syslogPort, built in createPlugins and bound in
     * initializeSyslogChannel.
     */
    private InetSocketAddress m_syslogSocketAddress;

    // queue
    private Collection<Event> m_eventBatch;

    /**
     * Created only when listening for syslog; holds received syslog events until the next flush.
     */
    private Collection<Event> m_syslogEventBatch;

    // thread
    private Thread m_inputThread;

    /**
     * Never null after construction, because a null argument is replaced by an empty array.
     */
    private IEventOutputThread[] m_outputThreads;

    /**
     * Receives decoded syslog batches; it also falls back to an empty array.
     */
    private IEventOutputThread[] m_syslogOutputThreads;

    /**
     * When non-null, it receives each raw trap batch before decoding.
     */
    private ITrapForwardThread m_trapForwardThread;
    
    // unique id
    private int m_uniqueIdFlushOutUnit;

    /**
     * Backing file for the trap id counter, passed to EventUniqueId together with the flush-out
     * unit.
     */
    private String m_eventUniqueIdFile;

    /**
     * Backing file for the syslog id counter, which is created only when syslog listening is on.
     */
    private String m_syslogUniqueIdFile;

    /**
     * Passed to SnmpEventPropertiesLoader in the constructor.
     */
    private String m_trapEventConfigPath;
    
    /**
     * Counter behind getNetworkEventId and getEventUniqueId, created for every instance that gets
     * past the listen check.
     */
    private EventUniqueId m_eventUniqueId;

    /**
     * Created in initializeSyslogChannel only when listening for syslog, so the syslog id getters
     * depend on that setting.
     */
    private EventUniqueId m_syslogUniqueId;

    /**
     * Built from m_trapEventConfigPath and exposed through its getter.
     */
    private SnmpEventPropertiesLoader m_snmpEventPropertiesLoader;

    // Trap or Syslog throughput stat. sample
    private EventRateSample m_trapEventRateSample;

    /**
     * Counted once for each syslog datagram added to the batch, using the syslog rate threshold.
     */
    private EventRateSample m_syslogEventRateSample;

    //////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////

    /**
     * Constructor that initializes the event manager with default properties
     * and no output threads.
     */
    public NioEventInputThread()
    {
        // Uses default properties and passes null output threads, which become empty arrays, so
        // decoded events go to no outputs.
        this( new EventMgrDecoderProperties(), null, null );
    }

    public NioEventInputThread(IEventOutputThread[] snmpOutputThreads, IEventOutputThread[] syslogOutputThreads )
    {
        // Same as the full constructor, using default properties.
        this(new EventMgrDecoderProperties(), snmpOutputThreads, syslogOutputThreads);
    }
    
    /**
     * Constructor that initializes the event manager.
     * 
     * @param eventMgrDecoderProperties
     *            EventMgrDecoderProperties property object.
     * @param snmpOutputThreads
     *            IEventOutputThread[] array of end point threads that will be
     *            transferred SNMP or MMP events.
     * @param syslogOutputThreads
     *            IEventOutputThread[] array of end point threads that will be
     *            transferred Syslog events.
     */
    public NioEventInputThread( EventMgrDecoderProperties eventMgrDecoderProperties,
            IEventOutputThread[] snmpOutputThreads, IEventOutputThread[] syslogOutputThreads )
    {

        // Any exception during setup disables the instance rather than reaching the caller.
        try
        {
            // Set first, so getInstance returns this object even if the rest of the setup fails or
            // returns early.
            s_instance = this;

            // set up time-based batching
            m_lastMillis = System.currentTimeMillis();

            // Must run first, because every later step reads the fields it fills in.
            setDecoderProperties( eventMgrDecoderProperties );

            // With both inputs off, no thread, selector, buffers, batches or id counters are
            // created, and the object is only a holder for its properties.
            if ( !m_listenForTrap && !m_listenForSyslog )
            {
                return;
            }
            
            // This will set the snmpInputPlugin if required
            createPlugins();

            // Trap or Syslog throughput stat. sample
            m_trapEventRateSample = new EventRateSample( eventMgrDecoderProperties.getRateSamplingInterval(),
                    eventMgrDecoderProperties.getNumPeakRates(), eventMgrDecoderProperties.getRateThreshold() );
            // The trap and syslog samples share the sampling interval and peak count but use
            // separate rate thresholds.
            m_syslogEventRateSample = new EventRateSample( eventMgrDecoderProperties.getRateSamplingInterval(),
                    eventMgrDecoderProperties.getNumPeakRates(), eventMgrDecoderProperties.getSyslogRateThreshold() );

            // input thread
            m_inputThread = new Thread( this, s_threadName );

            // The thread exists at this point but is only started at the end, after the channels
            // are registered.
            m_outputThreads = snmpOutputThreads;
            m_syslogOutputThreads = syslogOutputThreads;

            // A shared empty array lets the flush loops iterate without null checks.
            IEventOutputThread[] dummy = new IEventOutputThread[0];
            if ( m_outputThreads == null )
            {
                m_outputThreads = dummy;
            }

            if ( m_syslogOutputThreads == null )
            {
                m_syslogOutputThreads = dummy;
            }

            // initialize socket buffer
            m_receiveBuffer = ByteBuffer.allocate( m_socketBufferSize );

            // discard buffer
            m_discardBuffer = ByteBuffer.allocate( 32 );

            // initialize selector
            m_socketSelector = SelectorProvider.provider().openSelector();

            // loader for the trap event properties
            m_snmpEventPropertiesLoader = new SnmpEventPropertiesLoader( m_trapEventConfigPath );

            // Must exist before the thread starts, because ids may be requested once events flow.
            m_eventUniqueId = new EventUniqueId( m_eventUniqueIdFile, m_uniqueIdFlushOutUnit, s_tracer );

            // Now initialize the SNMP and Syslog inputs
            initializeSnmpChannels();
            // Channels register with m_socketSelector, so the selector must be opened before these
            // calls; failures here are logged and posted, not thrown.
            initializeSyslogChannel();

            // start the listener
            m_inputThread.start();
        }
        catch ( Exception ex )
        {
            // The thread is started last, so an exception from any earlier step leaves it
            // unstarted.
            m_isEnabled = false;
            stackTrace( 5, "disabling mevents due to initialization exception", ex );
        }
    }

    //////////////////////////////////////////////
    // API
    //////////////////////////////////////////////

    public long getNetworkEventId()
    {
        // Uses this instance's configured agent id.
        return getNetworkEventId( m_agentId );
    }

    public long getNetworkEventId( long agentId )
    {
        // Takes the next counter value and ORs the agent id into bits 56 to 63.
        long id = m_eventUniqueId.getNextEventUniqueId();

        // Only the low 8 bits of agentId survive; for example, agentId 3 and counter 10 give
        // 0x030000000000000A.
        id = id | ((agentId << AGENTID_BITS_SHIFT_LEFT) & AGENTID_BITS_SHIFT_LEFT_MASK);

        // The counter bits are not masked, so their own top byte merges with the agent bits.
        return id;
    }

    public long getSyslogEventId()
    {
        // Relies on m_syslogUniqueId, which exists only when syslog listening was on during
        // construction.
        long id = m_syslogUniqueId.getNextEventUniqueId();

        id = id | ((m_agentId << AGENTID_BITS_SHIFT_LEFT) & AGENTID_BITS_SHIFT_LEFT_MASK);

        return id;
    }

    /**
     * Stops the input loop and releases the channels and the selector; call it once, from a thread
     * other than the listener.
     */
    public void shutdown()
    {
        // The loop sees this at its next check, after the current select returns.
        m_isEnabled = false;

        // A null selector means the constructor returned early or failed before opening it, so
        // there is nothing to close.
        if ( m_socketSelector != null )
        {
            // Any exception during the closing steps is only traced, and the steps after it are
            // skipped.
            try
            {
                // Wake up the selector so that
                // the input thread can leave its loop
                m_socketSelector.wakeup();

                // Now give some time to the thread
                // to go down
                Thread.sleep( 1000 );

                // Set to null after closing, so a second call skips the channel.
                if ( m_syslogChannel != null )
                {
                    // Disconnect and close the syslog channel
                    m_syslogChannel.disconnect();
                    m_syslogChannel.close();
                    m_syslogChannel = null;
                }

                // Disconnect and close all the snmp channels
                for ( int i = 0; i < m_numOfSnmpTrapPorts; i++ )
                {
                    // close connection; there is none with trap listening off or past a failed bind
                    if ( m_snmpChannels != null && m_snmpChannels[i] != null )
                    {
                        // Closing a channel also cancels its selection keys.
                        m_snmpChannels[i].disconnect();
                        m_snmpChannels[i].close();
                        m_snmpChannels[i] = null;
                    }
                }

                // Close the Selector
                if ( m_socketSelector.isOpen() )
                {
                    // Closed last, after all the channels registered with it.
                    m_socketSelector.close();
                    m_socketSelector = null;
                }
            }
            catch ( Exception ex )
            {
                // Only a message is traced, not the stack trace.
                trace( 8, "Got exception during shutdown" );
            }
        }
    }

    /**
     * Opens, binds and registers one non-blocking channel per trap port; on a failure it logs and
     * posts an application event instead of throwing.
     */
    private void initializeSnmpChannels()
    {
        // Declared outside the loop so that the bind-failure handler can name the port that
        // failed.
        int currentSnmpTrapPortIndex = 0;
        try
        {
            // With trap listening off, m_snmpChannels stays null.
            if ( m_listenForTrap )
            {
                // m_snmpChannels is an array containing the DatagramChannels
                // used to receive SNMP trap port(s)
                m_snmpChannels = new DatagramChannel[m_numOfSnmpTrapPorts];

                // The loop stops at the first failure; channels opened before it stay bound and
                // registered, and later ports are never opened.
                for ( ; currentSnmpTrapPortIndex < m_numOfSnmpTrapPorts; currentSnmpTrapPortIndex++ )
                {
                    // Create a new Socket Address with the trap port[#]
                    InetSocketAddress snmpSocketAddress = new InetSocketAddress( m_snmpTrapPorts[currentSnmpTrapPortIndex] );
                    // The address has no host, so it binds to the wildcard address on the given
                    // port.
                    trace( 5, "Binding SNMP socket to InetSocketAddress: " + snmpSocketAddress );
                    // Create the new channels for the current trap port
                    m_snmpChannels[currentSnmpTrapPortIndex] = DatagramChannel.open();
                    // Set it to non-blocking mode
                    m_snmpChannels[currentSnmpTrapPortIndex].configureBlocking( false );
                    // bind the new port
                    m_snmpChannels[currentSnmpTrapPortIndex].socket().bind( snmpSocketAddress );
                    // Binding happens before the receive buffer size is set and before
                    // registration.
                    trace( 8, "after calling bind" );
                    // Set the receive buffer size
                    m_snmpChannels[currentSnmpTrapPortIndex].socket().setReceiveBufferSize( m_socketBufferSize );
                    trace( 8, "after calling setReceiveBufferSize" );

                    // Register it to the selector
                    m_snmpChannels[currentSnmpTrapPortIndex].register( m_socketSelector, SelectionKey.OP_READ );
                    trace( 8, "after calling register" );
                }
            }
        }
        catch ( BindException bindEx )
        {
            // Built from the failing port index, for example "port 162" when the first configured
            // port is 162 and is already taken.
            String socketErrorMessage = "Socket error, port "
                    + m_snmpTrapPorts[currentSnmpTrapPortIndex]
                    + " is already bound. The trap receiver socket is unusable because another application is bound  to its port number.  Event manager will not be able to receive traps.";
            stackTrace( 5, socketErrorMessage, bindEx );

            // Create the app event
            EventMgrAgentComp.getEventServer().postEvent( new SEvent( "EventMgrServerEventCategory", 4L,
                    socketErrorMessage ) );
        }
        catch ( IOException ioex )
        {
            // Any other IO error while opening or configuring a channel ends up here.
            String ioErrorMessage = "DatagramChannel error. The trap receiver socket is unusable.  Event manager will not be able to receive traps.";
            stackTrace( 5, ioErrorMessage, ioex );

            // Create the app event
            EventMgrAgentComp.getEventServer().postEvent( new SEvent( "EventMgrServerEventCategory", 4L,
                    ioErrorMessage ) );
        }
    }

    /**
     * Creates the syslog id counter, then binds and registers one non-blocking channel on the
     * syslog address.
     */
    private void initializeSyslogChannel()
    {
        try
        {
            if ( m_listenForSyslog )
            {
                // The counter is created before the channel, so it exists even if the bind that
                // follows fails.
                m_syslogUniqueId = new EventUniqueId( m_syslogUniqueIdFile, m_uniqueIdFlushOutUnit, s_tracer );
                // Initialize syslog channel and the associated socket
                m_syslogChannel = DatagramChannel.open();
                m_syslogChannel.configureBlocking( false );
                // If the bind fails, the channel is already open and assigned to m_syslogChannel
                // but is not registered.
                m_syslogChannel.socket().bind( m_syslogSocketAddress );
                trace( 5, "Binding Syslog socket to InetSocketAddress: " + m_syslogSocketAddress );
                // Set the receive buffer size
                m_syslogChannel.socket().setReceiveBufferSize( m_socketBufferSize );

                // Register it to the selector
                m_syslogChannel.register( m_socketSelector, SelectionKey.OP_READ );
            }
        }
        catch ( BindException bindEx )
        {
            // Names the configured syslog port and posts it as an application event.
            String errorMessage = "Socket error, port "
                    + m_syslogPort
                    + " is already bound. The syslog receiver socket is unusable because another application is bound "
                    + " to its port number.  Event manager will not be able to receive syslog events.";
            stackTrace( 8, errorMessage, bindEx );

            // Create the app event
            EventMgrAgentComp.getEventServer().postEvent( new SEvent( "EventMgrServerEventCategory", 4L,
                    errorMessage ) );
        }
        catch ( IOException ioex )
        {
            // Traced and posted the same way as a bind failure.
            String ioErrorMessage = "DatagramChannel error. The syslog receiver socket is unusable.  Event manager will not be able to receive traps.";
            stackTrace( 5, ioErrorMessage, ioex );

            // Create the app event
            EventMgrAgentComp.getEventServer().postEvent( new SEvent( "EventMgrServerEventCategory", 4L,
                    ioErrorMessage ) );
        }
    }

    //////////////////////////////////////////////
    // Runnable implementation
    //////////////////////////////////////////////

    public void run()
    {
        // Exits only after shutdown() clears m_isEnabled; every exception inside the loop is
        // logged and the loop goes on.
        while ( m_isEnabled )
        {
            try
            {
                // select event using timeout
                try
                {
                    // Returns after the timeout even with no traffic, which lets the time-based
                    // flushes run.
                    m_socketSelector.select( m_timeoutMillis );
                }
                catch ( IOException ex )
                {
                    stackTrace( 8, "unable to perform select", ex );
                }

                // A failed select is logged, and the keys selected so far are still processed.
                Set<SelectionKey> keys = m_socketSelector.selectedKeys();
                if ( keys.size() > 0 )
                {
                    Iterator<SelectionKey> i = keys.iterator();
                    while ( i.hasNext() )
                    {
                        SelectionKey key = (SelectionKey) i.next();
                        // Removal is required because the selector never clears its selected-key
                        // set; a key left there would be handled again.
                        i.remove();
                        processKey( key );
                    }
                }

                // flush the batches once the batching time has passed
                if ( m_listenForTrap )
                {
                    // For example, with a 500 ms interval, a batch last flushed at t=1000 is
                    // flushed on the first pass after t=1500.
                    if ( (m_lastMillis + m_eventBatchMillis) < System.currentTimeMillis() )
                    {
                        processEventImpl();
                    }
                }

                if ( m_listenForSyslog )
                {
                    // The syslog batch has its own clock, so a trap flush does not reset it.
                    if ( (m_syslogLastMillis + m_eventBatchMillis) < System.currentTimeMillis() )
                    {
                        processSyslogEventImpl();
                    }
                }
            }
            catch ( Exception ex )
            {
                // Keeps the listener alive after an unexpected error in a single pass.
                stackTrace( 8, "exception raised when processing events", ex );
            }
        }
    }

    /**
     * Reads one datagram from a readable key, or drops it when its input type is ignored; a read
     * failure cancels the key and closes the channel.
     */
    protected void processKey( SelectionKey key )
    {
        try
        {
            // A cancelled or non-readable key is only traced.
            if ( !key.isValid() || !key.isReadable() )
            {
                // got an invalid connection
                trace( 8, "selected invalid connection" );
            }
            else
            {
                // Every registered channel is a DatagramChannel, so the cast holds.
                DatagramChannel receiveChannel = (DatagramChannel) key.channel();
                DatagramSocket receiveSocket = receiveChannel.socket();

                InetSocketAddress remoteAddress = null;
                try
                {

                    // The local port decides whether the datagram counts as syslog or trap in the
                    // ignore check below.
                    int port = receiveSocket.getLocalPort();

                    // Keeps a datagram unless its port is ignored: syslog-port traffic needs
                    // syslog not ignored, other ports need traps not ignored; for example, with
                    // traps ignored, a datagram on port 162 goes to the discard buffer.
                    if ( ((m_isSyslogIgnored == false) || (port != m_syslogPort))
                            && ((m_isTrapIgnored == false) || (port == m_syslogPort)) )
                    {
                        // Resets position to 0 so that position() afterwards equals the length of
                        // this datagram.
                        m_receiveBuffer.clear();

                        // In non-blocking mode, receive reads at most one datagram; bytes beyond
                        // the buffer's capacity are lost.
                        remoteAddress = (InetSocketAddress) receiveChannel.receive( m_receiveBuffer );

                        // The sender's address and port are passed along with the buffer for
                        // decoding.
                        processBuffer( m_receiveBuffer, receiveSocket.getLocalPort(),
                                remoteAddress.getAddress().getHostAddress(), remoteAddress.getPort() );
                    }
                    else
                    {
                        // ignored input: read and drop the datagram
                        remoteAddress = (InetSocketAddress) receiveChannel.receive( m_discardBuffer );
                    }
                }
                catch ( Exception ex )
                {
                    // Reached on any read or decode error; the channel is then removed from
                    // service.
                    trace( 8, String.format( "unable to read from connection [%s] to port [%s] exception [%s]",
                            remoteAddress, receiveSocket.getLocalPort(), ex ) );
                    try
                    {
                        // cancel the channel's registration with our selector
                        key.cancel();
                        // Once closed, this port receives nothing more until the object is
                        // rebuilt.
                        receiveChannel.close();
                    }
                    catch ( IOException ex1 )
                    {
                        trace( 5, String.format(
                                "unable to close failed connection [%s] to port [%s] exception [%s]",
                                remoteAddress, receiveSocket.getLocalPort(), ex1 ) );
                    }

                }
            }
        }
        catch ( Exception ex )
        {
            // Covers failures outside the read, such as reading the key's state.
            stackTrace( 8, "exception raised in NIO collector", ex );
        }
    }

    /**
     * Copies the received bytes into a new Event and routes it to the syslog or trap batch by
     * local port.
     */
    protected void processBuffer( ByteBuffer receiveBuffer, int localPort, String remoteHostIp, int remotePort )
    {
        // Use the array with size as the package received
        byte[] receiveArray = receiveBuffer.array();
        // The offset allows for a buffer backed by a slice of a larger array.
        int receiveBufferOffset = receiveBuffer.arrayOffset();
        // After receive, position() is the number of bytes written; for example, a 120-byte
        // datagram gives a 120-byte copy.
        int receiveBufferLength = receiveBuffer.position();
        // A copy is needed because m_receiveBuffer is reused for the next datagram while this
        // event waits in a batch.
        byte[] cleanReceiveArray = new byte[receiveBufferLength];
        System.arraycopy( receiveArray, receiveBufferOffset, cleanReceiveArray, 0, receiveBufferLength );

        Event event = new Event( cleanReceiveArray, localPort, remoteHostIp, remotePort );

        // Any port other than the syslog port is treated as a trap; processEventImpl then checks
        // it against the trap ports.
        if ( localPort == m_syslogPort )
        {
            processSyslogEvent( event );
        }
        else
        {
            processEvent( event );
        }
    }

    /**
     * Adds a trap event to the batch and flushes when the batch reaches m_eventBatchSize.
     */
    protected void processEvent( Event workUnit )
    {
        // Do nothing on null work units
        if ( workUnit == null )
        {
            return;
        }
        // Requires m_eventBatch, which exists only when listening for traps.
        m_eventBatch.add( workUnit );
        m_trapEventRateSample.incrementCurrentSampleCount();

        // For example, with a batch size of 100, the 100th event triggers the flush in this call,
        // on the input thread.
        if ( m_eventBatch.size() >= m_eventBatchSize )
        {
            processEventImpl();
        }
    }

    /**
     * Syslog counterpart of processEvent, using the syslog batch and rate sample.
     */
    protected void processSyslogEvent( Event workUnit )
    {
        // Do nothing on null work units
        if ( workUnit == null )
        {
            return;
        }

        m_syslogEventBatch.add( workUnit );
        m_syslogEventRateSample.incrementCurrentSampleCount();
        // Uses the same size limit as the trap batch.
        if ( m_syslogEventBatch.size() >= m_eventBatchSize )
        {
            processSyslogEventImpl();
        }
    }

    /**
     * Decodes the trap batch through the port-matched plugins, sends the results to every output
     * thread, and then empties the batch.
     */
    protected void processEventImpl()
    {
        // Update the m_lastMillis
        m_lastMillis = System.currentTimeMillis();

        // The timestamp is updated even here, so run() does not retry at once.
        if ( !m_listenForTrap )
        {
            return;
        }

        // Stays null when the batch is empty; the block that reads it runs only when the batch is
        // non-empty.
        Collection<IEventInfo> eventInfoBatch = null;
        long start = System.nanoTime();
        int i = 0;
        // An empty batch only refreshes the timestamp.
        if ( m_eventBatch.size() > 0 )
        {
            trace( 8, String.format( "Processing <%d> events", m_eventBatch.size() ) );

            // Receives the raw events before decoding, so it sees events that the plugins would
            // reject.
            if ( m_trapForwardThread != null )
            {
                m_trapForwardThread.handleEvents( m_eventBatch );
            }

            Iterator<Event> iter = m_eventBatch.iterator();
            eventInfoBatch = new ArrayList<IEventInfo>( m_eventBatch.size() );
            i = 0;
            while ( iter.hasNext() )
            {
                boolean bFoundSnmpPort = false;
                Event event = (Event) iter.next();
                // Every matching port index decodes the event, so a port listed twice produces two
                // decoded events.
                for ( int portIdx = 0; portIdx < m_numOfSnmpTrapPorts; portIdx++ )
                {
                    if ( event.localPort == m_snmpTrapPorts[portIdx] )
                    {
                        bFoundSnmpPort = true;
                        IEventInfo eventInfo = (IEventInfo) m_snmpInputPlugins[portIdx].processMessage( event.receiveArray,
                                0, event.receiveArray.length, event.remoteHostIp );

                        // A null result means the plugin rejected the bytes; the event is dropped
                        // with a trace.
                        if ( eventInfo == null )
                        {
                            trace( 8, "Unrecognized event received" );
                        }
                        else
                        {
                            eventInfoBatch.add( eventInfo );
                        }
                    }
                }

                if ( !bFoundSnmpPort )
                {
                    trace( 8, String.format( "connection to unrecognized port [%s]", event.localPort ) );
                }

                i++;
            }

            // Output threads are called only when at least one event decoded.
            if ( eventInfoBatch != null && eventInfoBatch.size() > 0 )
            {
                for ( IEventOutputThread outputThread : m_outputThreads )
                {
                    try
                    {
                        // The same collection goes to each output thread and is cleared below, so
                        // any use of it after handleEvents returns sees it empty.
                        outputThread.handleEvents( (Collection<IEventInfo>) eventInfoBatch );
                    }
                    catch ( Exception ex )
                    {
                        // One failing output thread does not stop delivery to the others.
                        stackTrace( 5, "Exception with Network event output thread " + outputThread.toString(),
                                ex );
                    }
                }
            }

            // The elapsed time covers forwarding, decoding and output, and is reported in whole
            // milliseconds.
            long time = System.nanoTime() - start;
            trace( 8, String.format( "decoded events count [%s] time [%s ms.]", eventInfoBatch.size(), time / (1000 * 1000) ) );

            // Both batches are emptied even when delivery failed, so those events are not retried.
            m_eventBatch.clear();
            eventInfoBatch.clear();
        }
    }

    /**
     * False when no agent component instance exists, in which case processing goes ahead.
     */
    private boolean isServerSyslogEventQueueFull()
    {
        return EventMgrAgentComp.getInstance() != null && EventMgrAgentComp.getInstance().getAgentSyslogEventTransporter().isQueueFull();
    }
    /**
     * Queues a text notice on the agent's syslog transporter; it is called only after
     * isServerSyslogEventQueueFull returned true.
     */
    private void addAppEventInfoToServerSyslogQueue(String cmdString)
    {
        EventMgrAgentComp.getInstance().getAgentSyslogEventTransporter().addAppEventInfo(cmdString);
    }

    /**
     * Decodes the syslog batch and passes it to the syslog output threads, or drops the whole
     * batch when the server queue is full.
     */
    protected void processSyslogEventImpl()
    {
        Collection<IEventInfo> syslogEventBatch = null;
        // Updated first, so even a skipped or dropped flush restarts the interval.
        m_syslogLastMillis = System.currentTimeMillis();

        if ( !m_listenForSyslog )
        {
            return;
        }

        // If we cannot add syslog events to the queue, then just drop all the previously batch processed syslog events
        if (isServerSyslogEventQueueFull())
        {
            // For example, with 37 events pending, the notice reads "37 syslog events dropped. "
            // and the batch is emptied without decoding.
            int size = m_syslogEventBatch.size();
            if (size > 0)
            {
                addAppEventInfoToServerSyslogQueue(size + " syslog events dropped. ");
                m_syslogEventBatch.clear();
                trace( 8, "Server Syslog event queue is full. Dropped " + size + " events." );
            }

            // Returns even when nothing was dropped, so no decoding happens while the queue is
            // full.
            return;
        }

        long start = System.nanoTime();
        int i = 0;
        // An empty batch does nothing beyond the timestamp update.
        if ( m_syslogEventBatch.size() > 0 )
        {
            trace( 8, String.format( "Processing <%d> syslog events", m_syslogEventBatch.size() ) );

            Iterator<Event> iter = m_syslogEventBatch.iterator();
            syslogEventBatch = new ArrayList<IEventInfo>( m_syslogEventBatch.size() );
            i = 0;
            while ( iter.hasNext() )
            {
                Event event = (Event) iter.next();
                // Events on other ports are skipped; processBuffer puts only syslog-port events
                // into this batch.
                if ( event.localPort == m_syslogPort )
                {
                    IEventInfo syslogInfo = (IEventInfo) m_syslogInputPlugin.processMessage( event.receiveArray, 0,
                            event.receiveArray.length, event.remoteHostIp );

                    if ( syslogInfo == null )
                    {
                        trace( 8, "Unrecognized event received" );
                    }
                    else
                    {
                        syslogEventBatch.add( syslogInfo );
                    }
                }
                i++;
            }

            // Skips delivery when every message failed to decode.
            if ( syslogEventBatch != null && syslogEventBatch.size() > 0 )
            {
                for ( IEventOutputThread outputThread : m_syslogOutputThreads )
                {
                    try
                    {
                        outputThread.handleEvents( (Collection<IEventInfo>) syslogEventBatch );
                    }
                    catch ( Exception ex )
                    {
                        // The exception is logged and delivery continues with the next output
                        // thread.
                        stackTrace( 8, "Exception with Syslog output thread " + outputThread.toString(), ex );
                    }
                }
            }

            // Reports the decoded count and the elapsed whole milliseconds.
            long time = System.nanoTime() - start;
            trace( 8, String.format( "decoded syslog events count [%s] time [%s ms.]", syslogEventBatch.size(), time / (1000 * 1000) ) );

            // The decoded list is cleared too, so output threads must finish with it inside
            // handleEvents.
            m_syslogEventBatch.clear();
            syslogEventBatch.clear();
        }
    }

    /**
     * Sets the key's interest set to the given flag and traces a message when the channel is not a
     * DatagramChannel.
     */
    protected void interestOps( SelectionKey selectorKey, InetSocketAddress socketAddress, int operationFlag )
    {
        // Replaces the whole interest set rather than adding to it.
        selectorKey.interestOps( operationFlag );
        if ( selectorKey.channel() instanceof DatagramChannel )
        {
            String flagName;
            switch ( operationFlag )
            {
                case SelectionKey.OP_READ:
                {
                    flagName = "OP_READ";
                    break;
                }
                case SelectionKey.OP_WRITE:
                {
                    flagName = "OP_WRITE";
                    break;
                }
                default:
                {
                    flagName = "UNKNOWN [" + Integer.toString( operationFlag ) + "]";
                    break;
                }
            }

            DatagramChannel channel = (DatagramChannel) selectorKey.channel();
            channel.socket();
        }
        else
        {
            trace( 8, "BUG: set state of non-datagram channel" );
        }
    }

    // properties methods
    private void setDecoderProperties( EventMgrDecoderProperties eventMgrDecoderProperties )
    {
        // Agent ID
        m_agentId = eventMgrDecoderProperties.getAgentId();

        // Enable SNMP logic
        m_listenForTrap = eventMgrDecoderProperties.getListenForTrap();

        // SNMP ports
        m_numOfSnmpTrapPorts = eventMgrDecoderProperties.getNumOfSnmpTrapPorts();
        // Only the first getNumOfSnmpTrapPorts() entries are copied; the array must have at least
        // that many.
        m_snmpTrapPorts = new int[m_numOfSnmpTrapPorts];
        for ( int i = 0; i < m_numOfSnmpTrapPorts; i++ )
        {
            // The port array getter is called again on each pass.
            m_snmpTrapPorts[i] = eventMgrDecoderProperties.getSnmpTrapPorts()[i];
        }

        // Socket size
        m_socketBufferSize = eventMgrDecoderProperties.getSocketBufferSize();
        // This size is used for the receive buffer and for each socket's receive buffer.
        trace( 8, "Socket Bufer Size: " + m_socketBufferSize );

        // Batched time
        m_eventBatchMillis = eventMgrDecoderProperties.getEventBatchMillis();
        trace( 8, "Events Batched for Millisecs: " + m_eventBatchMillis );

        // Batched size
        m_eventBatchSize = eventMgrDecoderProperties.getEventBatchSize();
        trace( 8, "Events Batched up to Size: " + m_eventBatchSize );

        // Timeout interval
        m_timeoutMillis = eventMgrDecoderProperties.getTimeoutMillis();
        trace( 8, "Selector times out in Millisecs: " + m_timeoutMillis );

        // Syslog port
        m_syslogPort = eventMgrDecoderProperties.getSyslogPort();

        // Properties for UID
        m_uniqueIdFlushOutUnit = eventMgrDecoderProperties.getUniqueIdFlushOutUnit();
        trace( 8, "Event UID Chunk: " + m_uniqueIdFlushOutUnit );
        m_eventUniqueIdFile = eventMgrDecoderProperties.getEventUniqueIdFile();
        m_syslogUniqueIdFile = eventMgrDecoderProperties.getSyslogUniqueIdFile();

        // Trap event config path
        m_trapEventConfigPath = eventMgrDecoderProperties.getTrapEventConfigPath();

        // Enable Syslog logic
        m_listenForSyslog = eventMgrDecoderProperties.getListenForSyslog();
        
        // Writes a static field, so the last instance constructed sets it for all of them.
        s_isNNMPlugIn = eventMgrDecoderProperties.getForwardAppEvents();
    }

    /**
     * Creates the batches and decoders needed by the enabled inputs; called after
     * setDecoderProperties and before the channels are opened.
     */
    private void createPlugins()
    {
        if ( m_listenForTrap )
        {
            // The initial capacity equals the flush threshold, so a batch should not need to grow
            // before it is flushed.
            m_eventBatch = new ArrayList<Event>( m_eventBatchSize );
            // The array has one slot for each entry in m_snmpTrapPorts.
            m_snmpInputPlugins = new SnmpInputPlugin[m_numOfSnmpTrapPorts];
            for ( int i = 0; i < m_numOfSnmpTrapPorts; i++ )
            {
                trace( 8, "Will listen for SNMP traps on port " + m_snmpTrapPorts[i] );
                // Each plugin is built with its own port number.
                m_snmpInputPlugins[i] = new SnmpInputPlugin( m_snmpTrapPorts[i] );
            }
        }
        if ( m_listenForSyslog )
        {
            trace( 8, "Will listen for Syslog events on port " + m_syslogPort );

            // Built from the port alone, so syslog binds to all local interfaces.
            m_syslogSocketAddress = new InetSocketAddress( m_syslogPort );

            m_syslogEventBatch = new ArrayList<Event>( m_eventBatchSize );
            // One decoder serves every syslog sender.
            m_syslogInputPlugin = new SyslogInputPlugin();
        }
    }

    // convenient methods
    public static Tracer getTracer()
    {
        // Static and shared by every instance.
        return s_tracer;
    }

    public static void setTracer( Tracer sTracer )
    {
        // Also changes where the trace output of every instance goes.
        s_tracer = sTracer;
    }
    
    public long getEventUniqueId()
    {
        // Returns the raw counter value, without the agent-id bits that getNetworkEventId adds.
        return m_eventUniqueId.getNextEventUniqueId();
    }

    public long getSyslogUniqueId()
    {
        // Raw syslog counter value; depends on syslog listening having been on during
        // construction.
        return m_syslogUniqueId.getNextEventUniqueId();
    }

    /** Pseudo-singleton implementation */
    private static NioEventInputThread s_instance;

    /**
     * Returns the most recently constructed instance, including one whose setup failed.
     */
    public static NioEventInputThread getInstance()
    {
        return s_instance;
    }

    public SnmpEventPropertiesLoader getSnmpEventPropertiesLoader()
    {
        // Null when the constructor returned early because both inputs were off.
        return m_snmpEventPropertiesLoader;
    }

    public long getAgentId()
    {
        return m_agentId;
    }

    public static boolean isNNMPlugIn()
    {
        // Reflects the forward-app-events property of the last instance whose properties were set.
        return s_isNNMPlugIn;
    }

    public EventRateSample getTrapEventRateSample()
    {
        return m_trapEventRateSample;
    }

    public EventRateSample getSyslogEventRateSample()
    {
        return m_syslogEventRateSample;
    }
    
    public boolean isTrapIgnored()
    {
        return m_isTrapIgnored;
    }

    public void setTrapIgnored( boolean ignoreTrap )
    {
        // Read by processKey on the input thread for each datagram; it takes effect on the next
        // datagram.
        m_isTrapIgnored = ignoreTrap;
        trace( 5, "### trapIgnored flag is temporarily (not persisted) set to " + m_isTrapIgnored );
    }

    public boolean isSyslogIgnored()
    {
        return m_isSyslogIgnored;
    }

    public void setSyslogIgnored( boolean ignoreSyslog )
    {
        // Syslog datagrams are still read while this is set, but they are discarded.
        m_isSyslogIgnored = ignoreSyslog;
        trace( 5, "### syslogIgnored flag is temporarily (not persisted) set to " + m_isSyslogIgnored );
    }

    public static void main( String[] args )
    {
        // Runs the listener with default properties and a test output thread.
        EventMgrDecoderProperties eventMgrDecoderProperties = new EventMgrDecoderProperties();
        IEventOutputThread[] snmpOutputThreads = new IEventOutputThread[1];
        snmpOutputThreads[0] = new TestEventOutputThread();

        // The same array serves as both the trap and the syslog outputs; the constructor starts
        // the listener thread, which keeps running after main returns.
        new NioEventInputThread( eventMgrDecoderProperties, snmpOutputThreads, snmpOutputThreads );
    }

    /**
     * Builds an identifier string from a type and a number.
     */
    public static String createID( String type, long id )
    {

        // an id of -1 means no id is appended
        if ( id == -1 )
        {
            // For example, createID("trap", -1) returns "trap".
            return type;
        }

        // For example, createID("trap", 42) returns "trap-42".
        return type + "-" + id;
    }

    /**
     * Sends the message to the shared tracer when one is set, otherwise to standard output, where
     * the priority is lost.
     */
    private void trace( int priority, String message )
    {
        if ( s_tracer != null )
        {
            s_tracer.trace( priority, message );
        }
        else
        {
            System.out.println( message );
        }
    }

    /**
     * Same fallback as trace, except that without a tracer only the exception's stack trace is
     * printed and the message is lost.
     */
    private void stackTrace( int priority, String message, Exception ex )
    {
        if ( s_tracer != null )
        {
            s_tracer.stackTrace( priority, message, ex );
        }
        else
        {
            ex.printStackTrace();
        }
    }
}
