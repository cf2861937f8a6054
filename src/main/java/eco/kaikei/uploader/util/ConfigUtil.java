/*
 * Loads, saves and seeds the uploader's settings as a serialized Config object kept in a file
 * named config under the application work path. initConfig builds a blank Config, taking only
 * ssl.mode from the bundled init.properties, and creates the default upload folder in the user's
 * home. readConfig and writeConfig move the object to and from disk, and both copy the URL and the
 * two paths into the ApplicationProperties singleton, so other code reads current settings from
 * there.
 */
package eco.kaikei.uploader.util;

import eco.kaikei.uploader.ApplicationProperties;
import eco.kaikei.uploader.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class ConfigUtil {

	private static final String configFileName = "config";

	private static final String DEFAULT_UPLOAD_FOLDER_NAME = "ecokaikei";

	public static final String UPLOAD_FOLDER_PATH = System.getProperty("user.home") + File.separator + DEFAULT_UPLOAD_FOLDER_NAME;

	public static Config initConfig(Class<?> cls) {
		Properties initProperties = getInitProperties(cls);
		// A missing init.properties resource yields null here, and no folder is created in that
		// case.
		if (initProperties == null) {
			return null;
		}

		// デフォルトのアップロード先フォルダ作成
		createDefaultUploadFolder(UPLOAD_FOLDER_PATH);

		Config config = new Config();
		config.setUploadURL("");
		config.setServerHost("");
		// -1 matches what writeConfig stores when the URL has no explicit port or cannot be
		// parsed.
		config.setPortNo(-1);
		config.setUserSettingPath("");
		config.setUserSavePath("");
		config.setSslMode(initProperties.getProperty("ssl.mode"));
		return config;
	}

	private static void createDefaultUploadFolder(String defaultUploadFolderPath) {
		File defaultFolder = new File(defaultUploadFolderPath);
		defaultFolder.mkdirs();
	}

	public static Config readConfig() {
		File file = getConfigFile();

		if (!file.exists()) {
			return null;
		}

		// Any read or deserialization failure, including one raised for an incompatible Config
		// class, gives null just like a missing file.
		try (FileInputStream fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			Config config = (Config) ois.readObject();
			setApplicationProperties(config);
			return config;
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}

	}

	private static void setApplicationProperties(Config config) {
		ApplicationProperties.getInstance().setCommonHost(config.getUploadURL());
		ApplicationProperties.getInstance().setUserSettingPath(config.getUserSettingPath());
		ApplicationProperties.getInstance().setUserSavePath(config.getUserSavePath());
	}

	public static void writeConfig(Config config) {

		File file = getConfigFile();

		String serverHost;
		int portNo;
		try {
			// Host and port are derived again from the URL on every write; a text such as "abc"
			// has no protocol, throws, and stores an empty host with port -1.
			URL url = new URL(config.getUploadURL());
			serverHost = url.getHost();
			portNo = url.getPort();
		} catch (MalformedURLException e1) {
			serverHost = "";
			portNo = -1;
		}
		config.setServerHost(serverHost);
		config.setPortNo(portNo);

		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			try (FileOutputStream fos = new FileOutputStream(file, false);
					ObjectOutputStream oos = new ObjectOutputStream(fos)) {
				oos.writeObject(config);
			}
			// The singleton is updated only after the object is fully written, so a failed write
			// leaves it unchanged.
			setApplicationProperties(config);
		} catch (IOException e) {
			throw new RuntimeException("設定ファイルの書き込みに失敗しました", e);
		}
	}

	private static File getConfigFile() {
		// アプリケーション作業ディレクトリ取得
		String path = ApplicationProperties.getInstance().getWorkPath();

		// ファイル取得
		return new File(path + File.separator + configFileName);
	}

	private static Properties getInitProperties(Class<?> cls) {
		Properties initProperties = new Properties();

		// Properties.load throws NullPointerException when the resource is absent and the stream
		// is null, which is why that exception is caught alongside IOException.
		try (InputStream configPath = Thread.currentThread().getContextClassLoader()
					.getResourceAsStream("init.properties")) {
			initProperties.load(configPath);
		} catch (NullPointerException | IOException e) {
			return null;
		}
		return initProperties;
	}
}
