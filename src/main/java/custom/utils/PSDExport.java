package custom.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Every length field is written as a literal, not computed from the bytes that follow, and
 * byteCount only feeds Debugger log lines; adding or removing any write means recounting those
 * literals by hand.
 */
public class PSDExport {
	
	/**Writes a test Photoshop PSD file with two placeholder layers to external storage.
	 * @throws IOException */
	public void export() throws IOException {
		
		// Width and height drive the header, each layer's bounds and every pixel loop, but the
		// channel lengths of 100 and the fixed section lengths do not follow them.
		int width = 10, height = 10;
		int byteCount = 0;
		FileOutputStream fo = null;
		
		File filePath = new File(Environment.getExternalStorageDirectory() + File.separator + "Infinite Design" + File.separator + "Paintings");
		
		if(!filePath.isDirectory()) {
			filePath.mkdirs();
		}
		
		File file = new File(filePath + File.separator + "test.psd");
		
		// If creating or opening the file fails, the trace is printed and the IOException is
		// rethrown to the caller.
		try {
			// createNewFile returns false for an existing file and FileOutputStream then truncates
			// it, so every export replaces the previous test.psd.
			file.createNewFile();
			fo = new FileOutputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		
		try {
		
		//----------------------------------------FILE HEADER------------------------------------------------------
		
		Debugger.printBorder();
		// ByteBuffer is big-endian by default, so every multi-byte field goes out most significant
		// byte first. array() returns the whole backing buffer, so each write emits exactly the
		// allocated size, zero-padded when less was put.
		Debugger.print("Writing File Header");
		
		//for now, just a blank canvas
		//write PSD signature
		fo.write((ByteBuffer.allocate(4)).putInt(0x38425053).array());
		byteCount += 4;
		//write PSD version
		fo.write(ByteBuffer.allocate(2).putShort((short) 1).array());
		byteCount += 2;
		// write 6 empty bytes
		for(int i=0; i<6; i++) {
			fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array());
			byteCount += 1;
		}
		//write channel count, 3 for RGB, since no alpha channel yet
		fo.write(ByteBuffer.allocate(2).putShort((short) 3).array());
		byteCount += 2;
		//write canvas height in pixels
		fo.write((ByteBuffer.allocate(4)).putInt(height).array());
		byteCount += 4;
		//write canvas width in pixels
		fo.write(ByteBuffer.allocate(4).putInt(width).array());
		byteCount += 4;
		//write channel depth, 8 for 8-bit color
		fo.write(ByteBuffer.allocate(2).putShort((short) 8).array());
		byteCount += 2;
		//write color mode, only RGB for now
		fo.write(ByteBuffer.allocate(2).putShort((short) 3).array());
		byteCount += 2;
		
		Debugger.print("File Header Length = " + byteCount);
		
		byteCount = 0;
		
		//----------------------------------------COLOR MODE DATA------------------------------------------------------
		
		Debugger.printBorder();
		Debugger.printBorder();
		
		Debugger.print("Writing Color Mode Data");
		
		//file is in RGB mode, so no extra color mode data is required
		//write color mode data length
		fo.write(ByteBuffer.allocate(4).putInt(0).array());
		byteCount += 4;
		
		Debugger.print("Color Mode Data Length = " + byteCount);
		
		byteCount = 0;
		
		//----------------------------------------IMAGE RESOURCE BLOCKS-----------------------------------------------------------
		
		Debugger.printBorder();
		Debugger.printBorder();
		
		Debugger.print("Writing Image Resource Blocks");
		
		//not dealing with resources right now
		//Write Image Resources length
		fo.write(ByteBuffer.allocate(4).putInt(0).array());
		
		Debugger.print("Image Resource Blocks Length = " + byteCount);
		
		byteCount = 0;
		
		//----------------------------------------LAYER AND MASK INFORMATION----------------------------------------------------------------
		
		Debugger.printBorder();
		Debugger.printBorder();
		
		Debugger.print("Writing Layer and Mask Information");
		
		int layerCount = 2;
		
		// These sizes are constants, 627 per layer and 1262 plus 14 in total, and they do not
		// change with width, height or the records written in the loops below.
		int lengthOfLayerInfo = layerCount * 627;
		int globalMaskSize = 14;
		int lengthOfInfo = globalMaskSize + 1262;
		
		Debugger.print("Length of Info should be..." + lengthOfInfo);
		
		//write length of Layer and Mask Info
		fo.write(ByteBuffer.allocate(4).putInt(lengthOfInfo).array());
		byteCount += 4;
		fo.write(ByteBuffer.allocate(4).putInt(lengthOfLayerInfo).array());
		byteCount += 4;
		
		fo.write(ByteBuffer.allocate(2).putShort((short)layerCount).array());
		byteCount += 2;
		
		//for each layer
		for(int i=0; i < layerCount; i++) {
			//write layer records
			//first layer record
			fo.write(ByteBuffer.allocate(4).putInt(0).array());
			byteCount += 4;
			fo.write(ByteBuffer.allocate(4).putInt(0).array());
			byteCount += 4;
			//write canvas height in pixels
			fo.write((ByteBuffer.allocate(4)).putInt(height).array());
			byteCount += 4;
			//write canvas width in pixels
			fo.write(ByteBuffer.allocate(4).putInt(width).array());
			byteCount += 4;
			//write channel count per layer, 4 for RGB + A
			fo.write(ByteBuffer.allocate(2).putShort((short) 4).array());
			byteCount += 2;
			//write channel idents for rgb + A
			//alpha first
			fo.write(ByteBuffer.allocate(2).putShort((short) -1).array());
			byteCount += 2;
			// Each channel's data length is 100, which equals width × height only for the 10 × 10
			// canvas.
			fo.write(ByteBuffer.allocate(4).putInt(100).array());
			byteCount += 4;
			//then r, g, b
			fo.write(ByteBuffer.allocate(2).putShort((short) 0).array());
			byteCount += 2;
			fo.write(ByteBuffer.allocate(4).putInt(100).array());
			byteCount += 4;
			
			fo.write(ByteBuffer.allocate(2).putShort((short) 1).array());
			byteCount += 2;
			fo.write(ByteBuffer.allocate(4).putInt(100).array());
			byteCount += 4;
			
			fo.write(ByteBuffer.allocate(2).putShort((short) 2).array());
			byteCount += 2;
			fo.write(ByteBuffer.allocate(4).putInt(100).array());
			byteCount += 4;
			
			//GO THROUGH THE REST OF THE LAYER RECORD DATA
			//write layer blend mode signature (8BIM)
			fo.write(ByteBuffer.allocate(4).putInt(0x3842494D).array());
			byteCount += 4;
			//write layer blend mode
			fo.write(ByteBuffer.allocate(4).put("norm".getBytes("UTF-8")).array());
			// A key must be exactly 4 bytes: a longer one overflows the 4-byte buffer with
			// BufferOverflowException, a shorter one is padded with zeros.
			byteCount += 4;
			//write layer opacity
			fo.write(ByteBuffer.allocate(1).put((byte) 200).array());
			// (byte) 200 is -56 as a Java byte, but the bits written still read as 200 of 255 when
			// taken unsigned.
			byteCount += 1;
			//write layer clipping data (currently just default)
			fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array());
			byteCount += 1;
			//write layer transparency layer protection (currently just default)
			fo.write(ByteBuffer.allocate(1).put((byte) 0x10).array());
			byteCount += 1;
			//write filler byte (should be 0)
			fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array());
			byteCount += 1;
			//write extra data length
			fo.write(ByteBuffer.allocate(4).putInt(164).array());
			byteCount += 4;
			
			Debugger.print("Extra data should be..." + 48);
			
			//no layer mask data
			fo.write(ByteBuffer.allocate(4).putInt(0).array());
			byteCount += 4;
			
			//write layer blending ranges data length
			fo.write(ByteBuffer.allocate(4).putInt(40).array());
			// The 40 covers the composite range pair of 8 bytes plus one 8-byte pair per channel:
			// 8 + 4 × 8 = 40.
			byteCount += 4;
			
			fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array());
			fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array());
			fo.write(ByteBuffer.allocate(1).put((byte) 0xFF).array());
			fo.write(ByteBuffer.allocate(1).put((byte) 0xFF).array());
			
			byteCount += 4;
			
			fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array());
			fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array());
			fo.write(ByteBuffer.allocate(1).put((byte) 0xFF).array());
			fo.write(ByteBuffer.allocate(1).put((byte) 0xFF).array());
			
			byteCount += 4;
			
			for(int c=0;c < 4; c++) {
				//write layer blending ranges
				fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array());
				fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array());
				fo.write(ByteBuffer.allocate(1).put((byte) 0xFF).array());
				fo.write(ByteBuffer.allocate(1).put((byte) 0xFF).array());
				
				byteCount += 4;
				
				fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array());
				fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array());
				fo.write(ByteBuffer.allocate(1).put((byte) 0xFF).array());
				fo.write(ByteBuffer.allocate(1).put((byte) 0xFF).array());
				
				byteCount += 4;
			}
			
			//Finally, write the layer name padded to 4 bytes
			//LayerName
			fo.write(ByteBuffer.allocate(2).putChar('l').array());
			//write layer number
			fo.write(ByteBuffer.allocate(2).putChar(String.valueOf(i).charAt(0)).array());
			
			// putChar writes 2 bytes per character, so the name is 4 bytes: 'l' then a digit. Only
			// the first digit of i is kept, so names stay distinct only for fewer than 10 layers.
			byteCount += 4;
			
			//write additional layer information
			
			//write layer info sig (8BIM)
			fo.write(ByteBuffer.allocate(4).putInt(0x3842494D).array());
			// Each additional block is signature, 4-byte key, 4-byte length, then exactly that
			// many bytes: 4 for lyid, clbl, infx, knko, lspf and lsct, and 8 for lclr.
			byteCount += 4;
			//lyid
			fo.write(ByteBuffer.allocate(4).put("lyid".getBytes("UTF-8")).array());
			byteCount += 4;
			//write length of info
			fo.write(ByteBuffer.allocate(4).putInt(4).array());
			byteCount += 4;
			//write layer id
			fo.write(ByteBuffer.allocate(4).putInt(i+1).array());
			// Ids start at 1: loop indexes 0 and 1 become ids 1 and 2.
			byteCount += 4;
			
			//write layer info sig (8BIM)
			fo.write(ByteBuffer.allocate(4).putInt(0x3842494D).array());
			byteCount += 4;
			//clbl
			fo.write(ByteBuffer.allocate(4).put("clbl".getBytes("UTF-8")).array());
			byteCount += 4;
			//write length of info
			fo.write(ByteBuffer.allocate(4).putInt(4).array());
			byteCount += 4;
			//write clbl info
			fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array());
			byteCount += 1;
			fo.write((byte) 0x00);
			fo.write((byte) 0x00);
			fo.write((byte) 0x00);
			byteCount += 3;
			
			//write layer effect sig
			fo.write(ByteBuffer.allocate(4).putInt(0x3842494D).array());
			byteCount += 4;
			//write infx
			fo.write(ByteBuffer.allocate(4).put("infx".getBytes("UTF-8")).array());
			byteCount += 4;
			//write length of info
			fo.write(ByteBuffer.allocate(4).putInt(4).array());
			byteCount += 4;
			//write infx info
			fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array());
			byteCount += 1;
			fo.write((byte) 0x00);
			fo.write((byte) 0x00);
			fo.write((byte) 0x00);
			byteCount += 3;
			
			//write layer effect sig (8BIM)
			fo.write(ByteBuffer.allocate(4).putInt(0x3842494D).array());
			byteCount += 4;
			//write knko
			fo.write(ByteBuffer.allocate(4).put("knko".getBytes("UTF-8")).array());
			byteCount += 4;
			//write length of info
			fo.write(ByteBuffer.allocate(4).putInt(4).array());
			byteCount += 4;
			//write knko information
			fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array());
			byteCount += 1;
			fo.write((byte) 0x00);
			fo.write((byte) 0x00);
			fo.write((byte) 0x00);
			byteCount += 3;
			
			//write layer effect sig
			fo.write(ByteBuffer.allocate(4).putInt(0x3842494D).array());
			byteCount += 4;
			//write lspf
			fo.write(ByteBuffer.allocate(4).put("lspf".getBytes("UTF-8")).array());
			byteCount += 4;
			//write length of info
			fo.write(ByteBuffer.allocate(4).putInt(4).array());
			byteCount += 4;
			//write lspf information (just default, really)
			fo.write(ByteBuffer.allocate(4).putInt(0).array());
			byteCount += 4;
			//write layer effect sig (8BIM)
			fo.write(ByteBuffer.allocate(4).putInt(0x3842494D).array());
			byteCount += 4;
			//write lclr
			fo.write(ByteBuffer.allocate(4).put("lclr".getBytes("UTF-8")).array());
			byteCount += 4;
			//write length of info
			fo.write(ByteBuffer.allocate(4).putInt(8).array());
			byteCount += 4;
			//write lclr information (just default, really)
			fo.write(ByteBuffer.allocate(4).putInt(0).array());
			byteCount += 4;
			fo.write(ByteBuffer.allocate(4).putInt(0).array());
			byteCount += 4;
			//write layer effect sig (8BIM)
			fo.write(ByteBuffer.allocate(4).putInt(0x3842494D).array());
			byteCount += 4;
			//write lsct
			fo.write(ByteBuffer.allocate(4).put("lsct".getBytes("UTF-8")).array());
			byteCount += 4;
			//write length of info
			fo.write(ByteBuffer.allocate(4).putInt(4).array());
			byteCount += 4;
			//write layer section divider
			fo.write(ByteBuffer.allocate(4).putInt(0).array());
			byteCount += 4;
		}
		
		//now write channel image data
		for(int i=0; i < layerCount; i++) {
			
			//RED CHANNEL!!!!
			//write non-compressed image data, left to right, top to bottom, orientation to be determined
			//red first
			for(int l=0; l < height; l++) {
				for(int m=0; m < width; m++) {
					// One uncompressed byte per pixel per channel; each plane is height × width =
					// 100 bytes, the same as the length in that channel's record.
					fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array()); //red component
				byteCount += 1;

				}
			}
			
			//GREEN CHANNEL!!!!!!!
			//green
			for(int l=0; l < height; l++) {
				for(int m=0; m < width; m++) {
					fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array()); //green component
				byteCount += 1;
				}
			}
			
			//BLUE CHANNEEEEEEEL!
			//blue
			for(int l=0; l < height; l++) {
				for(int m=0; m < width; m++) {
					fo.write(ByteBuffer.allocate(1).put((byte) 0x96).array()); //blue component
				byteCount += 1;
				}
			}
			
			//ALPHA CHANNEL (MAIN ONE)
			//alpha
			for(int l=0; l < height; l++) {
				for(int m=0; m < width; m++) {
					fo.write(ByteBuffer.allocate(1).put((byte) 0xFF).array()); //alpha component
				byteCount += 1;
				}
			}
		}
		
		//write GLOBAL LAYER MASK INFO (i guess)
		
		//write length of global layer mask info
		fo.write(ByteBuffer.allocate(4).putInt(14).array());
		// The 14 equals the bytes written after it: 2 + 8 + 2 + 1 + 1.
		byteCount += 4;
		
		//write overlay colorspace data (useless)
		fo.write(ByteBuffer.allocate(2).putShort((short) 0).array());
		byteCount += 2;
		
		//write four 2-byte color components of the color space
		fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array());
		fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array());
		fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array());
		fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array());
		fo.write(ByteBuffer.allocate(1).put((byte) 0xFF).array());
		fo.write(ByteBuffer.allocate(1).put((byte) 0xFF).array());
		fo.write(ByteBuffer.allocate(1).put((byte) 0xFF).array());
		fo.write(ByteBuffer.allocate(1).put((byte) 0xFF).array());
		
		byteCount += 8;
		
		fo.write(ByteBuffer.allocate(2).putShort((short) 100).array());
		byteCount += 2;
		
		fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array());
		byteCount += 1;
		fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array());
		byteCount += 1;		
		
		Debugger.print("Layer and Masks Length = " + byteCount);
		
		byteCount = 0;
		
		//----------------------------------------IMAGE DATA---------------------------------------------------------------------
		
		Debugger.printBorder();
		Debugger.printBorder();
		
		Debugger.print("Writing Image Data");
		
		//write compression information
		fo.write(ByteBuffer.allocate(2).putShort((short) 0).array());
		// Compression 0 means raw planes follow, one of height × width bytes per channel; three
		// planes match the channel count of 3 in the header.
		byteCount += 2;
		
		//same as channel image data
		//red
		for(int l=0; l < height; l++) {
			for(int m=0; m < width; m++) {
				fo.write(ByteBuffer.allocate(1).put((byte) 0x00).array()); //red component
			byteCount += 1;

			}
		}
		
		//green
		for(int l=0; l < height; l++) {
			for(int m=0; m < width; m++) {
				fo.write(ByteBuffer.allocate(1).put((byte) 0x96).array()); //green component
			byteCount += 1;
			}
		}
		
		//blue
		for(int l=0; l < height; l++) {
			for(int m=0; m < width; m++) {
				fo.write(ByteBuffer.allocate(1).put((byte) 0xFF).array()); //blue component
			byteCount += 1;
			}
		}
		
		Debugger.print("Image Data Length = " + byteCount);
		
		Debugger.printBorder();
		
		//----------------------------------------END WRITE----------------------------------------------------------------------
		fo.flush();
		} finally {
			fo.close();
		}
		
	}
}
