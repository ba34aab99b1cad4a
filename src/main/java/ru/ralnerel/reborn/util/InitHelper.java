/*
 * Sets up the native core and the smiley manager, and maps an antispam mode number onto the core's
 * three antispam switches. All state lives in the application object and its core.
 */
package ru.ralnerel.reborn.util;

import ru.ralnerel.qiplib.QLCore;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.util.smileys.RebornSmileyManager;

public class InitHelper {

    public static void initNative() {
        final QLCore qCore = QipRebornApplication.getQipCore();
        final String basePath = QipRebornApplication.getInstance().getFilesDir().getAbsolutePath() + "/";
        assert !StringUtils.isEmpty(basePath);
        // The root path, the app's private files directory with a trailing slash, is set before
        // the kernel is initialised with the native bridge.
        qCore.setRootPath(basePath);

        qCore.initKernel(QipRebornApplication.getInstance().getNativeBridge());
    }


    public static void loadSmileysInSeparateThread() {
        final RebornSmileyManager sManager = new RebornSmileyManager();
        // The manager is registered before the thread starts, so the thread's getSmileyManager
        // call returns this instance.
        QipRebornApplication.getInstance().setSmileyManager(sManager);

        final Runnable smileyLoader = new Runnable() {
            @Override
            public void run() {
                RebornSmileyManager sManager = QipRebornApplication.getInstance().getSmileyManager();
                sManager.prepareSmileys(QipRebornApplication.getInstance());
                sManager.loadPreparedSmileys(QipRebornApplication.getInstance());
            }
        };
        final Thread t = new Thread(smileyLoader, "Smiley Loader");
        t.setDaemon(true);
        // Smileys are prepared and then loaded on a low-priority daemon thread, which doesn't
        // block the caller or keep the process alive.
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    public static void setAntispamMode(int mode) {
        // Modes 0 and 2 both disable antispam and leave auth unblocked. Mode 1 enables antispam
        // and blocks auth. Any other value enables antispam without blocking auth.
        if (mode == 0) {
            QipRebornApplication.getQipCore().setAntispamEnabled(false);
            QipRebornApplication.getQipCore().setAntispamFromNIL(true);
            QipRebornApplication.getQipCore().setAntispamBlockAuth(false);
        } else if (mode == 1) {
            QipRebornApplication.getQipCore().setAntispamEnabled(true);
            QipRebornApplication.getQipCore().setAntispamFromNIL(false);
            QipRebornApplication.getQipCore().setAntispamBlockAuth(true);
        } else if (mode == 2) {
            QipRebornApplication.getQipCore().setAntispamEnabled(false);
            QipRebornApplication.getQipCore().setAntispamFromNIL(true);
            QipRebornApplication.getQipCore().setAntispamBlockAuth(false);
        } else {
            QipRebornApplication.getQipCore().setAntispamEnabled(true);
            QipRebornApplication.getQipCore().setAntispamFromNIL(true);
            QipRebornApplication.getQipCore().setAntispamBlockAuth(false);
        }

    }

}
