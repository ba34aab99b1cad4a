/*
 * Wraps android.util.Log and provides a native-heap dump for debugging. dumpNativeHeap needs API
 * 14 or later and looks up Debug.dumpNativeHeap(FileDescriptor) by reflection. It writes the dump
 * to "qip.dump" in the public Downloads directory, going through lookup, open, descriptor, invoke
 * and close in order. Each failure before the invoke is logged through e and ends the call. The e
 * and w wrappers forward to Log, while d and i have empty bodies, so their messages are not
 * written.
 */
package ru.ralnerel.reborn.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public final class DebugHelper {

    /**
     * Fails when assertions are enabled
     */
    private static void assertDebug(){
        assert false;
    }

    /**
     * Dump native heap to file on external storage
     */
    @TargetApi(8)
    public static void dumpNativeHeap(){
        assertDebug();
        if (Build.VERSION.SDK_INT < 14) {
            e("DebugHelper", "Your OS is too old");
        } else {
            Method dumpNativeHeap;
            try {
                // The method is resolved reflectively rather than called directly, and a missing
                // method is logged and the dump abandoned.
                dumpNativeHeap = Debug.class.getMethod("dumpNativeHeap", FileDescriptor.class);
            } catch (NoSuchMethodException e) {
                e("DebugHelper", "No such method: dumpNativeHeap");
                return;
            }
            File dumpFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "qip.dump");
            FileOutputStream dumpOutputStream;
            try {
                // FileOutputStream replaces any earlier qip.dump at this path.
                dumpOutputStream = new FileOutputStream(dumpFile);
            } catch (Exception e) {
                e("DebugHelper", "Unable to open dump file: " + dumpFile.getAbsolutePath());
                return;
            }
            FileDescriptor fd = null;
            try {
                fd = dumpOutputStream.getFD();
            } catch (IOException e) {
                e("DebugHelper", "Unable to get FileDescriptor for " + dumpFile.getAbsolutePath());
                // The stream is already open, so it is closed before giving up.
                try {
                    dumpOutputStream.close();
                    return;
                } catch (Exception exc) {
                    exc.printStackTrace();
                    return;
                }
            }
            try {
                // A null receiver is passed because dumpNativeHeap is static.
                dumpNativeHeap.invoke(null, fd);
            } catch (Exception e) {
                e("DebugHelper", "Unable to invoke method");
                e.printStackTrace();
            }
            try {
                // Reached whether or not the invoke succeeded, so the dump file is always closed
                // once it was opened.
                dumpOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            i("DebugHelper", "Native heap is dumped to " + dumpFile.getAbsolutePath());
        }
    }

    public static void d(String TAG, String text) {
    }

    public static void e(String tag, String description) {
        Log.e(tag, description);
    }

    public static void i(String tag, String description) {
    }

    public static void w(String tag, String description) {
        Log.w(tag, description);
    }
}
