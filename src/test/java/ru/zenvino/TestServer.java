/*
 * Tests call get before anything reaches the server; the first call creates the server and every
 * later call returns the same instance, which seed and activate also read from.
 */
package ru.zenvino;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import ru.zenvino.stubserver.EnumSoapServer;
import ru.zenvino.util.EnumPrefs;

/**
 * One server stand-in for the whole test run, with one account; the app's endpoint points at it
 * before the first call to EnumWebService.
 */
public final class TestServer {

    public static final String EMAIL = "user@example.com";
    public static final String CODE = "4711";

    private static EnumSoapServer server;

    /**
     * Synchronized so concurrent first calls start only one server. Port 0 lets the system pick a
     * free port, and the endpoint property is set after start, once the URL is known.
     */
    public static synchronized EnumSoapServer get() throws Exception {
        if (server == null) {
            File dir = Files.createTempDirectory("enum-server").toFile();
            server = new EnumSoapServer(dir);
            server.addAccount(EMAIL, CODE);
            server.start(0);
            System.setProperty("enum.endpoint", server.getEndpointUrl());
        }
        return server;
    }

    /** The seed the server keeps for the account, as the client stores it. */
    public static Long[] seed() throws Exception {
        String hex = get().getSeedHex(EMAIL);
        // Two hex digits per element: a hex string of length 2n gives n values, each from 0 to
        // 255.
        Long[] seed = new Long[hex.length() / 2];
        for (int i = 0; i < seed.length; i++) {
            seed[i] = Long.valueOf(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return seed;
    }

    /** Stores the account's activation data as a finished activation does, without a PIN. */
    public static void activate(Context ctx) throws Exception {
        EnumPrefs.setActivationData(ctx, EMAIL, CODE, seed(), null);
    }
}
