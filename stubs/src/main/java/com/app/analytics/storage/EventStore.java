/*
 * Keeps one store for each app files directory and appends every event as one JSON line to a
 * private file, opening a new stream for each write; readEvents parses each non-empty line back,
 * gives an empty list when no file exists, and rethrows I/O failures as IllegalStateException.
 */
package com.app.analytics.storage;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics SDK's event store, whose upload service is not rebuilt. Events are
 * appended, one JSON object a line, to {@value #FILE_NAME} in the app's private files, and read
 * back with {@link #readEvents()}.
 */
public class EventStore {
    public static final String FILE_NAME = "analytics_events.jsonl";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public enum EventType {
        AUTOPAGE,
        END,
    }

    private static EventStore instance;
    private final File file;

    private EventStore(Context context) {
        file = new File(context.getFilesDir(), FILE_NAME);
    }

    public static synchronized EventStore getInstance(Context context) {
        if (instance == null || !instance.file.getParentFile().equals(context.getFilesDir())) {
            instance = new EventStore(context);
        }
        return instance;
    }

    /**
     * Stores one event as {"session": id, "type": type, "data": event}.
     */
    public synchronized void saveEvent(String sessionId, JSONObject event, EventType type) {
        try {
            JSONObject record = new JSONObject();
            record.put("session", sessionId == null ? JSONObject.NULL : sessionId);
            record.put("type", type.name());
            record.put("data", event);
            append(record.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stores each object of the array as it is.
     */
    public synchronized void saveEvents(JSONArray events) {
        for (int i = 0; i < events.length(); i++) {
            append(events.opt(i).toString());
        }
    }

    public synchronized List<JSONObject> readEvents() {
        List<JSONObject> events = new ArrayList<>();
        if (!file.exists()) {
            return events;
        }
        try {
            RandomAccessFile in = new RandomAccessFile(file, "r");
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            in.close();
            for (String line : new String(bytes, UTF8).split("\n")) {
                if (!line.isEmpty()) {
                    events.add(new JSONObject(line));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return events;
    }

    private void append(String line) {
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file, true);
            out.write((line + "\n").getBytes(UTF8));
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
