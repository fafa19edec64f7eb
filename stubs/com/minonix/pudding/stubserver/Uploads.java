/*
 * Part of the stand-in for the app's servers: where the app's diagnostics arrive. /stat/upload keeps
 * the zipped statistics records, /crash/upload the crash files with the device, type and process they
 * were sent with, and /log/upload (outside the envelope, as the log uploader posts it) the parts of a
 * zipped log folder, each at the start offset it was sent with, so the zip can be put back together.
 */
package com.minonix.pudding.stubserver;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipInputStream;

public final class Uploads {

    /** A crash file as the app sent it. */
    public static final class Crash {
        public final String imei;
        public final int type;
        public final String process;
        public final byte[] file;

        Crash(String imei, int type, String process, byte[] file) {
            this.imei = imei;
            this.type = type;
            this.process = process;
            this.file = file;
        }
    }

    private final List<byte[]> statistics = new CopyOnWriteArrayList<>();
    private final List<Crash> crashes = new CopyOnWriteArrayList<>();
    /** The parts of each log zip, by the zip's name and the part's start offset. */
    private final Map<String, TreeMap<Integer, byte[]>> logs = new TreeMap<>();

    Uploads(StubServer server) {
        server.on("/stat/upload", r -> {
            statistics.add(r.file);
            return null;
        });
        server.on("/crash/upload", r -> {
            crashes.add(new Crash(r.string("imei"), Integer.parseInt(r.string("type")), r.string("process"), r.file));
            return null;
        });
        server.onRaw("/log/upload", (query, r) -> {
            String name = r.string("file");
            synchronized (logs) {
                logs.computeIfAbsent(name.substring(0, name.lastIndexOf('_')), k -> new TreeMap<>())
                        .put(Integer.parseInt(r.string("start")), r.file);
            }
            return "ok";
        });
    }

    /** The lines of every statistics file uploaded so far, in upload order. */
    public List<String> statisticsLines() {
        List<String> lines = new ArrayList<>();
        for (byte[] zip : statistics) {
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
                while (in.getNextEntry() != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    for (String line; (line = reader.readLine()) != null; ) {
                        lines.add(line);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return lines;
    }

    /** The crash files uploaded so far. */
    public List<Crash> crashes() {
        return crashes;
    }

    /** How many parts of the log zip of this name have arrived. */
    public int logParts(String zipName) {
        synchronized (logs) {
            TreeMap<Integer, byte[]> parts = logs.get(zipName);
            return parts == null ? 0 : parts.size();
        }
    }

    /** The log zip of this name put back together from its parts in order of their start offset. */
    public byte[] log(String zipName) {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        synchronized (logs) {
            for (byte[] part : logs.get(zipName).values()) {
                zip.write(part, 0, part.length);
            }
        }
        return zip.toByteArray();
    }
}
