// Stand-in for the agent side of the agent-server transport component.
package com.hp.nis.tornado.txport.agent;

import com.hp.nis.tornado.txport.DispatcherIF;

public interface TornadoXportComponentIF {

    DispatcherIF getDispatcherIF();

    long getServerTime();
}
