package com.teldetia.MovingBox;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Writes box_de.dll from box.dll. box.dll is the game's hidden content and no decoder is written
 * for it here, so the bytes pass through unchanged.
 */
public class Decrypt {
	static void decryptFile(String in, String out) throws Exception {
		FileInputStream is = new FileInputStream(in);
		FileOutputStream os = new FileOutputStream(out);
		int count;
		byte data[] = new byte[2048];
		while ((count = is.read(data, 0, 2048)) != -1) {
			os.write(data, 0, count);
		}
		os.close();
		is.close();
	}
}
