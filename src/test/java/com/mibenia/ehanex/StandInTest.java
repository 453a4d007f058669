package com.mibenia.ehanex;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandIn;

/** A test against the stand-in: it starts before each test (its own @Before run after) and stops after it. */
public abstract class StandInTest {
    protected StandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = AppTestSupport.startStandIn();
    }

    /**
     * The app's requests still queued or running are answered, and their screens take the answers,
     * before the stand-in stops: inside this test, not on the next test's screens.
     */
    @After
    public void stopStandIn() throws InterruptedException {
        // AsyncTask.SERIAL_EXECUTOR runs tasks one at a time, in order, so this latch opens only
        // after every task queued before it. The wait is capped at 20 seconds.
        CountDownLatch answered = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
        answered.await(20, TimeUnit.SECONDS);
        // Delivers the finished requests' results to their screens.
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.stopStandIn(standIn);
    }
}
