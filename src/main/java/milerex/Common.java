/*
 * Holds shared constants: the Bouncy Castle provider name, certificate and key algorithm names,
 * and integer codes for SM4 modes, key usages and certificate import/export kinds.
 */
package milerex;

public class Common {
    public static final String BC_NAME = "BC";

    //证书和密码算法相关
    public static final String X509 = "X.509";
    public static final String ALGO_NAME_EC = "EC";
    /**
     * SQLITE, SM2 and SM3withSM2 all equal 0, so these codes tell values apart only within a
     * group, not across groups.
     */
    public static final int SQLITE = 0;
    public static final int SM2 = 0;
    public static final int SM3withSM2 = 0;

    //SM4
    public static final int SM4ECB   = 0;
    public static final int SM4CBC   = 1;

    //keyUsage
    public static final int ContentCommitment = 0;
    public static final int DataEncipherment = 1;
    public static final int CertSign = 2;

    //导入、导出证书类型
    public static final int InnerCertificate = 0;
    public static final int Certificate = 1;
    public static final int TbsCertificate = 2;

}
