package welmetor;

import welmetor.CallbackInterface.OnDataInterface;
import welmetor.CallbackInterface.OnNackInterface;
import welmetor.CallbackInterface.OnTimeoutInterface;

import packet.Data;
import packet.Interest;

/**
 * A send made before processEvent. processEvent replays it through putData when data is non-null,
 * otherwise through expressInterest.
 */
public class PendingPacket {
    public Interest interest;
    public Data data;
    OnDataInterface onDataInterface;
    OnTimeoutInterface onTimeoutInterface;
    OnNackInterface onNackInterface;
    public PendingPacket() {
        this.interest = new Interest();
        // null unless this is a queued Data: processEvent tells the two kinds apart by it
        this.data = null;
        this.onDataInterface = null;
        this.onTimeoutInterface = null;
        this.onNackInterface = null;
    }
}
