/*
 * Checks that ConfigUtil writes a Config to the work path set in ApplicationProperties and reads
 * it back. On the way, host and port are derived from the upload URL, and the save path is also
 * copied into ApplicationProperties.
 */
package eco.kaikei.uploader.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import eco.kaikei.uploader.ApplicationProperties;
import eco.kaikei.uploader.Config;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigUtilTest {

	@TempDir
	Path work;

	@BeforeEach
	void setWorkPath() {
		ApplicationProperties.getInstance().setWorkPath(work.toString());
	}

	private Config write(String uploadURL) {
		Config config = new Config();
		config.setUploadURL(uploadURL);
		config.setUserSettingPath("/send");
		config.setUserSavePath("/sent");
		ConfigUtil.writeConfig(config);
		return ConfigUtil.readConfig();
	}

	@Test
	void roundTripTakesHostAndPortFromUrl() {
		// Before anything is written, readConfig gives null rather than an empty Config.
		assertNull(ConfigUtil.readConfig());

		Config config = write("http://example.test:8080/uploader");
		assertEquals("example.test", config.getServerHost());
		assertEquals(8080, config.getPortNo());
		assertEquals("/send", config.getUserSettingPath());
		assertEquals("/sent", ApplicationProperties.getInstance().getUserSavePath());
	}

	@Test
	void malformedUrlGivesNoHostAndNoPort() {
		// A URL with no scheme yields an empty host and port -1 instead of an exception.
		Config config = write("no-scheme");
		assertEquals("", config.getServerHost());
		assertEquals(-1, config.getPortNo());
	}
}
