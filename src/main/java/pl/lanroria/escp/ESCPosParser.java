/*
 * Decodes an ESC/POS byte stream one byte per call with a state machine running TEXT, CMD, PARAM
 * and, for image data, IMG. A call returns NONE for a printable byte, PENDING while a command is
 * incomplete, CMD_OK when getCmd holds a finished command, and ERROR for an image too large to
 * hold. One command object is kept and replaced when a new prefix byte arrives, so the caller must
 * read it before feeding further bytes.
 */
package pl.lanroria.escp;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ESCPosParser
{
	/**
	 * Parameter counts for two-byte commands not handled specially in cmdParamCount; a pair
	 * missing here takes one parameter.
	 */
	static Map<Byte[], Integer> _map = new HashMap<Byte[], Integer>()
	{
		{
			put(new Byte[] { ControlChars.ESC, ControlChars.FF }, 0);
			put(new Byte[] { ControlChars.ESC, 0x32 }, 0);
			put(new Byte[] { ControlChars.ESC, 0x40 }, 0);
			put(new Byte[] { ControlChars.ESC, 0x4C }, 0);
			put(new Byte[] { ControlChars.ESC, 0x53 }, 0);
			put(new Byte[] { ControlChars.ESC, 0x45 }, 1);

			put(new Byte[] { ControlChars.DC2, 0x2A }, 2);
		}
	};

	public enum ParserResult
	{
		NONE, CMD_OK, PENDING, ERROR
	};

	public enum ParserState
	{
		TEXT, CODE, CMD, PARAM, IMG
	};

	private static final int INITIAL_IMG_BUFFER = 1024;

	ParserState  _state = ParserState.TEXT;
	ESCPosCmd _cmd;

	private static ByteBuffer growBuffer(ByteBuffer buffer, int desiredLen)
	{
		// Doubles capacity, to at least 1024 but never past desiredLen: 1024 full with 3000 wanted
		// grows to 2048, then 3000; flip then put copies the bytes written so far.
		int capacity = (int) Math.min(desiredLen, Math.max(buffer.capacity() * 2L, INITIAL_IMG_BUFFER));
		ByteBuffer grown = ByteBuffer.allocate(capacity);
		buffer.flip();
		grown.put(buffer);
		return grown;
	}

	public ParserResult parseData(byte data)
	{
		switch (_state)
		{
		case TEXT:
		{
			switch (data)
			{
			case ControlChars.ESC:
			case ControlChars.DLE:
			case ControlChars.DC2:
			case ControlChars.FS:
			case ControlChars.GS:
			{
				_cmd = new ESCPosCmd(data);
				_state = ParserState.CMD;

				return ParserResult.PENDING;
			}

			// These single-byte controls complete at once with no command byte.
			case ControlChars.TAB:
			case ControlChars.FF:
			case ControlChars.CAN:
			case ControlChars.CR:
			case ControlChars.LF:
			case ControlChars.SO:
			case ControlChars.DC4:
			case ControlChars.RS:
			{
				_cmd = new ESCPosCmd(data);
				_state = ParserState.TEXT;
				return ParserResult.CMD_OK;
			}

			default:
			{
				return ParserResult.NONE;
			}
			}
		}

		case CMD:
		{
			_cmd.cmd = data;
			_cmd.paramCount = cmdParamCount(_cmd);

			if (_cmd.paramCount == 0)
			{
				_state = ParserState.TEXT;
				return ParserResult.CMD_OK;
			}

			_state = ParserState.PARAM;

			return ParserResult.PENDING;
		}

		case PARAM:
		{
			// No count exceeds 6, so parameters fit the ten-byte array.
			_cmd.param[_cmd.paramRead++] = data;

			if (_cmd.paramRead == _cmd.paramCount)
			{
				if (_cmd.code == ControlChars.DC2 && _cmd.cmd == 0x2A) // DC2 0x2A ImgEpson
				{
					// Image length is the product of the two unsigned parameters, at most 255 ×
					// 255; e.g. 48 and 10 give 480 bytes.
					_cmd.desiredLen = (_cmd.param[0] & 0xff) * (_cmd.param[1] & 0xff);
					_cmd.byteBuffer = ByteBuffer.allocate(Math.min(_cmd.desiredLen, INITIAL_IMG_BUFFER));
					// An image with no data is complete at once.
					_state = _cmd.desiredLen > 0 ? ParserState.IMG : ParserState.TEXT;
					return _cmd.desiredLen > 0 ? ParserResult.PENDING : ParserResult.CMD_OK;
				}
				else
				if (_cmd.code == ControlChars.GS && _cmd.cmd == 0x76) // GS 0x76 ImgRaster
				{
					// Width and height are little-endian pairs in parameters 2 to 5: 0x30 0x00 and
					// 0x00 0x01 give 48 × 256 = 12288 bytes.
					_cmd.w = (_cmd.param[3] & 0xff) << 8 | (_cmd.param[2] & 0xff);
					_cmd.h = (_cmd.param[5] & 0xff) << 8 | (_cmd.param[4] & 0xff);
					long len = (long) _cmd.w * _cmd.h;
					if (len > Integer.MAX_VALUE)
					{
						_state = ParserState.TEXT;
						return ParserResult.ERROR;
					}
					_cmd.desiredLen = (int) len;
					_cmd.byteBuffer = ByteBuffer.allocate(Math.min(_cmd.desiredLen, INITIAL_IMG_BUFFER));
					// An image with no data is complete at once.
					_state = _cmd.desiredLen > 0 ? ParserState.IMG : ParserState.TEXT;
					return _cmd.desiredLen > 0 ? ParserResult.PENDING : ParserResult.CMD_OK;
				}
				else
				{
					_state = ParserState.TEXT;
					return ParserResult.CMD_OK;
				}
			}

			_state = ParserState.PARAM;

			return ParserResult.PENDING;
		}
		
		case IMG:
		{
			if (!_cmd.byteBuffer.hasRemaining())
				_cmd.byteBuffer = growBuffer(_cmd.byteBuffer, _cmd.desiredLen);

			_cmd.byteBuffer.put(data);
			
			// Capacity never exceeds desiredLen, so on completion the backing array is exactly
			// desiredLen bytes long.
			if (_cmd.byteBuffer.position() == _cmd.desiredLen)
			{
				_state = ParserState.TEXT;
				return ParserResult.CMD_OK;
			}
					
			return ParserResult.PENDING;
		}
		}

		return ParserResult.NONE;
	}

	int cmdParamCount(ESCPosCmd cmd)
	{
		Byte[] key = new Byte[] { _cmd.code, _cmd.cmd };

		// Image commands and the status request are fixed here before the table is consulted; e.g.
		// ESC 0x40 maps to 0 and completes at once, while an unlisted pair takes one parameter.
		if (_cmd.code == ControlChars.DLE && cmd.cmd == ControlChars.EOT)
			return 1;
		else
		if (_cmd.code == ControlChars.DC2 && _cmd.cmd == 0x2A) // DC2 0x2A ImgEpson
			return 2;
		else
		if (_cmd.code == ControlChars.GS && _cmd.cmd == 0x76) // GS 0x76 ImgRaster
			return 6;
		else
		{
			// Arrays are equal by identity, so the keys are compared by content.
			for (Map.Entry<Byte[], Integer> entry : _map.entrySet())
				if (Arrays.equals(entry.getKey(), key))
					return entry.getValue();
			return 1;
		}
	}

	ESCPosCmd getCmd()
	{
		return _cmd;
	}
}
