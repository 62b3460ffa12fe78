/*
 * Registration payload with the same fields as RegisterRequest plus the client's public key as a
 * string and a raw signature byte array. It travels the same way, as BaseStruct JSON under the
 * user/register command.
 */
package VelviRix.Model;

import VelviRix.TCPNet.Message.BaseStruct;

public class RegisterWithSignRequest extends BaseStruct{
    public int ID;//用户ID
    public String Name;//用户名称
    public String Password;
    public String Phone;//手机号
    public String Invitation;//邀请码
    public String Email;//邮件地址
    public String DeviceInfo;//设备信息
    public String Certificate;//证书
    public String Pubkey;// 客户端公钥
    public int IsRevoked;//是否吊销
    public int UGroupID;//用户组ID
    public String TimeStamp;//客户端时间戳
    public byte[] Signature;//签名

    /**
     * Arguments are stored exactly as given; pubkey comes between certification and isRevoked, so
     * the order differs from RegisterRequest's constructor.
     */
    public RegisterWithSignRequest(int ID, String name, String password, String phone, String invitation, String email, String deviceInfo, String certification, String pubkey, int isRevoked,int UGroupID,String timeStamp, byte[] signature){
        this.ID = ID;
        this.Name = name;
        this.Password = password;
        this.Phone = phone;
        this.Invitation = invitation;
        this.Email = email;
        this.DeviceInfo = deviceInfo;
        this.Certificate = certification;
        this.Pubkey = pubkey;
        this.IsRevoked = isRevoked;
        this.UGroupID = UGroupID;
        this.TimeStamp = timeStamp;
        this.Signature = signature;
    }
}
