package com.mibenia.ehanex;

import org.junit.After;
import org.junit.Before;

import standin.StandIn;

/** A test against the stand-in: it starts before each test (its own @Before run after) and stops after it. */
public abstract class StandInTest {
    protected StandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = AppTestSupport.startStandIn();
    }

    @After
    public void stopStandIn() {
        AppTestSupport.stopStandIn(standIn);
    }
}
