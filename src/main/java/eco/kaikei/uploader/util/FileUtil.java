package eco.kaikei.uploader.util;

import eco.kaikei.uploader.ApplicationProperties;
import eco.kaikei.uploader.EcoUploader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * @file FileUtil.java
 * @brief ファイル操作用ユーティリティクラス定義
 */

/**
 * @brief ファイル操作に使用するユーティリティの定義
 */
public class FileUtil {
	/**
	 * 起動パス取得
	 * @return 起動パス(URL形式)
	 */
	public static String getApplicationPath() {
		// Returns the code source location as a URL string, for example with a "file:" prefix, not
		// a plain file path.
		return EcoUploader.class.getProtectionDomain().getCodeSource().getLocation().toString();
	}

	/**
	 * 証憑ファイルユーザマスタ設定パス取得
	 * @return ユーザマスタ設定パス
	 */
	public static String getUserSettingPath() {
		return ApplicationProperties.getInstance().getUserSettingPath();
	}

	/**
	 * 証憑ファイル送信後格納パス取得
	 * @return 送信後格納パス
	 */
	public static String getUserSavePath() {
		return ApplicationProperties.getInstance().getUserSavePath();
	}

	/**
	 * プログラムの作業フォルダを取得
	 * @return プログラムの作業フォルダパス
	 */
	public static String getWorkingPath() {
		return ApplicationProperties.getInstance().getWorkPath();
	}

	/**
	 * ユーザアカウントファイルフルパス取得
	 * @return ユーザアカウントファイルフルパス
	 */
	public static String getUserAccountPath() {
		// The account file name comes from ApplicationProperties and is resolved inside the
		// working folder.
		return getWorkingPath() + File.separator + ApplicationProperties.getInstance().getUserAccount();
	}

	/**
	 * ユーザパスから証憑ファイル抽出
	 * @return 証憑ファイルリスト
	 */
	public static File[] getVoucherFiles(String path) {
		// listFiles returns null when the path is not a readable directory, and moveFiles accepts
		// that null.
		return new File(path).listFiles(new VoucherFileFilter());
	}

	/**
	 * 証憑ファイルを指定したディレクトリへ移動
	 * @param voucherFiles 移動対象ファイル
	 * @param newPath 移動先ディレクトリ
	 */
	public static void moveFiles(File[] voucherFiles, String newPath) {
		// A null array, as returned by getVoucherFiles for a missing folder, is treated as nothing
		// to move.
		if (voucherFiles == null) {
			return;
		}

		// 送信したファイル名前変更(＝移動)
		for (File voucherFile : voucherFiles) {
			if (voucherFile.exists() && voucherFile.isFile()) {
				// Files.move replaces a same-named file and also moves to another drive; a file
				// that still cannot be moved stays where it is without any error.
				try {
					Files.move(voucherFile.toPath(), Paths.get(newPath + File.separator + voucherFile.getName()), StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					// 例外が発生しても処理は継続
				}
			}
		}
	}
}
