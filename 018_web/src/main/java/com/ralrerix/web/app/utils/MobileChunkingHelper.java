package com.ralrerix.web.app.utils;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.tags.Tag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Writes the chunks of the results sent to mobile clients. A chunk is its length in 4 bytes, most
 * significant first, followed by its UTF-8 text, compressed with GZIP for compression version 2.
 */
public class MobileChunkingHelper {

    /** The compression version of chunks compressed with GZIP; 0 is no compression. */
    private static final int COMPRESSION_GZIP = 2;

    private MobileChunkingHelper() {
    }

    /**
     * @return The value in 4 bytes, most significant first
     */
    public static byte[] intToBytes(int value) {
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }

    /**
     * Writes the rendered tag as a chunk.
     */
    public static void renderChunk(Tag tag, MarkupOutput output, int compressionVersion) {
        MarkupOutput content = WebBeanFactory.getInstance().newMarkupOutput();
        tag.render(content);
        renderChunk(content, output, compressionVersion);
    }

    /**
     * Writes the content as a chunk.
     */
    public static void renderChunk(MarkupOutput content, MarkupOutput output, int compressionVersion) {
        renderChunk(content.getCopyAsString(), output, compressionVersion);
    }

    /**
     * Writes the text as a chunk.
     */
    public static void renderChunk(String content, MarkupOutput output, int compressionVersion) {
        renderChunk((content != null ? content : "").getBytes(StandardCharsets.UTF_8), output, compressionVersion);
    }

    /**
     * Writes the bytes, for example an image, as a chunk.
     */
    public static void renderChunk(byte[] content, MarkupOutput output, int compressionVersion) {
        byte[] bytes = content != null ? content : new byte[0];
        if (compressionVersion == COMPRESSION_GZIP) {
            bytes = compress(bytes);
        }
        output.append(intToBytes(bytes.length));
        output.append(bytes);
    }

    /**
     * Writes each item, a markup output, tag or text, as a chunk.
     */
    public static void renderChunks(List chunks, MarkupOutput output, int compressionVersion) {
        for (int i = 0; chunks != null && i < chunks.size(); i++) {
            Object chunk = chunks.get(i);
            if (chunk instanceof MarkupOutput) {
                renderChunk((MarkupOutput) chunk, output, compressionVersion);
            } else if (chunk instanceof Tag) {
                renderChunk((Tag) chunk, output, compressionVersion);
            } else {
                renderChunk(chunk != null ? chunk.toString() : "", output, compressionVersion);
            }
        }
    }

    private static byte[] compress(byte[] bytes) {
        ByteArrayOutputStream compressed = new ByteArrayOutputStream(Math.max(bytes.length / 4, 32));
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(compressed);
            gzip.write(bytes);
            gzip.close();
        } catch (IOException e) {
            // writing to memory does not fail
            throw new IllegalStateException(e);
        }
        return compressed.toByteArray();
    }
}
