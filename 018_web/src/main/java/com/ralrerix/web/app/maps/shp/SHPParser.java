package com.ralrerix.web.app.maps.shp;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a shapefile: the shapes of NAME.shp and the attribute records of NAME.dbf (dBASE) in a
 * folder. Record i of the table belongs to shape i. Point, polyline, polygon and multipoint
 * shapes (and their Z and M forms) are read with their x and y; a null shape is kept as null.
 */
public class SHPParser {

	private static final int SHP_FILE_CODE = 9994;
	private static final int SHP_HEADER_SIZE = 100;
	private static final Charset DBF_CHARSET = Charset.forName("ISO-8859-1");

	private final File shpFile;
	private final File dbfFile;

	private final List<Shape> shapes = new ArrayList<Shape>();
	private final List<Field> fields = new ArrayList<Field>();
	private final List<String[]> records = new ArrayList<String[]>();

	/**
	 * A column of the attribute table.
	 */
	public static class Field {
		private final String name;
		private final char type;
		private final int length;
		private final int decimalCount;

		Field(String name, char type, int length, int decimalCount) {
			this.name = name;
			this.type = type;
			this.length = length;
			this.decimalCount = decimalCount;
		}

		public String getName() {
			return name;
		}

		/**
		 * @return the dBASE type: C text, N or F number, D date, L logical
		 */
		public char getType() {
			return type;
		}

		public int getLength() {
			return length;
		}

		public int getDecimalCount() {
			return decimalCount;
		}
	}

	/**
	 * @param dir the folder of the files
	 * @param name the name of the files without extension
	 */
	public SHPParser(String dir, String name) {
		this.shpFile = new File(dir, name + ".shp");
		this.dbfFile = new File(dir, name + ".dbf");
	}

	/**
	 * Reads both files.
	 *
	 * @return this parser
	 * @throws IOException when a file can't be read or is not a shapefile
	 */
	public SHPParser parse() throws IOException {
		shapes.clear();
		fields.clear();
		records.clear();
		parseShapes(ByteBuffer.wrap(Files.readAllBytes(shpFile.toPath())));
		if (dbfFile.exists()) {
			parseTable(ByteBuffer.wrap(Files.readAllBytes(dbfFile.toPath())));
		}
		return this;
	}

	private void parseShapes(ByteBuffer buffer) throws IOException {
		if (buffer.limit() < SHP_HEADER_SIZE) {
			throw new IOException(shpFile + " is too short for a shapefile");
		}
		buffer.order(ByteOrder.BIG_ENDIAN);
		if (buffer.getInt(0) != SHP_FILE_CODE) {
			throw new IOException(shpFile + " is not a shapefile");
		}
		int fileLength = Math.min(buffer.getInt(24) * 2, buffer.limit());
		int position = SHP_HEADER_SIZE;
		while (position + 8 <= fileLength) {
			buffer.order(ByteOrder.BIG_ENDIAN);
			int contentLength = buffer.getInt(position + 4) * 2;
			int content = position + 8;
			if (content + contentLength > fileLength) {
				throw new IOException(shpFile + ": record at byte " + position + " runs past the end of the file");
			}
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			shapes.add(readShape(buffer, content));
			position = content + contentLength;
		}
	}

	private static Shape readShape(ByteBuffer buffer, int at) throws IOException {
		Shape.TYPEEMUN type;
		try {
			type = Shape.TYPEEMUN.valueOf(buffer.getInt(at));
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
		switch (type) {
		case NullShape:
			return null;
		case Point:
		case PointZ:
		case PointM:
			return new Point(type, buffer.getDouble(at + 4), buffer.getDouble(at + 12));
		case MultiPoint:
		case MultiPointZ:
		case MultiPointM: {
			// type, box (4 doubles), point count, points
			int numPoints = buffer.getInt(at + 36);
			return readPoints(buffer, type, new int[] { 0 }, numPoints, at + 40);
		}
		case PolyLine:
		case PolyLineZ:
		case PolyLineM:
		case Polygon:
		case PolygonZ:
		case PolygonM: {
			// type, box (4 doubles), part count, point count, part starts, points
			int numParts = buffer.getInt(at + 36);
			int numPoints = buffer.getInt(at + 40);
			int[] parts = new int[numParts];
			for (int i = 0; i < numParts; i++) {
				parts[i] = buffer.getInt(at + 44 + 4 * i);
			}
			return readPoints(buffer, type, parts, numPoints, at + 44 + 4 * numParts);
		}
		default:
			throw new IOException("Shape type " + type + " is not read");
		}
	}

	private static Polygon readPoints(ByteBuffer buffer, Shape.TYPEEMUN type, int[] parts, int numPoints, int at) {
		double[] xs = new double[numPoints];
		double[] ys = new double[numPoints];
		for (int i = 0; i < numPoints; i++) {
			xs[i] = buffer.getDouble(at + 16 * i);
			ys[i] = buffer.getDouble(at + 16 * i + 8);
		}
		return new Polygon(type, parts, xs, ys);
	}

	private void parseTable(ByteBuffer buffer) throws IOException {
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		if (buffer.limit() < 32) {
			throw new IOException(dbfFile + " is too short for a dBASE table");
		}
		int recordCount = buffer.getInt(4);
		int headerLength = buffer.getShort(8) & 0xFFFF;
		int recordLength = buffer.getShort(10) & 0xFFFF;
		for (int at = 32; at + 32 <= headerLength && buffer.get(at) != 0x0D; at += 32) {
			byte[] nameBytes = new byte[11];
			for (int i = 0; i < 11; i++) {
				nameBytes[i] = buffer.get(at + i);
			}
			String name = new String(nameBytes, DBF_CHARSET);
			int end = name.indexOf('\0');
			fields.add(new Field(end >= 0 ? name.substring(0, end) : name, (char) buffer.get(at + 11),
					buffer.get(at + 16) & 0xFF, buffer.get(at + 17) & 0xFF));
		}
		for (int record = 0; record < recordCount; record++) {
			int at = headerLength + record * recordLength;
			if (at + recordLength > buffer.limit()) {
				throw new IOException(dbfFile + ": record " + record + " runs past the end of the file");
			}
			String[] values = new String[fields.size()];
			int position = at + 1; // after the deletion flag
			for (int f = 0; f < values.length; f++) {
				int length = fields.get(f).getLength();
				byte[] bytes = new byte[length];
				for (int i = 0; i < length; i++) {
					bytes[i] = buffer.get(position + i);
				}
				values[f] = new String(bytes, DBF_CHARSET);
				position += length;
			}
			records.add(values);
		}
	}

	public int getShapeCount() {
		return shapes.size();
	}

	public Shape getShapeByIndex(int index) {
		return shapes.get(index);
	}

	public int getFieldCount() {
		return fields.size();
	}

	public Field getFieldByIndex(int index) {
		return fields.get(index);
	}

	/**
	 * @return the values of the attribute record of the shape, as written in the table
	 */
	public String[] getRecordByIndex(int index) {
		return records.get(index);
	}
}
