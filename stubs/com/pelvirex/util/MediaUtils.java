// Stands in for the collector host program's API (not available): turns an exported PDF into a PNG image, with
// Apache PDFBox (org.apache.pdfbox:pdfbox).
package com.pelvirex.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class MediaUtils {

	/**
	 * Renders every page at 72 dpi (one pixel per point) and puts the pages one under the other on a white image.
	 */
	public static InputStream convertPDFToImage(InputStream pdf) throws IOException {
		List<BufferedImage> pages = new ArrayList<>();

		try (InputStream in = pdf; PDDocument document = PDDocument.load(in)) {
			PDFRenderer renderer = new PDFRenderer(document);

			for (int i = 0; i < document.getNumberOfPages(); i++) {
				pages.add(renderer.renderImage(i));
			}
		}

		if (pages.isEmpty()) {
			throw new IOException("The PDF has no pages");
		}

		int width = 0;
		int height = 0;

		for (BufferedImage page : pages) {
			width = Math.max(width, page.getWidth());
			height += page.getHeight();
		}

		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, width, height);

		int y = 0;

		for (BufferedImage page : pages) {
			graphics.drawImage(page, 0, y, null);
			y += page.getHeight();
		}

		graphics.dispose();

		return toPNG(image);
	}

	/**
	 * Cuts the given number of pixel rows off the bottom of a PNG, where the export prints the page number.
	 */
	public static InputStream cropNumberOfPage(InputStream png, int numberOfPixels) throws IOException {
		BufferedImage image;

		try (InputStream in = png) {
			image = ImageIO.read(in);
		}

		if (image == null) {
			throw new IOException("Not an image");
		}

		if (numberOfPixels < 0 || numberOfPixels >= image.getHeight()) {
			throw new IllegalArgumentException("Cannot crop " + numberOfPixels + " pixels of an image " + image.getHeight() + " pixels high");
		}

		return toPNG(image.getSubimage(0, 0, image.getWidth(), image.getHeight() - numberOfPixels));
	}

	private static InputStream toPNG(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);

		return new ByteArrayInputStream(out.toByteArray());
	}
}
