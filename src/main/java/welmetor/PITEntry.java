/*
 * Holds one pending Interest with its absolute expiry time in milliseconds and the callbacks run
 * when Data, a Nack or a timeout resolves it; defaults are an empty Interest, expiry 0 and null
 * callbacks.
 */
package welmetor;

import welmetor.CallbackInterface.OnDataInterface;
import welmetor.CallbackInterface.OnNackInterface;
import welmetor.CallbackInterface.OnTimeoutInterface;

import packet.Interest;

public class PITEntry {
    public Interest interest ;
    public long expireTime;
    OnDataInterface onDataInterface;
    OnTimeoutInterface onTimeoutInterface;
    OnNackInterface onNackInterface;

    public PITEntry() {
        this.interest = new Interest();
        this.expireTime = 0;
        this.onDataInterface = null;
        this.onTimeoutInterface = null;
        this.onNackInterface = null;
    }
}
