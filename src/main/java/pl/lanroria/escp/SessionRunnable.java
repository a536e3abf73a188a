/*
 * Runs one client session: reads the socket a byte at a time, feeds each byte to its own
 * ESCPosParser, prints plain bytes on the printer from Init, and turns completed commands into
 * printer calls for code page, style, alignment, feed, cut, images and beep. Status requests are
 * answered on the same socket. The loop ends when run is cleared, the stream ends or an I/O error
 * occurs, and the socket is then closed in the finally block.
 */
package pl.lanroria.escp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import pl.lanroria.Init;
import pl.lanroria.vtp.Printer;

public class SessionRunnable implements Runnable
{
	protected Socket _clientSocket = null;
	/**
	 * Volatile so a stop issued from the server thread is seen by the reading loop.
	 */
	public volatile boolean run = true;

	public SessionRunnable(Socket clientSocket)
	{
		_clientSocket = clientSocket;
	}

	@Override
	public void run()
	{
		InputStream inFromClient;
		OutputStream outToClient;

		ESCPosParser parser = new ESCPosParser();
		Printer printer = Init.getPrinter();

		try
		{
			inFromClient = _clientSocket.getInputStream();
			outToClient = _clientSocket.getOutputStream();

			byte[] bytes = new byte[1];

			// Prints a greeting line before any client data is handled.
			printer.flush();
			printer.alignLeft();
			printer.printText("Polaczenie...");
			printer.flush();
			printer.printText(" ");
			printer.flush();

			while (run && !_clientSocket.isClosed())
			{
				int result = inFromClient.read(bytes, 0, 1);

				// A negative result marks end of stream; closing the socket ends the loop at its
				// next check.
				if (result < 0)
					_clientSocket.close();

				// The printer is told a transmission ended each time buffered input runs out, not
				// after every byte.
				if (inFromClient.available() == 0)
					printer.endTransmission();

				if (result > 0)
				{
					switch (parser.parseData(bytes[0]))
					{
					case NONE:
						printer.printByte(bytes[0]);
						break;

					case CMD_OK:
					{
						ESCPosCmd cmd = parser.getCmd();

						// TAB, FF, CAN and CR also complete as commands but have no case here, so
						// they are dropped rather than printed.
						switch (cmd.code)
						{
						case ControlChars.ESC:
							switch (cmd.cmd)
							{
							case 't':
								// Code page numbers map to charset names; any unlisted number
								// falls back to US-ASCII.
								if (cmd.param[0] == 0x00)
									printer.setEncoding("US-ASCII");
								if (cmd.param[0] == 0x02)
									printer.setEncoding("CP850");
								else if (cmd.param[0] == 0x03)
									printer.setEncoding("CP860");
								else if (cmd.param[0] == 0x04)
									printer.setEncoding("CP863");
								else if (cmd.param[0] == 0x05)
									printer.setEncoding("CP865");
								else if (cmd.param[0] == 0x10)
									printer.setEncoding("WINDOWS-1252");
								else if (cmd.param[0] == 0x11)
									printer.setEncoding("CP866");
								else if (cmd.param[0] == 0x12)
									printer.setEncoding("CP852");
								else if (cmd.param[0] == 0x13)
									printer.setEncoding("CP858");
								else
									printer.setEncoding("US-ASCII");
								break;

							case '!':
								// Print-mode bits: e.g. 0x88 turns on underline and bold and
								// clears double width and height.
								printer.setUnderline(cmd.getBit(0, 7)); // B7
								printer.setDoubleWidth(cmd.getBit(0, 5)); // B5
								printer.setDoubleHeight(cmd.getBit(0, 4)); // B4
								printer.setBold(cmd.getBit(0, 3)); // B3
								break;

							case 'a':
								// Both binary 0, 1, 2 and the ASCII digits are accepted.
								if (cmd.param[0] == 0 || cmd.param[0] == '0')
									printer.alignLeft();
								else if (cmd.param[0] == 1 || cmd.param[0] == '1')
									printer.alignCenter();
								else if (cmd.param[0] == 2 || cmd.param[0] == '2')
									printer.alignRight();
								break;

							case '-':
								if (cmd.param[0] == 0 || cmd.param[0] == '0')
									printer.setUnderline(false);
								else if (cmd.param[0] == 1 || cmd.param[0] == '1')
									printer.setUnderline(true);
								break;

							case 'W':
								if (cmd.param[0] == 0 || cmd.param[0] == '0')
									printer.setDoubleWidth(false);
								else if (cmd.param[0] == 1 || cmd.param[0] == '1')
									printer.setDoubleWidth(true);
								break;

							case 'd':
								printer.feed(cmd.param[0]);
								break;

							case 'J':
								printer.feedPx(cmd.param[0]);
								break;

							case 'h':
								if (cmd.param[0] == 0 || cmd.param[0] == '0')
									printer.setDoubleHeight(false);
								else if (cmd.param[0] == 1 || cmd.param[0] == '1')
										printer.setDoubleHeight(true);
								break;

							case 'E':
								if (cmd.param[0] == 0 || cmd.param[0] == '0')
									printer.setBold(false);
								else if (cmd.param[0] == 1 || cmd.param[0] == '1')
										printer.setBold(true);
								break;

							case '@':
								printer.reset();
								break;
							}
							break;

						case ControlChars.DLE:
							// Status request: report paper state to the client
							if (cmd.cmd == ControlChars.EOT && cmd.param[0] == 0x02)
							{
								if (printer.isOutOfPaper())
									outToClient.write(0x72);
								else
									outToClient.write(0x12);
							}
							break;

						case ControlChars.DC2:
							if (cmd.cmd == 0x2A) // DC2 0x2A ImgEpson
							{
								// Parameters are masked so values from 128 up stay positive; the
								// backing array holds exactly the image bytes.
								printer.printImage(cmd.param[1] & 0xff, cmd.param[0] & 0xff, cmd.byteBuffer.array());
							}
							break;

						case ControlChars.DC4:
							printer.setDoubleWidth(false);
							break;
			
						case ControlChars.GS:
								// Paper cut
							if (cmd.cmd == 0x56)
							{
								// Binary, ASCII digit and letter forms of the cut mode are all
								// accepted.
								if (cmd.param[0] == 0 || cmd.param[0] == '0' || cmd.param[0] == 'A')
									printer.paperCut(true);
								if (cmd.param[0] == 1 || cmd.param[0] == '1' || cmd.param[0] == 'B')
									printer.paperCut(false);
							}
							else
							if (cmd.cmd == 0x76) // GS 0x76 ImgRaster
							{
								printer.printImage(cmd.w, cmd.h, cmd.byteBuffer.array());
							}
							break;

						case ControlChars.LF:
							printer.feed();
							break;

						case ControlChars.SO:
							printer.setDoubleWidth(true);
							break;

						case ControlChars.RS:
							// Beep
							printer.beep();
							break;
						}
						break;
					}

					// Nothing is printed for these results: the byte belongs to a command still
					// being built or rejected.
					case ERROR:
						break;

					case PENDING:
						break;
					}
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				_clientSocket.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
