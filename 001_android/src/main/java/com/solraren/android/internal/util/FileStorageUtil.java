/*
 * Keeps line-based text files under base/SolraRen/folder. prepareAndReset sets the base path and
 * creates the folder named after a session id. Appends strip newlines from the data and add one,
 * so each call writes exactly one line, and reads return those lines in order. prepareAndReset
 * must run before any other path method, because until then the base is null.
 */
package com.solraren.android.internal.util;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.solraren.android.internal.logging.Logger;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

public class FileStorageUtil {

    /**
     * Container directory placed under the base path; every path built here goes through it.
     */
    private static final String DATA_CONTAINER = "SolraRen";

    /**
     * Base directory set by prepareAndReset and read by every path builder.
     */
    @VisibleForTesting
    String mAppFilesLocation = null;

    private final Logger mLogger = new Logger("FileStorageUtil");

    /**
     * Deletes nothing. It returns true only when mkdirs created the folder now, so an existing
     * folder gives false. For example, session 7 with base /data/files creates
     * /data/files/SolraRen/7.
     */
    public boolean prepareAndReset(@IntRange(from = 0) int sessionId, @NonNull String mainDirPath) {
        mAppFilesLocation = mainDirPath;

        return createStorageFolderIfNotExist(String.valueOf(sessionId));
    }

    /**
     * Returns true when the file already exists or was just created.
     */
    public boolean prepareFile(@NonNull String folder, @NonNull String file) {
        return createFileIfNotExist(folder, file);
    }

    public void appendStringToFile(@NonNull final String folderName, @NonNull String filename
            , @NonNull String data) {

        File file = getFile(getFolderPath(folderName).append(File.separator + filename).toString());
        // "a\nb" is written as "ab\n".
        String dataString = data.replace("\n", "") + "\n";

        // Data is written only to a file that already exists, so call prepareFile first; otherwise
        // the append does nothing.
        if (file.exists()) {
            // The stream is opened in append mode and closed by try-with-resources even if the
            // write fails. IO errors are logged, not thrown.
            try (FileOutputStream fileOutputStream = getFileOutputStream(file, true)) {
                fileOutputStream.write(dataString.getBytes(Charset.forName("UTF-8")));
                mLogger.d("Writting to File: %s", dataString);
            } catch (IOException e) {
                mLogger.e(e, " Data not written to file");
            }
        }
    }

    public @NonNull List<String> readFileContentByLine(@NonNull final String folderName, @NonNull String filename) {
        File file = getFile(getFolderPath(folderName).append(File.separator + filename).toString());
        String line;
        List<String> listEvents = new LinkedList<>();
        FileInputStream fileInputStream = null;

        // A missing file gives an empty list, never null.
        if (file.exists()) {
            try {
                fileInputStream = getFileInputStream(file);
                BufferedReader reader = getBufferReader(getInputStreamReader(fileInputStream));

                while ((line = reader.readLine()) != null) {
                    mLogger.d("File Data: %s", line);
                    listEvents.add(line);
                }
            } catch (NullPointerException | IOException e) {
                mLogger.e(e, "Failed while reading file : %s/%s", folderName, filename);
            } finally {
                try {
                    if (fileInputStream != null) fileInputStream.close();
                } catch (IOException e) {
                    mLogger.w(e, "Failed to close stream");
                }
            }
        }

        return listEvents;
    }

    public int getNumberOfItemsInFolder(@NonNull String folderName) {
        File folder = getFile(getFolderPath(folderName).toString());

        String[] lister = folder.list();
        // File.list() is null when the path is not a directory or cannot be read, which counts as
        // zero items.
        return lister == null ? 0 : lister.length;
    }

    public boolean deleteFile(@NonNull String folderName, @NonNull String filename) {
        File file = getFile(getFolderPath(folderName).append(File.separator + filename).toString());
        mLogger.w("File to delete: %s", file.getPath());
        // Returns false when the file is missing or cannot be removed.
        return file.delete();
    }

    private boolean createStorageFolderIfNotExist(@NonNull String folderName) {
        boolean folderCreated = false;
        File folder = getFile(getFolderPath(folderName).toString());

        if (!folder.exists()) {
            folderCreated = folder.mkdirs();
        }

        return folderCreated;
    }

    /**
     * Returns a new builder holding base/SolraRen/folder, which callers extend with a file name.
     */
    private StringBuilder getFolderPath(String folderName) {
        return new StringBuilder().append(mAppFilesLocation).
                append(File.separator + DATA_CONTAINER).append(File.separator + folderName);
    }

    private boolean createFileIfNotExist(@NonNull final String folderName, @Nullable final String filename) {
        File file = getFile(getFolderPath(folderName).append(File.separator + filename).toString());
        // Starts true so that an existing file counts as success; only a failing createNewFile
        // yields false.
        boolean fileCreated = true;

        if (!file.exists()) {
            try {
                fileCreated = file.createNewFile();
            } catch (IOException e) {
                fileCreated = false;
                mLogger.e(e, "Error creating File %s ", file.getPath());
            }
        } else {
            mLogger.d("File exists %s ", file.getPath());
        }

        return fileCreated;
    }

    @VisibleForTesting
    File getFile(String path) {
        return new File(path);
    }

    @VisibleForTesting
    FileOutputStream getFileOutputStream(File file, boolean append) throws FileNotFoundException {

        return new FileOutputStream(file, append);
    }

    @VisibleForTesting
    FileInputStream getFileInputStream(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    @VisibleForTesting
    InputStreamReader getInputStreamReader(FileInputStream fileInputStream) {
        return new InputStreamReader(fileInputStream, Charset.forName("UTF-8"));
    }

    @VisibleForTesting
    BufferedReader getBufferReader(InputStreamReader inputStreamReader) {
        return new BufferedReader(inputStreamReader);
    }

    /**
     * Returns absolute paths of everything directly under the SolraRen folder. If that folder
     * is missing, unreadable or empty, it returns an empty array.
     */
    public @NonNull String[] getMainDirectoryList() {
        final String mainDir = mAppFilesLocation + File.separator + FileStorageUtil.DATA_CONTAINER;
        File[] files;
        String[] listOfFiles;
        File directory = getFile(mainDir);
        mLogger.d("Directory: %s", directory.getName());

        // list() serves only as an access check here; null means the directory is missing or
        // unreadable.
        if (directory.list() == null) {
            mLogger.e("Can't access Folder : %s", directory.getName());
            return new String[0];
        }

        files = directory.listFiles();
        if (files != null && files.length > 0) {
            listOfFiles = new String[files.length];

            for (int i = 0; i < files.length; ++i) {
                listOfFiles[i] = files[i].getAbsolutePath();
            }
        } else {
            return new String[0];
        }

        return listOfFiles;
    }

    public @NonNull File[] getFileList(@NonNull final File directory) {
        mLogger.d("Directory: %s", directory.getName());
        // The array comes straight from File.listFiles, which returns null when the path is not a
        // directory or cannot be read.
        return directory.listFiles();
    }

    @SuppressFBWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    public void cleanupFolder(@NonNull final String folderName) {
        final String dir = mAppFilesLocation + File.separator + FileStorageUtil.DATA_CONTAINER
                + File.separator + folderName;
        File folder = getFile(dir);
        String[] lister = folder.list();
        mLogger.w("Folder to delete: %s", folder.getPath());

        // Removes the folder only when it exists and is empty. A folder that still has files, or
        // one that cannot be listed, is kept, and nothing is deleted recursively; the delete
        // result is only logged.
        if (lister != null && lister.length == 0) {
            mLogger.w("folder %s deleted : %b", folderName, folder.delete());
        }
    }

    public boolean isDirectory(@NonNull File directory) {
        // This and readable() delegate straight to File and return false for a path that does not
        // exist.
        return directory.isDirectory();
    }

    public boolean readable(@NonNull File directory) {
        return directory.canRead();
    }
}
