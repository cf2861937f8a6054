/*
 * Checks that VoucherFileFilter accepts names by their ending alone, in any case, even with a null
 * directory argument.
 */
package eco.kaikei.uploader.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class VoucherFileFilterTest {

	@Test
	void acceptsJpgJpegAndPdfByEndingInAnyCase() {
		VoucherFileFilter filter = new VoucherFileFilter();
		// "jpg.txt" shows the extension has to end the name.
		String[] names = { "a.jpg", "b.JPEG", "c.Pdf", "d.txt", "e.png", "jpg.txt" };

		assertArrayEquals(new String[] { "a.jpg", "b.JPEG", "c.Pdf" },
				Arrays.stream(names).filter(name -> filter.accept(null, name)).toArray());
	}
}
