import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Stand-in for the face service (https://faceapi.example), which cannot be had here. JDK only:
 * `java stubs/FaceServiceStub.java PORT` (0: any) on 127.0.0.1. POSTs, parameters in the query;
 * JSON answers computed from the body: /detect: an image; the face is the box of the pixels unlike
 * the corner. /liveness: images, each after its length; live when they differ beyond THRESHOLD.
 * /video?width=&height=&...: NV21 frames; their count, and live by the same rule.
 */
public class FaceServiceStub {

    // Mean difference (0 to 255) between two images that shows motion.
    static final double THRESHOLD = 4;

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", FaceServiceStub::handle);
        server.start();
        System.out.println("Face service stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&"))
                query.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            answer = switch (exchange.getRequestURI().getPath()) {
                case "/detect" -> detect(decode(body));
                case "/liveness" -> liveness(body);
                case "/video" -> video(body, query);
                default -> throw new IOException("Unknown request");
            };
        } catch (Exception e) {
            status = 400;
            answer = "{\"error\":\"" + e.toString().replace('"', '\'') + "\"}";
        }
        byte[] out = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    static BufferedImage decode(byte[] data) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null)
            throw new IOException("The body is not an image");
        return image;
    }

    static String detect(BufferedImage image) {
        int left = image.getWidth(), top = image.getHeight(), right = -1, bottom = -1;
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if (image.getRGB(x, y) != image.getRGB(0, 0)) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x + 1);
                    bottom = Math.max(bottom, y + 1);
                }
        return right < 0 ? "{\"faces\":[]}" : "{\"faces\":[[" + left + "," + top + "," + right + "," + bottom + "]]}";
    }

    static String liveness(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        List<int[]> lumas = new ArrayList<>();
        while (in.available() > 0) {
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            BufferedImage image = decode(data);
            int[] luma = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
            for (int i = 0; i < luma.length; i++)
                luma[i] = ((luma[i] >> 16 & 0xff) + (luma[i] >> 8 & 0xff) + (luma[i] & 0xff)) / 3;
            lumas.add(luma);
        }
        if (lumas.size() < 2)
            throw new IOException("A liveness check needs two images or more");
        return "{" + motion(lumas) + "}";
    }

    static String video(byte[] body, Map<String, String> query) {
        int size = Integer.parseInt(query.get("width")) * Integer.parseInt(query.get("height"));
        List<int[]> lumas = new ArrayList<>();
        for (int start = 0; start + size * 3 / 2 <= body.length; start += size * 3 / 2) {
            int[] luma = new int[size];
            for (int i = 0; i < size; i++)
                luma[i] = body[start + i] & 0xff;
            lumas.add(luma);
        }
        return "{\"frames\":" + lumas.size() + "," + motion(lumas) + "}";
    }

    // The largest mean difference from one image to the next; images of other sizes differ fully.
    static String motion(List<int[]> lumas) {
        double most = 0;
        for (int k = 1; k < lumas.size(); k++) {
            int[] a = lumas.get(k - 1), b = lumas.get(k);
            double sum = a.length == b.length ? 0 : 255.0 * a.length;
            for (int i = 0; a.length == b.length && i < a.length; i++)
                sum += Math.abs(a[i] - b[i]);
            most = Math.max(most, sum / a.length);
        }
        return "\"live\":" + (most > THRESHOLD) + ",\"difference\":" + most;
    }
}
