/*
 * Buffers written bytes up to each newline and passes each finished line to the given logger as
 * one info entry; carriage returns are dropped, and close sends a last line that has no newline.
 */
package lanvivan.sn2.com.utility.tomcat;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;

/**
 * ロガーへ出力するOutputStream
 *
 * Each line written (up to '\n') becomes one log line.
 */
public class SJcTomcatOutputStream extends OutputStream {

	private static final String LOG_FUNCTION = "StdOut";
	private static final String LOG_TITLE = "SJcTomcatOutputStream";

	/** 出力先ロガー */
	private final SJcLoggerInterface logger;

	/** 書き込み中の行 */
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();

	/**
	 * コンストラクタ
	 * @param logger 出力先ロガー
	 */
	public SJcTomcatOutputStream(SJcLoggerInterface logger) {
		this.logger = logger;
	}

	@Override
	public synchronized void write(int b) {
		// A line ending in \r\n gives one entry without the \r, and an empty line still gives an
		// empty entry.
		if (b == '\n') {
			writeLine();
		} else if (b != '\r') {
			line.write(b);
		}
	}

	@Override
	public synchronized void close() {
		if (line.size() > 0) {
			writeLine();
		}
	}

	private void writeLine() {
		// The whole line is decoded at once, so a multi-byte character split across write calls
		// comes out whole.
		logger.info(LOG_FUNCTION, LOG_TITLE, "write", line.toString());
		line.reset();
	}
}
