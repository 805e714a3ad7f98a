package com.teldetia.MovingBox;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Copies every non-directory zip entry whose name starts with "assets" from the archive at apkPath
 * into the private directory named apkName. This happens only on the first call.
 */
public class AssetExtract {
	Context mCtx;
	AssetManager mAM;
	
	public AssetExtract(Context ctx) {
		mCtx = ctx;
		mAM = mCtx.getAssets();
	}
	
	public String Extract(String apkPath, String apkName) {
		File extractDir = mCtx.getDir(apkName, Context.MODE_PRIVATE);
		String asset_path = extractDir.getAbsolutePath() + "/assets";
		File assetDir = new File(asset_path);
		
		// An existing assets directory is the only sign of an earlier run. When it is present,
		// nothing is rechecked and the path is returned at once. Entries are written to
		// assets.part, which becomes assets only once all of them are in.
		if (! assetDir.exists()) {
			File part = new File(asset_path + ".part");
			part.mkdir();
			try (ZipFile zipFile = new ZipFile(apkPath)) {
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					String ename = entry.getName();
					if (ename.startsWith("assets") == true) {
						if (entry.isDirectory() == false) {
							// The entry name after "assets" is kept as the relative path, so "assets/x"
							// becomes extractDir/assets.part/x.
							File destFile = new File(part + ename.substring("assets".length()));
							//create parents dir. if no parents dir exists, it can't create file
							destFile.getParentFile().mkdirs();
							BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
							int count;
							byte data[] = new byte[2048];
							FileOutputStream fos = new FileOutputStream(destFile);
							BufferedOutputStream dest = new BufferedOutputStream(fos, 2048);
							// read returns how many bytes it filled. Only that many are written,
							// and -1 ends the entry.
							while ((count = is.read(data, 0, 2048)) != -1) {
								dest.write(data, 0, count);
							}
							dest.flush();
							dest.close();
							is.close();
						}  
					}
				}
				if (! part.renameTo(assetDir))
					asset_path = null;
			} catch (IOException e) {
				e.printStackTrace();
				// A null result tells callers that extraction threw.
				asset_path = null;
			}
		}
		
		return asset_path;
	}
}
