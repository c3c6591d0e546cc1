// Stand-in for the app's content server (its own backend, not reachable here): on 127.0.0.1 it answers the
// settings request, the image-list request, the sized image requests and the files the settings name, all
// from the data files in stubs/data. Paths and request keys come at run time from ImageUrlBuilder and AdIds.
package com.renvano.tattoo.photo.editor.ads;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.MetaDataCategory;
import com.android.objects.ResponseApp;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Routes each request by comparing its path with paths rebuilt from ImageUrlBuilder at request
 * time; the image root is found by building a URL for a 1x1 probe and cutting off its known tail.
 * Query and form-body parameters merge into one map, with the body winning on a repeated key. The
 * image list numbers a category's sorted files from 1, skips numbers in the held list and stops at
 * the requested count. An image request is matched by base name and MD5, then scaled to fit its
 * box with the aspect kept, so 400x300 in 200x200 gives 200x150. A /files/ path is read only if
 * its canonical form lies inside the files folder. Settings carry a fresh random token and the
 * metadata as a JSON string, with ${base} replaced by the server's address. Unmatched paths get
 * 404 and thrown errors 500.
 */
public class ContentServer {

    private static final Pattern IMAGE_REQUEST = Pattern.compile("(\\d+)x(\\d+)/([^/]+)/([^/]+)\\.jpg");
    private final File dataDir;
    private HttpServer server;

    public ContentServer() {
        this(new File("stubs/data"));
    }

    public ContentServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public ContentServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Points the app at the started server: EncodedStrings.encodedBaseUrl gets its address, each char code
     * raised by 4, with a trailing slash only when the app's paths need one to join.
     */
    public static void pointAppAt(ContentServer server) {
        String base = server.address();
        EncodedStrings.encodedBaseUrl = encode(base);
        if (!ImageUrlBuilder.buildApiUrl().startsWith(base + "/")) {
            EncodedStrings.encodedBaseUrl = encode(base + "/");
        }
    }

    static byte[] encode(String text) {
        byte[] codes = text.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < codes.length; i++) {
            codes[i] += 4;
        }
        return codes;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = readParams(exchange);
            String imageRoot = imageRoot();
            if (path.equals(pathOf(ImageUrlBuilder.buildAdUrl()))) {
                respond(exchange, "application/json", settings());
            } else if (path.equals(pathOf(ImageUrlBuilder.buildApiUrl()))) {
                respond(exchange, "application/json", imagePage(params));
            } else if (path.startsWith(imageRoot + "/")) {
                respond(exchange, "image/jpeg", image(path.substring(imageRoot.length() + 1)));
            } else if (path.startsWith("/files/")) {
                respond(exchange, "image/png", file(path.substring(1)));
            } else {
                respond(exchange, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void respond(HttpExchange exchange, String type, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String form : new String[]{exchange.getRequestURI().getRawQuery(), body}) {
            if (form == null || form.isEmpty()) {
                continue;
            }
            for (String pair : form.split("&")) {
                int split = pair.indexOf('=');
                String key = split < 0 ? pair : pair.substring(0, split);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        split < 0 ? "" : URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String pathOf(String url) {
        return URI.create(url).getPath();
    }

    private static String imageRoot() {
        ImageData probe = new ImageData();
        probe.width = "1";
        probe.height = "1";
        probe.name = "n";
        probe.hash = "h";
        String path = pathOf(ImageUrlBuilder.buildImageUrl(probe));
        return path.substring(0, path.length() - "/1x1/n/h.jpg".length());
    }

    private byte[] settings() throws IOException {
        Gson gson = new Gson();
        ResponseApp settings = gson.fromJson(readData("settings.json"), ResponseApp.class);
        settings.meta_data = gson.toJson(gson.fromJson(readData("meta_data.json"), MetaDataCategory.class));
        settings.token = UUID.randomUUID().toString();
        return gson.toJson(settings).getBytes(StandardCharsets.UTF_8);
    }

    private String readData(String name) throws IOException {
        return Files.readString(new File(dataDir, name).toPath()).replace("${base}", address());
    }

    private byte[] imagePage(Map<String, String> params) throws Exception {
        AdIds adIds = new AdIds();
        Category page = new Category();
        List<File> images = imagesOf(params.get(adIds.getTitleKey()));
        if (!images.isEmpty()) {
            List<String> held = Arrays.asList(params.getOrDefault(adIds.getImageListKey(), "").split(","));
            int count = Integer.parseInt(params.get(adIds.getCountKey()));
            page.statuscode = 1;
            page.total_count = "" + images.size();
            // An image's id is its place in the sorted folder, from 1: the app keys its cache by a number.
            for (int i = 0; i < images.size(); i++) {
                if (page.imageData.size() < count && !held.contains("" + (i + 1))) {
                    page.imageData.add(imageData(images.get(i), i + 1));
                }
            }
        }
        return new Gson().toJson(page).getBytes(StandardCharsets.UTF_8);
    }

    private List<File> imagesOf(String category) {
        File[] files = new File(new File(dataDir, "images"), "" + category).listFiles(File::isFile);
        if (files == null) {
            return List.of();
        }
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private static ImageData imageData(File file, int id) throws Exception {
        BufferedImage image = ImageIO.read(file);
        ImageData data = new ImageData();
        data.id = "" + id;
        data.name = baseName(file);
        data.hash = hashOf(file);
        data.width = "" + image.getWidth();
        data.height = "" + image.getHeight();
        return data;
    }

    private static String baseName(File file) {
        String name = file.getName();
        return name.substring(0, name.lastIndexOf('.'));
    }

    private static String hashOf(File file) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
    }

    private byte[] image(String request) throws Exception {
        Matcher matcher = IMAGE_REQUEST.matcher(request);
        if (!matcher.matches()) {
            return null;
        }
        File[] categories = new File(dataDir, "images").listFiles(File::isDirectory);
        for (File category : categories == null ? new File[0] : categories) {
            for (File file : imagesOf(category.getName())) {
                if (baseName(file).equals(matcher.group(3)) && hashOf(file).equals(matcher.group(4))) {
                    return scaled(ImageIO.read(file), Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
                }
            }
        }
        return null;
    }

    private static byte[] scaled(BufferedImage source, int maxWidth, int maxHeight) throws IOException {
        double scale = Math.min((double) maxWidth / source.getWidth(), (double) maxHeight / source.getHeight());
        int width = Math.max(1, (int) Math.round(source.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(source.getHeight() * scale));
        BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = target.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(source, 0, 0, width, height, null);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(target, "jpg", out);
        return out.toByteArray();
    }

    private byte[] file(String name) throws IOException {
        File files = new File(dataDir, "files").getCanonicalFile();
        File file = new File(dataDir, name).getCanonicalFile();
        return file.isFile() && file.getPath().startsWith(files.getPath() + File.separator) ? Files.readAllBytes(file.toPath()) : null;
    }
}
