/*
 * Collects the system's recent ANR and strict-mode drop-box entries into text files in a log
 * folder on external storage, then prunes that folder. read looks back five minutes and walks each
 * tag's entries in time order with getNextEntry. It writes each entry to a file named
 * tag@timestamp, then keeps only the five newest ANR files. storagePathToAbsolutePath resolves the
 * folder under the external storage root.
 */
package com.dalterex.app.ui.fw.crash;

import android.content.Context;
import android.os.DropBoxManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DropBoxCollector {
  private static final String LOG_TAG = DropBoxCollector.class.getSimpleName();
  private static final String[] SYSTEM_TAGS = {
      "data_app_anr",
      "data_app_strictmode",
  };

  private static final String NO_RESULT = "N/A";
  private static final String BASE_DIR = "/Android/data/";
  private final SimpleDateFormat dateFormat;

  public DropBoxCollector() {
    dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
  }

  public String read(Context context) {
    try {
      File crashedLogs;
      DropBoxManager dbox = (DropBoxManager) context.getSystemService(Context.DROPBOX_SERVICE);
      Calendar calendar = Calendar.getInstance();
      // Only entries after a cutoff five minutes before the call are read; a call at 12:00:00
      // starts from 11:55:00.
      calendar.add(Calendar.MINUTE, -5);
      long timestampMilliseconds = calendar.getTimeInMillis();
      String timeNow = dateFormat.format(calendar.getTime());
      List<String> tags2include = new ArrayList<>();
      tags2include.addAll(Arrays.asList(SYSTEM_TAGS));
      if (tags2include.isEmpty()) {
        return "No TAG configured for collection.";
      }
      String crashedPath = context.getPackageName() + "/log";
      crashedLogs = new File(storagePathToAbsolutePath(BASE_DIR + crashedPath));

      if (!crashedLogs.exists()) {
        crashedLogs.mkdirs();
      }
      for (String tag : tags2include) {
        DropBoxManager.Entry entry;
        // Each tag restarts from the same cutoff, and entryTime then moves to each returned
        // entry's time, so getNextEntry yields the following entry until it returns null.
        long entryTime = timestampMilliseconds;
        do {
          entry = dbox.getNextEntry(tag, entryTime);
          if (entry != null) {
            entryTime = entry.getTimeMillis();
            calendar.setTimeInMillis(entryTime);
            // The fixed-width, largest-unit-first format makes names sort in time order; two
            // entries of one tag within the same second get the same name, and the later one
            // replaces the file because FileOutputStream truncates it.
            String target = tag + '@' + dateFormat.format(calendar.getTime());

            InputStream in = entry.getInputStream();
            try {
              File outFile = new File(crashedLogs + "/" + target + ".txt");
              if (!outFile.exists()) {
                outFile.createNewFile();
              }
              FileOutputStream fos = new FileOutputStream(outFile);
              byte[] buffer = new byte[8196];
              try {
                try {
                  int len;
                  while ((len = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                  }
                } catch (IOException e) {
                  // A read failure mid-copy is only printed, so the partial file stays and the
                  // loop moves on to the next entry.
                  e.printStackTrace();
                }
              } finally {
                // The output stream is closed even when copying fails.
                fos.close();
              }
            } finally {
              // The input stream and entry are closed even when the output file cannot be opened.
              in.close();
              entry.close();
            }
          }
        } while (entry != null);
      }
      // Only names containing the ANR tag take part in pruning, so strict-mode files are never
      // deleted here.
      List<String> fileList = Arrays.asList(crashedLogs.list(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
          return filename.contains("data_app_anr");
        }
      }));

      // newest first, keep only the five most recent ANR logs
      Collections.sort(fileList, new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
          // Reversed string order puts the newest timestamp first, because the names share the tag
          // prefix.
          return o2.compareTo(o1);
        }
      });
      if (fileList.size() > 5) {
        // Indices from 5 on are the older files; with eight ANR files, the three oldest are
        // deleted.
        for (int i = 5; i < fileList.size(); ++i) {
          File file = new File(crashedLogs, fileList.get(i));
          file.delete();
        }
      }
    } catch (Exception e) {
      // Any exception ends collection with NO_RESULT, and files written before it stay on disk.
      e.printStackTrace();
      Log.d(LOG_TAG, "DropBoxManager not available.");
      return NO_RESULT;
    }
    return "Success";
  }

  /**
   * A slash is inserted only when path lacks one, so "Android/x" and "/Android/x" give the same
   * result; an empty path throws from charAt.
   */
  public static String storagePathToAbsolutePath(String path) {
    // path arg is expected to be similar to "/Android/data/<pkg>/..."
    final StringBuilder builder = new StringBuilder(255);
    builder.append(Environment.getExternalStorageDirectory()
        .getAbsolutePath());
    if (path.charAt(0) != '/') {
      builder.append('/');
    }
    builder.append(path);
    return builder.toString();
  }
}
