// Stand-in for the app's API server, used by the tests and the start command:
// draws the pages of a text file as PNG pictures, the dropbox's online preview.
package com.selnotro.stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

final class TextPageImage {

    static final int WIDTH = 600;
    static final int HEIGHT = 800;
    static final int LINES_PER_PAGE = 36;
    static final int LINE_HEIGHT = 20;

    private TextPageImage() {
    }

    /** One PNG per page of LINES_PER_PAGE lines; an empty text gives one blank page. */
    static List<byte[]> toPngPages(String text) throws IOException {
        System.setProperty("java.awt.headless", "true");
        String[] lines = text.split("\r?\n", -1);
        List<byte[]> pages = new ArrayList<>();
        for (int first = 0; first < lines.length; first += LINES_PER_PAGE) {
            BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            try {
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, WIDTH, HEIGHT);
                g.setColor(Color.BLACK);
                g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
                for (int i = first; i < Math.min(lines.length, first + LINES_PER_PAGE); i++) {
                    g.drawString(lines[i], 20, 30 + (i - first) * LINE_HEIGHT);
                }
            } finally {
                g.dispose();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            pages.add(out.toByteArray());
        }
        return pages;
    }
}
