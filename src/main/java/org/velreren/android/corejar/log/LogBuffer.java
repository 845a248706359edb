/*
 * Keeps the most recent log lines in memory for dumping as text. append fills a list until it
 * reaches capacity, then overwrites slots in place. The full flag and index let toString print
 * from the oldest entry to the newest.
 */
package org.velreren.android.corejar.log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Fixed-size ring buffer of log lines; once full, the oldest entries are overwritten.
 */
public class LogBuffer {
	private List<LogEntry> entries;
	public int capacity = 200;
	private int index = 0;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss:SSS");
	
	private boolean full = false;
	public boolean enabled = true;
	public static final int SINGLE_LOG_SIZE_LIMIT = 512;
	
	public LogBuffer(){
		entries = new ArrayList<LogEntry>();
	}
	public LogBuffer(int capacity){
		this.capacity = capacity;
		entries = new ArrayList<LogEntry>();
	}
	
	public String toString(){
		String result = "";
		if(entries!=null&&entries.size()>0){
			StringBuilder sb = new StringBuilder();
			// Once wrapped, the oldest entry sits at index. Example: capacity 3 after 4 appends
			// gives index 1, printed in the order 1, 2, 0.
			int startIndex = full?index:0;
			int size = full?capacity:entries.size();
			for (int i = 0; i < size; i++) {
				int j = (startIndex+i)%size;
				LogEntry logEntry = entries.get(j);
				sb.append(logEntry.toString());
			}
			result = sb.toString();
		}
		return result; 
	}
	public synchronized void append(String tag, String prior, String msg){
		if (enabled) {
			if (entries != null) {
				long time = System.currentTimeMillis();
				int pid = android.os.Process.myPid();
				int tid = android.os.Process.myTid();
				// The wrap is deferred to the next append. After exactly capacity appends, index
				// equals capacity but full is still false, and toString prints from 0.
				if (index >= capacity) {
					index = 0;
					full = true;
				}
				// Before wrapping, index equals the list size, so this adds at the end. After
				// wrapping, existing objects are reused.
				if (full == false) {
					entries.add(index, new LogEntry());
				}
				if (entries.size() > 0) {
					LogEntry logEntry = entries.get(index);
					logEntry.tag = tag;
					logEntry.prior = prior;
					logEntry.msg = msg;
					logEntry.pid = pid;
					logEntry.tid = tid;
					logEntry.time = time;
					index++;
				}
			}
		}
	}
	
	class LogEntry{
		int pid;
		int tid ;
		long time;
		String tag;
		String prior;
		String msg;
		public String toString(){
			StringBuilder sb = new StringBuilder();
			String ts = dateFormat.format(time);
			sb.append(ts);
			sb.append(" ");
			sb.append(pid);
			sb.append(" ");
			sb.append(tid);
			sb.append(" ");
			sb.append(prior);
			sb.append(" ");
			sb.append(tag);
			sb.append(" ");
			sb.append(msg);
			// A line longer than the limit is cut to 512 characters and gets no trailing newline.
			if (sb.length()>SINGLE_LOG_SIZE_LIMIT) {
				return sb.toString().substring(0, SINGLE_LOG_SIZE_LIMIT);
			} else {
				sb.append("\n");
				return sb.toString();
			}
		}
	}
}
