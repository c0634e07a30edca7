/*
 * Deletes files on a removable card through a document tree URI that the user granted, since plain
 * File deletion is not used there. saveUriPermission stores that URI under the key "permission" in
 * the "permission" preferences file, and hasPermission only checks that a value was saved.
 * deleteFile turns a path into a File, then findDocumentFile finds the matching card root through
 * findBaseFolder and getExternalRoots. It then walks the saved tree one path segment at a time to
 * reach the DocumentFile to delete. The return code tells the caller which stage stopped the
 * delete.
 */
package com.ralbeno.mpc.hd.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class stores the granted SD card permission and deletes files through it.
 */
public class StoragePermissionHelper {

  private final Context context;
  private final SharedPreferences prefs;
    /**
     * Log tag for every message in this class.
     */
    private static final String TAG = "fpu";

  /**
   * Constructor to initialize states.
   */
  public StoragePermissionHelper(Context context) {
    this.context = context;
    prefs = context.getSharedPreferences("permission", Context.MODE_PRIVATE);

  }

  /**
   * Save document file URI in shared preferences for later access.
   */
  public void saveUriPermission(Intent intent) {
    if (prefs == null) {
        Log.e(TAG,"preference not initialised");
      return;
    }
    SharedPreferences.Editor editor = prefs.edit();
    // Stores the intent's data URI as a string; findDocumentFile later parses it as the root of
    // the card's tree.
    editor.putString("permission", intent.getData().toString());
    editor.apply();
  }

  /*
  * Delete a file on external storage through its document file.
  * @param sourcePath of file to delete
  * @return integer status code
   */
  public int deleteFile(String sourcePath) {

     if(sourcePath.startsWith("file://")){
       sourcePath = sourcePath.substring(5);
     }
    Log.e(TAG, "file to delete: " + sourcePath);
    // Uri.decode turns percent escapes such as %20 back into characters before the existence
    // check.
    File targetFile = new File(Uri.decode(sourcePath));
    if(targetFile.exists()){
        // Codes: 1 deleted, 2 file or document missing, 3 the delete call failed or the file still
        // exists afterwards, 4 no document found on the granted tree.
        DocumentFile targetDocument =  findDocumentFile(targetFile, false);
        if(targetDocument != null){
            Log.e(TAG, "targetDocument not null objrct0");
            if(targetDocument.exists()){
                Log.e(TAG, "targetDocument exists1");
                if(targetDocument.delete()){
                    // Checks the real file again because a reported success does not prove the
                    // file is gone.
                    if(targetFile.exists()){
                        Log.e(TAG, "targetDocument no permisson3");
                        return 3;
                }else {
                        Log.e(TAG, "targetDocument deleted2");
                        return 1;
                    }
                } else {
                    Log.e(TAG, "targetDocument failed to delete4");
                    return 3;
                }
            } else {
                Log.e(TAG, "targetDocument not exists5");
                return 2;
            }

        } else {
            Log.e(TAG, "targetDocument object is null6");
            return 4;
        }
    }else {
        Log.e(TAG, "targetDocument object is null7");
        return 2;
    }
  }

  /**
   * Check if User has granted a permission to write on SD Card.
   */
  public boolean hasPermission() {
    // True once any URI has been saved; the system is not asked whether the grant still holds.
    if (prefs.getString("permission", null) != null) {
        Log.e(TAG, "permission available");
      return true;
    } else {
        Log.e(TAG, "permission not available");
      return false;
    }
  }

  private DocumentFile findDocumentFile(File file, boolean isDirectory) {
    if (prefs == null) {
        Log.e(TAG,"preference not initialised");
      return null;
    }
    String baseFolder = findBaseFolder(file);
    if (baseFolder == null) {
      return null;
    }

    try {
      // E.g. base "/storage/card" and file "/storage/card/Movies/a.mp4" give "Movies/a.mp4", with
      // the separating slash skipped.
      String relativePath = file.getCanonicalPath().substring(baseFolder.length() + 1); // +1 to go over '/'.
      Log.e("baseFolder",baseFolder);
      Log.e("relativePath",relativePath);

      Uri treeUri = Uri.parse(prefs.getString("permission", null));
      if (treeUri == null) {
        return null;
      }

      // start with root of SD card and then parse through document tree.
      DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
      String[] parts = relativePath.split("\\/");
      for (String part : parts) {
          Log.e("parts",part);
      }
      // Walks from the tree root one segment at a time; one missing segment returns null. This
      // assumes the saved tree is the card root found by findBaseFolder.
      for (String part : parts) {
        DocumentFile nextDocument = document.findFile(part);
        if (nextDocument == null){
            return null;
        }
        document = nextDocument;
      }
      return document;
    } catch (IOException e) {
      return null;
    }
  }

    /**
     * Get a list of external SD card paths. (Kitkat or higher.)
     *
     * @return A list of external SD card paths.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String[] getExternalRoots() {
        List result_list = new ArrayList<>();

        // Has one app-specific directory per storage volume; an entry is null when that volume is
        // unavailable.
        File[] externals = context.getExternalFilesDirs("external");
        for (File f : externals) {
            // Skips the primary volume's directory, so only secondary volumes such as SD cards
            // remain.
            if (f != null && !f.equals(context.getExternalFilesDir("external"))) {
                int index = f.getAbsolutePath().lastIndexOf("/Android/data");
                if (index >= 0) {
                    // Cuts at "/Android/data" to get the volume root, e.g.
                    // "/storage/card/Android/data/..." gives "/storage/card".
                    String path = f.getAbsolutePath().substring(0, index);
                    try {
                        path = new File(path).getCanonicalPath();
                    } catch (IOException e) {
                        // Keep non-canonical path.
                    }
                    result_list.add(path);
                }
            }
        }

        return (String[]) result_list.toArray(new String[0]);
    }


    private String findBaseFolder(File file) {
        String baseFolder = null;

        // The first root that is a string prefix of the canonical path wins; no match gives null,
        // and an IOException returns null straight away.
        for (String extSdPath : getExternalRoots()) {
            try {
                if (file.getCanonicalPath().startsWith(extSdPath)) {
                    baseFolder = extSdPath;
                    break;
                }
            } catch (IOException e) {
                return null;
            }
        }

    return baseFolder;
  }
}
