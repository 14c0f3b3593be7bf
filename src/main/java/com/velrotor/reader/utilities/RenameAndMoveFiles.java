package com.velrotor.reader.utilities;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velrotor.reader.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves the app's stored files from one storage location to another (settings: storage location), keeping
 * the folder structure. Each file is renamed when both locations are on one volume, or copied and deleted.
 * After each file it broadcasts {@link #ACTION_FILE_MOVED} locally with the moved and total counts.
 */
public class RenameAndMoveFiles {

    public static final String ACTION_FILE_MOVED = "com.velrotor.reader.file.moved.action";
    public static final String EXTRA_MOVED_FILES = "com.velrotor.areader.moved_files";
    public static final String EXTRA_TOTAL_FILES = "com.velrotor.areader.total_files";

    private long mMovedFiles;
    private long mTotalFiles;

    /**
     * Moves every file under {@code from} to the same relative path under {@code to}, then removes the
     * emptied folders of {@code from}.
     *
     * @throws IOException if a file cannot be moved, or {@code to} cannot be made
     */
    public void moveFilesBetweenStorageLocation(File from, File to) throws IOException {
        // Canonical paths catch one folder reached by two paths. Moving it onto itself would
        // delete each file at the target step before renaming.
        if (from.getCanonicalFile().equals(to.getCanonicalFile())) {
            return;
        }
        if (!to.isDirectory() && !to.mkdirs()) {
            throw new IOException("Cannot create " + to.getAbsolutePath());
        }
        mMovedFiles = 0;
        // Files are counted once, before moving, so the total in each broadcast stays fixed.
        mTotalFiles = countFiles(from);
        moveDirectory(from, to);
    }

    private long countFiles(File dir) {
        File[] children = dir.listFiles();
        // listFiles() gives null for a non-directory or unreadable folder, which counts as 0.
        if (children == null) {
            return 0;
        }
        long count = 0;
        for (File child : children) {
            count += child.isDirectory() ? countFiles(child) : 1;
        }
        return count;
    }

    private void moveDirectory(File from, File to) throws IOException {
        File[] children = from.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                if (!target.isDirectory() && !target.mkdirs()) {
                    throw new IOException("Cannot create " + target.getAbsolutePath());
                }
                moveDirectory(child, target);
                // The folder's delete result is ignored, so a folder that still holds something
                // stays.
                child.delete();
            } else {
                moveFile(child, target);
                mMovedFiles++;
                broadcastProgress();
            }
        }
    }

    private void moveFile(File from, File to) throws IOException {
        // Any existing target is removed first, so both rename and copy replace it.
        if (to.exists() && !to.delete()) {
            throw new IOException("Cannot replace " + to.getAbsolutePath());
        }
        // Rename fails across volumes, which falls back to copying.
        if (from.renameTo(to)) {
            return;
        }
        // Both streams are closed before the source is deleted.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        // The source is deleted only after a full copy. If the copy throws, the source stays.
        if (!from.delete()) {
            throw new IOException("Cannot remove " + from.getAbsolutePath());
        }
    }

    private void broadcastProgress() {
        Intent intent = new Intent(ACTION_FILE_MOVED);
        // The counts are long extras, so receivers must read them with getLongExtra.
        intent.putExtra(EXTRA_MOVED_FILES, mMovedFiles);
        intent.putExtra(EXTRA_TOTAL_FILES, mTotalFiles);
        // Local broadcasts reach only receivers in this app's process.
        LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(intent);
    }
}
