/*
 * Stand-in for two servers the app talks to and that cannot be reached here:
 *
 * - the shop API (JsonLoader, EtagCheckTask, ApiFetchTask, ImageLoader): the feeds
 *   /mobile/{version}/{offers,markets,recipes,news}.json, read from files in a data directory on
 *   each request and answered gzip-compressed with an ETag (quoted hex SHA-1 of the file) and an
 *   Expires header, or 304 when If-None-Match names the current ETag; and the images
 *   /mobile/{version}/{offer,recipe,news}_images/{anything}.jpg, all answered with one
 *   placeholder image from the data directory;
 * - Google's Distance Matrix service (DistanceMatrixConnector): /maps/api/distancematrix/json
 *   computes the great-circle distance from the one origin to each destination.
 *
 * It is a small HTTP/1.1 server on a plain ServerSocket, one request per connection, bound to
 * 127.0.0.1. The JDK's com.sun.net.httpserver is not used because it answers 400 to request
 * targets holding a raw "|", which the app sends in the destinations of the distance matrix.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public final class ApiServer {

    private static final List<String> FEEDS = Arrays.asList("offers.json", "markets.json",
            "recipes.json", "news.json");
    private static final Pattern FEED_PATH = Pattern.compile("/mobile/[^/]+/([^/]+)");
    private static final Pattern IMAGE_PATH =
            Pattern.compile("/mobile/[^/]+/(offer|recipe|news)_images/[^/]+\\.jpg");
    private static final String DISTANCE_PATH = "/maps/api/distancematrix/json";
    private static final String PLACEHOLDER = "placeholder.jpg";
    private static final double EARTH_RADIUS_M = 6371000.0;
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    private static final int MAX_HEAD_BYTES = 64 * 1024;
    private static final int SOCKET_TIMEOUT_MS = 10000;

    private final ServerSocket serverSocket;
    private final ExecutorService workers;
    private final Thread acceptThread;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private volatile File dataDir = new File(System.getProperty("standin.data", "stubs/data"));
    private volatile int expiresSeconds = 3600;
    private volatile boolean running = true;

    private ApiServer(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        workers = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "standin-api-worker");
            thread.setDaemon(true);
            return thread;
        });
        acceptThread = new Thread(this::acceptLoop, "standin-api-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /**
     * Starts a server on 127.0.0.1; port 0 picks a free port.
     */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        workers.shutdownNow();
        try {
            acceptThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The directory holding the feed files and placeholder.jpg; by default the system property
     * standin.data, else stubs/data relative to the working directory.
     */
    public void setDataDir(File dir) {
        dataDir = dir;
    }

    public File getDataDir() {
        return dataDir;
    }

    /**
     * How far in the future the Expires header of a feed lies.
     */
    public void setExpiresSeconds(int seconds) {
        expiresSeconds = seconds;
    }

    /**
     * The requests answered so far, oldest first, each as "{path with query} {status}", e.g.
     * "/mobile/v2/markets.json 304".
     */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public void clearRequests() {
        requests.clear();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ApiServer server = start(port);
        System.out.println(server.getPort());
        System.out.flush();
        server.acceptThread.join();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                workers.execute(() -> serve(socket));
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(SOCKET_TIMEOUT_MS);
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, String> headers = new HashMap<String, String>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                            line.substring(colon + 1).trim());
                }
            }

            String[] parts = requestLine.split(" ");
            Response response;
            String target = parts.length >= 2 ? parts[1] : requestLine;
            if (parts.length != 3 || !target.startsWith("/")) {
                response = Response.text(400, "Bad Request");
            } else if (!parts[0].equals("GET") && !parts[0].equals("HEAD")) {
                response = Response.text(405, "Method Not Allowed");
            } else {
                response = answer(target, headers);
            }
            requests.add(target + " " + response.status);
            write(s.getOutputStream(), response, parts[0].equals("HEAD"));
        } catch (IOException e) {
            // the client went away or sent nothing; nothing to answer
        }
    }

    private Response answer(String target, Map<String, String> headers) {
        int question = target.indexOf('?');
        String path = question < 0 ? target : target.substring(0, question);
        String query = question < 0 ? "" : target.substring(question + 1);
        try {
            if (path.equals(DISTANCE_PATH)) {
                return distanceMatrix(query);
            }
            if (IMAGE_PATH.matcher(path).matches()) {
                return image();
            }
            Matcher feed = FEED_PATH.matcher(path);
            if (feed.matches() && FEEDS.contains(feed.group(1))) {
                return feed(feed.group(1), headers.get("if-none-match"));
            }
            return Response.text(404, "Not Found");
        } catch (NoSuchFileException e) {
            return Response.text(404, "Not Found");
        } catch (IOException | RuntimeException e) {
            return Response.text(500, "Internal Server Error: " + e);
        }
    }

    private Response feed(String name, String ifNoneMatch) throws IOException {
        byte[] content = Files.readAllBytes(new File(dataDir, name).toPath());
        String etag = "\"" + sha1Hex(content) + "\"";
        String expires = HTTP_DATE.format(
                ZonedDateTime.now(ZoneOffset.UTC).plusSeconds(expiresSeconds));

        Response response;
        if (matchesEtag(ifNoneMatch, etag)) {
            response = new Response(304, null);
        } else {
            response = new Response(200, gzip(content));
            response.headers.put("Content-Type", "application/json; charset=utf-8");
            response.headers.put("Content-Encoding", "gzip");
        }
        response.headers.put("ETag", etag);
        response.headers.put("Expires", expires);
        return response;
    }

    private static boolean matchesEtag(String ifNoneMatch, String etag) {
        if (ifNoneMatch == null) {
            return false;
        }
        for (String candidate : ifNoneMatch.split(",")) {
            String c = candidate.trim();
            if (c.equals(etag) || c.equals("*")) {
                return true;
            }
        }
        return false;
    }

    private Response image() throws IOException {
        Response response = new Response(200,
                Files.readAllBytes(new File(dataDir, PLACEHOLDER).toPath()));
        response.headers.put("Content-Type", "image/jpeg");
        return response;
    }

    /**
     * Answers like Google's service for one origin: one row with an element per destination, in
     * destination order. A missing or unparseable origin, or no destination at all, gives
     * INVALID_REQUEST; an unparseable destination gives an element with status NOT_FOUND.
     */
    private Response distanceMatrix(String query) {
        Map<String, String> params = parseQuery(query);
        // Only one coordinate pair is read. Google's service also takes address text and several
        // origins joined by "|", but here any of these leaves origin null and the answer is
        // INVALID_REQUEST.
        double[] origin = parseLatLng(params.get("origins"));
        List<double[]> destinations = new ArrayList<double[]>();
        // Only origins and destinations are read. Every other parameter is ignored, including the
        // API key that Google's service requires.
        String rawDestinations = params.get("destinations");
        if (rawDestinations != null) {
            for (String part : rawDestinations.split("\\|")) {
                if (!part.trim().isEmpty()) {
                    // Google's service geocodes address text. Here anything but a "lat,lng" pair
                    // in range becomes null and so a NOT_FOUND element.
                    destinations.add(parseLatLng(part));
                }
            }
        }

        StringBuilder json = new StringBuilder();
        if (origin == null || destinations.isEmpty()) {
            json.append("{\"status\":\"INVALID_REQUEST\"}");
        } else {
            StringBuilder addresses = new StringBuilder();
            StringBuilder elements = new StringBuilder();
            for (double[] destination : destinations) {
                if (addresses.length() > 0) {
                    addresses.append(',');
                    elements.append(',');
                }
                if (destination == null) {
                    addresses.append("\"\"");
                    elements.append("{\"status\":\"NOT_FOUND\"}");
                } else {
                    double metres = haversine(origin, destination);
                    addresses.append('"').append(formatLatLng(destination)).append('"');
                    // Unlike Google's service, an OK element here carries only a distance and no
                    // duration.
                    elements.append("{\"status\":\"OK\",\"distance\":{\"text\":\"")
                            .append(String.format(Locale.GERMANY, "%.1f km", metres / 1000.0))
                            .append("\",\"value\":").append(Math.round(metres)).append("}}");
                }
            }
            json.append("{\"status\":\"OK\",\"origin_addresses\":[\"")
                    .append(formatLatLng(origin)).append("\"],\"destination_addresses\":[")
                    .append(addresses).append("],\"rows\":[{\"elements\":[")
                    .append(elements).append("]}]}");
        }
        Response response = new Response(200, json.toString().getBytes(StandardCharsets.UTF_8));
        response.headers.put("Content-Type", "application/json; charset=utf-8");
        return response;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                // a broken escape leaves the parameter out
            }
        }
        return params;
    }

    /**
     * "lat,lng" to {lat, lng} in degrees, or null when it is not two numbers in range.
     */
    private static double[] parseLatLng(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            // written as negations so that NaN fails too
            if (!(Math.abs(lat) <= 90) || !(Math.abs(lng) <= 180)) {
                return null;
            }
            return new double[] {lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String formatLatLng(double[] latLng) {
        return latLng[0] + "," + latLng[1];
    }

    private static double haversine(double[] from, double[] to) {
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(to[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to[1] - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    private static byte[] gzip(byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(content);
        }
        return bytes.toByteArray();
    }

    private static String sha1Hex(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One header or request line up to CRLF (or LF), ISO-8859-1; null at end of stream.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (line.size() >= MAX_HEAD_BYTES) {
                throw new IOException("header line too long");
            }
            line.write(c);
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        String text = line.toString(StandardCharsets.ISO_8859_1);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    private static void write(OutputStream out, Response response, boolean headOnly)
            throws IOException {
        byte[] body = response.body == null ? new byte[0] : response.body;
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.status).append(' ')
                .append(reason(response.status)).append("\r\n");
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        if (response.status != 304) {
            head.append("Content-Length: ").append(body.length).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        try {
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!headOnly && response.status != 304) {
                out.write(body);
            }
            out.flush();
        } catch (SocketException e) {
            // the client closed the connection early
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200:
                return "OK";
            case 304:
                return "Not Modified";
            case 400:
                return "Bad Request";
            case 404:
                return "Not Found";
            case 405:
                return "Method Not Allowed";
            default:
                return "Internal Server Error";
        }
    }

    private static final class Response {
        final int status;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Response(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        static Response text(int status, String message) {
            byte[] body = (message + "\n").getBytes(StandardCharsets.UTF_8);
            Response response = new Response(status, body);
            response.headers.put("Content-Type", "text/plain; charset=utf-8");
            return response;
        }
    }
}
