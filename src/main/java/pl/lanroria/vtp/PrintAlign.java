package pl.lanroria.vtp;

import com.google.gson.annotations.Expose;

/**
 * Line alignment: 1 left, 2 right, 3 centre; 0, as after a reset, draws like left.
 */
public class PrintAlign {
    @Expose(deserialize = true,serialize = true)
	private long value;

    PrintAlign(long align) {
    	value=align;
   	}

    public long getValue() {
		return value;
	}
	public void setValue(long value) {
		this.value = value;
	}
}
