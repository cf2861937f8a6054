/*
 * Holds one shared, mutable set of application-wide settings, such as server hosts, the work
 * directory, the signed-in user, the business and the maximum file size. Other code reads and
 * writes these values through the instance from getInstance. Lombok generates the getters,
 * toString and equals/hashCode. The setters are written out by hand. Each field stays null until
 * some caller sets it.
 */
package eco.kaikei.uploader;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public class ApplicationProperties {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ApplicationProperties instance = new ApplicationProperties();

    /**
     * The private constructor means no code outside this class can create a second instance.
     */
    private ApplicationProperties() {
    }

    /**
     * Returns the same object on every call, so a value set by one caller is seen by all later
     * readers.
     */
    public static ApplicationProperties getInstance() {
        return instance;
    }

    /** 共通ホストURL*/
    private String commonHost;

    /** RestateホストURL */
    private String restateHost;

    /** 作業パス */
    private String workPath;

    /** ユーザ設定ファイルパス */
    private String userSettingPath;

    /** ユーザ保存ファイルパス */
    private String userSavePath;

    /** ユーザアカウント */
    private String userAccount;

    /** ユーザ氏名 */
    private String userName;

    /** 事業者ID */
    private Integer businessId;

    /** 事業者名 */
    private String businessName;

    /** 最大ファイルサイズ */
    private Long maxFileSize;

    public void setCommonHost(String commonHost) {
        this.commonHost = commonHost;
    }

    public void setRestateHost(String restateHost) {
        this.restateHost = restateHost;
    }

    public void setWorkPath(String workPath) {
        this.workPath = workPath;
    }

    public void setUserSettingPath(String userSettingPath) {
        this.userSettingPath = userSettingPath;
    }

    public void setUserSavePath(String userSavePath) {
        this.userSavePath = userSavePath;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Wrapper types let an unset business ID or maximum file size remain null, so callers must
     * check for null before unboxing.
     */
    public void setBusinessId(Integer businessId) {
        this.businessId = businessId;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void setMaxFileSize(Long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }
}
