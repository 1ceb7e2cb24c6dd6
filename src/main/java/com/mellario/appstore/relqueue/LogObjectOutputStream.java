/*
 * Lets separate stream instances append objects to one file, with the header decision driven by
 * the static myFile.
 */
package com.mellario.appstore.relqueue;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * 追加写入持久化文件的对象流: 只在空文件里写流头, 使整个文件能被一个ObjectInputStream读出
 */
public class LogObjectOutputStream extends ObjectOutputStream {

	/** 正在追加的文件 */
	public static File myFile = null;

	public LogObjectOutputStream(OutputStream out) throws IOException {
		super(out);
	}

	@Override
	protected void writeStreamHeader() throws IOException {
		// The superclass constructor calls this, so myFile must point at the target file before
		// construction; a null myFile always gets a header.
		if (myFile == null || myFile.length() == 0) {
			super.writeStreamHeader();
		} else {
			// 已有流头的文件: 重置句柄表, 以便接着上一段读
			super.reset();
		}
	}
}
