/*
 * Tests WelmeTorICN faces end to end against a ForwarderStandIn that listens on an ephemeral TCP
 * port and on a Unix socket in a per-test temp directory. Before each test, a producer face and a
 * consumer face connect over TCP, and after it all three are closed. A typical test first
 * registers prefixes on the producer through serve. It then runs each face's processEvent on a
 * daemon thread and waits until the consumer's pendingPacketList is null. Only then does it
 * express Interests, whose callbacks count down latches the test thread awaits. Interests
 * expressed before processEvent starts are queued and replayed, and one test relies on that order.
 */
package welmetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import component.ComponentException;
import component.Identifier;
import component.NackHeader;

import examples.WelmeTorICNExample;

import forwarder.ForwarderStandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import mgmt.CommandExecutor;
import mgmt.RegisterPrefixHelper;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import packet.Data;
import packet.Interest;

import util.ReschedulableTimer;

import welmetor.CallbackInterface.OnTimeoutInterface;

class WelmeTorICNTest {
    /**
     * A fresh directory for each test keeps one test's socket file from clashing with another's.
     */
    @TempDir
    Path dir;
    ForwarderStandIn forwarder;
    WelmeTorICN producer;
    WelmeTorICN consumer;

    @BeforeEach
    void connect() throws Exception {
        // Port 0 makes the forwarder bind an ephemeral port, which port() then reads back for both
        // faces.
        forwarder = new ForwarderStandIn(0, dir.resolve("mir.sock").toString());
        producer = new WelmeTorICN();
        producer.initWithTcp("127.0.0.1", forwarder.port());
        consumer = new WelmeTorICN();
        consumer.initWithTcp("127.0.0.1", forwarder.port());
    }

    @AfterEach
    void disconnect() throws Exception {
        producer.shutDown();
        consumer.shutDown();
        forwarder.close();
    }

    /**
     * The thread is a daemon so a processEvent loop that never returns cannot keep the JVM alive
     * after the tests.
     */
    private static void runEvents(WelmeTorICN face) {
        Thread thread = new Thread(() -> {
            try {
                face.processEvent();
            } catch (WelmeTorException e) {
                // the face was shut down
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** processEvent has replayed the queued sends: from now on sends go straight out. */
    private static void awaitStarted(WelmeTorICN face) throws InterruptedException {
        // This loop polls every 10 ms with no limit, so it returns only once processEvent has set
        // the list to null.
        while (face.pendingPacketList != null) {
            Thread.sleep(10);
        }
    }

    /**
     * Wraps the checked ComponentException so toUri can be called inside callback lambdas that
     * cannot throw it.
     */
    private static String uri(Identifier name) {
        try {
            return name.toUri();
        } catch (ComponentException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Interest interest(String name, long lifetimeMs) throws Exception {
        Interest interest = new Interest();
        interest.setNameByString(name);
        // The lifetime in milliseconds decides when the consumer's onTimeout fires for an
        // unanswered Interest.
        interest.interestLifeTime.setInterestLifeTime(lifetimeMs);
        return interest;
    }

    /** Registers prefix on the producer; its handler answers with "tag:name". */
    private void serve(String prefix, String tag) throws Exception {
        CountDownLatch registered = new CountDownLatch(1);
        // The callbacks are onInterest, onRegisterFail and onRegisterSuccess, in that order. Only
        // success counts the latch down.
        producer.registerPrefix(new Identifier(prefix), 3000, new RegisterPrefixHelper(), received -> {
            try {
                Data data = new Data();
                data.setName(received.getName());
                // The payload joins the tag and the full name, so a test can tell which registered
                // handler produced the answer.
                data.payload.setValue((tag + ":" + uri(received.getName())).getBytes(StandardCharsets.UTF_8));
                producer.putData(data);
            } catch (WelmeTorException e) {
                throw new IllegalStateException(e);
            }
        }, name -> { }, name -> registered.countDown());
        // There is no await here: registerPrefix must already have called onRegisterSuccess before
        // it returns, or this fails.
        assertEquals(0, registered.getCount());
    }

    /** Collects each name's Data content, counting down one latch per answer. */
    private static class Answers {
        /**
         * A concurrent map, because the face's event thread writes answers while the test thread
         * reads them.
         */
        final Map<String, String> contents = new ConcurrentHashMap<>();
        final CountDownLatch latch;

        Answers(int expected) {
            latch = new CountDownLatch(expected);
        }

        void express(WelmeTorICN face, String name) throws Exception {
            face.expressInterest(interest(name, 3000), (sent, data) -> {
                // The key is the sent name's URI, which of() rebuilds the same way. Timeouts and
                // Nacks do nothing, so they show only as a latch that never reaches zero.
                contents.put(uri(sent.getName()), new String(data.payload.getValue(), StandardCharsets.UTF_8));
                latch.countDown();
            }, sent -> { }, (sent, nack) -> { });
        }

        String of(String name) throws Exception {
            return contents.get(new Identifier(name).toUri());
        }
    }

    @Test
    void producerAnswersThroughItsLongestRegisteredPrefix() throws Exception {
        serve("/shop", "shop");
        serve("/shop/special", "special");
        runEvents(producer);
        runEvents(consumer);
        awaitStarted(consumer);

        Answers answers = new Answers(2);
        answers.express(consumer, "/shop/bread");
        // Both prefixes sit on the same producer face, so the forwarder sends both Interests
        // there. Only the producer's own longest-prefix choice tags the cake Interest "special"
        // rather than "shop".
        answers.express(consumer, "/shop/special/cake");
        assertTrue(answers.latch.await(5, TimeUnit.SECONDS));
        assertEquals("shop:" + new Identifier("/shop/bread").toUri(), answers.of("/shop/bread"));
        assertEquals("special:" + new Identifier("/shop/special/cake").toUri(), answers.of("/shop/special/cake"));
    }

    @Test
    void producerStillAnswersAfterIdlingLongerThanItsRegistration() throws Exception {
        serve("/idle", "idle");
        runEvents(producer);
        runEvents(consumer);
        awaitStarted(consumer);
        // Idles 500 ms past defaultInterestLifetime, so anything tied to that lifetime has expired
        // before the Interest goes out.
        Thread.sleep(CommandExecutor.defaultInterestLifetime + 500);

        Answers answers = new Answers(1);
        answers.express(consumer, "/idle/x");
        assertTrue(answers.latch.await(5, TimeUnit.SECONDS));
    }

    @Test
    void consumerGetsTheDataOfEachInterestQueuedOrNot() throws Exception {
        serve("/news", "news");
        runEvents(producer);

        Answers answers = new Answers(3);
        // The consumer's processEvent is not running yet, so /news/a and /news/b are queued, while
        // /news/c, after awaitStarted, is sent directly.
        answers.express(consumer, "/news/a");
        answers.express(consumer, "/news/b");
        runEvents(consumer);
        awaitStarted(consumer);
        answers.express(consumer, "/news/c");
        // On failure, the message shows which contents did arrive.
        assertTrue(answers.latch.await(5, TimeUnit.SECONDS), answers.contents.toString());
        for (String name : List.of("/news/a", "/news/b", "/news/c")) {
            assertEquals("news:" + new Identifier(name).toUri(), answers.of(name));
        }
    }

    @Test
    void unansweredInterestTimesOutOnceAfterItsLifetime() throws Exception {
        // /silent is registered with a handler that never answers, so Interests under it can only
        // time out.
        producer.registerPrefix(new Identifier("/silent"), 3000, new RegisterPrefixHelper(), received -> { },
                name -> { }, name -> { });
        serve("/echo", "echo");
        runEvents(producer);
        runEvents(consumer);
        awaitStarted(consumer);

        List<Long> timeouts = new CopyOnWriteArrayList<>();
        // Taken before expressing, so the assertion below checks that the timeout never fires
        // before the 600 ms lifetime.
        long sent = System.currentTimeMillis();
        consumer.expressInterest(interest("/silent/x", 600), (i, d) -> { }, i -> timeouts.add(System.currentTimeMillis()), (i, n) -> { });
        Answers answered = new Answers(1);
        answered.express(consumer, "/echo/x");
        AtomicLong answeredTimeouts = new AtomicLong();
        // /echo/y is answered by the echo handler. A later onTimeout would show that the timer of
        // an answered Interest was not cancelled.
        consumer.expressInterest(interest("/echo/y", 600), (i, d) -> { }, i -> answeredTimeouts.incrementAndGet(), (i, n) -> { });

        List<Long> retried = new CopyOnWriteArrayList<>();
        // A one-element array lets the lambda pass itself as the onTimeout of the re-expressed
        // Interest.
        OnTimeoutInterface[] retry = new OnTimeoutInterface[1];
        retry[0] = expired -> {
            retried.add(System.currentTimeMillis());
            // Only the first timeout re-expresses, so the expected trace is two timeouts at about
            // 300 ms and 600 ms, and retried ends with exactly 2.
            if (retried.size() == 1) {
                try {
                    consumer.expressInterest(expired, (i, d) -> { }, retry[0], (i, n) -> { });
                } catch (WelmeTorException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        consumer.expressInterest(interest("/silent/retry", 300), (i, d) -> { }, retry[0], (i, n) -> { });

        // 1500 ms covers the 600 ms lifetime and both 300 ms retries with room to spare, so a
        // duplicate timeout would also have been seen.
        Thread.sleep(1500);
        assertEquals(2, retried.size());
        assertEquals(1, timeouts.size());
        assertTrue(timeouts.get(0) - sent >= 600);
        assertTrue(answered.latch.await(1, TimeUnit.SECONDS));
        assertEquals(0, answeredTimeouts.get());
    }

    @Test
    void interestWithNoRouteCallsOnNack() throws Exception {
        // No prefix is registered here, so the forwarder finds no FIB entry and replies with a
        // NoRoute Nack.
        runEvents(consumer);
        awaitStarted(consumer);
        CountDownLatch nacked = new CountDownLatch(1);
        // Starts at -1 so a Nack callback that never ran fails the equality below.
        AtomicLong reason = new AtomicLong(-1);
        consumer.expressInterest(interest("/unrouted/x", 3000), (i, d) -> { }, i -> { }, (i, nack) -> {
            reason.set(nack.getNackReason());
            nacked.countDown();
        });
        assertTrue(nacked.await(5, TimeUnit.SECONDS));
        assertEquals(NackHeader.NackReasonNoRoute, reason.get());
    }

    @Test
    void refusedRegistrationThrowsAndAFalseHelperCallsOnRegisterFail() throws Exception {
        // The forwarder refuses prefixes under /min-mir, so registerPrefix throws, and the
        // producer must leave no FIB entry behind.
        WelmeTorException refused = assertThrows(WelmeTorException.class, () -> producer.registerPrefix(
                new Identifier("/min-mir/mine"), 3000, new RegisterPrefixHelper(), i -> { }, n -> { }, n -> { }));
        assertTrue(refused.getMessage().contains("is reserved for management"));
        assertNull(producer.lookUpFib(new Identifier("/min-mir/mine")));

        List<Identifier> failed = new CopyOnWriteArrayList<>();
        // A helper that returns false calls onRegisterFail with the prefix instead of throwing,
        // and no entry then covers names under /declined.
        producer.registerPrefix(new Identifier("/declined"), 3000, (prefix, face, keyChain) -> false,
                i -> { }, failed::add, n -> { });
        assertEquals(1, failed.size());
        assertNull(producer.lookUpFib(new Identifier("/declined/x")));
    }

    @Test
    void pendingInterestIsAggregatedAndSettledOnceWithTheLastCallbacks() throws Exception {
        serve("/agg", "agg");
        // The producer's loop starts only at the runEvents call below, so both Interests for
        // /agg/x are pending in the consumer at once.
        runEvents(consumer);
        awaitStarted(consumer);
        Answers first = new Answers(1);
        Answers second = new Answers(1);
        first.express(consumer, "/agg/x");
        // only a later deadline takes the pending entry over, so the second comes a few ms later
        Thread.sleep(10);
        second.express(consumer, "/agg/x");
        runEvents(producer);

        assertTrue(second.latch.await(5, TimeUnit.SECONDS));
        // The first callbacks must never run, because the aggregated entry is settled once, with
        // the later Interest's callbacks. An empty mPit shows the entry was removed.
        assertFalse(first.latch.await(300, TimeUnit.MILLISECONDS));
        assertTrue(consumer.mPit.isEmpty());
    }

    @Test
    void timerResetMovesThePendingRunEarlier() throws Exception {
        ReschedulableTimer timer = new ReschedulableTimer();
        AtomicLong runs = new AtomicLong();
        CountDownLatch ran = new CountDownLatch(1);
        timer.schedule(() -> {
            runs.incrementAndGet();
            ran.countDown();
        }, 60000);
        // Moves the pending run from 60 s to 50 ms. The further 200 ms wait then checks that it
        // ran exactly once, not twice.
        timer.reset(50);
        assertTrue(ran.await(2, TimeUnit.SECONDS));
        Thread.sleep(200);
        assertEquals(1, runs.get());
    }

    @Test
    void examplePrintsTheDataItsConsumerGets() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures System.out. The finally block restores it even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            // The example connects to this test's forwarder by host and port. The check looks for
            // its printed line for received Data, which holds the producer's payload.
            WelmeTorICNExample.main(new String[] {"127.0.0.1", String.valueOf(forwarder.port())});
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("收到数据: Hello from the producer"));
    }
}
