package ru.ralnerel.reborn.util.smileys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import biz.source_code.base64Coder.Base64Coder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import ru.ralnerel.reborn.util.DebugHelper;

/**
 * The smiley manager.
 * Loads and works with smiley pack.
 */
public class RebornSmileyManager {
    /**
     * The frame duration is later raised to at least 100 ms anyway, so 50 never takes effect, for
     * example "3_20.png" plays for 100 ms.
     */
    private static final int MIN_DURATION = 50; // Minimum duration is 50ms
    /**
     * Main mapping of smiley codes to animation drawables
     */
    protected Map<String, AnimationDrawable> smileys = new HashMap<String, AnimationDrawable>();
    /**
     * Alternative mapping of smiley codes based on their Base64 representation
     */
    protected Map<String, AnimationDrawable> base64Smileys = new HashMap<String, AnimationDrawable>();
    /**
     * Flat map of known smileys
     */
    protected ArrayList<AnimationDrawable> flatSmileys = new ArrayList<AnimationDrawable>();
    /**
     * Smiley codes
     */
    protected ArrayList<String> smileyCodes = new ArrayList<String>();
    /**
     * Flat map of known smileys with their codes for UI
     */
    private ArrayList<SmileyItem> wrappedFlatSmileys = new ArrayList<SmileyItem>();
    /**
     * Max smiley dimensions
     */
    private int maxSmileyWidth = 0;
    private int maxSmileyHeight = 0;
    /**
     * Screen and smileys density. Computed in loadPreparedSmileys().
     */
    private int smileyDensity = DisplayMetrics.DENSITY_DEFAULT;
    private int screenDensity = DisplayMetrics.DENSITY_DEFAULT;
    /**
     * Root directory where smileys reside
     */
    private File rootSmileysDir = null;

    /**
     * Prepare smileys for use (extract them into the cache directory).
     * Must be called before loadPreparedSmileys().
     */
    public void prepareSmileys(Context context) {
        // loadPreparedSmileys reads from this directory, so this method must run first or
        // loadSmileySet fails on a null path.
        rootSmileysDir = new File(context.getCacheDir(), RebornSmileyPack.SMILEY_DIRECTORY);

        // Uncompress smileys into the cache dir
        AssetManager am = context.getAssets();
        RebornSmileyPack pack = null;
        RebornSmileyPack checkPack = null;
        InputStream is = null;
        try {
            is = am.open("smileys.zip");
            checkPack = new RebornSmileyPack(is);
            if (checkPack.isAlreadyExtracted(context.getCacheDir())) {
                Log.i(getClass().getSimpleName(), "Smiley pack is already extracted");
            } else {
                DebugHelper.i(getClass().getSimpleName(), "Extracting default smiley pack...");
                // The stream check in isAlreadyExtracted reads the forward-only ZIP stream to its
                // end, so the asset is opened again for extraction.
                checkPack.close();
                is.close();
                is = am.open("smileys.zip");
                pack = new RebornSmileyPack(is);
                pack.extract(context.getCacheDir());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pack != null) {
                pack.close();
                pack = null;
            }
            if (checkPack != null) {
                checkPack.close();
                checkPack = null;
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Nothing to do
                }
                is = null;
            }
        }
    }

    /**
     * Load smileys from already extracted smiley pack.
     * Computes smileyDensity/screenDensity from the display.
     */
    public void loadPreparedSmileys(Context context) {
        // Get density of the screen and smileys
        smileyDensity = getSourceDensityForSmileys(context);
        screenDensity = getScreenDensity(context);

        loadSmileySet(context);
    }

    public synchronized SmileyItem[] getAllSmileysForUI() {
        SmileyItem[] array = new SmileyItem[wrappedFlatSmileys.size()];
        return wrappedFlatSmileys.toArray(array);
    }

    public int getMaxSmileyWidth() {
        return maxSmileyWidth;
    }

    public int getMaxSmileyHeight() {
        return maxSmileyHeight;
    }

    /**
     * Load and parse a set of smileys
     */
    private void loadSmileySet(Context context) {
        // parseDefineIni needs this directory to exist, because list() returns null for a missing
        // one and the sort then fails.
        File parentDirectory = new File(rootSmileysDir.getAbsolutePath());

        parseDefineIni(parentDirectory);
    }

    /**
     * Parse "_define.ini" file and load smileys into structure
     */
    @SuppressLint("DefaultLocale")
    private void parseDefineIni(File parentDirectory) {
        // The extracted GIFs are directories named like "x.gif", each holding PNG frames, so this
        // filter matches those directories.
        String[] gifs = parentDirectory.list(new FilenameFilter() {
            @SuppressLint("DefaultLocale")
            public boolean accept(File dir, String filename) {
                return filename.toLowerCase().endsWith(".gif");
            }
        });

        // Sort filenames
        Arrays.sort(gifs);

        ArrayList<String> defs = new ArrayList<String>();

        try {
            File defines = new File(rootSmileysDir, "_define.ini");
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(defines)));
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                if (line.length() > 0) {
                    defs.add(line);
                }
            }
            br.close();
        } catch (Exception e) {
            // File is missed or broken.
        }

        // Truncate list if necessary
        int limit = Math.min(defs.size(), gifs.length);

        // Need to zerofy state
        synchronized (this) {
            smileys.clear();
            flatSmileys.clear();
        }

        for (int i = 0; i < limit; ++i) {
            DebugHelper.d("SmileyManager", String.format("Loaded smiley for codes '%s' with file %s", defs.get(i), gifs[i]));
            addSmileyMappings(defs.get(i), gifs[i]);
        }
    }

    /**
     * Add mapping of smiley codes to smiley drawable
     */
    private synchronized void addSmileyMappings(String defines, String gifName) {
        // Codes in a line are separated by commas. The first field is the UI code even if empty,
        // and empty fields get no mapping.
        String codes[] = defines.split(",");
        AnimationDrawable mySmiley = loadSmiley(gifName);
        flatSmileys.add(mySmiley);
        wrappedFlatSmileys.add(new SmileyItem(codes[0], mySmiley));
        for (int i = 0; i < codes.length; ++i) {
            if (codes[i].length() > 0) {
                String encodedKey = Base64Coder.encodeString(codes[i]);
                base64Smileys.put(encodedKey, mySmiley);
                // A code repeated on a later line overwrites the map entry here but is added to
                // smileyCodes a second time.
                smileys.put(codes[i], mySmiley);
                smileyCodes.add(codes[i]);
            }
        }
    }

    /**
     * Load single smiley gif from a directory
     */
    private AnimationDrawable loadSmiley(String gifName) {
        File gifDir = new File(rootSmileysDir, gifName);
        String[] frames = gifDir.list(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".png");
            }
        });
        // Sort files by frame number
        Arrays.sort(frames, new Comparator<String>() {
            public int compare(String lhs, String rhs) {
                String lNumStr = extractFrameFromFileName(lhs);
                String rNumStr = extractFrameFromFileName(rhs);
                int lnum = Integer.parseInt(lNumStr);
                int rnum = Integer.parseInt(rNumStr);
                return lnum - rnum;
            }
        });
        AnimationDrawable result = new AnimationDrawable();
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // Frames are scaled from the pack density to the screen density. For example, at 320 dpi
        // the source is 100 and the target is 320, so a 20 px frame becomes 64 px.
        decodeOptions.inDensity = smileyDensity;
        decodeOptions.inTargetDensity = screenDensity;
        decodeOptions.inScaled = true;
        int rWidth = 0, rHeight = 0;
        // Every frame uses the first frame's size as its bounds. A directory with no frames leaves
        // the size 0, and createBitmap below then throws.
        for (int i = 0; i < frames.length; ++i) {
            File file = new File(gifDir, frames[i]);
            int duration = Integer.parseInt(extractDurationFromFileName(frames[i]));
            if (duration < MIN_DURATION) {
                duration = MIN_DURATION;
            }
            Bitmap frame = BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOptions);              
            BitmapDrawable wrappedFrame = new BitmapDrawable(frame);
            if (i == 0) {
                rWidth = frame.getWidth();
                rHeight = frame.getHeight();
                result.setBounds(0, 0, rWidth, rHeight);
            }			
            wrappedFrame.setBounds(0,  0, rWidth, rHeight);
            result.addFrame(wrappedFrame, Math.max(100, duration));
        }
        result.setOneShot(false);
        result.setBounds(0, 0, rWidth, rHeight);

        if (maxSmileyWidth < rWidth) {
            maxSmileyWidth = rWidth;
        }
        if (maxSmileyHeight < rHeight) {
            maxSmileyHeight = rHeight;
        }

        // Step through all frames once, drawing them to an offscreen bitmap
        Bitmap drawBmp = Bitmap.createBitmap(rWidth, rHeight, Bitmap.Config.ARGB_8888);
        Canvas drawCanvas = new Canvas(drawBmp);
        // Each run() call advances one frame, so the loop draws each frame once onto a scratch
        // bitmap that is then freed.
        for (int j = 0; j < result.getNumberOfFrames(); ++j) {
            result.run();
            result.draw(drawCanvas);
        }
        drawBmp.recycle();

        return result;
    }

    /**
     * Extract frame number from the filename in format
     * <frame_no>_<duration>.png
     */
    private String extractFrameFromFileName(String filename) {
        int pos = filename.indexOf("_");
        if (pos < 0) {
            throw new IllegalArgumentException("This is not a valid file name");
        }
        return new String(filename.substring(0, pos));
    }

    /**
     * Extract duration number from the filename in format 
     * <frame_no>_<duration>.png
     */
    private String extractDurationFromFileName(String filename) {
        int pos1 = filename.indexOf("_");
        int pos2 = filename.indexOf(".", pos1);
        if (pos1 < 0 || pos2 < 0) {
            throw new IllegalArgumentException("This is not a valid file name");
        }
        return new String(filename.substring(pos1 + 1, pos2));
    }

    /**
     * Get density for source smileys. Depends on screen density
     */
    private int getSourceDensityForSmileys(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // A 480 or 320 dpi screen gives 100, 240 dpi gives 120, and anything lower gives 160.
        return (metrics.densityDpi >= 320) ? 100 : ((metrics.densityDpi >= 240) ? 120 : 160);
    }

    private int getScreenDensity(Context c) {
        // Now get a suitable density for scaling
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Screens at 120 dpi or lower are treated as the default 160 dpi.
        return (metrics.densityDpi > 120) ? metrics.densityDpi : DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Class that is responsible for UI representation of a single smiley
     */
    public class SmileyItem {
        /**
         * Primary smiley textual code
         */
        protected String code;
        /**
         * Drawable
         */
        protected AnimationDrawable smiley;

        protected SmileyItem(String code, AnimationDrawable smiley) {
            this.code = code;
            this.smiley = smiley;
        }

        public String getPrimaryCode() {
            return code;
        }

        public AnimationDrawable getDrawable() {
            return smiley;
        }
    }
}
