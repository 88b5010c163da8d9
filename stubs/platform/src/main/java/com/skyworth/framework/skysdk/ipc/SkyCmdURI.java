package com.skyworth.framework.skysdk.ipc;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Stand-in for the TV SDK's command address: "elraro://package/full.ClassName?cmd=NAME".
 * A broadcast address has no class name.
 */
public class SkyCmdURI {

    public static class SkyCmdPathErrorException extends Exception {
        public SkyCmdPathErrorException(String message) {
            super(message);
        }
    }

    private final String url;
    private final String className;
    private final String cmd;

    public SkyCmdURI(String url) throws URISyntaxException, SkyCmdPathErrorException {
        URI uri = new URI(url);
        String path = uri.getPath();
        String query = uri.getQuery();
        if (path == null || path.length() < 2 || query == null || !query.startsWith("cmd=")) {
            throw new SkyCmdPathErrorException(url);
        }
        this.url = url;
        this.className = path.substring(1);
        this.cmd = query.substring(4);
    }

    private SkyCmdURI(String url, String className, String cmd) {
        this.url = url;
        this.className = className;
        this.cmd = cmd;
    }

    public static SkyCmdURI generalBroadcastCmdUri(String cmd) {
        return new SkyCmdURI("elraro://broadcast?cmd=" + cmd, null, cmd);
    }

    public String getCmdUrl() {
        return url;
    }

    public String getClassName() {
        return className;
    }

    public String getCmd() {
        return cmd;
    }
}
