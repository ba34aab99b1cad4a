package ru.ralnerel.reborn.util.smileys;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a GIF87a/GIF89a file into full-size ARGB frames with their delays.
 */
public class GifReader {
    private static final int STATUS_OK = 0;
    private static final int STATUS_FORMAT_ERROR = 1;
    private static final int STATUS_READ_ERROR = 2;

    /** Largest LZW code count (12-bit codes). */
    private static final int MAX_CODES = 4096;

    /** First row and row step of the four interlace passes. */
    private static final int[] PASS_START = {0, 4, 2, 1};
    private static final int[] PASS_STEP = {8, 8, 4, 2};

    private DataInputStream in;
    private int width;
    private int height;
    private final List<int[]> frames = new ArrayList<int[]>();
    private final List<Integer> delays = new ArrayList<Integer>();

    /**
     * Reads the whole GIF and closes the stream.
     *
     * @return 0 on success, non-zero on a read or format error
     */
    public int read(InputStream is) {
        frames.clear();
        delays.clear();
        in = new DataInputStream(new BufferedInputStream(is));
        try {
            return readContents();
        } catch (IOException e) {
            return STATUS_READ_ERROR;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
            in = null;
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    /**
     * @return a new bitmap of the whole logical screen for frame n
     */
    public Bitmap getFrame(int n) {
        return Bitmap.createBitmap(frames.get(n), width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * @return delay of frame n in milliseconds
     */
    public int getDelay(int n) {
        return delays.get(n);
    }

    private int readContents() throws IOException {
        // Header: "GIF" and a version, "87a" or "89a"
        byte[] header = new byte[6];
        in.readFully(header);
        if (header[0] != 'G' || header[1] != 'I' || header[2] != 'F') {
            return STATUS_FORMAT_ERROR;
        }

        // Logical screen descriptor
        width = readShort();
        height = readShort();
        int packed = in.readUnsignedByte();
        in.readUnsignedByte(); // background colour index
        in.readUnsignedByte(); // pixel aspect ratio
        if (width == 0 || height == 0) {
            return STATUS_FORMAT_ERROR;
        }
        int[] globalTable = null;
        if ((packed & 0x80) != 0) {
            globalTable = readColorTable(2 << (packed & 7));
        }

        // Areas outside every frame and disposal 2 areas stay transparent, as
        // smileys are drawn over the chat background.
        int[] canvas = new int[width * height];

        // Graphic control extension state; it applies to the next image only
        int disposal = 0;
        int delay = 0;
        int transIndex = -1;

        while (true) {
            int code = in.read();
            if (code == 0x3B || (code == -1 && !frames.isEmpty())) {
                // Trailer, or a missing trailer after the last image
                break;
            } else if (code == 0x21) {
                int label = in.readUnsignedByte();
                byte[] data = readBlocks();
                if (label == 0xF9 && data.length >= 4) {
                    disposal = (data[0] >> 2) & 7;
                    delay = ((data[1] & 0xFF) | ((data[2] & 0xFF) << 8)) * 10;
                    transIndex = (data[0] & 1) != 0 ? (data[3] & 0xFF) : -1;
                }
                // Other extensions (comment, plain text, application) are skipped
            } else if (code == 0x2C) {
                int ix = readShort();
                int iy = readShort();
                int iw = readShort();
                int ih = readShort();
                packed = in.readUnsignedByte();
                int[] table = globalTable;
                if ((packed & 0x80) != 0) {
                    table = readColorTable(2 << (packed & 7));
                }
                boolean interlaced = (packed & 0x40) != 0;
                int minCodeSize = in.readUnsignedByte();
                byte[] pixels = decodeLzw(minCodeSize, readBlocks(), iw * ih);
                if (table == null || pixels == null) {
                    return STATUS_FORMAT_ERROR;
                }

                int[] previous = disposal == 3 ? canvas.clone() : null;

                int pass = 0;
                int line = 0;
                for (int r = 0; r < ih; r++) {
                    int row = r;
                    if (interlaced) {
                        while (line >= ih) {
                            pass++;
                            line = PASS_START[pass];
                        }
                        row = line;
                        line += PASS_STEP[pass];
                    }
                    int cy = iy + row;
                    if (cy >= height) {
                        continue;
                    }
                    for (int x = 0; x < iw && ix + x < width; x++) {
                        int index = pixels[r * iw + x] & 0xFF;
                        if (index != transIndex) {
                            canvas[cy * width + ix + x] = table[index];
                        }
                    }
                }

                frames.add(canvas.clone());
                delays.add(delay);

                // Disposal: 2 clears the frame area, 3 restores the canvas as it
                // was before the frame, 0 and 1 leave it in place
                if (disposal == 2) {
                    for (int y = iy; y < iy + ih && y < height; y++) {
                        for (int x = ix; x < ix + iw && x < width; x++) {
                            canvas[y * width + x] = 0;
                        }
                    }
                } else if (disposal == 3) {
                    canvas = previous;
                }

                disposal = 0;
                delay = 0;
                transIndex = -1;
            } else {
                return STATUS_FORMAT_ERROR;
            }
        }

        return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
    }

    /**
     * Reads an unsigned little-endian 16-bit value.
     */
    private int readShort() throws IOException {
        int lo = in.readUnsignedByte();
        return lo | (in.readUnsignedByte() << 8);
    }

    /**
     * Reads a colour table of the given size as opaque ARGB values. It is
     * padded to 256 entries, so any pixel index can be looked up; indices past
     * the real table come out transparent.
     */
    private int[] readColorTable(int size) throws IOException {
        byte[] rgb = new byte[size * 3];
        in.readFully(rgb);
        int[] table = new int[256];
        for (int i = 0; i < size; i++) {
            table[i] = 0xFF000000 | ((rgb[i * 3] & 0xFF) << 16) | ((rgb[i * 3 + 1] & 0xFF) << 8)
                    | (rgb[i * 3 + 2] & 0xFF);
        }
        return table;
    }

    /**
     * Reads data sub-blocks up to the zero-length terminator and joins them.
     */
    private byte[] readBlocks() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] block = new byte[255];
        int size;
        while ((size = in.readUnsignedByte()) > 0) {
            in.readFully(block, 0, size);
            out.write(block, 0, size);
        }
        return out.toByteArray();
    }

    /**
     * Decodes variable-length LZW codes (least significant bit first) into
     * colour indices. Pixels missing from a short code stream stay at index 0.
     *
     * @return the indices, or null for a bad minimum code size
     */
    private static byte[] decodeLzw(int minCodeSize, byte[] data, int count) {
        if (minCodeSize < 2 || minCodeSize > 8) {
            return null;
        }

        byte[] pixels = new byte[count];
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];

        int clear = 1 << minCodeSize;
        int end = clear + 1;
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }

        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        int old = -1;
        int first = 0;
        int bits = 0;
        int datum = 0;
        int pos = 0;
        int out = 0;

        while (out < count) {
            while (bits < codeSize && pos < data.length) {
                datum |= (data[pos++] & 0xFF) << bits;
                bits += 8;
            }
            if (bits < codeSize) {
                break;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>>= codeSize;
            bits -= codeSize;

            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            if (old == -1) {
                // First code after a clear: a plain colour index, nothing to add
                if (code > end) {
                    break;
                }
                pixels[out++] = suffix[code];
                old = code;
                first = code;
                continue;
            }

            int current = code;
            int sp = 0;
            if (code >= next) {
                // Code not in the table yet: it is the old string plus its own first byte
                if (code > next) {
                    break;
                }
                stack[sp++] = (byte) first;
                code = old;
            }
            while (code > end) {
                stack[sp++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xFF;
            stack[sp++] = (byte) first;

            if (next < MAX_CODES) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                if (next >= (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            old = current;

            while (sp > 0 && out < count) {
                pixels[out++] = stack[--sp];
            }
        }

        return pixels;
    }
}
