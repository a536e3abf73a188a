/*
 * Holds one printer command while the parser fills it: prefix and command bytes, parameters and,
 * for images, size and collected data.
 */
package pl.lanroria.escp;

import java.nio.ByteBuffer;

public class ESCPosCmd
{
	public byte code = 0;
	public byte cmd = 0;
	public byte[] param = new byte[10];
	public ByteBuffer byteBuffer;
	public int desiredLen = 0;
	public int w = 0;
	public int h = 0;
	public int paramCount = 0;

	public int paramRead = 0;

	public ESCPosCmd(byte c)
	{
		code = c;
	}

	boolean getBit(int index, int bit)
	{
		return (param[index] & (1 << bit)) > 0;
	}
};
