/*
 * Wraps the library server in the private inner Server, so subclasses implement only one plain
 * callback. Each request reaches Server.serve. It parses the body into a map of uploaded files and
 * maps the library method onto Method by name. It then calls the subclass serve and copies the
 * returned Response's status, mime type and text into a fixed-length reply. Body-parsing failures
 * are answered at once and never reach the subclass.
 */
package com.elraro.micromsgtvservice.server;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The project's small HTTP server base, written on
 * org.nanohttpd:nanohttpd 2.3.1: subclasses answer serve(uri, method, header, parms, files).
 */
public abstract class NanoHTTPD {

    /**
     * Names match the library's one for one, because Server converts between them with valueOf on
     * the name.
     */
    public enum Method {
        GET, PUT, POST, DELETE, HEAD, OPTIONS, TRACE, CONNECT, PATCH,
        PROPFIND, PROPPATCH, MKCOL, MOVE, COPY, LOCK, UNLOCK
    }

    /**
     * Defaults to 200 OK with an HTML mime type, so a subclass usually sets only data.
     */
    public static class Response {
        public fi.iki.elonen.NanoHTTPD.Response.IStatus status = fi.iki.elonen.NanoHTTPD.Response.Status.OK;
        public String mimeType = fi.iki.elonen.NanoHTTPD.MIME_HTML;
        public String data;

        public Response(String msg) {
            data = msg;
        }
    }

    private final Server server;

    public NanoHTTPD(int port) {
        server = new Server(port);
    }

    /** @return true when listening (already or now), false when the port could not be opened. */
    public boolean start() {
        try {
            if (!server.isAlive()) {
                server.start();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public abstract Response serve(String uri, Method method, Map<String, String> header,
            Map<String, String> parms, Map<String, String> files);

    private class Server extends fi.iki.elonen.NanoHTTPD {
        Server(int port) {
            super(port);
        }

        @Override
        public fi.iki.elonen.NanoHTTPD.Response serve(IHTTPSession session) {
            Map<String, String> files = new HashMap<String, String>();
            try {
                // parseBody fills files and, for form posts, adds the fields to the session's
                // parameters, so it must run before getParms is read below.
                session.parseBody(files);
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
            } catch (ResponseException e) {
                return newFixedLengthResponse(e.getStatus(), MIME_PLAINTEXT, e.getMessage());
            }
            NanoHTTPD.Response r = NanoHTTPD.this.serve(session.getUri(),
                    NanoHTTPD.Method.valueOf(session.getMethod().name()),
                    session.getHeaders(), session.getParms(), files);
            return newFixedLengthResponse(r.status, r.mimeType, r.data);
        }
    }
}
