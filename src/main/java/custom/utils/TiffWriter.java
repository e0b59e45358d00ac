/*
 * Writes every layer from LayersManager into one big-endian TIFF file, with one image file
 * directory per layer, each describing an uncompressed 8-bit RGBA strip. write lays the file out
 * in a fixed order: the 8-byte header, then all directories back to back, then the shared
 * bits-per-sample and resolution values, then each layer's pixels. All offsets are computed before
 * the bytes they point to are written, so the layout in write, writeIFD and writeTag must stay in
 * step. Static fields set by write carry sizes and offsets into writeIFD and writeTag, so those
 * helpers only work during a write call.
 */
package custom.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.drabelio.sketch.FileManager;
import com.drabelio.sketch.LayersManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class TiffWriter {

	/**
	 * These are byte-order marks for the header. Only MM is written, which agrees with
	 * ByteBuffer's default big-endian order used for every value below.
	 */
	public static final int II = 0x4949;
	public static final int MM = 0x4D4D;
	
	public static final int VERSION = 42;
	
	/**
	 * Each directory entry is 12 bytes: a 2-byte tag, a 2-byte type, a 4-byte count and a 4-byte
	 * value-or-offset field.
	 */
	public static final int TAG_SIZE = 12;
	
	public static final int TAG_IMAGE_W = 0x0100;
	public static final int TAG_IMAGE_H = 0x0101;
	public static final int TAG_BITS_PER_SAMPLE = 0x0102;
	public static final int TAG_COMPRESSION = 0x0103;
	public static final int TAG_PHOTO_INTERPRETATION = 0x0106;
	public static final int TAG_STRIP_OFFSETS = 0x0111;
	public static final int TAG_SAMPLES_PER_PIXEL = 0x0115;
	public static final int TAG_ROWS_PER_STRIP = 0x0116;
	public static final int TAG_STRIP_BYTE_COUNTS = 0x0117;
	public static final int TAG_X_RESOLUTION = 0x011A;
	public static final int TAG_Y_RESOLUTION = 0x011B;
	public static final int TAG_RESOLUTION_UNIT = 0x0128;
	public static final int TAG_EXTRA_SAMPLES = 0x0152;
	
	public static final int NO_COMPRESSION = 1;

	public static final int EXTRA_ASSOCIATED_ALPHA = 1;

	public static final int RGB = 2;
	
	/**
	 * These are TIFF field type codes, written into each entry's type field.
	 */
	public static final int BYTE = 1;
	public static final int ASCII = 2;
	public static final int SHORT = 3;
	public static final int LONG = 4;
	public static final int RATIONAL = 5;
	
	public static final int TAG_NEW_SUBFILE = 0x00FE;
	public static final int TAG_IMAGE_DESCRIPTION = 0x010E;
	public static final int TAG_MAKE = 0x010F;
	public static final int TAG_MODEL = 0x0110;
	public static final int TAG_ORIENTATION = 0x0112;
	public static final int TAG_MIN_SAMPLE_VALUE = 0x0118;
	public static final int TAG_MAX_SAMPLE_VALUE = 0x0119;
	public static final int TAG_PLANAR_CONFIGURATION = 0x011C;
	public static final int TAG_FREE_OFFSETS = 0x0120;
	public static final int TAG_FREE_BYTE_COUNTS = 0x0121;
	public static final int TAG_GRAY_RESPONSE_UNIT = 0x0122;
	public static final int TAG_GRAY_RESPONSE_CURVE = 0x0123;
	public static final int TAG_DATE_TIME = 0x0132;
	public static final int TAG_ARTIST = 0x013B;
	public static final int TAG_HOST_COMPUTER = 0x013C;
	public static final int TAG_COLOR_MAP = 0x0140;
	public static final int TAG_COPYRIGHT = 0x8298;
	public static final int TAG_SOFTWARE = 0x0131;
	public static final int TAG_THRESHOLDING = 0x0107;
	public static final int TAG_CELL_W = 0x0108;
	public static final int TAG_CELL_H = 0x0109;
	public static final int TAG_FILL_ORDER = 0x010A;
	
	private static Resources res;
	
	public TiffWriter(Context context){
		res = context.getResources();
	}
	
	/**
	 * Holds the file position; before each writeIFD call it is the start offset of the directory
	 * being written.
	 */
	private static int byteCount = 0;
	
	private static int layers;
	private static int image_w;
	private static int image_h;
	/**
	 * Bytes per layer strip, equal to width times height times 4 samples; for example, a 100x50
	 * layer gives 20000.
	 */
	private static int imageSize;
	
	/**
	 * File offsets of the shared values appended after the last directory; every directory points
	 * to this one copy.
	 */
	private static int bpsLocation;
	private static int xResLocation;
	private static int yResLocation;
	/**
	 * Offset of layer 0's pixel data; layer n starts imageSize*n bytes later.
	 */
	private static int stripOffsets;

	/**
	 * LayersManager must hold at least one layer, since layer 0 supplies the width and height for
	 * every layer. An IOException propagates after the stream is closed.
	 */
	public static void write (String fileName) throws IOException {
		Debugger.print("Starting Tiff Writer");
		FileOutputStream fo = FileManager.getFileOutputStream("Paintings", fileName);
		try {
		Debugger.print("Writing Head");
		// writeHeader returns 8, so byteCount starts at the offset of the first directory.
		byteCount = TiffWriter.writeHeader(fo);
		
		layers = LayersManager.layers.size();
		
		// extra values follow the header and all IFDs
		bpsLocation = 8 + layers * ((TAG_SIZE * 13) + 6);
		// BitsPerSample takes four SHORTs and each resolution RATIONAL takes 8 bytes, so these
		// blocks sit 8 bytes apart. For example, with two layers of 162-byte directories,
		// bpsLocation is 332, followed by 340, 348 and 356.
		xResLocation = bpsLocation + 8;
		yResLocation = xResLocation + 8;
		stripOffsets = yResLocation + 8;
		
		// Every later layer is read with these dimensions, so each must be at least as large as
		// layer 0 for getPixels to accept the bounds.
		Bitmap layer1 = LayersManager.getLayer(0);
		image_w = layer1.getWidth();
		image_h = layer1.getHeight();
		int pixels[] = new int[image_w*image_h];
		layer1.getPixels(pixels, 0, image_w, 0, 0, image_w, image_h);
		imageSize = pixels.length*4;
		
		Debugger.print("Writing IFDs");
		// theLayer reaches 0 only on the last pass, which makes that directory end the chain and
		// append the shared values; pass i records strip index i.
		for (int i = 0; i < layers; i++) byteCount+= TiffWriter.writeIFD(fo, layers-i-1, i);
		
		Debugger.print("Writing Layer " + 1);
		// This buffer is reused for every layer; each pass rewrites all imageSize bytes, so
		// nothing from the previous layer remains.
		byte colours[] = new byte[imageSize];
		// Color splits each packed ARGB int into components from 0 to 255, and the byte casts keep
		// those 8 bits, written in R, G, B, A order to match the four samples.
		for (int i = 0; i < pixels.length; i++) {
		    colours[i*4+0] = (byte) Color.red(pixels[i]);
		    colours[i*4+1] = (byte) Color.green(pixels[i]);
		    colours[i*4+2] = (byte) Color.blue(pixels[i]);
		    colours[i*4+3] = (byte) Color.alpha(pixels[i]);
		}
		fo.write(colours);
		System.gc();
		
		// Layers go out in index order, so layer i lands at stripOffsets + imageSize*i, as its
		// directory records.
		for (int i = 1; i < layers; i++) {
			pixels = new int[image_w*image_h];
			Debugger.print("Writing Layer " + i);
			Bitmap nextLayer = LayersManager.getLayer(i);
			nextLayer.getPixels(pixels, 0, image_w, 0, 0, image_w, image_h);
			for (int j = 0; j < pixels.length; j++) {
			    colours[j*4+0] = (byte) Color.red(pixels[j]);
			    colours[j*4+1] = (byte) Color.green(pixels[j]);
			    colours[j*4+2] = (byte) Color.blue(pixels[j]);
			    colours[j*4+3] = (byte) Color.alpha(pixels[j]);
			}
			fo.write(colours);
			System.gc();
		}	
		
		Debugger.print("Fin!");
		
		fo.flush();
		} finally {
			fo.close();
		}
	}
	
	/**
	 * Writes MM, 42 and the offset 8 of the first directory, then returns the 8 bytes written so
	 * write can track the position.
	 */
	private static int writeHeader (FileOutputStream fo) throws IOException {
		fo.write(ByteBuffer.allocate(2).putShort((short)MM).array());
		fo.write(ByteBuffer.allocate(2).putShort((short)VERSION).array());
		fo.write(ByteBuffer.allocate(4).putInt(8).array());
		
		return 8;
	}
	
	/**
	 * Writes a 2-byte entry count, 13 entries in ascending tag order as TIFF requires, and a
	 * 4-byte next-directory offset. It returns 162 and does not count the shared values appended
	 * after the final directory.
	 */
	private static int writeIFD (FileOutputStream fo, int theLayer, int layer) throws IOException {
		// This count must equal the number of writeTag calls below and the 13 used in write's
		// offset arithmetic.
		fo.write(ByteBuffer.allocate(2).putShort((short) 13).array());
		
		TiffWriter.writeTag(fo, TAG_IMAGE_W, layer);
		TiffWriter.writeTag(fo, TAG_IMAGE_H, layer);
		TiffWriter.writeTag(fo, TAG_BITS_PER_SAMPLE, layer);
		TiffWriter.writeTag(fo, TAG_COMPRESSION, layer);
		TiffWriter.writeTag(fo, TAG_PHOTO_INTERPRETATION, layer);
		TiffWriter.writeTag(fo, TAG_STRIP_OFFSETS, layer);
		TiffWriter.writeTag(fo, TAG_SAMPLES_PER_PIXEL, layer);
		TiffWriter.writeTag(fo, TAG_ROWS_PER_STRIP, layer);
		TiffWriter.writeTag(fo, TAG_STRIP_BYTE_COUNTS, layer);
		TiffWriter.writeTag(fo, TAG_X_RESOLUTION, layer);
		TiffWriter.writeTag(fo, TAG_Y_RESOLUTION, layer);
		TiffWriter.writeTag(fo, TAG_RESOLUTION_UNIT, layer);
		TiffWriter.writeTag(fo, TAG_EXTRA_SAMPLES, layer);
		
		// A next offset of 0 ends the directory chain, and the shared values written right after
		// it start exactly at bpsLocation.
		if (theLayer == 0) {			
			fo.write(ByteBuffer.allocate(4).putInt(0).array());
			
			// Four 8s for BitsPerSample, one for each of the R, G, B and A samples.
			fo.write(ByteBuffer.allocate(2).putShort((short) 8).array());
			fo.write(ByteBuffer.allocate(2).putShort((short) 8).array());
			fo.write(ByteBuffer.allocate(2).putShort((short) 8).array());
			fo.write(ByteBuffer.allocate(2).putShort((short) 8).array());
			
			// XResolution and YResolution, each the rational 1/1.
			fo.write(ByteBuffer.allocate(8).putInt(1).putInt(1).array());
			fo.write(ByteBuffer.allocate(8).putInt(1).putInt(1).array());
		} else {
			// byteCount still holds this directory's start, so adding its 162 bytes gives the next
			// one; for example, the directory at 8 points to 170.
			fo.write(ByteBuffer.allocate(4).putInt(byteCount + 6 + (13 * 12)).array());
		}
		
		return (12 * 13) + 6;
	}
	
	/**
	 * Writes one 12-byte entry, and layer affects only the strip offset. Only tags handled in the
	 * switch may be passed, since any other tag writes just its 2-byte id.
	 */
	private static void writeTag (FileOutputStream fo, int tag, int layer) throws IOException {
		fo.write(ByteBuffer.allocate(2).putShort((short) tag).array());
		switch(tag) {
		case TAG_IMAGE_W:
			fo.write(ByteBuffer.allocate(2).putShort((short) LONG).array());
			fo.write(ByteBuffer.allocate(4).putInt(1).array());
			fo.write(ByteBuffer.allocate(4).putInt(image_w).array());
			break;
		case TAG_IMAGE_H:
			fo.write(ByteBuffer.allocate(2).putShort((short) LONG).array());
			fo.write(ByteBuffer.allocate(4).putInt(1).array());
			fo.write(ByteBuffer.allocate(4).putInt(image_h).array());
			break;
		case TAG_BITS_PER_SAMPLE:
			fo.write(ByteBuffer.allocate(2).putShort((short) SHORT).array());
			// Four SHORTs need 8 bytes, more than the value field holds, so the field stores the
			// offset of the shared values instead.
			fo.write(ByteBuffer.allocate(4).putInt(4).array());
			fo.write(ByteBuffer.allocate(4).putInt(bpsLocation).array());
			break;
		case TAG_COMPRESSION:
			fo.write(ByteBuffer.allocate(2).putShort((short) SHORT).array());
			fo.write(ByteBuffer.allocate(4).putInt(1).array());
			// A single SHORT value fills the first half of the 4-byte value field and is padded
			// with a zero short.
			fo.write(ByteBuffer.allocate(2).putShort((short) NO_COMPRESSION).array());
			fo.write(ByteBuffer.allocate(2).putShort((short) 0).array());
			break;
		case TAG_PHOTO_INTERPRETATION:
			fo.write(ByteBuffer.allocate(2).putShort((short) SHORT).array());
			fo.write(ByteBuffer.allocate(4).putInt(1).array());
			fo.write(ByteBuffer.allocate(2).putShort((short) RGB).array());
			fo.write(ByteBuffer.allocate(2).putShort((short) 0).array());
			break;
		case TAG_STRIP_OFFSETS:
			fo.write(ByteBuffer.allocate(2).putShort((short) LONG).array());
			fo.write(ByteBuffer.allocate(4).putInt(1).array());
			// For example, with two 20000-byte layers starting at 356, layer 1's strip starts at
			// 20356.
			fo.write(ByteBuffer.allocate(4).putInt(stripOffsets + (imageSize *layer)).array());
			break;
		case TAG_SAMPLES_PER_PIXEL:
			fo.write(ByteBuffer.allocate(2).putShort((short) SHORT).array());
			fo.write(ByteBuffer.allocate(4).putInt(1).array());
			fo.write(ByteBuffer.allocate(2).putShort((short) 4).array());
			fo.write(ByteBuffer.allocate(2).putShort((short) 0).array());
			break;
		case TAG_ROWS_PER_STRIP:
			fo.write(ByteBuffer.allocate(2).putShort((short) LONG).array());
			fo.write(ByteBuffer.allocate(4).putInt(1).array());
			// A single strip holds the whole image, so rows per strip equals the height.
			fo.write(ByteBuffer.allocate(4).putInt(image_h).array());
			break;
		case TAG_STRIP_BYTE_COUNTS:
			fo.write(ByteBuffer.allocate(2).putShort((short) LONG).array());
			fo.write(ByteBuffer.allocate(4).putInt(1).array());
			fo.write(ByteBuffer.allocate(4).putInt(imageSize).array());
			break;
		case TAG_X_RESOLUTION:
			fo.write(ByteBuffer.allocate(2).putShort((short) RATIONAL).array());
			fo.write(ByteBuffer.allocate(4).putInt(1).array());
			// A RATIONAL is 8 bytes, so it is always stored by offset.
			fo.write(ByteBuffer.allocate(4).putInt(xResLocation).array());
			break;
		case TAG_Y_RESOLUTION:
			fo.write(ByteBuffer.allocate(2).putShort((short) RATIONAL).array());
			fo.write(ByteBuffer.allocate(4).putInt(1).array());
			fo.write(ByteBuffer.allocate(4).putInt(yResLocation).array());
			break;
		case TAG_RESOLUTION_UNIT:
			fo.write(ByteBuffer.allocate(2).putShort((short) SHORT).array());
			fo.write(ByteBuffer.allocate(4).putInt(1).array());
			// Unit 1 means no absolute unit, so the 1/1 resolutions give only the aspect ratio.
			fo.write(ByteBuffer.allocate(2).putShort((short) 1).array());
			fo.write(ByteBuffer.allocate(2).putShort((short) 0).array());
			break;
		case TAG_EXTRA_SAMPLES:
			fo.write(ByteBuffer.allocate(2).putShort((short) SHORT).array());
			fo.write(ByteBuffer.allocate(4).putInt(1).array());
			// The fourth sample is associated alpha.
			fo.write(ByteBuffer.allocate(2).putShort((short) EXTRA_ASSOCIATED_ALPHA).array());
			fo.write(ByteBuffer.allocate(2).putShort((short) 0).array());
			break;
		}
		
	}
	
}
