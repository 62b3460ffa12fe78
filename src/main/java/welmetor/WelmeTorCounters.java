/*
 * Public holder of in, out and drop counts for CPackets, Interests, Data and Nacks, plus byte
 * totals; every field starts at zero.
 */
package welmetor;

public class WelmeTorCounters {
    public long InCPacketN;
    public long OutCPacketN;
    public long DropCPacketN;

    public long InInterestN;
    public long OutInterestN;
    public long DropInterestN;

    public long InDataN;
    public long OutDataN;
    public long DropDataN;

    public long InNackN;
    public long OutNackN;
    public long DropNackN;

    public long InBytesN;
    public long OutBytesN;
}
