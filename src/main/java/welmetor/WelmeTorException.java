package welmetor;

public class WelmeTorException extends Exception {
    public WelmeTorException(String msg) {
        // Every message gets this prefix, and callers add their own "Class.method: " text, so a
        // rethrown error repeats it. For example: "WelmeTor.WelmeTor.sendData:
        // WelmeTor.LinkService.sendData: ...".
        super("WelmeTor." + msg);
    }
}
