package com.obrerix.trailer_camera;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.simple.eventbus.EventBus;

/**
 * Commands to the camera: each is one UDP datagram to port 20000 of the camera, sent off the main
 * thread, and the camera's answer comes back on the same socket. The LED level it reports is posted
 * as "GetLedLevel"; the device info sets DeviceType and MyApp.nBattery. The system property
 * camera.address, when set, replaces sIP (set by MyApp.CheckConnectedDevice).
 */
public class Command {
    private static final String TAG = "Command";
    private static final int PORT = 20000;
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static String sIP = "";
    public static volatile int DeviceType = 0;

    public static void F_GetAll() {
        F_GetDeviceInfo();
        F_GetLed();
    }

    public static void F_GetDeviceInfo() {
        F_Send("INFO");
    }

    public static void F_SetLed(int nLevel) {
        F_Send("SETLED " + nLevel);
    }

    public static void F_GetLed() {
        F_Send("GETLED");
    }

    private static void F_Send(final String sCmd) {
        final String sAddress = System.getProperty("camera.address", sIP);
        if (sAddress.isEmpty()) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setSoTimeout(500);
                    byte[] data = sCmd.getBytes(StandardCharsets.US_ASCII);
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(sAddress), PORT));
                    byte[] buffer = new byte[64];
                    DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                    socket.receive(answer);
                    String[] sAnswer = new String(buffer, 0, answer.getLength(), StandardCharsets.US_ASCII).trim().split(" ");
                    if (sAnswer[0].equals("LED")) {
                        EventBus.getDefault().post(Integer.valueOf(sAnswer[1]), "GetLedLevel");
                    } else if (sAnswer[0].equals("INFO")) {
                        DeviceType = Integer.parseInt(sAnswer[1]);
                        MyApp.nBattery = Integer.parseInt(sAnswer[2]);
                    }
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, sCmd + ": " + e);
                }
            }
        });
    }
}
