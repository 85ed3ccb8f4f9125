// Stand-in for the agent-server transport's dispatcher.
package com.hp.nis.tornado.txport;

public interface DispatcherIF {

    void subscribe(String category, MsgListener l);

    void postMsg(Msg msg) throws Exception;
}
