package Parser;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Reads fields at absolute positions of a game file and writes byte arrays and copies to files.
 * All numbers in the game files are little-endian.
 */
public class ParsingUtilities
{
	/**
	 * Fills the whole buffer from the given position; a field that runs past the end of the file
	 * throws, so no stale bytes of an earlier read are returned.
	 */
	private byte[] readBuffer(ByteBuffer buffer, FileChannel channel, long position)
	throws IOException
	{
		buffer.clear();
		while (buffer.hasRemaining())
		{
			if (channel.read(buffer, position + buffer.position()) < 0)
			{
				throw new EOFException("Field of " + buffer.capacity() + " bytes at position " + position + " exceeds file size");
			}
		}
		return buffer.array().clone();
	}
	
	public byte getSingleParameterfromFileChannel(ByteBuffer buffer, FileChannel channel, int position)
	throws IOException
	{
		return readBuffer(buffer, channel, position)[0];
	}
	
	public byte[] gettwoByteArrayfromFileChannel(ByteBuffer buffer, FileChannel channel, int position)
	throws IOException
	{
		return readBuffer(buffer, channel, position);
	}
	
	public byte[] getfourByteArrayfromFileChannel(ByteBuffer buffer, FileChannel channel, int position)
	throws IOException
	{
		return readBuffer(buffer, channel, position);
	}
	
	public byte[] getflexibleByteArrayfromFileChannel(FileChannel channel, int position, int size)
	throws IOException
	{
		return readBuffer(ByteBuffer.allocate(size), channel, position);
	}
	
	/**
	 * One-byte values are unsigned: 0 to 255.
	 */
	public int getShortfromByte(byte singleByte)
	{
		return singleByte & 0xFF;
	}
	
	/**
	 * Unsigned 16-bit value: 0 to 65535.
	 */
	public int getShortfromByteArray(byte[] bytes, int offset)
	{
		return (bytes[offset] & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8);
	}
	
	public int getIntfromByteArray(byte[] bytes, int offset)
	{
		return ByteBuffer.wrap(bytes, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}
	
	/**
	 * Writes the bytes unchanged to dir/name.bmp or dir/name.btt, replacing an older file.
	 */
	public void writebyteArraytoFile(byte[] bytes, String name, File dir, arrayFileType type)
	throws IOException
	{
		Files.write(new File(dir, name + "." + type.name().toLowerCase()).toPath(), bytes);
	}
	
	/**
	 * Copies the named file of the working directory into dir, replacing an older copy.
	 */
	public void copyFileToDir(String fileName, File dir)
	throws IOException
	{
		Files.copy(Paths.get(fileName), new File(dir, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
