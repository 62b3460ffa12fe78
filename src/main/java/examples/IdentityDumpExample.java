/*
 * Creates or loads an identity in a key store and saves its exported SafeBag bytes to a file, or
 * reads such a file and imports it into the shared KeyManagerExample chain. main selects the
 * "/default" identity, prints the current identity, runs the import, and prints the current
 * identity again.
 */
package examples;

import java.io.IOException;
import java.util.Arrays;

import security.SafeBag;

import util.FileUtil;

public class IdentityDumpExample {
    public static String identityPath = "D:\\TEST\\NewIdent\\";
    public static String username = "UserName1";
    /**
     * The export and import read and write the same file: the store folder, then the username,
     * then ".export".
     */
    public static String identityFilePath = identityPath + username + ".export";

    private void generateForeverIdentity(String username, String identityPath) {
        String identityName = "/" + username;
        KeyManagerExample.INSTANCE.initKeyChain(identityName, identityPath);
    }

    private void exportIdentity() {
        IdentityDumpExample ide = new IdentityDumpExample();
        ide.generateForeverIdentity(username, identityPath);

        System.out.println("生成的用户身份: " + KeyManagerExample.INSTANCE.getIdentity("/" + username, identityPath));
        SafeBag safeBag;
        try {
            safeBag = KeyManagerExample.INSTANCE.getKeyChain().exportSafeBag("");
            System.out.println(Arrays.toString(safeBag.getValue()));
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here keeps safeBag definitely assigned when the write below runs.
            return;
        }
        try {
            FileUtil.writeFile(identityFilePath, safeBag.getValue());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void importIdentity() {
        byte[] identityBytes;
        try {
            identityBytes = FileUtil.readFile(identityFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            // Returning here leaves identityBytes definitely assigned for the SafeBag constructor.
            return;
        }
        SafeBag safeBag = new SafeBag(identityBytes);
        try {
            KeyManagerExample.INSTANCE.getKeyChain().importSafeBag(safeBag, "", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getIdentity calls initKeyChain first, so this reopens the store and selects "/" plus the
        // username before printing.
        System.out.println("查看是否成功导入用户身份: " + KeyManagerExample.INSTANCE.getIdentity("/" + username, identityPath));
    }

    public static void main(String[] args) {
        KeyManagerExample.INSTANCE.initKeyChain("/default", identityPath);
        System.out.println("当前用户身份: " + KeyManagerExample.INSTANCE.getKeyChain().getCurrentIdentity().getName());
        IdentityDumpExample ide = new IdentityDumpExample();
        ide.importIdentity();
        System.out.println("当前用户身份: " + KeyManagerExample.INSTANCE.getKeyChain().getCurrentIdentity().getName());
    }
}
