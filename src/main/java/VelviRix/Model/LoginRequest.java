/*
 * Login payload carrying the account identifier, password and certificate, turned into JSON
 * through BaseStruct when sent via BC_API.login.
 */
package VelviRix.Model;

import VelviRix.TCPNet.Message.BaseStruct;

public class LoginRequest extends BaseStruct {
    public String Name;// 用户名或邮件地址或手机号
    public String Password;//用户密码
    public String Certificate;//证书

    public LoginRequest(String name, String password, String certification) {
        this.Name = name;
        this.Password = password;
        this.Certificate = certification;
    }
}
