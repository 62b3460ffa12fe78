package welmetor;

import common.LoggerHelper;

import component.ComponentException;
import component.Identifier;
import component.IdentifierWrapper;

import encoding.TLV;
import encoding.VlIntException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import welmetor.CallbackInterface.OnDataInterface;
import welmetor.CallbackInterface.OnInterestInterface;
import welmetor.CallbackInterface.OnNackInterface;
import welmetor.CallbackInterface.OnRegisterFailInterface;
import welmetor.CallbackInterface.OnRegisterSuccessInterface;
import welmetor.CallbackInterface.OnTimeoutInterface;

import packet.Data;
import packet.Interest;
import packet.MINPacket;
import packet.Nack;
import packet.PacketException;

import util.ReschedulableTimer;
import util.TimeHelper;

/**
 * Logic face holding a PIT of outstanding interests, a FIB of prefix handlers and a min-heap of
 * timeout events that drives one rescheduled timer. Sends made before processEvent are queued in
 * pendingPacketList.
 */
public class WelmeTorICN extends WelmeTor {

    private ReschedulableTimer timer = new ReschedulableTimer();
    /**
     * Absolute time in ms at which the timer is currently due. tryResetTimer only moves the timer
     * when a new deadline is earlier than this.
     */
    private long recentExpireTime;
    /**
     * Null until initBeforeProcessEvent. While it is null, expressInterest and putData queue their
     * packets instead of sending them.
     */
    public Map<String, PITEntry> mPit;
    /**
     * Guards mPit together with timeoutEventHeap. The queue is thread safe on its own, but the
     * peek-then-poll and get-then-remove sequences below must not interleave with the timeout
     * sweep.
     */
    private Lock timeoutEventHeapLock = new ReentrantLock();
    /**
     * Ordered by timeoutTime ascending, so peek() is always the earliest deadline. Events are
     * keyed by PIT name and may be stale by the time they fire. 1000 is only the initial capacity.
     */
    public PriorityBlockingQueue<TimeoutEvent> timeoutEventHeap =new PriorityBlockingQueue<>(1000,
            new Comparator<TimeoutEvent>() {
                @Override
                public int compare(TimeoutEvent o1, TimeoutEvent o2) {
                    return Long.compare(o1.timeoutTime, o2.timeoutTime);
                }
            }
    );
    /**
     * Keyed by identifier URI, the same form lookUpFib builds from prefixes.
     */
    public Map<String, OnInterestInterface> mFib = new ConcurrentHashMap<>();
    /**
     * Used only before processEvent, which sets it to null after replaying it.
     */
    public List<PendingPacket> pendingPacketList = new ArrayList<>();

    /**
     * Look up interest in fib and return the OnInterestInterface
     *
     * @param identifier input identifier
     * @return OnInterestInterface
     */
    public OnInterestInterface lookUpFib(Identifier identifier) throws WelmeTorException {
        try {
            int idComponentN = identifier.getComponents().length();
            // Longest prefix first, so the most specific handler wins. For example, /a/b/c checks
            // /a/b/c, then /a/b, then /a. getPrefix(0) is never queried, and null means no match.
            for (int i = idComponentN; i > 0; i--) {
                Identifier prefix = identifier.getPrefix(i);
                OnInterestInterface fibEntry = mFib.get(prefix.toUri());
                if (fibEntry != null) {
                    return fibEntry;
                }
            }
            return null;
        } catch (ComponentException e) {
            throw new WelmeTorException("WelmeTorICN.lookUpFib: " + e.getMessage());
        }
    }

    /**
     * Interest processing upon arrival
     *
     * @param minPacket the MINPacket from lpPacket
     */
    private void onReceiveInterest(MINPacket minPacket) throws WelmeTorException {
        try {
            Interest interest = new Interest().createInterestByMINPacket(minPacket);
            if (interest == null) {
                return;
            }
            // An interest carrying an initial nack header is handled as a nack and never reaches
            // the FIB.
            if (interest.nackHeader.isInitial()) {
                onReceiveNack(interest);
                return;
            }

            IdentifierWrapper identifierWrapper
                    = minPacket.identifierField.getIdentifier(0);
            // An incoming interest also consumes a pending PIT entry of the same name. That
            // entry's callbacks are dropped without being run, and the FIB handler still runs.
            PITEntry pitEntry = getPitEntryAndDelete(identifierWrapper.getIdentifier());
            if (pitEntry == null) {
                LoggerHelper.info("no match pit entry");
            }
            OnInterestInterface onInterest = lookUpFib(identifierWrapper.getIdentifier());

            // Interests with no matching FIB prefix are dropped without a log.
            if (onInterest != null) {
                onInterest.onInterest(interest);
            }
            return;

        } catch (PacketException | ComponentException e) {
            throw new WelmeTorException("WelmeTorICN.onReceiveInterest: " + e.getMessage());
        }
    }

    /**
     * Fetch a PITEntry using Identifier from PIT, together with removal
     *
     * @param identifier the identifier of PITEntry
     * @return PITEntry
     */
    private PITEntry getPitEntryAndDelete(Identifier identifier) throws WelmeTorException {
        // Get and remove happen under the heap lock, so dealWithTimeout cannot time out an entry
        // that a Data or Nack is claiming. Each entry is delivered at most once. Its heap event
        // stays queued and is discarded when it fires and finds no entry.
        try {
            timeoutEventHeapLock.lock();
            PITEntry pitEntry = mPit.get(identifier.toUri());
            if (pitEntry != null) {
                mPit.remove(identifier.toUri());
            }
            return pitEntry;
        } catch (ComponentException e) {
            throw new WelmeTorException("WelmeTorICN.getPitEntryAndDelete: " + e.getMessage());
        } finally {
            timeoutEventHeapLock.unlock();
        }
    }

    /**
     * Data processing upon arrival
     *
     * @param minPacket the MINPacket from lpPacket
     */
    private void onReceiveData(MINPacket minPacket) throws WelmeTorException {
        try {
            Data data = new Data().createDataByMINPacket(minPacket);
            if (data == null) {
                return;
            }
            IdentifierWrapper identifierWrapper
                    = minPacket.identifierField.getIdentifier(0);
            PITEntry pitEntry = getPitEntryAndDelete(identifierWrapper.getIdentifier());
            // Data with no pending entry is logged and dropped, and no callback runs.
            if (pitEntry == null) {
                LoggerHelper.info("no match pit entry");
                return;
            }
            pitEntry.onDataInterface.onData(pitEntry.interest, data);
            return;
        } catch (PacketException | ComponentException e) {
            throw new WelmeTorException("WelmeTorICN.onReceiveData: " + e.getMessage());
        }
    }

    /**
     * Nack processing upon arrival
     *
     * @param interest interest arriving
     * @return void
     */
    private void onReceiveNack(Interest interest) throws WelmeTorException {
        Nack nack = new Nack().createNackByInterest(interest);
        if (nack == null) {
            return;
        }
        // The decoded Interest carries its name in its fields, not in its own minPacket.
        PITEntry pitEntry = getPitEntryAndDelete(nack.interest.getName());
        if (pitEntry == null) {
            LoggerHelper.info("no match pit entry");
            return;
        }
        pitEntry.onNackInterface.onNack(pitEntry.interest, nack);
    }

    /**
     * Handle timeout event using time comparable min-heap
     *
     * @return void
     */
    private void dealWithTimeout() {
        // Only callers are the timer and itself, and each run re-arms the timer before returning.
        long currentTime = TimeHelper.getTimestampMS();
        timeoutEventHeapLock.lock();
        // Drains every event whose deadline has passed.
        while (timeoutEventHeap.size() > 0 && timeoutEventHeap.peek().timeoutTime <= currentTime) {
            TimeoutEvent timeEvent = timeoutEventHeap.poll();
            PITEntry pitEntry = mPit.get(timeEvent.key);
            // No entry means it was already answered, so the event is simply discarded.
            if (pitEntry != null) {
                if (pitEntry.expireTime <= currentTime) {
                    // Removed first, so an Interest that the callback expresses again is sent as a
                    // new entry. Runs while holding the lock. The lock is reentrant, so the callback
                    // may call expressInterest on this thread, but it must not wait on another
                    // thread that needs the lock.
                    mPit.remove(timeEvent.key);
                    pitEntry.onTimeoutInterface.onTimeOut(pitEntry.interest);
                } else {
                    // The entry now expires later, so the event is pushed back with the new
                    // deadline instead of timing out. It was polled first, so changing timeoutTime
                    // does not corrupt the heap order.
                    timeEvent.timeoutTime = pitEntry.expireTime;
                    timeoutEventHeap.add(timeEvent);
                }
            }
        }
        // After the loop the earliest remaining deadline is later than currentTime, so the delay
        // is positive.
        if (timeoutEventHeap.size() > 0) {
            timer.reset(timeoutEventHeap.peek().timeoutTime - currentTime);
            recentExpireTime = timeoutEventHeap.peek().timeoutTime;
        } else {
            // With no events left, the next check is 500000 ms (500 s) away.
            timer.reset(500000);
            recentExpireTime = currentTime + 500000;
        }
        timeoutEventHeapLock.unlock();
    }

    /**
     * Initialize really data structure.
     *
     * @return void
     */
    public void initBeforeProcessEvent() {
        // Creating mPit is what switches expressInterest and putData from queueing to sending. The
        // first timer run is 500000 ms away unless tryResetTimer pulls it earlier.
        mPit = new ConcurrentHashMap<>();
        timer.schedule(this::dealWithTimeout,500000);
        recentExpireTime = TimeHelper.getTimestampMS() + 500000;
    }

    /**
     * Deal with the received packet
     *
     * @return void
     */
    public void doReceivePacket() throws WelmeTorException {
        try {
            while(true) {
                // Blocks until a packet arrives. A null packet ends the loop and returns. The
                // longest read timeout replaces the short one a registration command left behind.
                MINPacket minPacket = receivePacket(Integer.MAX_VALUE);
                if (minPacket == null) {
                    LoggerHelper.info("WelmeTorICN.doReceivePacket: receivePacket null");
                    return;
                }
                IdentifierWrapper identifier = minPacket.identifierField.getIdentifier(0);
                if (identifier == null) {
                    LoggerHelper.info("WelmeTorICN.doReceivePacket: minPacket getIdentifier null");
                    continue;
                }
                // The TLV type of the first identifier selects the interest or data handler. Any
                // other type is ignored.
                switch (identifier.getTlvType().getVlIntValue2Int()) {
                    case TLV.TlvIdentifierContentInterest:
                        onReceiveInterest(minPacket);
                        break;
                    case TLV.TlvIdentifierContentData:
                        onReceiveData(minPacket);
                        break;
                    default:
                }
            }
        } catch (WelmeTorException | ComponentException | VlIntException e) {
            // Any handler failure ends the receive loop.
            throw new WelmeTorException("WelmeTorICN.doReceivePacket: " + e.getMessage());
        }
    }

    /**
     * Before processEvent initiliazes the the PIT table, all packets are stored
     * in pendingPacketList, if the PIT table has been initiliazed, all of
     * packets are processed as usual.
     */
    public void processEvent() throws WelmeTorException {
        initBeforeProcessEvent();
        // Replays queued sends in their original order. mPit already exists, so they are sent
        // instead of being queued again.
        for(int i=0; i<pendingPacketList.size(); i++){
            PendingPacket pendingPacket = pendingPacketList.get(i);
            if(pendingPacket.data != null){
                putData(pendingPacket.data);
            }else{
                expressInterest(pendingPacket.interest,pendingPacket.onDataInterface,
                        pendingPacket.onTimeoutInterface,pendingPacket.onNackInterface);
            }
        }
        pendingPacketList = null;
        // Does not return until the receive loop ends.
        doReceivePacket();
    }

    /**
     * Try to reset timer when inserting
     *
     * @return void
     */
    private void tryResetTimer() {
        // Only ever pulls the timer earlier. Example: the timer is due at 10000, a new event is
        // due at 4000 and the time is now 3000, so the timer is reset to 1000 ms and
        // recentExpireTime becomes 4000.
        timeoutEventHeapLock.lock();
        if (timeoutEventHeap.size() <= 0) {
            timeoutEventHeapLock.unlock();
            return;
        }
        if (timeoutEventHeap.peek().timeoutTime < recentExpireTime) {
            long durationMs = timeoutEventHeap.peek().timeoutTime - TimeHelper.getTimestampMS();
            recentExpireTime = timeoutEventHeap.peek().timeoutTime;
            timer.reset(durationMs);
        }
        timeoutEventHeapLock.unlock();
    }

    /**
     * Inserts a new entry to the PIT if the interest is not being aggregated
     *
     * @param entry   the PITEntry
     * @param interestNameStr the interest name
     * @return true mean is The interest aggregation is performed, false that is no
     */
    private boolean insert2PIT(PITEntry entry, String interestNameStr) {
        // Deadline is the current time plus the interest lifetime, in ms.
        long interestExpireTime
                = TimeHelper.getTimestampMS() + entry.interest.interestLifeTime.getInterestLifeTime();
        entry.expireTime = interestExpireTime;

        timeoutEventHeapLock.lock();
        PITEntry pitEntryIn = mPit.get(interestNameStr);
        // Same name already pending, so the interest is aggregated. No new heap event is added and
        // the caller does not send it again.
        if (pitEntryIn != null) {
            if(pitEntryIn.expireTime < interestExpireTime){
                // Replacing the entry drops the earlier entry's callbacks.
                mPit.put(interestNameStr,entry);
            }
            timeoutEventHeapLock.unlock();
            return true;
        }

        TimeoutEvent timeEvent = new TimeoutEvent();
        timeEvent.key = interestNameStr;
        timeEvent.timeoutTime = interestExpireTime;
        mPit.put(interestNameStr,entry);
        timeoutEventHeap.add(timeEvent);
        timeoutEventHeapLock.unlock();
        // Called after unlocking, because tryResetTimer takes the lock itself.
        tryResetTimer();
        return false;
    }

    /**
     * Issues an express interest packet to remote peer
     *
     * @param interest        input interest
     * @param onDataInterface the data reply function
     * @param onTimeoutInterface the timeout function
     * @param onNackInterface the nack reply function
     */
    public void expressInterest(Interest interest, OnDataInterface onDataInterface,
                                OnTimeoutInterface onTimeoutInterface,
                                OnNackInterface onNackInterface) throws WelmeTorException {
        try {
            // Before processEvent the interest and its callbacks are queued, and nothing is sent.
            if( mPit == null){
                PendingPacket pendingPacket = new PendingPacket();
                pendingPacket.interest = interest;
                pendingPacket.onDataInterface = onDataInterface;
                pendingPacket.onNackInterface = onNackInterface;
                pendingPacket.onTimeoutInterface = onTimeoutInterface;
                pendingPacketList.add(pendingPacket);
                return;
            }
            Identifier interestName = interest.getName();
            if (interestName == null) {
                LoggerHelper.info("WelmeTorICN.expressInterest: minPacket getIdentifier null");
                return;
            }
            PITEntry pitEntry = new PITEntry();
            pitEntry.interest = interest;
            pitEntry.onDataInterface = onDataInterface;
            pitEntry.onTimeoutInterface = onTimeoutInterface;
            pitEntry.onNackInterface = onNackInterface;
            boolean isAggregated = insert2PIT(pitEntry, interestName.toUri());
            // Aggregated interests are not put on the wire again.
            if (isAggregated) {
                return;
            }
            // A send failure is only logged. The PIT entry stays and will end in the timeout
            // callback.
            if (!sendInterest(interest)) {
                LoggerHelper.info("WelmeTorICN.expressInterest: send Interest false");
            }
            return;
        } catch (ComponentException e) {
            throw new WelmeTorException("WelmeTorICN.expressInterest: " + e.getMessage());
        }
    }

    /**
     * Issues an data packet to remote peer
     *
     * @param data the input Data
     */
    public void putData(Data data) throws WelmeTorException {
        // Data put before processEvent is queued for replay.
        if( mPit == null){
            PendingPacket pendingPacket = new PendingPacket();
            pendingPacket.data = data;
            pendingPacketList.add(pendingPacket);
            return;
        }
        // Sent whether or not a matching interest is pending, and a failure is only logged.
        if (!sendData(data)) {
            LoggerHelper.info("WelmeTorICN.putData: send Data false");
        }
        return;
    }

    /**
     * Register prefix and record its interest handler in the FIB
     *
     * @param identifier
     * @param timeout
     * @param helper
     */
    public void registerPrefix(Identifier identifier, long timeout, IRegisterPrefixHelper helper,
                               OnInterestInterface onInterestInterface,
                               OnRegisterFailInterface onRegisterFailInterface,
                               OnRegisterSuccessInterface onRegisterSuccessInterface) throws WelmeTorException {
        if(mFib == null){
            mFib = new HashMap<>();
        }
        // The handler is added to the FIB only after registration succeeds. On failure only the
        // fail callback runs.
        boolean res = registerIdentifier(identifier,timeout,helper);
        if(!res){
            onRegisterFailInterface.onRegisterFail(identifier);
            return;
        }
        try {
            // Registering the same prefix again replaces its handler.
            mFib.put(identifier.toUri(),onInterestInterface);
            onRegisterSuccessInterface.onRegisterSuccess(identifier);
            return;
        } catch (ComponentException e) {
            throw new WelmeTorException("WelmeTorICN.registerPrefix: " + e.getMessage());
        }
    }
}
