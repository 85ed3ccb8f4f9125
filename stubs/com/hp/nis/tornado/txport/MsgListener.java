// Stand-in for the agent-server transport's message listener.
package com.hp.nis.tornado.txport;

public interface MsgListener {

    void processMsg(Msg msg);
}
