/*
 * Deletes single files and whole directory trees, with a list of names to keep. A name matches a
 * whole file name or that name without its last extension. A directory that holds a kept entry is
 * not empty, so its own delete fails and false is returned.
 */
package com.dalterex.libs.video;

import java.io.File;

public class FileUtils {

	public FileUtils() {
	}
	public static boolean deleteFile(String filePath) {
	    File f = null;
	    // A null path counts as success, and so does a path that is not an existing file, such as
	    // a directory.
	    if(filePath == null) {
	        return true;
	    }
	    f = new File(filePath);
	    if(f.isFile() && f.exists()) {
	        return f.delete();
	    }
	    return true;
	}
    public static boolean DeleteFolder(String folderPath, String[] exceptFiles) {
    	File dir = new File(folderPath);
        if (!dir.exists()) {
            return true;
        } else {
           return deleteDirectory(folderPath, exceptFiles);
        }
    }

    private static boolean deleteDirectory(String dir, String exceptFiles[]) {
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);

        boolean flag = true;
        if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
        	return false;
        }
        File[] files = dirFile.listFiles();
        if(files != null) {
	        for (int i = 0; i < files.length; i++) {
	            File file = files[i];

	            if (exceptFiles != null) {
					String filename = file.getName();
					String noexFilename = getFileNameNoEx(filename);
					boolean isExceptFile = false;
					for (String exceptFile : exceptFiles) {
						// Example: with the name "keep" in the list, both "keep.txt" and "keep"
						// are skipped, since getFileNameNoEx("keep.txt") gives "keep".
						if (filename.equals(exceptFile)
								|| noexFilename.equals(exceptFile)) {
							isExceptFile = true;
							break;
						}
					}
					if (isExceptFile) {
						continue;
					}
	            }
	            if (file.isFile()) {
	                flag = file.delete();
	            } else {
	                flag = deleteDirectory(file.getAbsolutePath(), exceptFiles);

	            }
	        }
        }
        if (!flag) {
        	return false;
        }
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            // Only the last dot counts: "a.b.mp4" gives "a.b" and ".hidden" gives "". A name with
            // no dot comes back unchanged.
            if ((dot >-1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }
}
