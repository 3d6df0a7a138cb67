package stubs;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.imageio.ImageIO;

/**
 * Stand-in for the drone camera's pictures and files (the real SDK decodes and records with
 * FFmpeg): the live picture as I420, photos as JPEG (javax.imageio), recordings as AVI files of
 * Motion-JPEG frames, and the thumbnails the album downloads.
 */
final class Media {
    private Media() {}

    /**
     * What the camera sees, as I420 (Y plane, then U and V at half size): sky above the horizon
     * (which the gimbal's tilt moves), below it a 5 m checkerboard ground seen in perspective from
     * the drone's position, height and yaw, and the frame number in binary as 16 blocks along the
     * top-left edge, so every frame differs. Brightness, contrast, saturation (0..100, 50 = as is)
     * and mirror (bit 0 left-right, bit 1 upside down) are the stream config's.
     */
    static byte[] frame(int w, int h, int num, double[] cam, int bri, int con, int sat, int mirror) {
        byte[] out = new byte[w * h * 3 / 2];
        int uo = w * h, vo = uo + uo / 4;
        double yr = Math.toRadians(cam[3]), cos = Math.cos(yr), sin = Math.sin(yr), f = w / 2.0, eye = cam[2] + 1.5;
        int hy = (int) (h / 2 + cam[4] / 45 * h / 2);
        for (int y = 0; y < h; y++) {
            int yy = (mirror & 2) != 0 ? h - 1 - y : y;
            double z = y > hy ? eye * f / (y - hy) : 0;             // distance to the ground on this row
            for (int x = 0; x < w; x++) {
                int l, u, v;
                if (y <= hy) { l = 210 - 60 * y / h; u = 160; v = 110; }
                else if (z > 400) { l = 150; u = 128; v = 128; }
                else {
                    double side = (x - f) * z / f, gn = cam[0] + z * cos - side * sin, ge = cam[1] + z * sin + side * cos;
                    boolean light = (((int) Math.floor(gn / 5) + (int) Math.floor(ge / 5)) & 1) == 0;
                    l = light ? 125 : 70; u = 100; v = light ? 112 : 96;
                }
                if (y < 8 && x < 128) l = (num >> (x / 8) & 1) != 0 ? 235 : 16;
                l = (int) Flight.clamp((l - 128) * con / 50 + 128 + (bri - 50) * 2, 0, 255);
                int xx = (mirror & 1) != 0 ? w - 1 - x : x;
                out[yy * w + xx] = (byte) l;
                if (((x | y) & 1) == 0) {
                    int c = yy / 2 * (w / 2) + xx / 2;
                    out[uo + c] = (byte) Flight.clamp(128 + (u - 128) * sat / 50, 0, 255);
                    out[vo + c] = (byte) Flight.clamp(128 + (v - 128) * sat / 50, 0, 255);
                }
            }
        }
        return out;
    }

    /** JPEG of an I420 picture, scaled to ow x oh. */
    static byte[] jpeg(byte[] yuv, int w, int h, int ow, int oh) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] px = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();
        int uo = w * h, vo = uo + uo / 4;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int c = y / 2 * (w / 2) + x / 2;
                double l = yuv[y * w + x] & 0xff, u = (yuv[uo + c] & 0xff) - 128, v = (yuv[vo + c] & 0xff) - 128;
                px[y * w + x] = rgb(l + 1.402 * v, l - 0.344 * u - 0.714 * v, l + 1.772 * u);
            }
        return jpeg(img, ow, oh);
    }

    /** The first frame of a recording (AVI) or a picture, as a 160 pixels wide JPEG; null if unreadable. */
    static byte[] thumbnail(File f) throws IOException {
        BufferedImage img = f.getName().toLowerCase(Locale.ROOT).endsWith(".avi")
                ? ImageIO.read(new ByteArrayInputStream(Avi.firstFrame(f))) : ImageIO.read(f);
        return img == null ? null : jpeg(img, 160, Math.max(1, img.getHeight() * 160 / img.getWidth()));
    }

    private static byte[] jpeg(BufferedImage img, int ow, int oh) throws IOException {
        if (ow > 0 && oh > 0 && (ow != img.getWidth() || oh != img.getHeight())) {
            BufferedImage s = new BufferedImage(ow, oh, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = s.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, ow, oh, null);
            g.dispose();
            img = s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, "jpg", out)) throw new IOException("no JPEG writer");
        return out.toByteArray();
    }

    private static int rgb(double r, double g, double b) {
        return (int) Flight.clamp(r, 0, 255) << 16 | (int) Flight.clamp(g, 0, 255) << 8 | (int) Flight.clamp(b, 0, 255);
    }

    /**
     * A recording: an AVI (RIFF) file with one video stream of Motion-JPEG frames ('00dc' chunks,
     * one JPEG each) at the stream's frame rate, and an idx1 index. The header's counts are
     * written when it is closed.
     */
    static final class Avi implements Closeable {
        private static final int HEADER = 224, MOVI = 220;   // header size; where 'movi' stands
        private final RandomAccessFile f;
        private final int w, h, fps;
        private final List<int[]> index = new ArrayList<>();  // offset from 'movi', size
        private int biggest;

        Avi(File file, int w, int h, int fps) throws IOException {
            this.w = w; this.h = h; this.fps = fps;
            f = new RandomAccessFile(file, "rw");
            f.setLength(0);
            f.write(header(0, 0));
        }

        void add(byte[] jpg) throws IOException {
            index.add(new int[]{(int) (f.getFilePointer() - MOVI), jpg.length});
            f.write(le(8).put(cc("00dc")).putInt(jpg.length).array());
            f.write(jpg);
            if ((jpg.length & 1) != 0) f.write(0);
            biggest = Math.max(biggest, jpg.length);
        }

        @Override
        public void close() throws IOException {
            long moviEnd = f.getFilePointer();
            ByteBuffer idx = le(8 + 16 * index.size()).put(cc("idx1")).putInt(16 * index.size());
            for (int[] i : index) idx.put(cc("00dc")).putInt(0x10).putInt(i[0]).putInt(i[1]);   // key frames
            f.write(idx.array());
            long end = f.getFilePointer();
            f.seek(0);
            f.write(header((int) (end - 8), (int) (moviEnd - MOVI)));
            f.close();
        }

        private byte[] header(int riffSize, int moviSize) {
            int n = index.size();
            return le(HEADER).put(cc("RIFF")).putInt(riffSize).put(cc("AVI "))
                    .put(cc("LIST")).putInt(192).put(cc("hdrl"))
                    .put(cc("avih")).putInt(56).putInt(1000000 / fps).putInt(biggest * fps).putInt(0).putInt(0x10)
                    .putInt(n).putInt(0).putInt(1).putInt(biggest).putInt(w).putInt(h).put(new byte[16])
                    .put(cc("LIST")).putInt(116).put(cc("strl"))
                    .put(cc("strh")).putInt(56).put(cc("vids")).put(cc("MJPG")).putInt(0).putInt(0).putInt(0)
                    .putInt(1).putInt(fps).putInt(0).putInt(n).putInt(biggest).putInt(-1).putInt(0)
                    .putShort((short) 0).putShort((short) 0).putShort((short) w).putShort((short) h)
                    .put(cc("strf")).putInt(40).putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24)
                    .put(cc("MJPG")).putInt(w * h * 3).put(new byte[16])
                    .put(cc("LIST")).putInt(moviSize).put(cc("movi")).array();
        }

        /** The JPEG of the first '00dc' chunk after 'movi'. */
        static byte[] firstFrame(File file) throws IOException {
            try (RandomAccessFile r = new RandomAccessFile(file, "r")) {
                byte[] b = new byte[(int) Math.min(r.length(), 8 << 20)];
                r.readFully(b);
                String s = new String(b, StandardCharsets.ISO_8859_1);
                int at = s.indexOf("00dc", s.indexOf("movi"));
                if (s.indexOf("movi") < 0 || at < 0 || at + 8 > b.length) throw new IOException("no frame in " + file);
                int size = ByteBuffer.wrap(b, at + 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                if (size < 0 || at + 8 + size > b.length) throw new IOException("cut frame in " + file);
                byte[] jpg = new byte[size];
                System.arraycopy(b, at + 8, jpg, 0, size);
                return jpg;
            }
        }

        private static ByteBuffer le(int size) { return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN); }

        private static byte[] cc(String fourcc) { return fourcc.getBytes(StandardCharsets.US_ASCII); }
    }
}
