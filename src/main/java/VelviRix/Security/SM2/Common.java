/*
 * Shared constants: the Bouncy Castle provider name, the X.509 certificate type and the EC
 * algorithm name, plus small integer codes grouped by purpose. Several groups reuse the same
 * values, and many codes are 0, so a code means something only within the group it was picked
 * from.
 */
package VelviRix.Security.SM2;

public class Common {

    public static final String BC_NAME = "BC";
    public static final String X509 = "X.509";

    public static final String ALGO_NAME_EC = "EC";

    public static final int SQLITE = 0;


    /// <summary>
    /// 公钥加密算法，非对称加密算法
    /// </summary>
    public static final int SM2 = 0;

    public static final int SM3withSM2 = 0;

    /// <summary>
    /// 对称加密算法，加密模式
    /// </summary>
    public static final int SM4ECB = 0;
    public static final int SM4CBC = 1;

    public static final int ContentCommitment = 0;
    public static final int DataEncipherment = 1;
    public static final int CertSign = 2;

    public static final int InnerCertificate = 0;
    public static final int Certificate = 1;
    public static final int TbsCertificate = 2;

}
