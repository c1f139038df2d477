/*
 * Manages the app's private file layout under filesDir/elvorix and the file work done on it:
 * copying assets and files, MD5 checks, zip extraction and deletion. initDirs fills the static
 * directory fields that the getters return, and setLibName builds libsDir from appDir, so initDirs
 * must run first. Zip extraction goes through a temporary folder inside the target and checks that
 * every entry path stays within it. It then copies the result across with copyRecursive and
 * removes the folder with deleteRecursive. Most copy methods keep an existing target unless
 * forceRewrite is set.
 */
package com.elvorix.net;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtils {

  // -1: missing file, -2: md5 could not be computed, -3: mismatch, 0: match
  public static int verifyFileMd5(File f, String md5) {
    if (!f.exists() || !f.isFile()) {
      return -1;
    }
    String calcMd5 = computeMd5(f);
    if (calcMd5 == null) {
      return -2;
    } else if (calcMd5.equals(md5)) {
      return 0;
    }
    return -3;
  }

  public static String getLibName() {
    return libName;
  }

  /**
   * The layout fields stay null until initDirs runs, and libsDir stays null until setLibName runs.
   */
  private static File appDir;
  private static File configFile;

  /**
   * Reaches StorageManager.getVolumeList and StorageVolume's getPath and isRemovable through
   * reflection. Returns the path of the first volume whose removable flag equals wantRemovable, or
   * null when none matches or any reflective step throws.
   */
  private static String findStorageVolumePath(Context ctx, boolean wantRemovable) {
    StorageManager mStorageManager = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
    try {
      final Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");

      final Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");

      final Method getPath = storageVolumeClazz.getMethod("getPath");
      final Method isRemovable = storageVolumeClazz.getMethod("isRemovable");

      final Object result = getVolumeList.invoke(mStorageManager);

      final int length = Array.getLength(result);
      for (int i = 0; i < length; i++) {
        final Object storageVolumeElement = Array.get(result, i);
        final String path = (String) getPath.invoke(storageVolumeElement);
        final boolean matches = wantRemovable == ((Boolean) isRemovable.invoke(storageVolumeElement)).booleanValue();
        if (matches) {
          return path;
        }
      }
    } catch (Exception ex) {
      AppLog.logException(ex);
      AppLog.logError(ex.toString());
    }
    return null;
  }

  /**
   * Indexed by a 4-bit value, 0 to 15.
   */
  private static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

  public static String computeMd5(File f) {
    try {
      // Reading in 10 KiB chunks hashes files of any size without loading them whole.
      int bufferSize = 10240;
      byte[] buffer = new byte[bufferSize];
      int read;
      MessageDigest digest = MessageDigest.getInstance("MD5");
      FileInputStream fis = new FileInputStream(f);
      while ((read = fis.read(buffer)) != -1) {
        digest.update(buffer, 0, read);
      }
      fis.close();
      byte[] result = digest.digest();
      StringBuilder sb = new StringBuilder(result.length << 1);
      for (byte b : result) {
        // The mask drops the sign bits Java adds when shifting a negative byte: byte 0xA5 (-91)
        // gives index 10 and then 5, so "a5". The sixteen digest bytes make 32 characters.
        sb.append(hexDigits[(b >> 4) & 0x0f]);
        sb.append(hexDigits[b & 0x0f]);
      }
      return sb.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // null means no digest was produced; verifyFileMd5 reports that as -2.
    return null;
  }

  private static String readStream(InputStream in) {
    // The \A delimiter matches only at the start of input, so next() returns the whole stream as
    // one token; an empty stream makes next() throw NoSuchElementException.
    Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
    return s.next();
  }

  @SuppressWarnings("unused")
  private static String readStreamWithCharset(InputStream in, String charset) {
    Scanner s = new Scanner(in, charset).useDelimiter("\\A");
    return s.next();
  }

  public static void initDirs(Context ctx) {
    // Everything lives under filesDir/elvorix, and dex/assets holds both apk paths.
    appDir = new File(ctx.getFilesDir(), "elvorix");
    String appPath = appDir.toString();
    configFile = new File(appPath, "config");
    dexAssetsDir = new File(appPath, "dex/assets/");
    jamresApk = new File(dexAssetsDir, "jamres.apk");
    launchresApk = new File(dexAssetsDir, "launchres.apk");
  }

  @SuppressWarnings("unused")
  private static boolean hasAssets(Context ctx, String dir) {
    Resources res = ctx.getResources();
    return assetsExist(res, dir);
  }

  @SuppressWarnings("unused")
  static void extractAssetDir(AssetManager mgr, String path, File dstDir) throws IOException {
    String[] assets = null;
    try {
      // mgr.list gives an empty array for a plain file or a missing path, so the loop below then
      // does nothing.
      assets = mgr.list(path);
    } catch (IOException e) {
      return;
    }

    for (String file : assets) {
      InputStream in;
      try {
        in = mgr.open(path + "/" + file);
      } catch (IOException e) {
        // assume it's a dir
        extractAssetDir(mgr, path + "/" + file, new File(dstDir, file));
        continue;
      }

      // dstDir is created only once a real file is found, so asset folders that hold no files
      // leave no empty folders behind.
      if (!dstDir.exists()) {
        if (!dstDir.mkdirs()) {
          throw new IOException("mkdir failed:" + dstDir.getAbsolutePath());
        }
      }

      // A failure to copy one file is dropped, and the loop goes on with the next asset.
      try {
        OutputStream out = new FileOutputStream(new File(dstDir, file));
        pipe(in, out);
        Log.d("Unity", "extract asset: " + path + "/" + file + " => " + dstDir.getAbsolutePath() + "/" + file);
      } catch (FileNotFoundException e) {
        // ignore
      } catch (IOException e) {
        // ignore
      }
    }
  }

  private static File dexAssetsDir;
  private static File jamresApk;
  private static File launchresApk;
  private static File libsDir;
  private static String libName;

  /**
   * Writes asset srcFile to dstFile and creates parent folders as needed. With forceRewrite false,
   * an existing dstFile is kept and only a debug line is logged.
   */
  public static void copyAssetToFile(Resources res, String srcFile, File dstFile, boolean forceRewrite) throws IOException {
    if (forceRewrite || !dstFile.exists()) {
      if (dstFile.getParentFile().exists() || dstFile.getParentFile().mkdirs()) {
        InputStream inputStream = res.getAssets().open(srcFile);
        OutputStream out = null;
        try {
          // Making the folder and any existing file writable first lets FileOutputStream truncate
          // and overwrite it.
          dstFile.getParentFile().setWritable(true);
          dstFile.setWritable(true);
          out = new FileOutputStream(dstFile);
          byte buf[] = new byte[1024];
          int len;
          while ((len = inputStream.read(buf)) > 0) {
            out.write(buf, 0, len);
          }
          out.flush();
        } finally {
          inputStream.close();
          if (out != null) {
            out.close();
          }
        }
      } else {
        throw new IOException("Can not make dirs:" + dstFile.getParentFile().getAbsolutePath());
      }
    } else {
      AppLog.logDebug("Skip copy from assets " + srcFile + " exsited file:" + AppLog.describeFile(dstFile));
    }
  }

  /**
   * Each line is written with "\n" appended, so "\r\n" endings become "\n" and the text always
   * ends in a newline, even when the asset does not.
   */
  public static void readAssetToWriter(Resources res, String srcFile, StringWriter writer) throws IOException {
    InputStream inputStream = res.getAssets().open(srcFile);
    BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
    String line = null;
    while ((line = rd.readLine()) != null) {
      writer.write(line + "\n");
    }
    rd.close();
  }

  /**
   * dstF is always treated as a directory. For files inside srcF, dstF itself is passed because
   * copyFile appends the file name. A top-level file srcF ends up inside dstF under its own name,
   * and every copy overwrites.
   */
  private static void copyRecursive(File srcF, File dstF) throws IOException {
    if (dstF.isDirectory() || dstF.mkdirs()) {
      if (srcF.isDirectory()) {
        String[] fns = srcF.list();
        if (fns != null) {
          for (String fn : fns) {
            File sf = new File(srcF, fn);
            File df = new File(dstF, fn);
            if (sf.isDirectory()) {
              copyRecursive(sf, df);
            } else if (sf.isFile()) {
              copyRecursive(sf, dstF);
            }
          }
        }
      } else if (srcF.isFile()) {
        copyFile(srcF, dstF, true);
      }
    } else {
      throw new IOException("can not create director:" + dstF.getAbsolutePath());
    }
  }

  /**
   * dstDir is the folder, not the target file, and the copy keeps srcFile's name:
   * copyFile(a/x.bin, b, false) writes b/x.bin unless that file already exists.
   */
  public static void copyFile(File srcFile, File dstDir, boolean forceRewrite) throws IOException {
    File dstFile = new File(dstDir, srcFile.getName());
    if (forceRewrite || !dstFile.exists()) {
      // Deleting first lets a read-only old copy be replaced once setWritable has run.
      if (dstFile.exists()) {
        if (!dstFile.canWrite()) {
          dstFile.setWritable(true);
        }
        dstFile.delete();
      }
      if (dstFile.getParentFile().exists() || dstFile.getParentFile().mkdirs()) {
        FileInputStream inputStream = new FileInputStream(srcFile);
        try {
          OutputStream out = new FileOutputStream(dstFile);
          try {
            byte buf[] = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
              out.write(buf, 0, len);
            }
            out.flush();
          } finally {
            out.close();
          }
        } finally {
          inputStream.close();
        }
      } else {
        throw new IOException("create dir failed:" + dstFile.getParentFile());
      }
    }
  }

  /**
   * Same line handling as readAssetToWriter: lines are rejoined with "\n" and the text always ends
   * in a newline.
   */
  public static void readFileToWriter(File f, StringWriter writer) throws IOException {
    BufferedReader rd = new BufferedReader(new FileReader(f));
    String str = null;
    while ((str = rd.readLine()) != null) {
      writer.write(str + "\n");
    }
    rd.close();
  }

  /**
   * Copies until end of stream; both streams stay open for the caller to close.
   */
  private static void pipe(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[1024];
    int read;
    while ((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
    }
  }

  public static void setLibName(String ln) {
    libName = ln;
    // Needs appDir from initDirs; the result is elvorix/libs/<libName>.
    libsDir = new File(appDir.toString(), "libs/" + libName);
  }

  /**
   * Overwrites dstFile with content encoded in the platform default charset, creating parent
   * folders first.
   */
  public static void writeStringToFile(String content, File dstFile) throws IOException {
    if (dstFile.getParentFile().exists() || dstFile.getParentFile().mkdirs()) {
      FileOutputStream out = new FileOutputStream(dstFile);
      out.write(content.getBytes());
      out.close();
    } else {
      throw new IOException("make dir failed :" + dstFile.getParentFile().getAbsolutePath());
    }
  }

  /**
   * Returns true only when the asset opens, and the stream is closed straight away.
   */
  public static boolean assetExists(Resources res, String assetName) {
    AssetManager mgr = res.getAssets();
    try {
      mgr.open(assetName).close();
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  public static File getJamresApk() {
    return jamresApk;
  }

  public static InputStream openAsset(Resources res, String assetName) throws IOException {
    return res.getAssets().open(assetName);
  }

  /**
   * Works depth-first: children go first, and a folder is deleted only if it is empty afterwards,
   * so anything that fails to delete keeps its parents in place. Failures are silent here;
   * deleteAll reports them.
   */
  public static void deleteRecursive(File fileOrDirectory) {
    if (fileOrDirectory.isDirectory()) {
      if (fileOrDirectory.list().length == 0) {
        fileOrDirectory.delete();
      } else {
        for (String fn : fileOrDirectory.list()) {
          File f = new File(fileOrDirectory, fn);
          deleteRecursive(f);
        }
        if (fileOrDirectory.list().length == 0) {
          fileOrDirectory.delete();
        }
      }
    } else {
      fileOrDirectory.delete();
    }
  }

  /**
   * Checks only direct children, by the end of their absolute path: ".log" matches "a.log" but not
   * a file in a subfolder. A matching folder goes only if it is empty, since File.delete removes
   * only empty directories.
   */
  public static void deleteFilesEndingWith(File fileOrDirectory, String ext) {
    if (fileOrDirectory.isDirectory()) {
      for (String fn : fileOrDirectory.list()) {
        File f = new File(fileOrDirectory, fn);
        if (f.getAbsolutePath().endsWith(ext)) {
          try {
            f.delete();
          } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError("delete file:" + f.toString() + "failed!");
          }
        }
      }
    }
  }

  public static boolean unzipToParent(File zipF) {
    File dstDir = zipF.getParentFile();
    // Extracts into the folder that holds the archive.
    return unzip(zipF, dstDir);
  }

  // Extracts into a temporary directory first, then copies into dstPath.
  private static boolean unzip(File srcPath, File dstPath) {
    File tmpDir = null;
    ZipInputStream zis = null;
    try {
      if (dstPath.isDirectory() || dstPath.mkdirs()) {
        // The timestamp suffix keeps the folder apart from existing content. If mkdirs fails, for
        // example because the name already exists, the method returns false without reading the
        // archive.
        tmpDir = new File(dstPath, "_tmp_" + System.currentTimeMillis());
        if (tmpDir.mkdirs()) {
          FileInputStream fis = new FileInputStream(srcPath);
          zis = new ZipInputStream(new BufferedInputStream(fis));
          byte data[] = new byte[1024];
          ZipEntry entry;
          while ((entry = zis.getNextEntry()) != null) {
            // write the files to the disk
            String fn = entry.getName();
            if (entry.isDirectory()) {
              File ff = new File(tmpDir, fn);
              // Each entry name is joined to tmpDir and canonicalised before anything is written;
              // a name such as "../x" resolves outside tmpDir and aborts the whole extraction
              // before anything is copied to dstPath.
              if (isWithinDir(ff, tmpDir)) {
                ff.mkdirs();
              } else {
                throw new SecurityException("Traversal Vulnerablity Exception at:" + ff.getCanonicalPath() + " to:" + tmpDir.getCanonicalPath());
              }
            } else {
              File f = new File(tmpDir, fn);
              if (isWithinDir(f, tmpDir)) {
                // an archive need not list the folders of its files
                f.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(f);
                try {
                  int count;
                  while ((count = zis.read(data)) != -1) {
                    fos.write(data, 0, count);
                  }
                } finally {
                  fos.close();
                }
                zis.closeEntry();

                AppLog.logDebug("unziped :" + fn + " md5:" + FileUtils.computeMd5(f));
              } else {
                throw new SecurityException("Traversal Vulnerablity Exception at:" + f.getCanonicalPath() + " to:" + tmpDir.getCanonicalPath());
              }
            }
          }
          zis.close();
        } else {
          return false;
        }
        // The copy runs only after every entry has been written, so a failing archive leaves
        // dstPath unchanged apart from the removed temp folder.
        copyRecursive(tmpDir, dstPath);
        deleteRecursive(tmpDir);

        return true;
      }
    } catch (IOException e) {
      e.printStackTrace();
      if (tmpDir != null) {
        deleteRecursive(tmpDir);
      }
      AppLog.logError("Can not unzip file:" + srcPath.getAbsolutePath() + " to:" + dstPath.getAbsolutePath() + " with exception:" + e.toString());
      return false;
    } catch (SecurityException e) {
      if (tmpDir != null) {
        deleteRecursive(tmpDir);
      }
      AppLog.logError("Can not unzip file:" + srcPath.getAbsolutePath() + " to:" + dstPath.getAbsolutePath() + " with exception:" + e.toString());
      return false;
    } finally {
      if (zis != null) {
        try {
          zis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // Reached when dstPath is not a folder and cannot be created.
    return false;
  }

  private static boolean isWithinDir(File f, File dir) throws IOException {
    String dirPath = dir.getCanonicalPath();
    String path = f.getCanonicalPath();
    // The separator check stops sibling prefixes from passing: with dir /data/out, the path
    // /data/outside/x starts with "/data/out" but not with "/data/out/".
    return path.equals(dirPath) || path.startsWith(dirPath + File.separator);
  }

  /**
   * Recurses through an asset folder. mgr.list returns an empty array for a file or a missing
   * path, so only an IOException from listing gives false. An empty assetDir means the asset root,
   * and child names are then "x" rather than "/x".
   */
  private static boolean assetsExist(Resources res, String assetDir) {
    try {
      AssetManager mgr = res.getAssets();
      String[] assetFiles = mgr.list(assetDir);
      if (assetFiles.length > 0) {
        AppLog.logDebug("list exsit assets dir: " + assetDir);
        for (String fn : assetFiles) {
          String childFileName = assetDir.isEmpty() ? fn : assetDir + "/" + fn;
          if (assetsExist(res, childFileName)) {
            AppLog.logDebug("list exsit assets file: " + assetDir + "/" + fn);
          } else {
            return false;
          }
        }
      }
    } catch (IOException e) {
      return false;
    }
    return true;
  }

  public static File getLibsDir() {
    return libsDir;
  }

  public static File getAppDir() {
    return appDir;
  }

  public static File getConfigFile() {
    return configFile;
  }

  public static File getDexAssetsDir() {
    return dexAssetsDir;
  }

  public static File getLaunchresApk() {
    return launchresApk;
  }

  public static File getDexDir() {
    // The dex, logic, stamp and res getters build a new File from appDir on each call, so they
    // also depend on initDirs.
    return new File(appDir, "dex");
  }

  public static File getLogicDir() {
    return new File(appDir, "logic");
  }

  public static File getStampDir() {
    return new File(appDir, "stamp");
  }

  public static File getResDir() {
    return new File(appDir, "res");
  }

  /**
   * Copies srcFile into dstDir under its own name, then deletes srcFile.
   */
  public static void moveFile(File srcFile, File dstDir, boolean forceRewrite) throws IOException {
    // When forceRewrite is false and the target exists, copyFile copies nothing, yet srcFile is
    // still deleted on the next line.
    copyFile(srcFile, dstDir, forceRewrite);
    srcFile.delete();
  }

  /**
   * Like deleteRecursive, but throws when something is left behind.
   */
  public static void deleteAll(File fileOrDirectory) throws IOException {
    deleteRecursive(fileOrDirectory);
    // Checking existence afterwards is the only success test, because deleteRecursive reports
    // nothing.
    if (fileOrDirectory.exists()) {
      throw new IOException("can not delete:" + fileOrDirectory.getAbsolutePath());
    }
  }
}
