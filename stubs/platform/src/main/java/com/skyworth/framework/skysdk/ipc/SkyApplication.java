package com.skyworth.framework.skysdk.ipc;

import android.app.Application;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the TV SDK's application and its command IPC. Commands are routed in this process to
 * the listener registered under the URI's class name; every call is recorded in {@link #calls} and
 * logged as "[tv] ...", so commands for targets outside this process can be checked.
 */
public class SkyApplication extends Application {

    public interface SkyCmdConnectorListener {
        void onCmdConnectorInit();

        String getCmdClassName();

        byte[] onHandler(String fromtarget, String cmd, byte[] body);

        void onResult(String fromtarget, String cmd, byte[] body);

        byte[] requestPause(String fromtarget, String target, byte[] body);

        byte[] requestResume(String fromtarget, String target, byte[] body);

        byte[] requestRelease(String fromtarget, String target, byte[] body);

        byte[] requestStartToVisible(String fromtarget, String target, byte[] body);

        byte[] requestStartToForground(String fromtarget, String target, byte[] body);
    }

    /** One command: kind is "send", "exec" or "broadcast"; target is null for a broadcast. */
    public record Call(String kind, String from, String target, String cmd, byte[] body) {
    }

    public static final List<Call> calls = new CopyOnWriteArrayList<>();

    private static final Map<String, SkyCmdConnectorListener> listeners = new ConcurrentHashMap<>();

    private static SkyApplication application;

    public SkyApplication() {
        application = this;
    }

    public static SkyApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SkyContext.context = this;
    }

    public static void register(SkyCmdConnectorListener l) {
        listeners.put(l.getCmdClassName(), l);
    }

    public byte[] execCommand(SkyCmdConnectorListener from, SkyCmdURI uri, byte[] body) {
        SkyCmdConnectorListener to = record("exec", from, uri, body);
        return to == null ? null : to.onHandler(name(from), uri.getCmd(), body);
    }

    public void sendCommand(SkyCmdConnectorListener from, SkyCmdURI uri, byte[] body) {
        SkyCmdConnectorListener to = record("send", from, uri, body);
        if (to != null) {
            byte[] answer = to.onHandler(name(from), uri.getCmd(), body);
            if (from != null) {
                from.onResult(uri.getClassName(), uri.getCmd(), answer);
            }
        }
    }

    public void broadcastCmd(SkyCmdConnectorListener from, SkyCmdURI uri, byte[] body) {
        record("broadcast", from, uri, body);
        for (Map.Entry<String, SkyCmdConnectorListener> e : listeners.entrySet()) {
            if (!e.getKey().equals(name(from))) {
                e.getValue().onHandler(name(from), uri.getCmd(), body);
            }
        }
    }

    private static String name(SkyCmdConnectorListener l) {
        return l == null ? null : l.getCmdClassName();
    }

    private static SkyCmdConnectorListener record(String kind, SkyCmdConnectorListener from, SkyCmdURI uri, byte[] body) {
        String target = uri.getClassName();
        calls.add(new Call(kind, name(from), target, uri.getCmd(), body));
        boolean text = body != null && !(body.length > 1 && body[0] == (byte) 0xAC && body[1] == (byte) 0xED);
        System.out.println("[tv] " + kind + " " + name(from) + " -> " + target + " cmd=" + uri.getCmd() + " body="
                + (text ? new String(body, StandardCharsets.UTF_8) : body == null ? "null" : "<serialized " + body.length + " bytes>"));
        return target == null ? null : listeners.get(target);
    }
}
