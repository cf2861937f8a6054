/*
 * Accepts names ending in jpg, jpeg or pdf in any letter case; only the ending is checked, so
 * "xjpg" also passes.
 */
package eco.kaikei.uploader.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 証憑ファイルフィルタ
 *
 */
public class VoucherFileFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
		name = name.toLowerCase();
		if (name.endsWith("jpg") || name.endsWith("jpeg") || name.endsWith("pdf")) {
			return true;
		} else {
			return false;
		}
	}
}
