/*
 * Stores finished printouts oldest first, with all methods synchronized so callers on different
 * threads see consistent contents. delReceipt drops the oldest one and ignores an empty history.
 */
package pl.lanroria.vtp;

import java.util.ArrayList;
import java.util.List;

public class PrintHistory {
    List<PrintBuffer> history = new ArrayList<>();

    public PrintHistory () {
    }

    public synchronized void addReceipt(PrintBuffer buf) {
        history.add(buf);
    }

    public synchronized void delReceipt() {
        if (history.size() > 0) {
            history.remove(0);
        }
    }

	public synchronized PrintBuffer getPrintItemAt(int index) {
		return history.get(index);
	}

	public synchronized int getHistoryItemsCount() {
		return history.size();
	}

	public synchronized void clear() {
		history.clear();
	}

}
