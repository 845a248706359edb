/*
 * STAND-IN, not part of the app: plays an image host (CDN) for the image loader. It answers a GET
 * of any path with a PNG drawn on the spot: its size comes from the query parameters w and h
 * (16 x 16 when absent) and its colour from the hash of the path, so each path gets its own image.
 */
package org.velreren.stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class ImageHostHandler implements StubServer.Handler {

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        int width = intParam(request, "w", 16);
        int height = intParam(request, "h", 16);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int argb = colorOf(request.path);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StubServer.Response(200, "image/png", out.toByteArray());
    }

    /** The colour ImageHostHandler gives the image at path. */
    public static int colorOf(String path) {
        return 0xFF000000 | (path.hashCode() & 0xFFFFFF);
    }

    private static int intParam(StubServer.Request request, String name, int def) {
        String value = request.param(name);
        return value == null ? def : Integer.parseInt(value);
    }
}
