/*
 * Writes the given files into one zip archive, each as a top-level entry named by its file name
 * alone, copying through a 1 KB buffer.
 */
package ks.cm.antivirus.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	/**
	 * Zip the files

	 * @param filesToBeZip files to add; missing ones are skipped
	 * @param zipFileToSave target archive
	 * @return whether the archive was written
	 */
	public static boolean zipFiles(File[] filesToBeZip, File zipFileToSave) {
		boolean success = false;
		int bytesNum = 0;
		byte[] buffer = new byte[1024];

		ZipOutputStream zos = null;
		try {

			zos = new ZipOutputStream(new FileOutputStream(zipFileToSave));
			for (int i = 0; i < filesToBeZip.length; i++) {
				File fileItem = filesToBeZip[i];
				if (fileItem.exists()) {
					FileInputStream fis = new FileInputStream(fileItem);
					try {
						// Two inputs with the same name make putNextEntry throw a ZipException,
						// which is an IOException, so the method returns false.
						ZipEntry entry = new ZipEntry(fileItem.getName());
						zos.putNextEntry(entry);
						while ((bytesNum = fis.read(buffer, 0, buffer.length)) > 0) {
							zos.write(buffer, 0, bytesNum);
						}
					} finally {
						fis.close();
					}
				}		 	
			}		 	
			zos.flush();		 	
			zos.close();		 	
			// Set only after every file is written and the stream closed; the close in finally
			// then runs again on the closed stream.
			success = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (IOException e) {
				}
			}
		}
		return success;
	}
}
