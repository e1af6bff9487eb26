// Stand-in for the app's API server, used by the tests and the start command:
// writes a user's personal card as text and draws it as a QR code in a PNG picture (zxing).
package com.selnotro.stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import javax.imageio.ImageIO;

final class PersonalQrcodeImage {

    static final int SIZE = 300;

    private static final int BLACK = 0x000000;
    private static final int WHITE = 0xFFFFFF;

    private PersonalQrcodeImage() {
    }

    /** What the card says: the user it names, and until when it is valid (ms). */
    static String cardText(String domainId, String userId, String name, long expireTime) {
        return "atwork://user-card?domain_id=" + encode(domainId) + "&user_id=" + encode(userId)
                + "&name=" + encode(name) + "&expire_time=" + expireTime;
    }

    static byte[] toPng(String text) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE,
                    Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 2));
        } catch (WriterException e) {
            throw new IOException("cannot encode the card", e);
        }
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? BLACK : WHITE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
