package com.teldetia.MovingBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes box_de.dll from box.dll. box.dll is the game's hidden content and no decoder is written
 * for it here, so the bytes pass through unchanged. They go to out.part first, which becomes out
 * only when all are written, so a failed or cut-off run leaves no out for a later start to reuse.
 */
public class Decrypt {
	static void decryptFile(String in, String out) throws Exception {
		FileInputStream is = new FileInputStream(in);
		File part = new File(out + ".part");
		FileOutputStream os = new FileOutputStream(part);
		int count;
		byte data[] = new byte[2048];
		while ((count = is.read(data, 0, 2048)) != -1) {
			os.write(data, 0, count);
		}
		os.close();
		is.close();
		if (! part.renameTo(new File(out)))
			throw new IOException("cannot rename " + part + " to " + out);
	}
}
