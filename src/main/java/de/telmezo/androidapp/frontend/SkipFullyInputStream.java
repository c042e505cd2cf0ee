package de.telmezo.androidapp.frontend;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that skips the exact number of bytes provided, unless it
 * reaches EOF.
 */
class SkipFullyInputStream extends FilterInputStream {

	public SkipFullyInputStream(InputStream is){
		super(is);
	}

	@Override
	public long skip(long n) throws IOException{
		long total = 0L;
		// Repeats skip until n bytes are skipped or EOF; a zero skip reads one byte to tell EOF
		// from a stall.
		while (total < n) {
			long skipped = in.skip(n-total);
			if (skipped == 0L) {
				// Nothing skipped: read a single byte to detect EOF
				if (read() < 0) break;
				skipped = 1L;
			}
			total += skipped;
		}
		return total;
	}
}
