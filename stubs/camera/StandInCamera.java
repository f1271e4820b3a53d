/*
 * Stand-in for the trailer camera itself (a Wi-Fi device), for the start, the tests and a person:
 *     java -cp target/classes camera.StandInCamera <picture.jpg or a folder of them> [device type]
 * It listens on UDP port 20000 of the address in the system property camera.address (this machine
 * when unset). It streams the given JPEGs, one a datagram, ten a second, to each address that sent
 * "START" until that address sends "STOP", and answers the app's commands from the state it holds:
 * "SETLED n" and "GETLED" with "LED n", "INFO" with "INFO <device type> <battery>".
 */
package camera;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StandInCamera implements Closeable {
    public static final int PORT = 20000;
    private final DatagramSocket mSocket;
    private final List<byte[]> mFrames = new ArrayList<>();
    private final Set<SocketAddress> mViewers = ConcurrentHashMap.newKeySet();
    private final int mDeviceType;
    private final int mBattery = 4;
    private volatile int mLed = 0;

    public static void main(String[] args) throws IOException {
        StandInCamera camera = new StandInCamera(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Camera stand-in on " + camera.mSocket.getLocalSocketAddress() + ", "
                + camera.mFrames.size() + " picture(s). Enter stops it.");
        System.in.read();
        camera.close();
    }

    public StandInCamera(File pictures, int deviceType) throws IOException {
        File[] files = pictures.isDirectory() ? pictures.listFiles() : new File[]{pictures};
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                byte[] frame = Files.readAllBytes(file.toPath());
                if (frame.length > 65000) {
                    throw new IOException(file + " is too large for one datagram");
                }
                mFrames.add(frame);
            }
        }
        if (mFrames.isEmpty()) {
            throw new IOException("no JPEG picture in " + pictures);
        }
        mDeviceType = deviceType;
        mSocket = new DatagramSocket(null);
        mSocket.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("camera.address", "127.0.0.1")), PORT));
        start("answer", new Runnable() {
            @Override
            public void run() {
                answer();
            }
        });
        start("stream", new Runnable() {
            @Override
            public void run() {
                stream();
            }
        });
    }

    public int getLed() {
        return mLed;
    }

    @Override
    public void close() {
        mSocket.close();
    }

    private static void start(String name, Runnable loop) {
        Thread thread = new Thread(loop, "camera " + name);
        thread.setDaemon(true);
        thread.start();
    }

    private void answer() {
        byte[] buffer = new byte[256];
        while (!mSocket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                mSocket.receive(packet);
                String[] command = new String(buffer, 0, packet.getLength(), StandardCharsets.US_ASCII).trim().split(" ");
                String reply = null;
                switch (command[0]) {
                    case "START":
                        mViewers.add(packet.getSocketAddress());
                        break;
                    case "STOP":
                        mViewers.remove(packet.getSocketAddress());
                        break;
                    case "SETLED":
                        mLed = Integer.parseInt(command[1]);
                        reply = "LED " + mLed;
                        break;
                    case "GETLED":
                        reply = "LED " + mLed;
                        break;
                    case "INFO":
                        reply = "INFO " + mDeviceType + " " + mBattery;
                        break;
                    default:
                        break;
                }
                if (reply != null) {
                    byte[] data = reply.getBytes(StandardCharsets.US_ASCII);
                    mSocket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                }
            } catch (IOException | RuntimeException e) {
                if (!mSocket.isClosed()) {
                    System.err.println("camera: " + e);
                }
            }
        }
    }

    private void stream() {
        for (int i = 0; !mSocket.isClosed(); i++) {
            byte[] frame = mFrames.get(i % mFrames.size());
            for (SocketAddress viewer : mViewers) {
                try {
                    mSocket.send(new DatagramPacket(frame, frame.length, viewer));
                } catch (IOException e) {
                    mViewers.remove(viewer);
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
