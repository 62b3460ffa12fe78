/*
 * Login payload with the same fields as LoginRequest plus a raw signature byte array; it is
 * converted through BaseStruct's JSON and sent by the matching BC_API.login overload.
 */
package VelviRix.Model;

import VelviRix.TCPNet.Message.BaseStruct;

public class LoginWithSignRequest extends BaseStruct {
   public String Name;// 用户名或邮件地址或手机号
   public String Password;//用户密码
   public String Certificate;//证书
   public byte[] Signature;//签名

   public LoginWithSignRequest(String name, String password, String certification, byte[] signature){
       this.Name = name;
       this.Password = password;
       this.Certificate = certification;
       this.Signature = signature;
   }

}
