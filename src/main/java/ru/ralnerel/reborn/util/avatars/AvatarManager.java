package ru.ralnerel.reborn.util.avatars;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import ru.ralnerel.reborn.ui.controls.AvatarImageView;

/**
 * Avatar helper class
 */
public final class AvatarManager {
  private static final String AVATARS_DIR = "Avatars";

  private File avatarsDir = null;
  /**
   * Holds up to 64 decoded, already rounded bitmaps. The files under avatarsDir are the persistent
   * copy.
   */
  private BitmapCache bitmapCache = new BitmapCache(64);

  /**
   * Constructs class instance
   */
  public AvatarManager(Context context) {
    avatarsDir = new File(context.getFilesDir(), AVATARS_DIR);
    avatarsDir.mkdirs();
  }

  /**
   * Assigns existing or nullable avatar to
   * particular ImageView
   * 
   * @param avatarKey associated avatarKey (cache key name later)
   * @param imageView destination imageview
   */
  public void assignToImageView(final String avatarKey, final AvatarImageView imageView) {
    // Loads the avatar off the calling thread and shows it through a Handler.
    if ((avatarKey == null) || (imageView == null)) {
      return;
    }

    // Handler() binds to the calling thread's Looper, so this method must be called from a Looper
    // thread such as the UI thread. The bitmap is applied there.
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        Bitmap bmp = (Bitmap) msg.obj;
        if (imageView.getVisibility() != ImageView.VISIBLE) {
          imageView.setVisibility(ImageView.VISIBLE);
        }
        if (imageView.getAnimation() != null) {
          imageView.startAnimation(imageView.getAnimation());
        }
        imageView.setImageBitmap(bmp, avatarKey);
      }
    };

    Thread worker = new Thread() {
      @Override
      public void run() {
        Bitmap bmp = getAvatar(avatarKey);
        // When no avatar exists, no message is sent and the view stays empty and invisible.
        if (bmp != null) {
          Message msg = handler.obtainMessage(1, bmp);
          handler.sendMessage(msg);
        }
      }
    };

    // The view is cleared and hidden before loading starts, so nothing it showed before stays
    // visible while the worker runs.
    imageView.setImageDrawable(null);
    imageView.setVisibility(ImageView.INVISIBLE);

    // Below-normal priority keeps file decoding from competing with the UI thread.
    worker.setPriority(Thread.NORM_PRIORITY - 2);
    worker.start();
  }

  /**
   * Gets bitmap avatar by avatarKey
   * 
   * @param avatarKey associated avatarKey
   * @return avatar or null if no avatar associated with given element
   */
  public Bitmap getAvatar(String avatarKey) {
    // Trying to extract from memory
    Bitmap bmp = bitmapCache.get(avatarKey);

    // Decode file if avatar not in LRU memory cache
    if (bmp == null) {
      // avatarKey is used directly as a file name inside avatarsDir.
      File avatarFile = new File(avatarsDir, avatarKey);

      // decodeFile gives null for a missing or undecodable file, and roundBitmapCorners passes
      // null through. Only non-null results are cached.
      bmp = roundBitmapCorners(BitmapFactory.decodeFile(avatarFile.getAbsolutePath()));

      // Put into LRU cache
      if (bmp != null) {
        bitmapCache.put(avatarKey, bmp);
      } // if
    }

    return bmp;
  }

  /**
   * Checks whether the avatarKey has avatar associated with
   * 
   * @param avatarKey associated avatarKey
   * @return true if object have associated avatar, otherwise false
   */
  public boolean hasAvatar(String avatarKey) {
    File avatarFile = new File(avatarsDir, avatarKey);

    return avatarFile.exists();
  }

  /**
   * Returns cached instance of avatar
   * stored in memory
   * 
   * @param avatarKey
   * @return Bitmap instance
   */
  public Bitmap getCachedAvatar(String avatarKey) {
    return bitmapCache.get(avatarKey);
  }

  /**
   * Saves avatar to cache
   * 
   * @param avatarKey avatar hash code / avatar key / etc
   * @param data avatar image in bytes
   * 
   * @return true if no errors occured
   */
  public boolean saveAvatar(String avatarKey, byte[] data) {
    // Decodes and rounds the bytes before writing them. data must not be null. The memory cache is
    // not updated, so getAvatar keeps returning an earlier cached bitmap for this key.
    boolean result = false;

    // Try to decode image
    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

    if (bmp != null) {
      Bitmap rounded = roundBitmapCorners(bmp);

      result = saveAvatar(avatarKey, rounded);

      // cleanup
      bmp.recycle();
    } // if

    return result;
  }

  /**
   * Save avatar to cache
   * 
   * @param avatarKey avatar key (used as filename)
   * @param bmp avatar image bitmap
   * @return true if no errors occured
   */
  public boolean saveAvatar(String avatarKey, Bitmap bmp) {
    File avatarFile = new File(avatarsDir, avatarKey);

    boolean result = false;

    // Trying to save avatar
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(avatarFile);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      // PNG keeps the transparent rounded corners, and the quality value does not affect PNG
      // output.
      bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);

      bos.flush();
      bos.close();
      fos.close();
      // Any exception while writing leaves result false.
      result = true;
    } catch (Exception e) {
      // failure is reported through the return value
      if (fos != null) {
        try {
          fos.close();
        } catch (Exception ignored) {
          // nothing more can be done here
        }
      }
    }

    return result;
  }

  /**
   * Round bitmap corners
   * 
   * @param bitmap input bitmap
   * @return rounded rectangle bitmap, or null if input bitmap is null
   */
  public Bitmap roundBitmapCorners(Bitmap bitmap) {
    Bitmap output = null;

    if (bitmap != null) {
      // ARGB_8888 gives an alpha channel, so corners outside the rounded rectangle can be
      // transparent.
      output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

      // Build canvas from bitmap
      Canvas canvas = new Canvas(output);

      final int color = 0xff424242;
      final Paint paint = new Paint();
      final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
      final RectF rectf = new RectF(rect);

      // Integer division: a 64-pixel-wide bitmap gets a radius of 5 (64 / 12 = 5.33).
      final float roundPx = (bitmap.getWidth() / 12);

      paint.setAntiAlias(true);

      // Starts from a fully transparent canvas.
      canvas.drawARGB(0, 0, 0, 0);

      // SRC_IN keeps only the destination alpha, so only this paint's opacity matters, not its
      // RGB.
      paint.setColor(color);
      canvas.drawRoundRect(rectf, roundPx, roundPx, paint);

      // SRC_IN draws the source only where the rounded rectangle was painted.
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      canvas.drawBitmap(bitmap, rect, rect, paint);
    } // if

    return output;
  }
}
