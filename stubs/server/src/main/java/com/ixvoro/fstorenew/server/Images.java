// Replacement server (stands in for the store app's back end): PNG pictures it draws (captcha, placeholders).
package com.ixvoro.fstorenew.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

/** Draws PNGs without a display (java.awt.headless). */
public final class Images {
    private static final Random RANDOM = new Random();

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Images() {
    }

    /** Random digits of this length. */
    public static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }

    /** A captcha picture showing the text, with noise lines. */
    public static byte[] captcha(String text) {
        int w = 120;
        int h = 44;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(240, 240, 232));
        g.fillRect(0, 0, w, h);
        g.setStroke(new BasicStroke(1.2f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(120 + RANDOM.nextInt(100), 120 + RANDOM.nextInt(100), 120 + RANDOM.nextInt(100)));
            g.drawLine(RANDOM.nextInt(w), RANDOM.nextInt(h), RANDOM.nextInt(w), RANDOM.nextInt(h));
        }
        // Digits are drawn as seven-segment strokes, so no font needs to be installed.
        g.setStroke(new BasicStroke(3.2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        int x = 12;
        for (char c : text.toCharArray()) {
            g.setColor(new Color(RANDOM.nextInt(110), RANDOM.nextInt(110), RANDOM.nextInt(110)));
            digit(g, c - '0', x, 8 + RANDOM.nextInt(5), 16, 26);
            x += 26;
        }
        g.dispose();
        return png(img);
    }

    /** Segments a..g of each digit (a top, b top right, c bottom right, d bottom, e bottom left, f top left, g middle). */
    private static final String[] SEGMENTS = {
            "abcdef", "bc", "abged", "abgcd", "fgbc", "afgcd", "afgedc", "abc", "abcdefg", "abcdfg"};

    private static void digit(Graphics2D g, int d, int x, int y, int w, int h) {
        int m = y + h / 2;
        int b = y + h;
        for (char s : SEGMENTS[Math.max(0, Math.min(9, d))].toCharArray()) {
            switch (s) {
                case 'a': g.drawLine(x, y, x + w, y); break;
                case 'b': g.drawLine(x + w, y, x + w, m); break;
                case 'c': g.drawLine(x + w, m, x + w, b); break;
                case 'd': g.drawLine(x, b, x + w, b); break;
                case 'e': g.drawLine(x, m, x, b); break;
                case 'f': g.drawLine(x, y, x, m); break;
                default: g.drawLine(x, m, x + w, m); break;
            }
        }
    }

    /** A plain solid picture (placeholder art for goods and shop images). */
    public static byte[] solid(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
