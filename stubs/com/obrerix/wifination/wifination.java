/*
 * Stand-in for the camera maker's native video SDK (com.obrerix.wifination, a JNI library that no
 * registry serves): only the static members the app calls. It talks to the camera over UDP, port
 * 20000 of the address in the system property camera.address (this machine when unset): "START"
 * asks for the stream and "STOP" ends it, and each datagram the camera sends back is one JPEG frame.
 * A recording here is the frames written one after another, not MP4.
 */
package com.obrerix.wifination;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Log;

import org.simple.eventbus.EventBus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class wifination {
    private static final String TAG = "wifination";
    private static final int CAMERA_PORT = 20000;
    private static final ExecutorService sSender = Executors.newSingleThreadExecutor();
    private static DatagramSocket sSocket;
    private static volatile boolean sStreaming;
    private static byte[] sLastFrame;
    private static OutputStream sRecord;
    private static String sRecordPath;
    private static long sRecordStart;

    private static byte sMode;
    private static boolean b3DDenoiser, bEnableRotate, bRevBmp, bMirror;
    private static int nCameraDataRota;

    public static synchronized void naStartRead20000_20001() {
        if (sSocket != null) {
            return;
        }
        try {
            sSocket = new DatagramSocket();
        } catch (IOException e) {
            Log.e(TAG, "no socket: " + e);
            return;
        }
        final DatagramSocket socket = sSocket;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(socket);
            }
        }, TAG);
        reader.setDaemon(true);
        reader.start();
    }

    public static void naStartReadUdp(int port) {
        naStartRead20000_20001();
    }

    private static void read(DatagramSocket socket) {
        byte[] buffer = new byte[65536];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            if (!sStreaming) {
                continue;
            }
            byte[] frame = Arrays.copyOf(packet.getData(), packet.getLength());
            Bitmap bmp = BitmapFactory.decodeByteArray(frame, 0, frame.length);
            if (bmp == null) {
                continue;
            }
            synchronized (wifination.class) {
                sLastFrame = frame;
                if (sRecord != null) {
                    try {
                        sRecord.write(frame);
                    } catch (IOException e) {
                        Log.e(TAG, "record: " + e);
                    }
                }
            }
            EventBus.getDefault().post(bmp, "ReceiveBMP");
        }
    }

    private static void send(final String command) {
        naStartRead20000_20001();
        final DatagramSocket socket = sSocket;
        sSender.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = command.getBytes(StandardCharsets.US_ASCII);
                try {
                    InetAddress camera = InetAddress.getByName(System.getProperty("camera.address", "127.0.0.1"));
                    socket.send(new DatagramPacket(data, data.length, camera, CAMERA_PORT));
                } catch (IOException e) {
                    Log.e(TAG, command + ": " + e);
                }
            }
        });
    }

    public static void naInit(String url) {
        sStreaming = true;
        send("START");
    }

    public static void naStop() {
        sStreaming = false;
        send("STOP");
    }

    public static void naSnapPhoto(String path, int n) {
        byte[] frame;
        synchronized (wifination.class) {
            frame = sLastFrame;
        }
        if (frame == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(frame);
        } catch (IOException e) {
            Log.e(TAG, "photo: " + e);
            return;
        }
        EventBus.getDefault().post("00" + path, "SavePhotoOK");
    }

    public static void naStartRecord(String path, int n) {
        synchronized (wifination.class) {
            if (sRecord != null) {
                return;
            }
            try {
                sRecord = new FileOutputStream(path);
            } catch (IOException e) {
                Log.e(TAG, "record: " + e);
                return;
            }
            sRecordPath = path;
            sRecordStart = SystemClock.elapsedRealtime();
        }
        EventBus.getDefault().post(0x02, "SDStatus_Changed");
    }

    public static synchronized int naGetRecordTime() {
        return sRecord == null ? 0 : (int) (SystemClock.elapsedRealtime() - sRecordStart);
    }

    public static void naStopRecord(int n) {
        String path;
        synchronized (wifination.class) {
            if (sRecord == null) {
                return;
            }
            try {
                sRecord.close();
            } catch (IOException e) {
                Log.e(TAG, "record: " + e);
            }
            sRecord = null;
            path = sRecordPath;
        }
        EventBus.getDefault().post(0, "SDStatus_Changed");
        EventBus.getDefault().post("01" + path, "SavePhotoOK");
    }

    public static synchronized void na4225_SetMode(byte mode) {
        sMode = mode;
    }

    public static synchronized void naSet3DDenoiser(boolean b) {
        b3DDenoiser = b;
    }

    public static synchronized void naSetEnableRotate(boolean b) {
        bEnableRotate = b;
    }

    public static synchronized void naSetRevBmp(boolean b) {
        bRevBmp = b;
    }

    public static synchronized void naSetMirror(boolean b) {
        bMirror = b;
    }

    public static synchronized void naSetCameraDataRota(int n) {
        nCameraDataRota = n;
    }
}
