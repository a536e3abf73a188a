/*
 * ASCII control codes 0 to 31 plus space as byte constants, so the parser and session can use them
 * directly as switch case labels when decoding and acting on printer commands.
 */
package pl.lanroria.escp;

public interface ControlChars
{
	public byte NUL = 0;
	public byte SOH = 1;
	public byte STX = 2;
	public byte ETX = 3;
	public byte EOT = 4;
	public byte ENQ = 5;
	public byte ACK = 6;
	public byte BEL = 7;
	public byte BS = 8;
	public byte TAB = 9;
	public byte LF = 10;
	public byte VT = 11;
	public byte FF = 12;
	public byte CR = 13;
	public byte SO = 14;
	public byte SI = 15;
	public byte DLE = 16;
	public byte DC1 = 17;
	public byte DC2 = 18;
	public byte DC3 = 19;
	public byte DC4 = 20;
	public byte NAK = 21;
	public byte SYN = 22;
	public byte ETB = 23;
	public byte CAN = 24;
	public byte EM = 25;
	public byte SUB = 26;
	public byte ESC = 27;
	public byte FS = 28;
	public byte GS = 29;
	public byte RS = 30;
	public byte US = 31;
	public byte SP = 32;
}
