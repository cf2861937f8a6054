/*
 * Serializable data holder for one user's connection and path settings. Lombok generates all its
 * getters, setters, toString and equals/hashCode.
 */
package eco.kaikei.uploader;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@EqualsAndHashCode
public class Config implements Serializable {
    /**
     * A fixed UID keeps earlier serialized Config data readable while the fields stay compatible.
     */
    private static final long serialVersionUID = -5904773496626448117L;

    private String userAccount;// アカウント
    private String uploadURL;// アップロードURL
    private String serverHost;// サーバーホスト
    /**
     * As a primitive, the port defaults to 0 rather than null when unset.
     */
    private int portNo;// ポート番号
    private String userSettingPath;// ユーザ設定パス
    private String userSavePath;// ユーザ保存パス
    private String sslMode;// SSL使用フラグ
}
