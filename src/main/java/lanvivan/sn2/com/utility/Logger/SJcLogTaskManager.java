package lanvivan.sn2.com.utility.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;

/**
 * ログタスクマネージャー
 *
 * Between initialize and finish the log files stay open; before and after, each line opens its
 * file, is appended and closes it again, so no line is lost either way.
 */
public class SJcLogTaskManager {

	/**
	 * 管理テーブル(ログファイル -> 出力先)
	 */
	private static Hashtable<File,Writer> mWriterTable = new Hashtable<File,Writer>();

	/**
	 * 起動フラグ
	 */
	private static boolean started = false;

	/**
	 * ログ出力を開始する
	 * @param initMode 初期化モード(未使用)
	 */
	public void initialize(int initMode) {
		// started is read and changed only under the table lock, so it never changes in the middle
		// of a line.
		synchronized (mWriterTable) {
			started = true;
		}
	}

	/**
	 * ログ出力を終了し、開いているログファイルを全て閉じる
	 */
	public void finish() {
		synchronized (mWriterTable) {
			// Lines written after this open, append to and close their file each time, so shutdown
			// messages are still kept.
			started = false;
			for (Writer writer : mWriterTable.values()) {
				try {
					writer.close();
				} catch (IOException ex) {
					// A log that cannot be closed has nowhere to report it.
				}
			}
			mWriterTable.clear();
		}
	}

	/**
	 * ログファイルへ書き込む
	 * @param file ログファイル
	 * @param text 書き込む行
	 */
	public static void write(File file, String text) {
		synchronized (mWriterTable) {
			try {
				Writer writer = mWriterTable.get(file);
				if (writer == null) {
					// The file must have a parent folder. A null parent throws
					// NullPointerException, which this method does not catch.
					file.getParentFile().mkdirs();
					writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
					// The writer is kept only while started. Otherwise it is closed right after
					// this one line.
					if (started) {
						mWriterTable.put(file, writer);
					}
				}
				writer.write(text);
				writer.flush();
				if (!started) {
					writer.close();
				}
			} catch (IOException ex) {
				// Not reported: stderr may itself be sent to a log, which would write here again.
			}
		}
	}
}
