package ru.ralnerel.reborn.util.smileys;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import ru.ralnerel.reborn.util.DebugHelper;

/**
 * Holds a smiley pack either as a ZipFile or as a forward-only ZipInputStream. Methods branch on
 * which of the two is non-null.
 */
public class RebornSmileyPack {
    /**
     * Directory in cache where smileys are located.
     */
    protected static final String SMILEY_DIRECTORY = "rbsmileys";
    /**
     * The name of the file that maps smiley text representations.
     */
    protected static final String DEFINE_INI = "_define.ini";
    /**
     * Smiley pack ZIP file
     */
    private ZipFile zipFile = null;
    /**
     * Smiley pack stream
     */
    private ZipInputStream zipStream = null;
    /**
     * Reference to smileys parent directory
     */
    private File parentDirectory = null;

    /**
     * Constructor from a file
     * @param packFile smiley pack file
     * @throws IOException
     */
    public RebornSmileyPack(File packFile) throws IOException {
        zipFile = new ZipFile(packFile);
        if (!check()) {
            zipFile.close();
            throw new IOException("Bad smiley pack");
        }
    }

    /**
     * Constructor from a stream
     */
    public RebornSmileyPack(InputStream packStream) {
        // No check() here, because check() needs zipFile. A stream can also be read through only
        // once.
        zipStream = new ZipInputStream(new BufferedInputStream(packStream));
    }


    public RebornSmileyPack(String packFileName) throws IOException {
        zipFile = new ZipFile(packFileName);
        if (!check()) {
            throw new IOException("Bad smiley pack");
        }
    }

    /**
     * This function extracts files to the parent directory
     */
    public void extract(File parentDirectory) throws IOException {

        // Save smileys parent directory for future use
        this.parentDirectory = parentDirectory;

        // Create parent directory
        File dir = new File(parentDirectory, SMILEY_DIRECTORY);
        if (dir.exists() && !dir.isDirectory()) {
            throw new IOException("File " + SMILEY_DIRECTORY + " is already exists and is NOT a directory");
        }
        // mkdir creates only the last level, so parentDirectory must already exist.
        if (!dir.exists() && !dir.mkdir()) {
            throw new IOException("Unable to create directory " + SMILEY_DIRECTORY);
        }

        cleanupOldSmileys();
        
        if (zipFile != null) {
            extractFromFile();
        } else {
            extractFromStream();
        }
    }

    /**
     * Close smiley pack zip file
     */
    public void close() {
        // Each close failure is swallowed. Both fields are then nulled, so calling close again
        // does nothing.
        try {
            if (zipFile != null) {
                zipFile.close();
            }
        } catch (Exception e) {
            // Unable to close file
        }
        try {
            if  (zipStream != null) {
                zipStream.close();
            }
        } catch (Exception e) {
            // Unable to close file
        }
        zipFile = null;
        zipStream = null;
    }

    /**
     * Check the whether the smiley pack is already extracted into specified directory
     */
    public boolean isAlreadyExtracted(File parentDirectory) {
        DebugHelper.d(getClass().getSimpleName(), "Checking smileys in directory " + parentDirectory.getAbsolutePath());
        if (zipFile != null) {
            Enumeration<? extends ZipEntry> files = zipFile.entries();
            while (files.hasMoreElements()) {
                ZipEntry entry = files.nextElement();
                if (checkZipEntry(entry)) {
                    File f = new File(parentDirectory.getAbsolutePath() + File.separator +
                            SMILEY_DIRECTORY + File.separator + entry.getName());
                    if (!f.exists()) {
                        DebugHelper.d(getClass().getSimpleName(), "Smileys is NOT extracted because " + f.getAbsolutePath() + " is not exists");
                        return false;
                    }
                }
            }
        } else {
            // In stream mode this reads the stream to its end, so the same pack cannot be
            // extracted afterwards.
            try {
                for (ZipEntry entry = zipStream.getNextEntry(); entry != null; entry = zipStream.getNextEntry()) {
                    if (checkZipEntry(entry)) {
                        File f = new File(parentDirectory.getAbsolutePath()+File.separator+
                                SMILEY_DIRECTORY + File.separator + entry.getName());
                        DebugHelper.d(getClass().getSimpleName(), "Checking smiley entry " + f.getAbsolutePath());
                        if (!f.exists()) {
                            DebugHelper.d(getClass().getSimpleName(), "Smileys is NOT extracted because " + f.getAbsolutePath() + " is not exists");
                            zipStream.closeEntry();
                            return false;
                        }
                    }
                    zipStream.closeEntry();
                }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), e.toString());
                e.printStackTrace();
                // A read error counts as not extracted.
                return false;
            }
        }
        Log.i(getClass().getSimpleName(), "Smileys is already extracted");
        return true;
    }

    // Private methods
    /**
     * Cleanup old smileys directory (nothing to clean up)
     */
    private void cleanupOldSmileys() {
    }

    /**
     * Check that the smiley pack has at least two entries
     */
    private boolean check() {
        // A pack file needs at least two entries.
        if (zipFile.size() < 2) {
            return false;
        }
        return true;
    }

    /**
     * Extract entries from the stream
     */
    private void extractFromStream() throws IOException {
        while (true) {
            ZipEntry entry = zipStream.getNextEntry();
            if (entry == null) {
                break;
            }
            extractEntry(entry);
            zipStream.closeEntry();
        }
    }

    /**
     * Extract entries from the file
     */
    private void extractFromFile() throws IOException {
        Enumeration<? extends ZipEntry> files = zipFile.entries();
        while (files.hasMoreElements()) {
            ZipEntry entry = files.nextElement();
            extractEntry(entry);
        }
    }

    /**
     * Extract next entry from Zip file.
     */
    private void extractEntry(ZipEntry entry) throws IOException {
        /* Firstly we check this entry for consistency */
        if (entry.isDirectory() || (!checkZipEntry(entry))) {
            // Directories and entries other than GIFs and _define.ini are skipped.
            return;
        }
        if (entry.getName().equals(DEFINE_INI)) {
            /* It is a "_define.ini" file */
            extractDefineIniEntry(entry);
        } else {
            /* Other entries */
            extractGifEntry(entry);
        }
    }

    /**
     * Check Zip entry filter
     */
    private boolean checkZipEntry(ZipEntry entry) {
        // Only the exact suffixes ".gif" and ".GIF" match, so a mixed case suffix like ".Gif" is
        // skipped.
        return entry.getName().endsWith(".gif") ||
        entry.getName().endsWith(".GIF") ||
        entry.getName().equals(DEFINE_INI);
    }

    /**
     * Extract "_define.ini" file to the parent directory.
     * Function assumes that "entry" parameter is checked for consistency 
     * with checkZipEntry(...)
     */
    private void extractDefineIniEntry(ZipEntry entry) {
        if (!entry.getName().equals(DEFINE_INI)) {
            throw new IllegalArgumentException("This is not _define.ini entry");
        }

        /* Create file for the entry */
        File defineFile = new File(parentDirectory.getAbsolutePath()+File.separator+SMILEY_DIRECTORY+File.separator+entry.getName());

        try {
            /* Create file on disk */
            defineFile.createNewFile();

            /* Read entry from ZIP and write to file */
            copyEntry(entry, defineFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the entry's bytes to the file. In stream mode the entry is read straight from
     * zipStream: read() ends at the end of the current entry, and the stream is not closed here
     * because that would close the whole pack. The streams are closed even when the copy fails.
     */
    private void copyEntry(ZipEntry entry, File file) throws IOException {
        /* Open streams */
        InputStream is;
        if (zipFile != null) {
            is = zipFile.getInputStream(entry);
        } else {
            is = zipStream;
        }
        BufferedOutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));

            byte[] buffer = new byte[1024];
            while (true) {
                int length = is.read(buffer);
                // A length of 0 or less counts as the end of the entry.
                if (length <= 0) {
                    break;
                }
                os.write(buffer, 0, length);
            }
        } finally {
            /* Close streams */
            try {
                if (os != null) {
                    os.close();
                }
            } finally {
                if (zipFile != null) {
                    is.close();
                }
            }
        }
    }

    /**
     * Extract gif file to the parent directory.
     * Function assumes that entry parameter is checked with checkZipEntry(...) 
     * and contains .gif extension.
     */
    private void extractGifEntry(ZipEntry entry) {
        /* Create temp file for the entry */
        File tempFile = new File(parentDirectory.getAbsolutePath()+File.separator+SMILEY_DIRECTORY+File.separator+
                entry.getName()+".tmp");

        try {
            String smileyDirPath = new File(parentDirectory, SMILEY_DIRECTORY).getCanonicalPath() + File.separator;
            if (!tempFile.getCanonicalPath().startsWith(smileyDirPath)) {
                Log.e(getClass().getSimpleName(), "Skipping entry outside smiley directory: " + entry.getName());
                return;
            }

            /* Create temp file on disk */
            tempFile.createNewFile();

            /* Read entry from ZIP and write to temp file */
            copyEntry(entry, tempFile);

        } catch (Exception e) {
            e.printStackTrace();
            // On a write error the GIF is not decoded and the temp file stays on disk.
            return;
        }

        /* Now we've got a temp file with GIF animation inside.
           Try to decompose it into single frames */
        extractGifFile(tempFile);

        /* Delete temp file */
        tempFile.delete();
    }

    /**
     * Read GIF file using external GIF reader and dump frames to files
     */
    private void extractGifFile(File gif) {
        /* Create gif reader */
        GifReader reader = new GifReader();
        /* Try to read gif */
        int result;
        try {
            result = reader.read(new FileInputStream(gif));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // Any non-zero result from GifReader counts as failure.
        if (result != 0) {
            Log.e(getClass().getSimpleName(), "Unable to read unpacked GIF file");
        } else {
            String dirName = gif.getName();
            // Cutting the last four characters removes ".tmp", leaving a directory name that ends
            // in ".gif".
            dirName = dirName.substring(0, dirName.length() - 4);
            File smileyDirectory = new File(gif.getParent()+File.separator+dirName);
            if (!smileyDirectory.exists() && !smileyDirectory.mkdir()) {
                Log.e(getClass().getSimpleName(), "Unable to create directory "+smileyDirectory.getAbsolutePath());
            } else {
                for (int i = 0; i < reader.getFrameCount(); ++i) {
                    extractGifFrame(smileyDirectory, reader, i);
                }
            }
        }
    }

    /**
     * Write frame to PNG file.
     * Frame file name pattern is <integer_no>_<duration_in_ms>.png
     */
    public void extractGifFrame(File parentDir, GifReader reader, int frame) {
        Bitmap bmp = reader.getFrame(frame);
        // The "<frame>_<delay>.png" name is the format RebornSmileyManager parses for frame order
        // and duration.
        File outFile = new File(parentDir.getAbsolutePath()+File.separator+Integer.toString(frame)+
                "_"+Integer.toString(reader.getDelay(frame))+".png");
        try {
            FileOutputStream outStream = new FileOutputStream(outFile);
            try {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
            } finally {
                outStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The bitmap is recycled whether or not the write succeeds.
            bmp.recycle();
        }
    }
}
