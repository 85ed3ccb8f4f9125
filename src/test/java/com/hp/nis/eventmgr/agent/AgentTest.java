package com.hp.nis.eventmgr.agent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import java.util.Map;

/** A test class whose tests share one agent started by the host's start with the shipped settings. */
public abstract class AgentTest {

    static AgentHarness s_agent;

    @BeforeAll
    static void startAgent() throws Exception {
        s_agent = new AgentHarness(Map.of()).start();
    }

    @AfterAll
    static void stopAgent() {
        s_agent.stop();
    }
}
